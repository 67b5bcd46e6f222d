/*
 * Integration tests of trading against the live database: bank trades, transaction lists, matching
 * of proposals, firing of triggers, asset lines and bank policies. Balances are read before and
 * after each action through AssetRepository, whose WalletCoin gives the euro credit beside one
 * coin. They are compared within DELTA to sums built from the coin's current price and the
 * commission of the most recent bank policy. Tests that count all proposals or triggers first
 * empty those tables with plain SQL. Each test registers fresh customers, who start with a single
 * euro line.
 */
package solrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solrerix.CustomerJobsTest.register;
import static solrerix.service.TransactionService.BANK;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import solrerix.dao.AssetDAO;
import solrerix.dao.BankPolicyDAO;
import solrerix.dto.TransactionDTO;
import solrerix.model.BuySell;
import solrerix.model.records.AssetLine;
import solrerix.model.records.BankPolicy;
import solrerix.model.records.Proposal;
import solrerix.model.records.Transaction;
import solrerix.model.records.Trigger;
import solrerix.model.records.WalletCoin;
import solrerix.repository.AssetRepository;
import solrerix.service.AssetService;
import solrerix.service.CoinService;
import solrerix.service.ProposalService;
import solrerix.service.TransactionService;
import solrerix.service.TriggerService;
import solrerix.service.UserService;

@SpringBootTest
class TradingJobsTest {
    /**
     * Fixed coin ids the tests trade in; id 0 is the euro.
     */
    static final int ETH = 2, ADA = 3, BNB = 4;
    /**
     * Tolerance for double comparisons of euro and coin amounts.
     */
    static final double DELTA = 1e-6;

    @Autowired
    UserService userService;
    @Autowired
    TransactionService transactionService;
    @Autowired
    ProposalService proposalService;
    @Autowired
    TriggerService triggerService;
    @Autowired
    AssetService assetService;
    @Autowired
    AssetDAO assetDAO;
    @Autowired
    AssetRepository assetRepository;
    @Autowired
    BankPolicyDAO bankPolicyDAO;
    @Autowired
    CoinService coinService;
    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * Reads the fee fraction on each call, so a policy added by another test is picked up.
     */
    double commission() {
        return bankPolicyDAO.getMostRecentBankPolicy().transactionPercentage();
    }

    /**
     * A bank trade on day 0. It returns the new transaction id, or one of TransactionService's
     * insolvency codes.
     */
    int trade(int idCustomer, int idCoin, double numberOfCoins, BuySell buysell) {
        return transactionService.createBankTransaction(new TransactionDTO(idCustomer, idCoin, numberOfCoins, buysell, 0));
    }

    @Test
    void bankTradesMoveEurosAndCoinsWithCommissionOrWriteNothing() {
        int customer = register(userService, "buyer");
        double price = coinService.retrieveById(ETH).currentPrice(), fee = commission();
        // Snapshots of the customer's and the bank's wallets before trading.
        WalletCoin customer0 = assetRepository.retrieveOneOf(customer, ETH), bank0 = assetRepository.retrieveOneOf(BANK, ETH);

        // Buying 1 coin at price p costs the customer p*(1+fee): with p = 2000 and fee 0.01, that
        // is 2020 euros. The bank gains the same 2020 and gives up the coin.
        int key = trade(customer, ETH, 1, BuySell.BUY);
        assertTrue(key > 0);
        assertEquals(customer0.credit() - price * (1 + fee), assetRepository.retrieveOneOf(customer, ETH).credit(), DELTA);
        assertEquals(1, assetRepository.retrieveOneOf(customer, ETH).numberOfCoins(), DELTA);
        WalletCoin bank1 = assetRepository.retrieveOneOf(BANK, ETH);
        assertEquals(bank0.credit() + price * (1 + fee), bank1.credit(), DELTA);
        assertEquals(bank0.numberOfCoins() - 1, bank1.numberOfCoins(), DELTA);

        // Selling pays the customer 0.5*p*(1-fee), for example 990 at p = 2000 and fee 0.01, so
        // the bank keeps the fee on both sides.
        trade(customer, ETH, 0.5, BuySell.SELL);
        WalletCoin customer2 = assetRepository.retrieveOneOf(customer, ETH);
        assertEquals(customer0.credit() - price * (1 + fee) + 0.5 * price * (1 - fee), customer2.credit(), DELTA);
        assertEquals(0.5, customer2.numberOfCoins(), DELTA);
        assertEquals(bank1.credit() - 0.5 * price * (1 - fee), assetRepository.retrieveOneOf(BANK, ETH).credit(), DELTA);

        // Count taken before the failing trades, to show that none of them writes a transaction.
        int transactions = transactionService.retrieveAll().size();
        // A failed trade returns a code instead of an id: an unaffordable buy, a sell beyond the
        // 0.5 held, and a buy of 1e12 each get their own code.
        assertEquals(TransactionService.BUYER_INSOLVENT, trade(customer, ETH, 1000, BuySell.BUY));
        assertEquals(TransactionService.SELLER_INSOLVENT, trade(customer, ETH, 1, BuySell.SELL));
        assertEquals(TransactionService.BOTH_INSOLVENT, trade(customer, ADA, 1e12, BuySell.BUY));
        // A negative amount is not answered with a code; it throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> trade(customer, ETH, -1, BuySell.BUY));
        assertEquals(transactions, transactionService.retrieveAll().size());
        // After all the failures, neither the customer's euros nor coins have moved.
        assertEquals(customer2, assetRepository.retrieveOneOf(customer, ETH));
    }

    @Test
    void transactionListsGiveAllAndThoseWhereTheCustomerBuysOrSells() {
        int customer = register(userService, "lister");
        // Two trades by this customer, one as buyer and one as seller, plus one buy by another
        // customer.
        int bought = trade(customer, ADA, 2, BuySell.BUY), sold = trade(customer, ADA, 1, BuySell.SELL);
        trade(register(userService, "other"), ADA, 1, BuySell.BUY);
        List<Integer> ofCustomer = transactionService.retrieveAllOf(customer).stream().map(Transaction::id).toList();
        // Exactly this customer's transactions in creation order; the other customer's buy is left
        // out.
        assertEquals(List.of(bought, sold), ofCustomer);
        assertTrue(transactionService.retrieveAll().stream().map(Transaction::id).toList().containsAll(ofCustomer));
    }

    @Test
    void crossingProposalsTradeAtTheHalfwayPriceAndLeaveTheDifference() {
        // Empties Proposal first, so only the proposals below can match.
        jdbcTemplate.update("delete from Proposal");
        int seller = register(userService, "seller"), buyer = register(userService, "bidder");
        // Gives the seller 2 coins to offer; the buyer has only euros.
        trade(seller, ADA, 2, BuySell.BUY);
        double fee = commission();
        double seller0 = assetRepository.retrieveOneOf(seller, ADA).credit(), buyer0 = assetRepository.retrieveOneOf(buyer, ADA).credit();
        double bank0 = assetRepository.retrieveOneOf(BANK, ADA).credit();
        // The first pair crosses, with an ask of 100 for 2 against a bid of 110 for 3. The second
        // pair doesn't, with an ask of 120 against a bid of 110. So exactly one execution happens.
        proposalService.create(new Proposal(0, seller, ADA, 100, 2, BuySell.SELL));
        proposalService.create(new Proposal(0, buyer, ADA, 110, 3, BuySell.BUY));
        proposalService.create(new Proposal(0, seller, BNB, 120, 1, BuySell.SELL));
        proposalService.create(new Proposal(0, buyer, BNB, 110, 1, BuySell.BUY));

        assertEquals(1, proposalService.executeProposals());
        Transaction transaction = transactionService.retrieveAllOf(buyer).get(0);
        assertEquals(2, transaction.numberOfCoins(), DELTA);
        // The price is halfway, (100 + 110) / 2 = 105, and only the smaller amount, 2, trades,
        // worth 210 euros.
        assertEquals(105, transaction.stockPrice(), DELTA);
        // Each side pays half the fee. With fee 0.01 the seller gets 210 * 0.995 = 208.95, the
        // buyer pays 210 * 1.005 = 211.05, and the bank receives the full 2.10.
        assertEquals(seller0 + 210 * (1 - fee / 2), assetRepository.retrieveOneOf(seller, ADA).credit(), DELTA);
        assertEquals(buyer0 - 210 * (1 + fee / 2), assetRepository.retrieveOneOf(buyer, ADA).credit(), DELTA);
        assertEquals(bank0 + 210 * fee, assetRepository.retrieveOneOf(BANK, ADA).credit(), DELTA);
        assertEquals(2, assetRepository.retrieveOneOf(buyer, ADA).numberOfCoins(), DELTA);
        // The buyer's bid stays with its remaining 1 coin, beside its untouched second bid. The
        // seller's filled ask is gone, leaving 3 proposals in all.
        List<Proposal> left = proposalService.retrieveAllOf(buyer);
        assertEquals(2, left.size());
        assertTrue(left.stream().anyMatch(p -> p.idCoin() == ADA && p.numberOfCoins() == 1 && p.buysell() == BuySell.BUY));
        assertEquals(3, proposalService.retrieveAll().size());

        // Offering 5 coins it doesn't own matches the buyer's remaining bid, yet nothing executes.
        // That proposal is removed while the buyer's two stay.
        int insolvent = register(userService, "empty");
        proposalService.create(new Proposal(0, insolvent, ADA, 100, 5, BuySell.SELL));
        assertEquals(0, proposalService.executeProposals());
        assertTrue(proposalService.retrieveAllOf(insolvent).isEmpty());
        assertEquals(2, proposalService.retrieveAllOf(buyer).size());

        // Roles reversed, with 1 coin against 1: a full match consumes both proposals and leaves
        // the table empty.
        jdbcTemplate.update("delete from Proposal");
        proposalService.create(new Proposal(0, buyer, ADA, 100, 1, BuySell.SELL));
        proposalService.create(new Proposal(0, seller, ADA, 110, 1, BuySell.BUY));
        assertEquals(1, proposalService.executeProposals());
        assertTrue(proposalService.retrieveAll().isEmpty());
    }

    @Test
    void triggersFireAgainstTheCoinPriceAndAreDeleted() {
        // Empties the Trigger table so that executeTriggers sees only the four triggers below.
        jdbcTemplate.update("delete from `Trigger`");
        int seller = register(userService, "stop"), buyer = register(userService, "limit"), idle = register(userService, "idle");
        // Gives the seller the 1 coin its sell trigger needs.
        trade(seller, BNB, 1, BuySell.BUY);
        double price = coinService.retrieveById(BNB).currentPrice();
        // At price p, a sell fires when p is at or above its offer and a buy when p is at or below
        // it. For p = 300: the sell at 290 and the buy at 310 fire, while idle's sell at 310 and
        // buy at 290 wait.
        triggerService.create(new Trigger(0, seller, BNB, price - 10, 1, BuySell.SELL));
        triggerService.create(new Trigger(0, buyer, BNB, price + 10, 1, BuySell.BUY));
        triggerService.create(new Trigger(0, idle, BNB, price + 10, 1, BuySell.SELL));
        triggerService.create(new Trigger(0, idle, BNB, price - 10, 1, BuySell.BUY));

        // Returns the customers whose triggers fired, in trigger order. Fired triggers are deleted
        // and idle's two remain.
        assertEquals(List.of(seller, buyer), triggerService.executeTriggers());
        assertEquals(0, assetRepository.retrieveOneOf(seller, BNB).numberOfCoins(), DELTA);
        assertEquals(1, assetRepository.retrieveOneOf(buyer, BNB).numberOfCoins(), DELTA);
        assertEquals(2, triggerService.retrieveAll().size());
        assertEquals(2, triggerService.retrieveAllOf(idle).size());
        // The seller's second transaction is the trigger sale, priced at the trigger's offer
        // rather than the coin price.
        assertEquals(price - 10, transactionService.retrieveAllOf(seller).get(1).stockPrice(), DELTA);

        // A temporary coin priced 1 with a sell trigger at 2 stays below the offer, so nothing
        // fires. The finally block removes both rows even if an assertion fails.
        jdbcTemplate.update("insert ignore into Coin values (7, 'testcoin', 'TST', 'Test', 1)");
        try {
            triggerService.create(new Trigger(0, idle, 7, 2, 1, BuySell.SELL));
            assertEquals(List.of(), triggerService.executeTriggers());
        } finally {
            jdbcTemplate.update("delete from `Trigger` where idCoin = 7");
            jdbcTemplate.update("delete from Coin where id = 7");
        }
    }

    @Test
    void assetLinesAreCreatedListedAndUpserted() {
        int customer = register(userService, "holder");
        // The fresh customer already has its euro line, so this ETH line makes two.
        int key = assetService.create(new AssetLine(0, customer, ETH, 20000, 0.25));
        assertEquals(new AssetLine(key, customer, ETH, 20000, 0.25), assetService.retrieveOneOf(customer, ETH));
        assertEquals(2, assetService.retrieveAllOf(customer).size());
        assertTrue(assetService.retrieveAll().containsAll(assetService.retrieveAllOf(customer)));

        // update on an existing customer and coin pair rewrites that row and returns its key,
        // ignoring the id 0 passed in. For a coin with no line, it inserts one and returns a
        // different key.
        assertEquals(key, assetDAO.update(new AssetLine(0, customer, ETH, 20001, 0.75)));
        assertEquals(new AssetLine(key, customer, ETH, 20001, 0.75), assetService.retrieveOneOf(customer, ETH));
        assertNotEquals(key, assetDAO.update(new AssetLine(0, customer, BNB, 20001, 3)));
        assertEquals(3, assetService.retrieveAllOf(customer).size());
    }

    @Test
    void aNewBankPolicyIsTheMostRecentAndSetsTheNextCommission() {
        // An id below every existing one and a date after every existing one make the new policy
        // distinct and the latest by date. create returns the full list.
        List<BankPolicy> before = bankPolicyDAO.getBankPolicies();
        int id = before.stream().mapToInt(BankPolicy::id).min().getAsInt() - 1;
        int date = before.stream().mapToInt(BankPolicy::dateBP).max().getAsInt() + 1;
        BankPolicy policy = new BankPolicy(id, 0.02, 10000, date);
        List<BankPolicy> after = bankPolicyDAO.create(policy);
        assertEquals(before.size() + 1, after.size());
        assertEquals(policy, bankPolicyDAO.getMostRecentBankPolicy());

        int customer = register(userService, "fee");
        // A trade after the new policy records 0.02 as its percentage. The policy stays in the
        // database, and commission() reads it each time, so the other tests' sums still hold.
        trade(customer, ADA, 10, BuySell.BUY);
        assertEquals(0.02, transactionService.retrieveAllOf(customer).get(0).percentage(), DELTA);
    }
}
