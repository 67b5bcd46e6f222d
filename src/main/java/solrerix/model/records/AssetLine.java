/*
 * One holding: how much of a coin a customer has at day dateA.
 */
package solrerix.model.records;

public record AssetLine(int id, int idCustomer, int idCoin, int dateA, double numberOfCoins) {
}
