/*
 * Keeps the Coin table of coins and their current price. CoinRowMapper reads rows into Coin
 * records, and this class writes to the table only through price updates.
 */
package solrerix.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import solrerix.model.records.Coin;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class JdbcCoinDAO implements CoinDAO {

    private final JdbcTemplate jdbcTemplate;

    @Autowired
    public JdbcCoinDAO(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }


    private class CoinRowMapper implements RowMapper<Coin> {
        public Coin mapRow(ResultSet resultSet, int rowNumber) throws SQLException {
            return new Coin(
                    resultSet.getInt("id"),
                    resultSet.getString("cryptoIdCoin"),
                    resultSet.getString("symbolCoin"),
                    resultSet.getString("nameCoin"),
                    resultSet.getDouble("currentPrice")
            );
        }
    }

    /**
     * Returns every coin in whatever order the database yields, as the query has no ORDER BY.
     */
    public List<Coin> retrieveAll() {
        String sql = "Select * from Coin;";
        return jdbcTemplate.query(
                sql,
                new CoinRowMapper()
        );
    }

    @Override
    public void updateCurrentPrice(int idCoin, double currentPrice) {
        String sql = "update Coin set currentPrice = ? where id = ?;";
        // Arguments are passed price first, then id, to match the placeholder order; an unknown id
        // changes no row and raises no error.
        jdbcTemplate.update(
                sql,
                currentPrice, idCoin
        );
    }

    @Override
    public Coin retrieveById(int id) {
        String sql = "select * from Coin where id = ?;";
        List<Coin> coinList = jdbcTemplate.query(
                sql,
                new CoinRowMapper(), id
        );
        // Takes the first row when one matches; null signals that no coin has that id.
        if (coinList.size() > 0) {
            return coinList.get(0);
        }
        return null;
    }

}
