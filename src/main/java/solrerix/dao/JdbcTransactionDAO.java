/*
 * Records transactions between a buyer and a seller in the Transaction table and reads them back,
 * either all of them or those that involve one customer. Each transaction stores buyer, seller,
 * coin, date, coin count, stock price, percentage and a kind string. Rows are only inserted and
 * read here, never changed or removed.
 */
package solrerix.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import solrerix.model.records.Transaction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;

@Repository
public class JdbcTransactionDAO implements TransactionDAO {

    JdbcTemplate jdbcTemplate;
    private final boolean printit = false;

    @Autowired
    public JdbcTransactionDAO(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }


    private class TransactionRowMapper implements RowMapper<Transaction> {
        public Transaction mapRow(ResultSet resultSet, int rowNumber) throws SQLException {
            // Maps all nine columns in the record's constructor order; kind stays plain text, not
            // an enum.
            return new Transaction(
                    resultSet.getInt("id"),
                    resultSet.getInt("idBuyer"),
                    resultSet.getInt("idSeller"),
                    resultSet.getInt("idCoin"),
                    resultSet.getInt("dateT"),
                    resultSet.getDouble("numberOfCoins"),
                    resultSet.getDouble("stockPrice"),
                    resultSet.getDouble("percentage"),
                    resultSet.getString("kind")
            );
        }
    }

    public int create(Transaction transaction) {
        // A null transaction is not inserted, and the value -999 is returned in place of an id, so
        // not every result is a real key.
        if (transaction == null) {
            return -999;
        }
        String sql = "Insert into Transaction(idBuyer, idSeller, idCoin, dateT, numberOfCoins, stockPrice, percentage, kind) values (?,?,?,?,?,?,?,?)";
        KeyHolder keyHolder = new GeneratedKeyHolder();
        jdbcTemplate.update(
                new PreparedStatementCreator() {
                    public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
                        // The generated id comes back through keyHolder; the eight setters follow
                        // the order of the column list.
                        PreparedStatement ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                        ps.setInt(1, transaction.idBuyer());
                        ps.setInt(2, transaction.idSeller());
                        ps.setInt(3, transaction.idCoin());
                        ps.setInt(4, transaction.dateT());
                        ps.setDouble(5, transaction.numberOfCoins());
                        ps.setDouble(6, transaction.stockPrice());
                        ps.setDouble(7, transaction.percentage());
                        ps.setString(8, transaction.kind());
                        return ps;
                    }
                },
                keyHolder);
        return keyHolder.getKey().intValue();
    }

    public List<Transaction> retrieveAllOf(int idCustomer) {
        // The customer id is bound twice, once for the idBuyer test and once for the idSeller
        // test, so the list covers transactions on both sides.
        String sql = "Select * from Transaction where idBuyer = ? || idSeller = ?;";
        return jdbcTemplate.query(
                sql,
                new TransactionRowMapper(), idCustomer, idCustomer
        );
    }

    public List<Transaction> retrieveAll() {
        // Returns every stored transaction, unordered, since the query has no ORDER BY.
        String sql = "Select * from Transaction;";
        return jdbcTemplate.query(
                sql,
                new TransactionRowMapper()
        );
    }

}
