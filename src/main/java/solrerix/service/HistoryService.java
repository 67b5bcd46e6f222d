/*
 * Fills the price history store for each coin at start-up and serves instantaneous prices. The
 * constructor reads the coin list once and, for each list position, either asks CoinGecko for a
 * price range or reads a local file named after the coin symbol. Provider data is trimmed to the
 * newest History.NUMBER_OF_DATES points and written both to the history DAO and back to that local
 * file, in the same day|price line format the local reader parses. A raw provider response is also
 * saved as the symbol plus 3.txt and reused when the local file has fewer than two lines.
 */
package solrerix.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.io.NumberInput;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import solrerix.dao.HistoryDAO;
import solrerix.model.classes.History;
import solrerix.model.records.Coin;
import solrerix.myApplication;

import org.springframework.stereotype.Service;

@Service
public class HistoryService {

	private final HistoryDAO historyDAO;
	private final CoinService coinService;
	private final List<Coin> coinList;
	/**
	 * Counter of successful provider fetches, incremented in writeHistoryFromProvider and printed
	 * in log output.
	 */
	private int countGecko = 0;
	/**
	 * Header name and value that readGecko attaches to every request.
	 */
	private static final String apiKey = "X-CMC_PRO_API_KEY";
	private static final String apiToken = "YOUR_API_TOKEN";
	private final boolean printit = myApplication.PRINT_IT.get("HistoryService");

	public HistoryService(HistoryDAO historyDAO, CoinService coinService)
	{
		this.historyDAO = historyDAO;
		this.coinService = coinService;
		// The coin list is read once here and reused for the service's lifetime; both history
		// loading and the fallback prices index into it.
		coinList = this.coinService.retrieveAll();
		System.out.println("HistoryService starts loading...");
		// Loading starts at list position 1, so position 0 is not loaded here; the position is
		// passed on both as list index and as the coin id stored in each History row.
		for (int i=1; i < coinList.size() ; i++)
			writeHistoryFromProvider(i);
		System.out.println("Loading completed");
	}
	public List<Map<String,Object>> readInstantaneous()
	{
		List<Map<String,Object>> listOfMaps = new ArrayList<Map<String,Object>>();
		try
		{
			// The literal is not a number, so this parse throws and control goes straight to the
			// catch block below; the provider request that follows is not reached and the method
			// returns the randomised values.
			countGecko = NumberInput.parseInt("provoke a run time error");
			countGecko++;
			System.out.print(" " + countGecko);
			String address = "https://api.coingecko.com/api/v3/coins/markets?vs_currency=eur&ids=cardano%2Cusd-coin%2Cavalanche-2%2Cbinancecoin&order=market_cap_desc&per_page=100&page=1&sparkline=false";
			StringBuffer content = readGecko(address);
			if (printit) System.out.println("readInstantaneous succeeded with content length of " + content.toString().length() + " which implies " + countGecko  + " successfull Gecko retrievals");
			ObjectMapper mapper = new ObjectMapper();
			try
			{
				// The provider answers with a JSON array of objects; each becomes a map whose id,
				// symbol and current_price keys are read below.
				listOfMaps = mapper.readValue(content.toString(),List.class);
				if (printit) System.out.println("HistoryService.readInstantaneous() says that the retrieved currencies are ");
				for (Map<String,Object> map:listOfMaps)
				{
					if (printit) System.out.println(map.get("current_price").toString() + " | " + map.get("symbol").toString());
					double price = Double.parseDouble(map.get("current_price").toString());
					String idCoin = map.get("id").toString();
					// The provider's string id is matched against each coin's idCoin; an id with
					// no matching coin writes to id 0.
					coinService.updateCurrentPriceCoinId(idCoin,price);
				}
			} catch (JsonProcessingException e) {
				throw new RuntimeException(e);
			}
		}
		catch (Throwable g)
		{
			if (printit) System.out.println("HistoryService.readInstantaneous returns fake data");
			if (printit) System.out.println(g.getMessage());
			for (Coin coin:coinList)
			{
				// Coins with id 0 or less get no fallback entry.
				if (coin.id() > 0)
				{
					Map<String,Object> map = new HashMap<String,Object>();
					// The coin's listed current price times a factor in [0.95, 1.05): 100.0
					// becomes anything from 95.0 up to just under 105.0. The map uses the
					// provider's keys so callers see one shape either way.
					double price = coin.currentPrice() * (0.95 + 0.1*Math.random());
					coinService.updateCurrentPriceCoinId(coin.idCoin(),price);
					map.put("id",coin.idCoin());
					map.put("symbol",coin.symbolCoin());
					map.put("current_price",price);
					if (printit) System.out.println(map.get("current_price").toString() + " | " + map.get("symbol").toString());
					listOfMaps.add(map);
				}
			}
		}
		return listOfMaps;
	}
	/**
	 * Performs a blocking GET and joins all response lines without separators; an error status of
	 * 400 or above makes getInputStream throw an IOException, which callers treat as a failed
	 * fetch.
	 */
	private StringBuffer readGecko(String address) throws IOException
	{
		URL url = new URL(address);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("GET");
		con.setRequestProperty(apiKey, apiToken);
		// setFollowRedirects is static and sets the default for connections created after this
		// call.
		HttpURLConnection.setFollowRedirects(true);
		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
		String inputLine;
		StringBuffer content = new StringBuffer();
		while ((inputLine = in.readLine()) != null)
			content.append(inputLine);
		con.disconnect();
		in.close();
		return content;
	}
	/**
	 * Each line of the local file must be a day number, a pipe and a price, and becomes one
	 * History row. A missing file only logs its message and adds nothing.
	 */
	private void writeHistoryFromLocalFile(int idCoin)
	{
		// build the text file name for history from local resource
		String file = coinList.get(idCoin).symbolCoin() + ".txt";
		try(Scanner bestandLezer = new Scanner(new File(file))) 
		{
			System.out.println("Data read successfully from local file = " + file);
			int count = 0;
			while (bestandLezer.hasNext())
			{
				// The pipe is escaped because split takes a regex, and a bare pipe would split
				// between every character.
				String[] line = bestandLezer.nextLine().split("\\|");
				count++;
				historyDAO.create(new History(0,idCoin,NumberInput.parseInt(line[0]),Double.parseDouble(line[1])));
			}
			// Rows already inserted from a one-line file stay in the store; the saved raw response
			// then adds the fuller series.
			if (count < 2)
			{
				// too little local history: fall back to the stored raw provider response
				StringBuffer content = new StringBuffer();
				String file3 = coinList.get(idCoin).symbolCoin() + "3.txt";
				if (printit) System.out.println("HistoryService.writeHistoryFromLocalFile says file3 = " + file3);
				try (Scanner bestandLezer3 = new Scanner(new File(file3)))
				{
					while (bestandLezer3.hasNext())
					{
						content.append(bestandLezer3.nextLine());
					}
					ObjectMapper mapper = new ObjectMapper();
					try
					{
						Map<String,Object> map = mapper.readValue(content.toString(),Map.class);
						// This also rewrites the local file, so a later start can read it
						// directly.
						overwriteLocalAndFillSQL(idCoin, map);
					} catch (JsonProcessingException e) {
						throw new RuntimeException(e);
					}
				}
				catch (FileNotFoundException g)
				{
					System.out.println(g.getMessage());
				}
			}
		}
		catch (FileNotFoundException g)
		{
			System.out.println(g.getMessage());
		}
	}
	/**
	 * List positions below 24 always read from local files; only positions 24 and above query the
	 * provider. Every failure path, a short response, an empty JSON object or any thrown error,
	 * falls back to the local file.
	 */
	private void writeHistoryFromProvider(int id) {
		if (printit) System.out.println("HistoryService.writeHistoryFromProvider says id = " + id);
		boolean useGecko = id >= 24;
		if (!useGecko)
		{
			writeHistoryFromLocalFile(id);
			return;
		}
		String idCoinString = coinList.get(id).idCoin();
		// First build the url
		String address = "https://api.coingecko.com/api/v3/coins/" + idCoinString + "/market_chart/range?vs_currency=eur&from=1660000000&to=1700000000";
		System.out.println("Gecko requested for " + idCoinString);
		String file3 = coinList.get(id).symbolCoin() + "3.txt";
		try
		{
			StringBuffer content = readGecko(address);
			countGecko++;
			System.out.println("Gecko responded with content length of "  + content.toString().length() + ": Number of Gecko retrievals is " + countGecko);
			// Responses of 20000 characters or fewer are not parsed; the local file is used
			// instead.
			if (content.toString().length() > 20000)
			{
				// The raw response is saved before parsing so writeHistoryFromLocalFile can
				// rebuild from it later; a failed save is only logged and parsing continues.
				try (PrintWriter pw = new PrintWriter(new File(file3)))
				{
					pw.println(content.toString());
					System.out.println("Gecko data written successfully to file3 " + file3);
				}
				catch (Throwable g)
				{
					System.out.println("Error from writeHistoryFromProvider 3:");
					System.out.println(g.getMessage());
				}
				ObjectMapper mapper = new ObjectMapper();
				try
				{
					Map<String,Object> map = mapper.readValue(content.toString(),Map.class);
					if (printit) System.out.println("ObjectMapper says: the map size is " + map.size());
					if (map.isEmpty())
					{
						writeHistoryFromLocalFile(id);
					}
					else
					{
						overwriteLocalAndFillSQL(id, map);
					}
				} catch (JsonProcessingException e) {
					System.out.println("ObjectMapper runtime exception");
					// The rethrown exception is caught by the outer catch, which then reads the
					// local file.
					throw new RuntimeException(e);
				}
			}
			else
			{
				System.out.println("length of content < 20000");
				writeHistoryFromLocalFile(id);
			}
		}
		catch (Throwable g)
		{
			System.out.println("Gecko did not succeed for file3 " + file3);
			System.out.println(g.getMessage());
			writeHistoryFromLocalFile(id);
		}
	}
	private void overwriteLocalAndFillSQL(int id, Map<String, Object> map)
	{
		// keep the last 230 historical prices
		String prices = map.get("prices").toString();
		// prices is the toString of a list of [timestamp, price] lists, e.g. [[1690000000000,
		// 25.3], [1690086400000, 25.1]]; stripping the outer brackets and splitting on ], leaves
		// [1690000000000, 25.3 and [1690086400000, 25.1] with stray brackets removed per field
		// below.
		prices = prices.substring(1,prices.length()-1);
		String[] pairs = prices.split("],");
		int dim = pairs.length;
		if (printit) System.out.println("HistoryService.overwriteLocalAndFillSQL says map dimension = " + dim);
		// build the local file name for history from online resource
		String file = coinList.get(id).symbolCoin() + ".txt";
		if (printit) System.out.println(file);

		try (PrintWriter pw = new PrintWriter(new File(file)))
		{
			// Starts at dim minus History.NUMBER_OF_DATES, or 0 when there are fewer pairs; with
			// 500 pairs and a limit of 230 it handles indices 270 to 499.
			for (int i=Math.max(0, dim-History.NUMBER_OF_DATES);i < dim;i++)
			{
				String[] xandy = pairs[i].split(", ");
				// Millisecond timestamps divided by 86400000 give whole days since the epoch:
				// 1690000000000 becomes 19560.
				int date = (int) (Long.parseLong(xandy[0].replace("[","").replace("]","").trim()) / 86400000);
				if (printit && i == 0) System.out.println("initial date " + date + xandy[0] + "]");
				if (printit && i == dim-1) System.out.println("final date " + date + xandy[0] + "]");
				double price = Double.parseDouble(xandy[1].replace("[","").replace("]","").trim());
				historyDAO.create(new History(0,id,date,price));
				// PrintWriter truncates the file first, so it holds only this run's pairs; a parse
				// error ends the loop with earlier rows already stored and written.
				pw.println(date + "|" + price);
			}
		}
		catch (Throwable g)
		{
			System.out.println("Error from overwriteLocalAndFillSQL:");
			System.out.println(g.getMessage());
		}
	}
	public int create(History history) {
		return historyDAO.create(history);
	}
	public List<History> retrieveAllOf(int idCoin) 	{
		return historyDAO.retrieveAllOf(idCoin);
	}
	public int update(History history) {
		return historyDAO.update(history);
	}
}
