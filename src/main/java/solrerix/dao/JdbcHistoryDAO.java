/*
 * Stores daily average prices per coin in the History table. create appends one row. update
 * instead moves an existing row forward: it reuses the row that is exactly History.NUMBER_OF_DATES
 * date steps older than the new entry, so the number of rows per coin need not grow once that
 * window is filled.
 */
package solrerix.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import solrerix.model.classes.History;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;

@Repository
public class JdbcHistoryDAO implements HistoryDAO {

    JdbcTemplate jdbcTemplate;

    @Autowired
    public JdbcHistoryDAO(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }


    private class HistoryRowMapper implements RowMapper<History> {
        public History mapRow(ResultSet resultSet, int rowNumber) throws SQLException {
            return new History(
                    resultSet.getInt("id"),
                    resultSet.getInt("idCoin"),
                    resultSet.getInt("dateH"),
                    resultSet.getDouble("dailyAveragePrice")
            );
        }
    }

    public int create(History history) {
        String sql = "Insert into History(idCoin, dateH, dailyAveragePrice) values (?,?,?)";
        KeyHolder keyHolder = new GeneratedKeyHolder();
        jdbcTemplate.update(
                new PreparedStatementCreator() {
                    // RETURN_GENERATED_KEYS lets create return the new row's id from keyHolder.
                    public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
                        PreparedStatement ps =
                                connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                        ps.setInt(1, history.getIdCoin());
                        ps.setInt(2, history.getDateH());
                        ps.setDouble(3, history.getDailyAveragePrice());
                        return ps;
                    }
                },
                keyHolder);

        return keyHolder.getKey().intValue();
    }

    public List<History> retrieveAllOf(int idCoin) {
        String sql = "Select * from History where idCoin = ?;";
        return jdbcTemplate.query(
                sql,
                new HistoryRowMapper(), idCoin
        );
    }

    @Override
    public int update(History history) {
        // Looks for the row dated exactly NUMBER_OF_DATES before the new date; with a window of 7,
        // saving date 20 targets the row dated 13.
        String sql = "Select * from History where idCoin = ? AND dateH = ?;";
        List<History> oldHistories = jdbcTemplate.query(
                sql,
                new HistoryRowMapper(), history.getIdCoin(), (history.getDateH() - History.NUMBER_OF_DATES)
        );
        // Returns -9 when no such row exists; nothing is inserted in that case, so filling the
        // window is left to create.
        if (oldHistories.size() == 0) {
            return -9;
        }
        // If several rows match, only the first is moved: it keeps its id but takes the new date
        // and price.
        int id = oldHistories.get(0).getId();
        sql = "update History set dateH = ?, dailyAveragePrice = ? where id = ?;";
        jdbcTemplate.update(
                sql,
                history.getDateH(), history.getDailyAveragePrice(), id
        );
        return id;
    }

}
