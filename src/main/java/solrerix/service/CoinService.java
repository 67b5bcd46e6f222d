/*
 * Wraps the coin DAO to list coins, fetch one by numeric id and write current prices by numeric
 * id, by list position or by the coin's string identifier.
 */
package solrerix.service;

import java.util.List;

import solrerix.dao.CoinDAO;
import solrerix.model.records.Coin;
import solrerix.myApplication;

import org.springframework.stereotype.Service;

@Service
public class CoinService {

	private CoinDAO coinDAO;
	private final boolean printit = myApplication.PRINT_IT.get("CoinService");

	public CoinService(CoinDAO coinDAO)
	{
		this.coinDAO = coinDAO;
	}
	public List<Coin> retrieveAll()
	{
		return coinDAO.retrieveAll();
	}
	public void updateCurrentPrice(int id, double currentPrice)
	{
		coinDAO.updateCurrentPrice(id,currentPrice);
	}
	public int updateCurrentPrices(List<Double> currentPrices)
	{
		// Prices map to ids by position from 1, so the first price goes to id 1; the result is
		// always 1.
		int id = 1;
		for (Double price:currentPrices)
			coinDAO.updateCurrentPrice(id++,price);
		if (printit) System.out.println(currentPrices.get(0));
		return 1;
	}
	public Coin retrieveById(int idCoin)
	{
		return coinDAO.retrieveById(idCoin);
	}
	public void updateCurrentPriceCoinId(String cryptoIdCoin, Double currentPrice) {
		List<Coin> coinList = coinDAO.retrieveAll();
		int id = 0;
		for (Coin coin:coinList)
			if (coin.idCoin().equals(cryptoIdCoin)) id = coin.id();
		updateCurrentPrice(id,currentPrice);
	}


}
