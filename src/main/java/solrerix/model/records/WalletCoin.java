/*
 * Euros available beside the number held of one coin.
 */
package solrerix.model.records;

public record WalletCoin(double credit, double numberOfCoins) {
}
