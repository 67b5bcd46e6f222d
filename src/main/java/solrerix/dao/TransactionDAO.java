/*
 * Contract for saving transactions, returning an int, and listing all or one customer's.
 */
package solrerix.dao;

import java.util.List;

import solrerix.model.records.Transaction;

public interface TransactionDAO {
    int create(Transaction transaction);

    List<Transaction> retrieveAllOf(int idCustomer);

    List<Transaction> retrieveAll();
}
