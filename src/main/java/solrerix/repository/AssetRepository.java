package solrerix.repository;

import solrerix.dao.AssetDAO;
import solrerix.model.records.AssetLine;
import solrerix.model.records.WalletCoin;

import org.springframework.stereotype.Repository;

/**
 * A customer's wallet for one coin: the euro line (idCoin 0) as credit, beside the line of that coin.
 */
@Repository
public class AssetRepository {
    private static final int EURO = 0;

    private final AssetDAO assetDAO;

    public AssetRepository(AssetDAO assetDAO) {
        this.assetDAO = assetDAO;
    }

    /**
     * A missing line counts as 0.
     */
    public WalletCoin retrieveOneOf(int idCustomer, int idCoin) {
        return new WalletCoin(amountOf(idCustomer, EURO), amountOf(idCustomer, idCoin));
    }

    public void updateWalletOf(int idCustomer, int idCoin, int dateT, double credit, double numberOfCoins) {
        assetDAO.update(new AssetLine(0, idCustomer, EURO, dateT, credit));
        assetDAO.update(new AssetLine(0, idCustomer, idCoin, dateT, numberOfCoins));
    }

    private double amountOf(int idCustomer, int idCoin) {
        AssetLine assetLine = assetDAO.retrieveOneOf(idCustomer, idCoin);
        return assetLine == null ? 0 : assetLine.numberOfCoins();
    }
}
