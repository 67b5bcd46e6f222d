/*
 * Moves coins and credit between wallets and records each completed trade. executeTransaction
 * reads the buyer's, seller's and bank's wallet for the coin, applies the quantity and the fee
 * percentage from the most recent bank policy, and writes nothing unless the seller keeps a
 * non-negative coin count and the buyer a non-negative credit. On failure it returns one of the
 * negative codes instead of a transaction key. createBankTransaction turns a customer's buy or
 * sell request into a trade against the bank at the coin's current price.
 */
package solrerix.service;

import java.util.ArrayList;
import java.util.List;

import solrerix.dao.BankPolicyDAO;
import solrerix.dao.TransactionDAO;
import solrerix.dto.TransactionDTO;
import solrerix.model.BuySell;
import solrerix.model.records.Coin;
import solrerix.model.records.Transaction;
import solrerix.model.records.WalletCoin;
import solrerix.myApplication;
import solrerix.repository.AssetRepository;

import org.springframework.stereotype.Service;

@Service
public class TransactionService {

    private final TransactionDAO transactionDAO;
    private final AssetRepository assetRepository;
    private final BankPolicyDAO bankPolicyDAO;
    private final CoinService coinService;
    private final boolean printit = myApplication.PRINT_IT.get("TransactionService");
    public static final int BOTH_SOLVENT       =    0;
    /**
     * Returned by executeTransaction in place of a transaction key when a wallet check fails;
     * ProposalService uses them to decide which proposals to drop.
     */
    public static final int BUYER_INSOLVENT    =   -7;
    public static final int SELLER_INSOLVENT   =   -8;
    public static final int BOTH_INSOLVENT     =   -9;
    /**
     * Customer id whose wallets act as the bank's.
     */
    public static final int BANK               =    1;
    public static final double HALF = 0.5;

    public TransactionService(TransactionDAO transactionDAO, AssetRepository assetRepository, BankPolicyDAO bankPolicyDAO, CoinService coinService)
    {
        this.transactionDAO = transactionDAO;
        this.assetRepository = assetRepository;
        this.bankPolicyDAO = bankPolicyDAO;
        this.coinService = coinService;
    }
    public List<Transaction> retrieveAll()
    {
        List<Transaction> transactionList = transactionDAO.retrieveAll();
        // A null from the DAO becomes an empty list.
        if (transactionList==null)
            return new ArrayList<Transaction>();
        return transactionList;

    }
    public List<Transaction> retrieveAllOf(int id)
    {
        List<Transaction> transactionList = transactionDAO.retrieveAllOf(id);
        if (transactionList==null)
            return new ArrayList<Transaction>();
        return transactionList;

    }
    public int executeTransaction(int idBuyer, int idSeller, int idCoin, double numberOfCoins, double price, int dateT, String kind)
    {
        // Any kind other than proposal takes the bank pricing branch.
        boolean isProposal = kind.equals("proposal");
        double transactionPercentage = bankPolicyDAO.getMostRecentBankPolicy().transactionPercentage();
        double transactionExclusive = numberOfCoins * price;
        WalletCoin walletBuyer = assetRepository.retrieveOneOf(idBuyer,idCoin);
        WalletCoin walletSeller = assetRepository.retrieveOneOf(idSeller,idCoin);
        WalletCoin walletBank = assetRepository.retrieveOneOf(BANK,idCoin);
        double creditBuyer = walletBuyer.credit();
        double creditSeller = walletSeller.credit();
        double creditBank = walletBank.credit();
        double numberOfCoinsBuyer = walletBuyer.numberOfCoins();
        double numberOfCoinsSeller = walletSeller.numberOfCoins();
        double numberOfCoinsBank = walletBank.numberOfCoins();
        numberOfCoinsBuyer +=   numberOfCoins;
        numberOfCoinsSeller -=  numberOfCoins;
        // Example for a proposal trade: 2 coins at 50 is 100 exclusive; with a 0.02 fee the buyer
        // pays 101, the seller gets 99 and the bank gets 2.
        if (isProposal)
        {
            // buyer and seller each pay half of the fee, the bank receives the full fee
            creditBuyer -=  transactionExclusive * (1.0 + HALF * transactionPercentage);
            creditSeller +=   transactionExclusive * (1.0 - HALF * transactionPercentage);
            creditBank +=   transactionExclusive * transactionPercentage;
        }
        else
        {
            // Against the bank the customer carries the fee: with the numbers above, when the bank
            // buys both credits move by 98, and when a customer buys from the bank both move by
            // 102.
            if (idBuyer == BANK)
            {
                creditBuyer -=  transactionExclusive * (1.0 - transactionPercentage);
                creditSeller +=   transactionExclusive * (1.0 - transactionPercentage);
            }
            else
            {
                creditBuyer -=  transactionExclusive * (1.0 + transactionPercentage);
                creditSeller +=   transactionExclusive * (1.0 + transactionPercentage);
            }
        }
        // Checks use post-trade values, so a seller may part with exactly all coins and a buyer
        // may spend down to zero; on failure no wallet is written.
        if (numberOfCoinsSeller < 0  && creditBuyer < 0)    return BOTH_INSOLVENT;
        if (numberOfCoinsSeller < 0)                        return SELLER_INSOLVENT;
        if (creditBuyer < 0)                                return BUYER_INSOLVENT;
        assetRepository.updateWalletOf(idBuyer,idCoin,dateT,creditBuyer,numberOfCoinsBuyer);
        assetRepository.updateWalletOf(idSeller,idCoin,dateT,creditSeller,numberOfCoinsSeller);
        // In a bank trade the bank is already buyer or seller and is written above, so this
        // separate copy is only written for proposals.
        if (isProposal)
            assetRepository.updateWalletOf(BANK,idCoin,dateT,creditBank,numberOfCoinsBank);
        return transactionDAO.create(new Transaction(0,idBuyer,idSeller,idCoin,dateT,numberOfCoins,price,transactionPercentage,kind));
    }
    public int createBankTransaction(TransactionDTO transactionDTO) 
    {
        // Same NaN-rejecting check as ProposalService.create.
        if (!(transactionDTO.numberOfCoins() >= 0))
            throw new IllegalArgumentException("numberOfCoins must not be negative");
        // BUY makes the customer the buyer and the bank the seller; SELL does the reverse.
        int idBuyer =  transactionDTO.buysell() == BuySell.BUY ? transactionDTO.idCustomer() : BANK;
        int idSeller = transactionDTO.buysell() == BuySell.SELL ? transactionDTO.idCustomer() : BANK;
        if (printit) System.out.println("TransactionService.createBankTransaction says idCoin = " + transactionDTO.idCoin());
        Coin coin = coinService.retrieveById(transactionDTO.idCoin());
        if (coin == null) throw new IllegalArgumentException("no coin with id " + transactionDTO.idCoin());
        double price = coin.currentPrice();
        int dateT = transactionDTO.dateT();
        // A dateT of 0 means today, as whole days since the epoch.
        if (dateT == 0) dateT = (int) (System.currentTimeMillis() / 86400000);
        return executeTransaction(idBuyer, idSeller, transactionDTO.idCoin(), transactionDTO.numberOfCoins(), price, dateT,"bank");
    }
 }
