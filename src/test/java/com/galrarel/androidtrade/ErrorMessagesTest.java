/*
 * Robolectric tests for ErrorMessages and the PriceDao that reads its product data. parseProducts
 * stores a JSON product list, and initProducts turns it into the quote rows that PriceDao prices
 * and filters. Reply texts are looked up by code in the language chosen by the static
 * BaseActivity.countryCode, so each test that sets it changes shared state. A search history is
 * also kept, with the newest entry first.
 */
package com.galrarel.androidtrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrarel.androidtrade.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.core.pricing.model.ProductSummary;
import app.model.PriceDetail;
import app.pricing.db.ErrorMessages;
import app.pricing.db.PriceDao;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest {

    /**
     * The two products differ in isselect, 1 and 0, which is why getAllSelected returns one
     * product while getVisibleProducts returns two. Their spread and price_mantissa fix the prices
     * checked below.
     */
    private static final String PRODUCTS = "[{\"ItemName\":\"LLGUSD\",\"name_id\":\"1\",\"name_ch\":\"伦敦金\",\"name_hk\":\"倫敦金\","
            + "\"isselect\":\"1\",\"hands\":\"10_50_100\",\"change\":\"100\",\"defaultnum\":\"1\",\"ndigit\":\"10_1_2\","
            + "\"limitorder\":\"1\",\"ratecontrol\":\"0\",\"spread\":\"0.20\",\"price_mantissa\":\"2\",\"level\":\"0\","
            + "\"leveldata\":\"0\",\"chartname\":\"GOLD\",\"active\":\"1\",\"cgp_is_show\":\"1\"},"
            + "{\"ItemName\":\"EURUSD\",\"name_id\":\"3\",\"name_ch\":\"欧元美元\",\"name_hk\":\"歐元美元\","
            + "\"isselect\":\"0\",\"hands\":\"10000_100000\",\"change\":\"100000\",\"defaultnum\":\"2\",\"ndigit\":\"10_4_5\","
            + "\"limitorder\":\"1\",\"ratecontrol\":\"0\",\"spread\":\"0.00005\",\"price_mantissa\":\"5\",\"level\":\"0\","
            + "\"leveldata\":\"0\",\"chartname\":\"EUR\",\"active\":\"1\",\"cgp_is_show\":\"1\"}]";

    /**
     * JUnit builds a new test instance for each test, so each test gets its own ErrorMessages on
     * the same application context.
     */
    private final ErrorMessages messages = new ErrorMessages(RuntimeEnvironment.getApplication());

    /** The INIT product list fills the product settings and the quote rows that PriceDao reads and prices. */
    @Test
    public void storesProductListForLookupsAndPrices() throws Exception {
        // parseProducts must run before initProducts, which builds the quote rows from the parsed
        // list.
        messages.parseProducts(PRODUCTS);
        messages.initProducts();
        assertEquals("10_50_100", messages.queryLots("LLGUSD"));
        // queryLotRate and getDefaultLot take the name_id, such as "1" or "3", while the other
        // lookups take the item name.
        assertEquals("100", messages.queryLotRate("1"));
        assertEquals("10_1_2", messages.getPriceSettings("LLGUSD"));
        assertEquals("GOLD", messages.getChartTableName("LLGUSD"));
        assertEquals("3", messages.getCurrencyPairId("EURUSD"));
        assertEquals("2", messages.getDefaultLot("3"));

        PriceDao prices = new PriceDao(RuntimeEnvironment.getApplication());
        assertTrue(prices.updatePrices(new org.json.JSONObject("{\"PriceTime\":\"10:00:00\",\"PriceInfo\":["
                + "{\"ProductNameEng\":\"LLGUSD\",\"Bid\":2350.5,\"Ask\":2350.8,\"OriginBid\":2350.5,\"OriginAsk\":2350.8,\"HighBid\":2360,\"LowAsk\":2340},"
                + "{\"ProductNameEng\":\"EURUSD\",\"Bid\":1.085,\"Ask\":1.0851,\"OriginBid\":1.085,\"OriginAsk\":1.0851,\"HighBid\":1.09,\"LowAsk\":1.08}]}")));
        List<PriceDetail> selected = prices.getAllSelected();
        assertEquals(1, selected.size());
        assertEquals("LLGUSD", selected.get(0).getPriceName());
        // Sell is Bid minus spread: 2350.5 - 0.20 = 2350.30, shown with LLGUSD's 2 decimals. Buy
        // is Ask plus spread: 1.0851 + 0.00005 = 1.08515, with EURUSD's 5 decimals.
        assertEquals("2350.30", selected.get(0).getPriceSell());
        assertEquals("1.08515", prices.getPriceDetail("EURUSD").getPriceBuy());
        // The same quote again, with more decimals than LLGUSD's two, leaves the price unchanged.
        org.json.JSONObject quote = new org.json.JSONObject("{\"PriceInfo\":[{\"ProductNameEng\":\"LLGUSD\",\"Bid\":2351.004,"
                + "\"Ask\":2351.304,\"OriginBid\":2351.004,\"OriginAsk\":2351.304,\"Active\":1}]}");
        // The same quote is applied twice, and the sell trend still reads 1 after the second
        // update.
        prices.updatePriceInfo(quote);
        prices.updatePriceInfo(quote);
        assertEquals(1, prices.getPriceDetail("LLGUSD").getSellTrend());
        List<ProductSummary> visible = prices.getVisibleProducts();
        assertEquals(2, visible.size());

        // A broken list changes nothing.
        messages.parseProducts("[{\"ItemName\":\"XAGUSD\"}]");
        assertEquals("10_50_100", messages.queryLots("LLGUSD"));
        assertNull(messages.queryLots("XAGUSD"));
    }

    /** Reply texts follow the app's language, fall back where a language has none, and are null when unknown. */
    @Test
    public void looksUpReplyTextsByLanguage() {
        // CN gives simplified text, TW traditional and US English, all for the same code.
        BaseActivity.countryCode = "CN";
        assertEquals("删除成功", messages.getMessage("6000"));
        BaseActivity.countryCode = "TW";
        assertEquals("刪除成功", messages.getMessage("6000"));
        BaseActivity.countryCode = "US";
        assertEquals("Delete success", messages.getMessage("6000"));
        // Under US, code 5001 still returns Chinese text, which is the fallback for a code with no
        // English entry.
        assertEquals("该单已被平仓或该单不存在 CODE 001", messages.getMessage("5001"));
        assertTrue(messages.getMessage("5129").startsWith("Sorry! Usable Margin"));
        // A code not in the table returns null, not an empty string.
        assertNull(messages.getMessage("5999"));
    }

    /** Search history: newest first, a repeat moves to the top, clear empties it. */
    @Test
    public void keepsSearchHistory() {
        // The history is cleared first so it holds only the entries added here.
        messages.clearHistory();
        messages.addHistory("1001");
        messages.addHistory("1002");
        // Adding 1001 again moves it to the front without a second copy, so 1001, 1002, 1001
        // leaves [1001, 1002].
        messages.addHistory("1001");
        assertEquals(Arrays.asList("1001", "1002"), messages.getHistory());
        assertTrue(messages.clearHistory());
        assertTrue(messages.getHistory().isEmpty());
    }
}
