/*
 * Integration tests of the data seeded at start and of coin prices and price history, read live
 * through the services. The price test writes every coin's old price back at its end, so later
 * tests see the same values.
 */
package solrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import solrerix.dao.BankPolicyDAO;
import solrerix.model.classes.History;
import solrerix.model.records.Coin;
import solrerix.service.AssetService;
import solrerix.service.CoinService;
import solrerix.service.HistoryService;
import solrerix.service.TransactionService;

@SpringBootTest
class StartAndPricesTest {

    @Autowired
    CoinService coinService;
    @Autowired
    HistoryService historyService;
    @Autowired
    AssetService assetService;
    @Autowired
    BankPolicyDAO bankPolicyDAO;

    @Test
    void startSeedsTheBankAndLoadsTheHistoryOfEveryCoin() {
        List<Coin> coins = coinService.retrieveAll();
        // The coin at index 0 is the euro. Every coin after it must have history and a positive
        // stock held by the bank.
        assertEquals("EUR", coins.get(0).symbolCoin());
        assertTrue(coins.size() > 1);
        for (Coin coin : coins.subList(1, coins.size())) {
            assertFalse(historyService.retrieveAllOf(coin.id()).isEmpty(), coin.symbolCoin());
            assertTrue(assetService.retrieveOneOf(TransactionService.BANK, coin.id()).numberOfCoins() > 0);
        }
        // The bank also holds euros, and the policy gives new customers a positive start capital.
        assertTrue(assetService.retrieveOneOf(TransactionService.BANK, 0).numberOfCoins() > 0);
        assertTrue(bankPolicyDAO.getMostRecentBankPolicy().startCapitalOfCustomer() > 0);
    }

    @Test
    void readInstantaneousMovesAndStoresEachCoinsOwnPrice() {
        List<Coin> before = coinService.retrieveAll();
        // Fetches fresh prices: one map per coin except the euro, each with id, symbol and
        // current_price keys, and stores each price on its coin.
        List<Map<String, Object>> maps = historyService.readInstantaneous();
        assertEquals(before.size() - 1, maps.size());
        for (Map<String, Object> map : maps) {
            // Maps are matched to coins by the string idCoin, not the int id.
            Coin old = before.stream().filter(coin -> coin.idCoin().equals(map.get("id"))).findFirst().get();
            Coin now = coinService.retrieveById(old.id());
            assertEquals(old.symbolCoin(), map.get("symbol"));
            assertEquals(now.currentPrice(), (Double) map.get("current_price"));
            // Each price must move, but by at most 5 percent: the ratio of new to old price lies
            // in 0.95 to 1.05.
            assertNotEquals(old.currentPrice(), now.currentPrice());
            assertEquals(1, now.currentPrice() / old.currentPrice(), 0.05);
        }
        // The euro row is left exactly as it was.
        assertEquals(before.get(0), coinService.retrieveById(0));

        // Takes the prices in coin order without the euro, so the list must line up with
        // retrieveAll from index 1 on.
        coinService.updateCurrentPrices(before.subList(1, before.size()).stream().map(Coin::currentPrice).toList());
        assertEquals(before, coinService.retrieveAll());
    }

    @Test
    void historyUpdateMovesTheRowOfTheWindowsFirstDate() {
        // Gives each run its own day for coin 1: for example, nanoTime ending in 123456 gives
        // -1000 - 123456 = -124456.
        int day = -1000 - (int) (System.nanoTime() % 1000000);
        int id = historyService.create(new History(0, 1, day, 500));
        // A date exactly NUMBER_OF_DATES after the stored row returns that row's id, so update
        // moves the row rather than adding one.
        assertEquals(id, historyService.update(new History(0, 1, day + History.NUMBER_OF_DATES, 600)));
        History moved = historyService.retrieveAllOf(1).stream().filter(h -> h.getId() == id).findFirst().get();
        assertEquals(day + History.NUMBER_OF_DATES, moved.getDateH());
        assertEquals(600, moved.getDailyAveragePrice());

        int rows = historyService.retrieveAllOf(1).size();
        // For 1000000 there is no row 230 days earlier to move, so update returns -9 and the row
        // count stays the same.
        assertEquals(-9, historyService.update(new History(0, 1, 1000000, 700)));
        assertEquals(rows, historyService.retrieveAllOf(1).size());
    }
}
