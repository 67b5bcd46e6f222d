/*
 * Manages customers through the customer repository and, on creation, also opens the customer's
 * first asset line. The customer is stored first because its new key goes into that asset line,
 * whose amount is the start capital from the most recent bank policy.
 */
package solrerix.service;

import java.util.List;

import solrerix.dao.BankPolicyDAO;
import solrerix.model.classes.Customer;
import solrerix.model.records.AssetLine;
import solrerix.myApplication;
import solrerix.repository.CustomerRepository;

import org.springframework.stereotype.Service;

@Service
public class CustomerService {

    private final CustomerRepository customerRepository;
    private final AssetService assetService;
    private final BankPolicyDAO bankPolicyDAO;

    private final boolean printit = myApplication.PRINT_IT.get("CustomerService");

    /* This is a form of Dependency Injection by means of a constructor */
    public CustomerService(AssetService assetService, CustomerRepository customerRepository, BankPolicyDAO bankPolicyDAO) {
        this.assetService = assetService;
        this.customerRepository = customerRepository;
        this.bankPolicyDAO = bankPolicyDAO;
    }

    public boolean deleteCustomerById(int id) {         return customerRepository.deleteCustomerById(id); }

    public int createCustomer(Customer customer) {
        int idCustomer = customerRepository.createCustomer(customer);
        if (printit) System.out.println("CustomerService.createCustomer says: key = " + idCustomer);
        // Milliseconds divided by 60, 1000, 60 and 24 give whole days since the epoch, the same
        // unit as millis / 86400000 elsewhere: 1700000000000 gives 19675. The asset line's key is
        // only logged; the customer key is returned.
        int idAsset = assetService.create(new AssetLine(0,idCustomer,0, (int) (System.currentTimeMillis()/60/1000/60/24),
                bankPolicyDAO.getMostRecentBankPolicy().startCapitalOfCustomer()));
        if (printit) System.out.println("and key of newly created asset = " + idAsset);
        return idCustomer;
    }

    public Customer updateCustomer(Customer customer)
    {
        return customerRepository.updateCustomer(customer);
    }

    public Customer retrieveCustomerById(int id) {
        return customerRepository.retrieveCustomerById(id);
    }

    public Customer retrieveCustomerByName(String name) {
        return customerRepository.retrieveCustomerByName(name);
    }

    public List<Customer> retrieveAllCustomers() {
        return customerRepository.retrieveAllCustomers();
    }
}
