/*
 * Stores and reads trade triggers in the quoted Trigger table through Spring's JdbcTemplate,
 * turning each row into an immutable Trigger record. create inserts a row and returns the id the
 * database generates, read back through a KeyHolder. delete goes by the record's id alone. Both
 * retrieve methods share TriggerRowMapper. The buysell column holds the enum constant's name: it
 * is written with name() and read back with valueOf, so the two must stay in step.
 */
package solrerix.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import solrerix.model.BuySell;
import solrerix.model.records.Trigger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;

/**
 * Trigger is a reserved word in MariaDB, so the table name is quoted.
 */
@Repository
public class JdbcTriggerDAO implements TriggerDAO {

    /**
     * Used by all four queries; assigned once, by the constructor, with the template Spring
     * injects.
     */
    JdbcTemplate jdbcTemplate;

    @Autowired
    public JdbcTriggerDAO(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Reads the columns by name. BuySell.valueOf is case-sensitive, so any stored text other than
     * exactly BUY or SELL throws IllegalArgumentException, and a null throws NullPointerException.
     */
    private class TriggerRowMapper implements RowMapper<Trigger> {
        public Trigger mapRow(ResultSet resultSet, int rowNumber) throws SQLException {
            return new Trigger(
                    resultSet.getInt("id"),
                    resultSet.getInt("idCustomer"),
                    resultSet.getInt("idCoin"),
                    resultSet.getDouble("offer"),
                    resultSet.getDouble("numberOfCoins"),
                    BuySell.valueOf(resultSet.getString("buysell"))
            );
        }
    }

    /**
     * The id of the passed trigger is ignored. The returned id is the one the database generates
     * for the new row.
     */
    public int create(Trigger trigger) {
        String sql = "Insert into `Trigger`(idCustomer, idCoin, offer, numberOfCoins, buysell) values (?,?,?,?,?)";
        KeyHolder keyHolder = new GeneratedKeyHolder();
        jdbcTemplate.update(
                new PreparedStatementCreator() {
                    // RETURN_GENERATED_KEYS makes the driver hand back the new id; without it the
                    // KeyHolder stays empty and getKey has nothing to return.
                    public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
                        PreparedStatement ps =
                                connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                        ps.setInt(1, trigger.idCustomer());
                        ps.setInt(2, trigger.idCoin());
                        ps.setDouble(3, trigger.offer());
                        ps.setDouble(4, trigger.numberOfCoins());
                        // Writes the constant's name, for example "SELL", which the row mapper
                        // turns back into the enum.
                        ps.setString(5, trigger.buysell().name());
                        return ps;
                    }
                },
                keyHolder);
        return keyHolder.getKey().intValue();
    }

    /**
     * Only trigger.id() is used. An id with no row deletes nothing and raises no error.
     */
    public void delete(Trigger trigger) {
        String sql = "delete from `Trigger` where id = ?;";
        jdbcTemplate.update(
                sql,
                trigger.id()
        );
    }

    public List<Trigger> retrieveAll() {
        String sql = "Select * from `Trigger`;";
        return jdbcTemplate.query(
                sql,
                new TriggerRowMapper()
        );
    }

    public List<Trigger> retrieveAllOf(int idCustomer) {
        String sql = "Select * from `Trigger` where idCustomer = ?;";
        return jdbcTemplate.query(
                sql,
                new TriggerRowMapper(), idCustomer
        );
    }
}
