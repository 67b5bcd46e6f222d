package solrerix.repository;

import solrerix.dao.CustomerDAO;

/**
 * The customer store as CustomerService holds it; JdbcCustomerDAO implements it.
 */
public interface CustomerRepository extends CustomerDAO {
}
