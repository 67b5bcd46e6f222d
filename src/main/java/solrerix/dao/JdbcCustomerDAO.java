/*
 * Persists customers in a single Customer table, splitting each row into the User and Person parts
 * of a Customer. CustomerRowMapper rebuilds both parts on every read. createCustomer and
 * updateCustomer write the same twelve columns, and updateCustomer calls createCustomer first for
 * customers that have no id yet. Deletion and lookups report absence as false or null rather than
 * throwing. The class serves both the CustomerDAO contract and CustomerRepository.
 */
package solrerix.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import solrerix.model.classes.Customer;
import solrerix.model.classes.Person;
import solrerix.model.classes.User;
import solrerix.repository.CustomerRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;

@Repository
public class JdbcCustomerDAO implements CustomerDAO, CustomerRepository {

    private final JdbcTemplate jdbcTemplate;

    @Autowired
    public JdbcCustomerDAO(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    private class CustomerRowMapper implements RowMapper<Customer> {
        public Customer mapRow(ResultSet resultSet, int rowNumber) throws SQLException {
            // Builds User from id, username, passwordC, salt, mobile and email, plus an empty
            // string as its last argument, and builds Person from the name, dateOfBirth, address,
            // bsNumber and bankAccount columns.
            Customer customer =
                    new Customer(
                            new User(
                                    resultSet.getInt("id"),
                                    resultSet.getString("username"),
                                    resultSet.getString("passwordC"),
                                    resultSet.getString("salt"),
                                    resultSet.getString("mobile"),
                                    resultSet.getString("email"),
                                    ""
                            ),
                            new Person(
                                    resultSet.getString("firstname"),
                                    resultSet.getString("prefix"),
                                    resultSet.getString("lastname"),
                                    resultSet.getString("dateOfBirth"),
                                    resultSet.getString("address"),
                                    resultSet.getInt("bsNumber"),
                                    resultSet.getString("bankAccount")
                            )
                    );
            return customer;
        }

    }

    public boolean deleteCustomerById(int id) {
        // Checking first lets the method return false for an id that has no row, instead of
        // running a delete that affects nothing.
        if (retrieveCustomerById(id) == null) {
            return false;
        }
        jdbcTemplate.update(
                "delete from Customer where id = ?",
                id
        );
        return true;
    }

    public int createCustomer(Customer customer) {
        // The column order is username, dateOfBirth, address, bsNumber, bankAccount, then
        // passwordC, salt, mobile, email and the three name parts; the numbered setters below must
        // keep this exact order.
        String sql = "Insert into Customer(username, dateOfBirth, address, bsNumber, bankAccount, passwordC, salt, mobile, email, firstname, prefix, lastname) values (?,?,?,?,?,?,?,?,?,?,?,?)";
        KeyHolder keyHolder = new GeneratedKeyHolder();
        jdbcTemplate.update(
                new PreparedStatementCreator() {
                    public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
                        // RETURN_GENERATED_KEYS makes the new id available in keyHolder, and
                        // createCustomer returns it.
                        PreparedStatement ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                        ps.setString(1, customer.getUser().getUsername());
                        ps.setString(2, customer.getPerson().getDateOfBirth());
                        ps.setString(3, customer.getPerson().getAddress());
                        ps.setInt(4, customer.getPerson().getBsNumber());
                        ps.setString(5, customer.getPerson().getBankAccount());
                        ps.setString(6, customer.getUser().getPassword());
                        ps.setString(7, customer.getUser().getSalt());
                        ps.setString(8, customer.getUser().getMobile());
                        ps.setString(9, customer.getUser().getEmail());
                        ps.setString(10, customer.getPerson().getFirstname());
                        ps.setString(11, customer.getPerson().getPrefix());
                        ps.setString(12, customer.getPerson().getLastname());

                        return ps;
                    }
                },
                keyHolder);
        return keyHolder.getKey().intValue();
    }


    public Customer updateCustomer(Customer customer) {
        // Ids below 1 mark a customer not stored yet. Such a customer is inserted and gets its
        // generated id, and then the update below also runs against that new row, rewriting the
        // same values.
        if (customer.getUser().getId() < 1) {
            customer.getUser().setId(createCustomer(customer));
        }
        String sql = "update Customer set username = ?, dateOfBirth = ?, address = ?, bsNumber = ?, bankAccount = ?, passwordC = ?, salt = ?, mobile = ?, email = ?, firstname = ?, prefix = ?, lastname = ? where id = ?;";
        // The last argument, the user id, fills the where clause; the twelve before it follow the
        // order of the set list.
        jdbcTemplate.update(
                sql,
                customer.getUser().getUsername(), customer.getPerson().getDateOfBirth(), customer.getPerson().getAddress(), customer.getPerson().getBsNumber(), customer.getPerson().getBankAccount(), customer.getUser().getPassword(), customer.getUser().getSalt(), customer.getUser().getMobile(), customer.getUser().getEmail(), customer.getPerson().getFirstname(), customer.getPerson().getPrefix(), customer.getPerson().getLastname(), customer.getUser().getId()
        );
        // Returns the same object that was passed in, now carrying its id if it was just created.
        return customer;
    }

    public Customer retrieveCustomerById(int id) {
        String sql = "Select * from Customer where id = ?;";
        List<Customer> resultList = jdbcTemplate.query(
                sql,
                new CustomerRowMapper(), id
        );
        return resultList.size() == 0 ? null : resultList.get(0);
    }


    public Customer retrieveCustomerByName(String customerUsername) {
        String sql = "Select * from Customer where username = ?;";
        List<Customer> resultList = jdbcTemplate.query(
                sql,
                new CustomerRowMapper(), customerUsername
        );
        // If several customers share a username, only the first match is returned; if none does,
        // null is returned.
        return resultList.size() == 0 ? null : resultList.get(0);
    }

    /**
     * Lists every customer, each mapped with both its User and its Person filled in.
     */
    public List<Customer> retrieveAllCustomers() {
        String sql = "Select * from Customer;";
        return jdbcTemplate.query(
                sql,
                new CustomerRowMapper()
        );
    }

}
