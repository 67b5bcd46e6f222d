/*
 * Runs stored conditional coin orders (triggers) against current coin prices. Lookups and creation
 * pass straight to TriggerDAO. executeTriggers reads each trigger's coin from CoinDAO, tests its
 * price condition and hands matches to executeOneTrigger, which books the trade through
 * TransactionService with the bank as the other party. A trigger is deleted only after its
 * transaction returns a positive key, so a trigger whose trade fails stays stored for the next
 * run.
 */
package solrerix.service;

import java.util.ArrayList;
import java.util.List;

import solrerix.dao.CoinDAO;
import solrerix.dao.TriggerDAO;
import solrerix.model.BuySell;
import solrerix.model.records.Coin;
import solrerix.model.records.Trigger;
import solrerix.myApplication;

import org.springframework.stereotype.Service;

@Service
public class TriggerService {
    private final TriggerDAO triggerDAO;
    private final CoinDAO coinDAO;
    private final TransactionService transactionService;
    private final UserService userService;
    private final boolean printit = myApplication.PRINT_IT.get("TriggerService");

    public TriggerService(TriggerDAO triggerDAO, CoinDAO coinDAO,
            TransactionService transactionService, UserService userService) {
        this.triggerDAO = triggerDAO;
        this.coinDAO = coinDAO;
        this.transactionService = transactionService;
        this.userService = userService;
    }

    public List<Trigger> retrieveAllOf(int idCustomer) {
        return triggerDAO.retrieveAllOf(idCustomer);
    }

    public List<Trigger> retrieveAll() {
        return triggerDAO.retrieveAll();
    }

    public int create(Trigger params) {
        return triggerDAO.create(params);
    }

    /**
     * Returns one customer id per booked trigger, so a customer with several fired triggers
     * appears several times; returns null when the DAO returns null.
     */
    public List<Integer> executeTriggers() {
        if (printit)
            System.out.println("TriggerService.executeTriggers says");
        List<Integer> executedTriggers = new ArrayList<>();
        List<Trigger> resultList = triggerDAO.retrieveAll();
        if (resultList == null)
            return null;
        if (resultList.size() == 0)
            return executedTriggers;
        for (Trigger trigger : resultList) {
            double pivot = trigger.offer();
            Coin coin = coinDAO.retrieveById(trigger.idCoin());
            double price = coin.currentPrice();
            if (printit)
                System.out.println("idCoin from coin = " + coin.idCoin());
            if (printit)
                System.out.println("idCoin from trigger = " + trigger.idCoin());
            if (printit)
                System.out.println("price = " + price);
            if (printit)
                System.out.println("pivot = " + pivot);
            // For an offer of 100 and a price of 105 a SELL fires and a BUY does not; equal values
            // fire neither.
            if ((trigger.buysell().equals(BuySell.SELL) && price > pivot)
                    || (trigger.buysell().equals(BuySell.BUY) && pivot > price)) {
                int key = executeOneTrigger(trigger);
                if (printit)
                    System.out.println("key = " + key);
                if (printit)
                    System.out.println("price = " + price);
                if (printit)
                    System.out.println("pivot = " + pivot);
                if (key > 0) {
                    executedTriggers.add(trigger.idCustomer());
                    triggerDAO.delete(trigger);
                }
            }
        }
        return executedTriggers;
    }

    /**
     * For SELL the bank is passed first and the customer second, and for BUY the reverse. The
     * trade uses the trigger's offer as its price, and the date argument is whole days since the
     * Unix epoch, milliseconds divided by 86,400,000.
     */
    public int executeOneTrigger(Trigger trigger) {
        int key;
        if (trigger.buysell().equals(BuySell.SELL)) {
            key = transactionService.executeTransaction(TransactionService.BANK, trigger.idCustomer(), trigger.idCoin(),
                    trigger.numberOfCoins(), trigger.offer(), (int) (System.currentTimeMillis() / 86400000l),
                    "trigger");
        } else {
            key = transactionService.executeTransaction(trigger.idCustomer(), TransactionService.BANK, trigger.idCoin(),
                    trigger.numberOfCoins(), trigger.offer(), (int) (System.currentTimeMillis() / 86400000l),
                    "trigger");
        }
        return key;
    }
}
