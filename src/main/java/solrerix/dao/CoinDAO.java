/*
 * Declares coin storage: list all coins, find one by id and set a coin's current price.
 */
package solrerix.dao;

import java.util.List;

import solrerix.model.records.Coin;

public interface CoinDAO {
    List<Coin> retrieveAll();

    void updateCurrentPrice(int idCoin, double currentPrice);

    Coin retrieveById(int id);
}
