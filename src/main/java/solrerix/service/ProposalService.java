/*
 * Matches buy and sell proposals for the same coin and settles them through TransactionService.
 * executeProposals repeatedly asks findMatch for a pair whose sell offer is below the buy offer,
 * trades the smaller quantity at the midpoint of the two offers, deletes both proposals and
 * re-posts any leftover quantity. When a party cannot pay or deliver, only that party's proposal
 * is removed and no trade is recorded.
 */
package solrerix.service;

import java.util.List;

import solrerix.dao.ProposalDAO;
import solrerix.model.BuySell;
import solrerix.model.records.Proposal;

import org.springframework.stereotype.Service;

@Service
public class ProposalService {

    private final ProposalDAO proposalDAO;
    private final TransactionService transactionService;

    public ProposalService(ProposalDAO proposalDAO, TransactionService transactionService)
    {
        this.proposalDAO = proposalDAO;
        this.transactionService = transactionService;
    }
    public int executeProposals() 
    {
        int succeededExecutions = 0;
        Integer[] foundMatch = findMatch();
        // findMatch gives null when there are no proposals and an array of two nulls when none
        // match, so either ends the loop.
        if (foundMatch == null) return 0;
        // Each round deletes at least one proposal and adds one back only after deleting two, so
        // the list shrinks. Rounds ending in an insolvency return a negative code and are not
        // counted.
        while (foundMatch != null && foundMatch[0] != null && foundMatch[1] != null)
        {
            if (executeOne(foundMatch)==1) succeededExecutions++;
            foundMatch = findMatch();
        }
        return succeededExecutions;
    }
    public int executeOne(Integer[] match)
    {
        Proposal proposal1 = proposalDAO.retrieve(match[0]);
        Proposal proposal2 = proposalDAO.retrieve(match[1]);
        // Roles come from each proposal's buysell, not from array order, since checkOffers can
        // return the ids either way round.
        int idSeller = proposal1.buysell().equals(BuySell.SELL) ? proposal1.idCustomer() : proposal2.idCustomer();
        int idBuyer = proposal1.buysell().equals(BuySell.BUY) ? proposal1.idCustomer() : proposal2.idCustomer();
        int idCoin = proposal1.idCoin();
        // Example: sell 3 at 100 against buy 5 at 110 trades 3 coins at 105.
        double numberOfCoins = Math.min(proposal1.numberOfCoins() , proposal2.numberOfCoins());
        double halfwayPrice = TransactionService.HALF * (proposal1.offer() + proposal2.offer());
        int errorCode = transactionService.executeTransaction(idBuyer, idSeller, idCoin, numberOfCoins, halfwayPrice,(int) (System.currentTimeMillis() / 86400000),"proposal");
        // Only the three insolvency codes make this nonzero; the transaction key passed in on
        // success gives 0 and the method continues.
        int key = deleteProposals(proposal1,proposal2,idSeller,idBuyer,errorCode);
        if (key != 0) return key;
        proposalDAO.delete(proposal1.id());
        proposalDAO.delete(proposal2.id());
        // Continuing the example, the buyer's 2 unfilled coins become a new buy proposal at 110.
        createDifferenceProposal(proposal1,proposal2);
        return 1;
    }
    /**
     * Removes the proposal of whichever party failed the wallet check and keeps the other one for
     * a later match.
     */
    private int deleteProposals(Proposal proposal1, Proposal proposal2, int idSeller, int idBuyer, int ret)
    {
        // Both are insolvent: remove both proposals
        if (ret == TransactionService.BOTH_INSOLVENT)
        {
            proposalDAO.delete(proposal1.id());
            proposalDAO.delete(proposal2.id());
            return ret;
        }
        // Seller is insolvent, e.g. sold something in the meantime, no more coins left in personal wallet
        if (ret == TransactionService.SELLER_INSOLVENT)
        {
            int idProposal = idSeller == proposal1.idCustomer() ? proposal1.id(): proposal2.id();
            proposalDAO.delete(idProposal);
            return ret;
        }
        // Buyer is insolvent, e.g. bought something in the meantime, no more euros left in personal wallet
        if (ret == TransactionService.BUYER_INSOLVENT)
        {
            int idProposal = idBuyer == proposal1.idCustomer() ? proposal1.id(): proposal2.id();
            proposalDAO.delete(idProposal);
            return ret;
        }
        return 0;
    }
    private int createDifferenceProposal(Proposal proposal1, Proposal proposal2) 
    {
        double numberOfCoins1 = proposal1.numberOfCoins();
        double numberOfCoins2 = proposal2.numberOfCoins();
        if (numberOfCoins1 == numberOfCoins2) return 0;
        // The larger side keeps its own customer, offer and direction; equal amounts leave nothing
        // to re-post and return 0.
        Proposal proposal = (numberOfCoins1 > numberOfCoins2) ?  proposal1 : proposal2;
        return proposalDAO.create(new Proposal(0,proposal.idCustomer(),proposal.idCoin(),proposal.offer(),Math.abs(numberOfCoins1 - numberOfCoins2),proposal.buysell()));
    }
    public Integer[] findMatch()
    {
        List<Proposal> allProposals = proposalDAO.retrieveAll();
        if (allProposals == null)                   return null;
        if (allProposals.size() == 0)                   return null;
        Integer[] match;
        for (Proposal proposal1: allProposals)     
        {   
            // Every ordered pair is tried, including each proposal with itself, which the buysell
            // test rejects; the first pair in list order that checkOffers accepts is returned.
            for (Proposal proposal2: allProposals)
                if (proposal1.idCoin() == proposal2.idCoin() && (! proposal1.buysell().equals(proposal2.buysell())))
                {
                    match = checkOffers(proposal1,proposal2);
                    if (match != null) return match;
                }
        }
        return new Integer[2];
    }
    private Integer[] checkOffers(Proposal proposal1, Proposal proposal2)
    {
        // A pair matches only when the sell offer is strictly below the buy offer; equal offers
        // never trade.
        if ((proposal1.buysell().equals(BuySell.SELL) && proposal2.buysell().equals(BuySell.BUY) && proposal1.offer() < proposal2.offer() )
                || 
            (proposal2.buysell().equals(BuySell.SELL) && proposal1.buysell().equals(BuySell.BUY) && proposal2.offer() < proposal1.offer() ))
            return new Integer[]{proposal2.id(),proposal1.id()};
        return null;
    }
    public int create(Proposal params) {
        // Written as a negated >= test so NaN is rejected along with negative values.
        if (!(params.numberOfCoins() >= 0))
            throw new IllegalArgumentException("numberOfCoins must not be negative");
        return proposalDAO.create(params);
    }
    public List<Proposal> retrieveAll() {         return proposalDAO.retrieveAll();
    }
    public List<Proposal> retrieveAllOf(int idCustomer) {         return proposalDAO.retrieveAllOf(idCustomer);
    }
}
