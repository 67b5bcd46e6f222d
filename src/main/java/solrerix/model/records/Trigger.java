/*
 * Same fields as Proposal, but fired against the coin's current price.
 */
package solrerix.model.records;

import solrerix.model.BuySell;

public record Trigger(int id, int idCustomer, int idCoin, double offer, double numberOfCoins, BuySell buysell) {
}
