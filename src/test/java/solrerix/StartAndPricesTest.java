package solrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import solrerix.dao.BankPolicyDAO;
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
        assertEquals("EUR", coins.get(0).symbolCoin());
        assertTrue(coins.size() > 1);
        for (Coin coin : coins.subList(1, coins.size())) {
            assertFalse(historyService.retrieveAllOf(coin.id()).isEmpty(), coin.symbolCoin());
            assertTrue(assetService.retrieveOneOf(TransactionService.BANK, coin.id()).numberOfCoins() > 0);
        }
        assertTrue(assetService.retrieveOneOf(TransactionService.BANK, 0).numberOfCoins() > 0);
        assertTrue(bankPolicyDAO.getMostRecentBankPolicy().startCapitalOfCustomer() > 0);
    }
}
