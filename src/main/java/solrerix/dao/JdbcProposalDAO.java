/*
 * Stores proposals in the Proposal table. Each one records the customer, the coin, the offer
 * amount, the number of coins and a BuySell direction saved as text. Proposals are created with a
 * generated id, read back singly, per customer or all at once, and removed by id; this class has
 * no update.
 */
package solrerix.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import solrerix.model.BuySell;
import solrerix.model.records.Proposal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;

@Repository
public class JdbcProposalDAO implements ProposalDAO {

    JdbcTemplate jdbcTemplate;

    @Autowired
    public JdbcProposalDAO(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    private class ProposalRowMapper implements RowMapper<Proposal> {
        public Proposal mapRow(ResultSet resultSet, int rowNumber) throws SQLException {
            // BuySell.valueOf needs the stored text to match an enum constant name exactly, or it
            // throws IllegalArgumentException; create stores buysell().toString(), which gives
            // that name unless BuySell overrides toString.
            return new Proposal(
                    resultSet.getInt("id"),
                    resultSet.getInt("idCustomer"),
                    resultSet.getInt("idCoin"),
                    resultSet.getDouble("offer"),
                    resultSet.getDouble("numberOfCoins"),
                    BuySell.valueOf(resultSet.getString("buysell"))
            );
        }
    }


    public int create(Proposal proposal) {
        String sql = "Insert into Proposal(idCustomer, idCoin, offer, numberOfCoins, buysell) values (?,?,?,?,?)";
        KeyHolder keyHolder = new GeneratedKeyHolder();
        jdbcTemplate.update(
                new PreparedStatementCreator() {
                    public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
                        // RETURN_GENERATED_KEYS lets the generated id reach keyHolder, and create
                        // returns it.
                        PreparedStatement ps =
                                connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                        ps.setInt(1, proposal.idCustomer());
                        ps.setInt(2, proposal.idCoin());
                        ps.setDouble(3, proposal.offer());
                        ps.setDouble(4, proposal.numberOfCoins());
                        ps.setString(5, proposal.buysell().toString());
                        return ps;
                    }
                },
                keyHolder);
        return keyHolder.getKey().intValue();
    }

    public Proposal retrieve(int id) {
        String sql = "Select * from Proposal where id = ?;";
        List<Proposal> list = jdbcTemplate.query(
                sql,
                new ProposalRowMapper(), id
        );
        // Returns null when no proposal has this id.
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public void delete(int id) {
        String sql = "delete from Proposal where id = ?;";
        // Deleting an id that does not exist changes nothing and reports nothing, because the
        // update count is ignored.
        jdbcTemplate.update(
                sql,
                id
        );
    }

    public List<Proposal> retrieveAll() {
        String sql = "Select * from Proposal;";
        return jdbcTemplate.query(
                sql,
                new ProposalRowMapper()
        );
    }

    public List<Proposal> retrieveAllOf(int id) {
        // Filters on idCustomer only, so the result holds both the buy and the sell proposals of
        // that customer.
        String sql = "Select * from Proposal where idCustomer = ?;";
        return jdbcTemplate.query(
                sql,
                new ProposalRowMapper(), id
        );
    }
}
