/*
 * Passes asset line operations straight through to the asset DAO. The two list lookups add one
 * rule: a null result from the DAO becomes a new empty list, so callers can iterate without a null
 * check.
 */
package solrerix.service;

import java.util.ArrayList;
import java.util.List;

import solrerix.dao.AssetDAO;
import solrerix.model.records.AssetLine;

import org.springframework.stereotype.Service;

@Service
public class AssetService {
    private final AssetDAO assetDAO;

    public AssetService(AssetDAO assetDAO){
        this.assetDAO = assetDAO;
    }

    public int create(AssetLine assetLine) {
        return assetDAO.create(assetLine);
    }

    public AssetLine retrieveOneOf(int idCustomer, int idCoin) {
        return assetDAO.retrieveOneOf(idCustomer,idCoin);
    }

    public List<AssetLine> retrieveAllOf(int id) {
        List<AssetLine> assetLineList = assetDAO.retrieveAllOf(id);
        // Only null is replaced; a list the DAO returns, empty or not, is passed back as is.
        if (assetLineList==null)
            return new ArrayList<AssetLine>();
        return assetLineList;
    }

    public List<AssetLine> retrieveAll() {
        List<AssetLine> assetLineList = assetDAO.retrieveAll();
        if (assetLineList==null)
            return new ArrayList<AssetLine>();
        return assetLineList;
    }
}
