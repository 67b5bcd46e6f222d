/*
 * Contract that JdbcTriggerDAO implements: list triggers, create one, delete one.
 */
package solrerix.dao;

import java.util.List;

import solrerix.model.records.Trigger;

public interface TriggerDAO {
    List<Trigger> retrieveAll();

    List<Trigger> retrieveAllOf(int idCustomer);

    int create(Trigger trigger);

    void delete(Trigger trigger);
}
