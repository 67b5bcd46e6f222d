/*
 * int id is the key; the string idCoin is matched against the price maps' "id".
 */
package solrerix.model.records;

public record Coin(int id, String idCoin, String symbolCoin, String nameCoin, double currentPrice) {
}
