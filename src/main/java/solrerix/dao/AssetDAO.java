/*
 * Declares storage operations for asset lines, which are looked up per customer and coin, plus
 * create and update.
 */
package solrerix.dao;

import java.util.List;

import solrerix.model.records.AssetLine;

public interface AssetDAO {
    AssetLine retrieveOneOf(int idCustomer, int idCoin);

    List<AssetLine> retrieveAllOf(int idCustomer);

    List<AssetLine> retrieveAll();

    int create(AssetLine assetLine);

    int update(AssetLine assetLine);
}
