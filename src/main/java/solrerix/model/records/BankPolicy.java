/*
 * Fee fraction per trade and new-customer start capital, dated by dateBP.
 */
package solrerix.model.records;

public record BankPolicy(int id, double transactionPercentage, double startCapitalOfCustomer, int dateBP) {
}
