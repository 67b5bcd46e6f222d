/*
 * Declares storage of per-coin history rows: create one, list them by coin, update one.
 */
package solrerix.dao;

import java.util.List;

import solrerix.model.classes.History;

public interface HistoryDAO {
    int create(History history);

    List<History> retrieveAllOf(int idCoin);

    int update(History history);
}
