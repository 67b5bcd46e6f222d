/*
 * Reads and writes bank policy records in the BankPolicy table with JdbcTemplate. The class only
 * inserts and reads policies, and getMostRecentBankPolicy picks the current one in memory from the
 * full table.
 */
package solrerix.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import solrerix.model.records.BankPolicy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class JdbcBankPolicyDAO implements BankPolicyDAO {

    JdbcTemplate jdbcTemplate;

    @Autowired
    public JdbcBankPolicyDAO(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Maps the commission and startCapital columns onto the record's transactionPercentage and
     * startCapitalOfCustomer components.
     */
    private class BankPolicyRowMapper implements RowMapper<BankPolicy> {
        public BankPolicy mapRow(ResultSet resultSet, int rowNumber) throws SQLException {
            return new BankPolicy(
                    resultSet.getInt("id"),
                    resultSet.getDouble("commission"),
                    resultSet.getDouble("startCapital"),
                    resultSet.getInt("dateBP")
            );
        }
    }

    public List<BankPolicy> create(BankPolicy bankPolicy) {
        // The id is written explicitly from the record rather than generated by the database, and
        // the method returns the whole table after the insert.
        String sql = "Insert into BankPolicy(id, commission, startCapital, dateBP) values (?,?,?,?)";
        jdbcTemplate.update(
                sql,
                bankPolicy.id(), bankPolicy.transactionPercentage(), bankPolicy.startCapitalOfCustomer(), bankPolicy.dateBP()
        );
        return getBankPolicies();
    }

    @Override
    public BankPolicy getMostRecentBankPolicy() {
        String sql = "Select * from BankPolicy;";
        List<BankPolicy> resultList = jdbcTemplate.query(
                sql,
                new BankPolicyRowMapper()
        );
        BankPolicy bankPolicy;
        if (resultList.size() == 0) {
            bankPolicy = null;
        } else {
            // The latest dateBP wins, and a higher id breaks ties: policies (id 1, date 5), (id 2,
            // date 5) and (id 3, date 4) yield id 2. An empty table gives null.
            bankPolicy = Collections.max(resultList, Comparator.comparingInt(BankPolicy::dateBP).thenComparingInt(BankPolicy::id));
        }
        return bankPolicy;
    }

    public List<BankPolicy> getBankPolicies() {
        String sql = "Select * from BankPolicy;";
        return jdbcTemplate.query(
                sql,
                new BankPolicyRowMapper()
        );
    }

}
