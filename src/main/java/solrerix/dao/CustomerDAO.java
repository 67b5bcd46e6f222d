/*
 * Declares customer storage: create, update, delete by id, and lookup by id, by username or of all
 * customers.
 */
package solrerix.dao;

import java.util.List;

import solrerix.model.classes.Customer;

public interface CustomerDAO {
    boolean deleteCustomerById(int id);

    int createCustomer(Customer customer);

    Customer updateCustomer(Customer customer);

    Customer retrieveCustomerById(int id);

    Customer retrieveCustomerByName(String customerUsername);

    List<Customer> retrieveAllCustomers();
}
