/*
 * A completed trade: buyer, seller, coin, day, amount, unit price, fee fraction, kind.
 */
package solrerix.model.records;

public record Transaction(int id, int idBuyer, int idSeller, int idCoin, int dateT, double numberOfCoins, double stockPrice,
        double percentage, String kind) {
}
