/*
 * Stores asset lines in the Asset table through Spring's JdbcTemplate, each line being one
 * customer's holding of one coin. Every read maps rows with AssetRowMapper. update first calls
 * retrieveOneOf to find the row for the same customer and coin. It then either rewrites that row
 * or falls back to create, so callers can save a holding without knowing whether it already
 * exists. create returns the database-generated id, and update returns the id of whichever row it
 * wrote.
 */
package solrerix.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import solrerix.model.records.AssetLine;
import solrerix.myApplication;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;

@Repository
public class JdbcAssetDAO implements AssetDAO {

    private final JdbcTemplate jdbcTemplate;
    /**
     * Debug switch read once per instance from the application's PRINT_IT map under this class's
     * name; when true, retrieveAllOf prints how many rows it found.
     */
    private final boolean printit = myApplication.PRINT_IT.get("JdbcAssetDAO");

    @Autowired
    public JdbcAssetDAO(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Turns one Asset row into an AssetLine; the dateW column fills the record's date component,
     * which create and update read back as dateA when writing.
     */
    private class AssetRowMapper implements RowMapper<AssetLine> {
        @Override
        public AssetLine mapRow(ResultSet resultSet, int rowNumber) throws SQLException {
            return new AssetLine(
                    resultSet.getInt("id"),
                    resultSet.getInt("idCustomer"),
                    resultSet.getInt("idCoin"),
                    resultSet.getInt("dateW"),
                    resultSet.getDouble("numberOfCoins")
            );
        }
    }

    public AssetLine retrieveOneOf(int idCustomer, int idCoin) {
        String sql = "select * from Asset where idCustomer = ? AND idCoin = ?;";
        List<AssetLine> list = jdbcTemplate.query(
                sql,
                new AssetRowMapper(), idCustomer, idCoin
        );
        // When several rows share the customer and coin, the last one in result order is returned;
        // with no rows the caller gets null, which update treats as a holding not stored yet.
        if (list.size() > 0) {
            return list.get(list.size() - 1);
        }
        return null;
    }

    public List<AssetLine> retrieveAllOf(int id) {
        String sql = "Select * from Asset where idCustomer = ?;";
        List<AssetLine> listOfAssetLines = jdbcTemplate.query(
                sql,
                new AssetRowMapper(), id
        );
        if (printit) {
            System.out.println(listOfAssetLines.size());
        }
        return listOfAssetLines;
    }

    @Override
    public List<AssetLine> retrieveAll() {
        String sql = "Select * from Asset;";
        return jdbcTemplate.query(
                sql,
                new AssetRowMapper()
        );
    }

    @Override
    public int create(AssetLine assetLine) {
        String sql = "insert into Asset(idCustomer, idCoin, dateW, numberOfCoins) values (?,?,?,?);";
        KeyHolder keyHolder = new GeneratedKeyHolder();
        jdbcTemplate.update(
                new PreparedStatementCreator() {
                    public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
                        try {
                            PreparedStatement ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                            ps.setInt(1, assetLine.idCustomer());
                            ps.setInt(2, assetLine.idCoin());
                            ps.setInt(3, assetLine.dateA());
                            ps.setDouble(4, assetLine.numberOfCoins());
                            return ps;
                        } catch (SQLException sqlException) {
                            System.out.println("JdbcAssetDAO.create says");
                            System.out.println("\t" + sqlException);
                            throw sqlException;
                        }
                    }
                },
                keyHolder);
        return keyHolder.getKey().intValue();
    }


    @Override
    public int update(AssetLine assetLine) {
        // Works as an upsert keyed by customer and coin. For example, saving customer 4, coin 2
        // when no such row exists inserts one and returns its new id; otherwise only the date and
        // coin count change on the existing row, and its id is returned.
        AssetLine oldAssetLine = retrieveOneOf(assetLine.idCustomer(), assetLine.idCoin());
        if (oldAssetLine == null) {
            return create(assetLine);
        }
        int key = oldAssetLine.id();

        String sql = "update Asset set dateW = ?, numberOfCoins = ? where id = ?";
        jdbcTemplate.update(
                sql,
                assetLine.dateA(), assetLine.numberOfCoins(), key
        );
        return key;
    }

}
