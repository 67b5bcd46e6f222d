/*
 * Request for a bank trade: customer, coin, amount, direction and an int day.
 */
package solrerix.dto;

import solrerix.model.BuySell;

public record TransactionDTO(int idCustomer, int idCoin, double numberOfCoins, BuySell buysell, int dateT) {
}
