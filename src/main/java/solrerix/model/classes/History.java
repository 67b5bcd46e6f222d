/*
 * One coin's daily average price on one int day number, immutable once built. NUMBER_OF_DATES is
 * the window length that the history test adds to a day to move a row.
 */
package solrerix.model.classes;

public class History {
    /**
     * Days in the rolling window: HistoryService keeps the last 230 prices of a coin.
     */
    public static final int NUMBER_OF_DATES = 230;

    private final int id;
    private final int idCoin;
    /**
     * A plain day number, not a calendar date; the tests use large negative values.
     */
    private final int dateH;
    private final double dailyAveragePrice;

    public History(int id, int idCoin, int dateH, double dailyAveragePrice) {
        this.id = id;
        this.idCoin = idCoin;
        this.dateH = dateH;
        this.dailyAveragePrice = dailyAveragePrice;
    }

    public int getId() {
        return id;
    }

    public int getIdCoin() {
        return idCoin;
    }

    public int getDateH() {
        return dateH;
    }

    public double getDailyAveragePrice() {
        return dailyAveragePrice;
    }
}
