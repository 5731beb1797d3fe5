// Stand-in for the trading server that can't be had: the products, their prices and their candles.
// Each product's mid price is a random walk (log-normal steps, seeded) ticked once a second.
// Candles of the seven chart periods are built from the bid prices served; at start the same walk is
// run back in time from the start price so the charts have history.
package tradeserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Market {

    static final String[] PERIODS = {"_ONE_MIN", "_FIVE_MIN", "_TEN_MIN", "_THIRTY_MIN", "_ONE_HR", "_FOUR_HR", "_ONE_DAY"};
    static final long[] SECONDS = {60, 300, 600, 1800, 3600, 14400, 86400};
    static final int MAX_CANDLES = 200;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    /** One product: its pricehandtab columns as read from data.json, and its live price. */
    public static class Product {
        final Map<String, Object> data;
        final String name, id, chartName;
        final int digits;
        final double change, spread, quoteSpread, vol, deviation, marginPerLot;
        double mid, bid, ask;
        final List<ArrayDeque<Candle>> series = new ArrayList<>();

        Product(Map<String, Object> d) {
            data = d;
            name = s(d, "pricename");
            id = s(d, "name_id");
            chartName = s(d, "chartname");
            digits = Integer.parseInt(s(d, "price_mantissa"));
            change = n(d, "change");
            spread = n(d, "spread");
            quoteSpread = n(d, "quotespread");
            vol = n(d, "vol");
            deviation = n(d, "deviation");
            marginPerLot = n(d, "marginperlot");
            for (int k = 0; k < PERIODS.length; k++) series.add(new ArrayDeque<Candle>());
            setMid(n(d, "start"));
        }

        void setMid(double m) {
            mid = m;
            bid = round(m - quoteSpread / 2, digits);
            ask = round(bid + quoteSpread, digits);
        }

        boolean active() {
            return "1".equals(s(data, "active"));
        }

        /** The price a client sells at (Bid - spread), as the app shows it. */
        double sellPrice() {
            return round(bid - spread, digits);
        }

        /** The price a client buys at (Ask + spread), as the app shows it. */
        double buyPrice() {
            return round(ask + spread, digits);
        }

        /** Deal price for a new order on side "1" (buy) or "2" (sell). */
        double dealPrice(String buySell) {
            return "1".equals(buySell) ? buyPrice() : sellPrice();
        }

        /** Multiplier from the quote currency to the account currency (USD). */
        double rate() {
            return name.startsWith("USD") ? 1 / mid : 1;
        }

        String fmt(double price) {
            return Market.fmt(price, digits);
        }
    }

    static class Candle {
        final long start;
        double open, high, low, close;

        Candle(long start, double price) {
            this.start = start;
            open = high = low = close = price;
        }
    }

    final Map<String, Product> products = new LinkedHashMap<>();
    private final Random random;
    private final long zoneOffset;
    String priceTime;

    Market(List<Object> productData, long seed, int historyDays) {
        random = new Random(seed);
        zoneOffset = ZoneId.systemDefault().getRules().getOffset(Instant.now()).getTotalSeconds();
        for (Object o : productData) {
            @SuppressWarnings("unchecked")
            Product p = new Product((Map<String, Object>) o);
            products.put(p.name, p);
        }
        long now = System.currentTimeMillis() / 1000;
        priceTime = TIME.format(Instant.ofEpochSecond(now));
        for (Product p : products.values()) seedHistory(p, now, historyDays);
    }

    /** Runs the walk back in time from the start price in 30 s steps and files the bids into candles. */
    private void seedHistory(Product p, long now, int historyDays) {
        double m = p.mid;
        double step = p.vol * Math.sqrt(30.0 / 86400);
        for (long t = now; t > now - historyDays * 86400L; t -= 30) {
            double bid = round(m - p.quoteSpread / 2, p.digits);
            for (int k = 0; k < PERIODS.length; k++) {
                ArrayDeque<Candle> q = p.series.get(k);
                long b = bucket(t, SECONDS[k]);
                Candle last = q.peekLast();
                if (last != null && last.start == b) {
                    last.open = bid;
                    last.high = Math.max(last.high, bid);
                    last.low = Math.min(last.low, bid);
                } else if (q.size() < MAX_CANDLES) {
                    q.addLast(new Candle(b, bid));
                }
            }
            m *= Math.exp(step * random.nextGaussian());
        }
    }

    /** One second of the walk for every product; files the new bids into the candles. */
    void tick() {
        long now = System.currentTimeMillis() / 1000;
        priceTime = TIME.format(Instant.ofEpochSecond(now));
        for (Product p : products.values()) {
            p.setMid(p.mid * Math.exp(p.vol * Math.sqrt(1.0 / 86400) * random.nextGaussian()));
            for (int k = 0; k < PERIODS.length; k++) {
                ArrayDeque<Candle> q = p.series.get(k);
                long b = bucket(now, SECONDS[k]);
                Candle first = q.peekFirst();
                if (first != null && first.start == b) {
                    first.close = p.bid;
                    first.high = Math.max(first.high, p.bid);
                    first.low = Math.min(first.low, p.bid);
                } else {
                    q.addFirst(new Candle(b, p.bid));
                    if (q.size() > MAX_CANDLES) q.removeLast();
                }
            }
        }
    }

    private long bucket(long t, long period) {
        return Math.floorDiv(t + zoneOffset, period) * period - zoneOffset;
    }

    Product byId(String id) {
        for (Product p : products.values()) if (p.id.equals(id)) return p;
        return null;
    }

    /** The price snapshot: {"PriceTime":..,"PriceInfo":[..]}. */
    Map<String, Object> snapshot() {
        List<Object> info = new ArrayList<>();
        for (Product p : products.values()) {
            Candle day = p.series.get(PERIODS.length - 1).peekFirst();
            info.add(Json.obj("ProductNameEng", p.name,
                    "Bid", num(p.bid, p.digits), "Ask", num(p.ask, p.digits),
                    "OriginBid", num(p.bid, p.digits), "OriginAsk", num(p.ask, p.digits),
                    "HighBid", num(day.high, p.digits), "LowAsk", num(day.low + p.quoteSpread, p.digits),
                    "Active", p.active() ? 1 : 0));
        }
        return Json.obj("PriceTime", priceTime, "PriceInfo", info);
    }

    /** Candles of a chart table "<chartname><period>", newest first; null for an unknown table. */
    List<Object> candles(String table, boolean newestOnly) {
        String upper = table.toUpperCase();
        for (Product p : products.values()) {
            for (int k = 0; k < PERIODS.length; k++) {
                if (!upper.equals(p.chartName.toUpperCase() + PERIODS[k])) continue;
                List<Object> list = new ArrayList<>();
                for (Candle c : p.series.get(k)) {
                    list.add(Json.obj("p_date", TIME.format(Instant.ofEpochSecond(c.start)) + ".000000",
                            "p_open", p.fmt(c.open), "p_high", p.fmt(c.high),
                            "p_low", p.fmt(c.low), "p_close", p.fmt(c.close)));
                    if (newestOnly) break;
                }
                return list;
            }
        }
        return null;
    }

    static String s(Map<String, Object> m, String key) {
        return Json.str(m.get(key));
    }

    static double n(Map<String, Object> m, String key) {
        return Double.parseDouble(s(m, key));
    }

    static double round(double v, int digits) {
        return BigDecimal.valueOf(v).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }

    static String fmt(double v, int digits) {
        return BigDecimal.valueOf(v).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }

    static BigDecimal num(double v, int digits) {
        return BigDecimal.valueOf(v).setScale(digits, RoundingMode.HALF_UP);
    }
}
