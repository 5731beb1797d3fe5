// Stand-in for the trading server that can't be had: accounts, positions, limit orders,
// stop/limit orders and groups, dealt orders and push records, and every command on them.
// Amounts are raw units (lots = amount / product "change"); prices are what the app shows:
// a buy deals at Ask + spread, a sell at Bid - spread. Callers hold the lock on the Book.
package tradeserver;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import tradeserver.Market.Product;

public class Book {

    static final String[] COLUMNS = {"name_id", "name_ch", "name_hk", "isselect", "hands", "change", "defaultnum",
            "ndigit", "limitorder", "ratecontrol", "spread", "price_mantissa", "level", "leveldata", "chartname",
            "active", "cgp_is_show"};
    static final DateTimeFormatter INPUT_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    static class Account {
        String no, password, type, name, language, stopLimitMode, productType, priorityClosed;
        boolean stopped;
        double balance;
        List<String> customers = new ArrayList<>();
        int failures;
        long lockedUntil;
        String loginId;
        final Map<String, String> shown = new HashMap<>();
        final Map<String, String> defaultLots = new HashMap<>();
    }

    static class Position {
        String orderNo, account, buySell, inputUser;
        Product product;
        double amount, price, stop, limit;
        String stopDuration = "3", limitDuration = "3";
        long stopExpires = Long.MAX_VALUE, limitExpires = Long.MAX_VALUE;
    }

    static class LimitOrder {
        String orderNo, account, buySell, duration, inputUser;
        Product product;
        double price, amount, stop, limit;
        boolean fillBelow;
        long expires;
    }

    static class Group {
        String position, stopNo, limitNo, stopType, limitType, duration;
        double stop, limit, stopAmount, limitAmount;
        long expires;
    }

    static class Deal {
        String orderNo, account, inputUser, buySell;
        Product product;
        double amount, price, stop, limit, rate;
        long time;
    }

    static class Push {
        final long id;
        final String account, orderNo;

        Push(long id, String account, String orderNo) {
            this.id = id;
            this.account = account;
            this.orderNo = orderNo;
        }
    }

    final Market market;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<Position> positions = new ArrayList<>();
    final List<LimitOrder> limitOrders = new ArrayList<>();
    final List<Group> groups = new ArrayList<>();
    final List<Deal> deals = new ArrayList<>();
    final List<Push> pushes = new ArrayList<>();
    final Map<String, String> loginIds = new HashMap<>(); // LoginId -> account
    private final Random random;
    private final int lockAfter;
    private final long lockMillis;
    private long orderSeq, loginSeq = 100000, pushId;

    @SuppressWarnings("unchecked")
    Book(Market market, Map<String, Object> data) {
        this.market = market;
        random = new Random((long) Market.n(data, "seed"));
        lockAfter = (int) Market.n(data, "lockafter");
        lockMillis = (long) (Market.n(data, "lockminutes") * 60000);
        orderSeq = Long.parseLong(LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"))) * 10000000000L;
        for (Object o : (List<Object>) data.get("accounts")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Account a = new Account();
            a.no = Market.s(m, "account");
            a.password = Market.s(m, "password");
            a.type = Market.s(m, "type");
            a.name = Market.s(m, "name");
            a.balance = Market.n(m, "balance");
            a.language = Market.s(m, "Language");
            a.stopLimitMode = Market.s(m, "StopLimitMode");
            a.stopped = "1".equals(Market.s(m, "stopped"));
            a.productType = Market.s(m, "producttype");
            a.priorityClosed = Market.s(m, "priorityclosed");
            if (m.get("customers") != null) for (Object c : (List<Object>) m.get("customers")) a.customers.add(Json.str(c));
            accounts.put(a.no, a);
        }
    }

    // ---------------------------------------------------------------- LOGIN and INIT

    Map<String, Object> login(Map<String, Object> req) {
        Account a = accounts.get(Market.s(req, "ACCOUNT"));
        long now = System.currentTimeMillis();
        if (a == null) return Json.obj("LoginResult", "1");
        if (a.lockedUntil > now) return Json.obj("LoginResult", "3");
        String type = Market.s(req, "ACCOUTTYPE");
        if (!a.password.equals(Market.s(req, "PASSWORD")) || (!type.isEmpty() && !type.equals(a.type))) {
            if (++a.failures >= lockAfter) {
                a.failures = 0;
                a.lockedUntil = now + lockMillis;
                return Json.obj("LoginResult", "3");
            }
            return Json.obj("LoginResult", "1");
        }
        a.failures = 0;
        if (a.stopped) return Json.obj("LoginResult", "2");
        a.loginId = String.valueOf(++loginSeq);
        loginIds.put(a.loginId, a.no);
        return Json.obj("LoginResult", "5", "LoginId", a.loginId, "StopLimitMode", a.stopLimitMode,
                "AccountType", a.type, "key", Long.toHexString(random.nextLong()), "Language", a.language,
                "Account", a.no);
    }

    /** The product list: "ItemName" first, then every pricehandtab column; isselect as the account set it. */
    List<Object> products(String account) {
        Account a = accounts.get(account);
        List<Object> list = new ArrayList<>();
        for (Product p : market.products.values()) {
            Map<String, Object> item = Json.obj("ItemName", p.name);
            for (String c : COLUMNS) item.put(c, Market.s(p.data, c));
            if (a != null && a.shown.containsKey(p.id)) item.put("isselect", a.shown.get(p.id));
            list.add(item);
        }
        return list;
    }

    /** "0" once a newer LOGIN of the same account replaced this LoginId, else "1". */
    Map<String, Object> onlineSign(Map<String, Object> req) {
        String id = Market.s(req, "LOGINID");
        Account a = accounts.get(loginIds.get(id));
        return Json.obj("ONLINESIGN", a != null && !id.equals(a.loginId) ? "0" : "1");
    }

    // ---------------------------------------------------------------- SETTING

    List<Object> settings(String account) {
        List<Object> list = new ArrayList<>();
        for (Object o : products(account)) {
            Map<?, ?> item = (Map<?, ?>) o;
            list.add(Json.obj("ProductId", item.get("name_id"), "IsShow", item.get("isselect")));
        }
        return list;
    }

    Map<String, Object> updateSettings(Map<String, Object> req) {
        Account a = accounts.get(Market.s(req, "ACCOUNT"));
        Object info = req.get("INFO");
        if (a == null || !(info instanceof List)) return Json.obj("UPDATEPRODUCTISSHOW", "0");
        Map<String, String> shown = new HashMap<>();
        for (Product p : market.products.values()) shown.put(p.id, "0");
        for (Object o : (List<?>) info) {
            if (!(o instanceof Map)) return Json.obj("UPDATEPRODUCTISSHOW", "0");
            String id = Json.str(((Map<?, ?>) o).get("ProductId"));
            if (!shown.containsKey(id)) return Json.obj("UPDATEPRODUCTISSHOW", "0");
            shown.put(id, Json.str(((Map<?, ?>) o).get("IsShow")));
        }
        a.shown.putAll(shown);
        return Json.obj("UPDATEPRODUCTISSHOW", "1");
    }

    /** "<default>_<lots1>_<lots2>_..": lots choices from the product's amount tiers. */
    String defaultLot(String account, String productId) {
        Product p = market.byId(productId);
        Account a = accounts.get(account);
        if (p == null) return "";
        if (a != null && a.defaultLots.containsKey(p.id)) return a.defaultLots.get(p.id);
        String[] hands = Market.s(p.data, "hands").split("_");
        double unit = Double.parseDouble(hands[hands.length - 1]);
        StringBuilder lots = new StringBuilder();
        String initial = null;
        for (int k = 0; k < hands.length - 1; k++) {
            String lot = amt(Double.parseDouble(hands[k]) / unit);
            lots.append('_').append(lot);
            if (lot.equals(Market.s(p.data, "defaultnum")) || initial == null) initial = lot;
        }
        return initial + lots;
    }

    String updateDefaultLot(Map<String, Object> req) {
        Account a = accounts.get(Market.s(req, "ACCOUNT"));
        Product p = market.byId(Market.s(req, "CCYPAIRID"));
        String[] t = Market.s(req, "DEFAULTLOT").split("_");
        if (a == null || p == null || t.length < 2) return "0";
        boolean chosen = false;
        for (int k = 1; k < t.length; k++) {
            if (!(parse(t[k]) > 0)) return "0";
            chosen |= t[k].equals(t[0]);
        }
        if (!chosen) return "0";
        a.defaultLots.put(p.id, Market.s(req, "DEFAULTLOT"));
        return "1";
    }

    // ---------------------------------------------------------------- ORDER: deals and positions

    /** The account's position in one product (all "0" when there is none). */
    Map<String, Object> position(String account, String productId) {
        Product p = market.byId(productId);
        Account a = accounts.get(account);
        double[] sell = new double[2], buy = new double[2];
        for (Position x : positions) {
            if (!x.account.equals(account) || x.product != p) continue;
            double[] side = "1".equals(x.buySell) ? buy : sell;
            side[0] += x.amount;
            side[1] += x.amount * x.price;
        }
        String rate = p == null ? "1" : rateText(p);
        return Json.obj("SellLots", amt(sell[0]), "BuyLots", amt(buy[0]),
                "SellAvgPrice", sell[0] > 0 && p != null ? p.fmt(sell[1] / sell[0]) : "0",
                "BuyAvgPrice", buy[0] > 0 && p != null ? p.fmt(buy[1] / buy[0]) : "0",
                "SellRate", rate, "BuyRate", rate,
                "WhetherPriorityClosed", a == null ? "1" : a.priorityClosed);
    }

    /**
     * OPENDEALORDER. Without LIQUIDATEORDER: DEALTYPE "2" first closes the oldest opposite positions,
     * the rest (or all, for any other DEALTYPE) opens a new position. With LIQUIDATEORDER: closes
     * AMOUNT of that order. Codes: 0 done, 8 price too far from the current one, 110 no such order,
     * 113 bad amount, 129 margin not enough, 130 product suspended.
     */
    Map<String, Object> deal(Map<String, Object> req) {
        Account a = accounts.get(Market.s(req, "ACCOUNT"));
        Product p = market.byId(Market.s(req, "CCYPAIRID"));
        String buySell = Market.s(req, "BUYSELL");
        String liquidate = Market.s(req, "LIQUIDATEORDER");
        double amount = parse(Market.s(req, "AMOUNT"));
        Position target = liquidate.isEmpty() ? null : find(liquidate);
        if (target != null && p == null) p = target.product;
        if (a == null || a.stopped) return result(110, "", "");
        if (p == null || !p.active()) return result(130, "", "");
        if (!(amount > 0) || !("1".equals(buySell) || "2".equals(buySell))) return result(113, "", "");
        double price = p.dealPrice(buySell);
        if (!(Math.abs(parse(Market.s(req, "PRICE")) - price) <= p.deviation)) return result(8, "", p.fmt(price));
        String inputUser = Market.s(req, "INPUTUSER");

        if (!liquidate.isEmpty()) {
            if (target == null || !target.account.equals(a.no) || target.product != p || target.buySell.equals(buySell))
                return result(110, "", p.fmt(price));
            if (amount > target.amount + 1e-9) return result(113, "", p.fmt(price));
            String no = nextOrderNo();
            close(target, amount, price);
            record(no, a.no, inputUser, p, buySell, amount, price, 0, 0);
            return result(0, no, p.fmt(price));
        }

        List<Position> closing = new ArrayList<>();
        double toClose = 0;
        if ("2".equals(Market.s(req, "DEALTYPE"))) {
            for (Position x : positions) {
                if (toClose >= amount) break;
                if (x.account.equals(a.no) && x.product == p && !x.buySell.equals(buySell)) {
                    closing.add(x);
                    toClose = Math.min(amount, toClose + x.amount);
                }
            }
        }
        double toOpen = amount - toClose;
        double usable = equity(a) - usedMargin(a) + toClose / p.change * p.marginPerLot;
        if (toOpen > 1e-9 && toOpen / p.change * p.marginPerLot > usable) return result(129, "", p.fmt(price));
        String no = nextOrderNo();
        double left = toClose;
        for (Position x : closing) {
            double part = Math.min(left, x.amount);
            close(x, part, price);
            left -= part;
        }
        if (toOpen > 1e-9) open(no, a.no, inputUser, p, buySell, toOpen, price, 0, 0, "3");
        record(no, a.no, inputUser, p, buySell, amount, price, 0, 0);
        return result(0, no, p.fmt(price));
    }

    private static Map<String, Object> result(int code, String orderNo, String price) {
        return Json.obj("OPENDEALORDER", code, "OrderNo", orderNo, "PRICE", price);
    }

    /** DEALORDER: the account's open positions, oldest first. */
    List<Object> positions(String account) {
        List<Object> list = new ArrayList<>();
        for (Position x : positions) {
            if (!x.account.equals(account)) continue;
            list.add(Json.obj("OrderNo", x.orderNo, "ProductName", x.product.name, "ProductId", x.product.id,
                    "BuySell", x.buySell, "DealPrice", x.product.fmt(x.price), "Amount", amt(x.amount),
                    "Lots", amt(x.amount / x.product.change), "ProductToCustomerRate", rateText(x.product),
                    "StopPrice", priceText(x.product, x.stop), "LimitPrice", priceText(x.product, x.limit),
                    "Status", "1"));
        }
        return list;
    }

    // ---------------------------------------------------------------- ORDER: stop/limit on a position

    /** GETSTOPLIMIT: the order's stop ("STOP") or limit side, or null when that side is not set. */
    Map<String, Object> stopLimit(String orderNo, String side) {
        Position x = find(orderNo);
        if (x == null) return null;
        boolean stop = "STOP".equals(side);
        if ((stop ? x.stop : x.limit) <= 0) return null;
        return Json.obj("ProductId", x.product.id, "Duration", stop ? x.stopDuration : x.limitDuration);
    }

    /** OPENSTOPLIMIT: "-1" leaves a side, "0" removes it, a price sets it. "100" done, else a 3xx code. */
    Map<String, Object> setStopLimit(Map<String, Object> req) {
        Position x = find(Market.s(req, "ORDERNO"));
        String duration = Market.s(req, "DURATION");
        String stopText = Market.s(req, "STOP"), limitText = Market.s(req, "LIMIT");
        String code = "100";
        if (x == null || !x.account.equals(Market.s(req, "ACCOUNT"))) code = "317";
        else if (!duration.matches("[123]")) code = "310";
        else {
            double close = closePrice(x), stop = parse(stopText), limit = parse(limitText);
            boolean buy = "1".equals(x.buySell);
            if (!stopText.equals("-1") && !(stop >= 0)) code = "312";
            else if (!limitText.equals("-1") && !(limit >= 0)) code = "313";
            else if (stop > 0 && (buy ? stop >= close : stop <= close)) code = "320";
            else if (limit > 0 && (buy ? limit <= close : limit >= close)) code = "321";
            else {
                if (!stopText.equals("-1")) {
                    x.stop = stop;
                    x.stopDuration = duration;
                    x.stopExpires = expiry(duration);
                }
                if (!limitText.equals("-1")) {
                    x.limit = limit;
                    x.limitDuration = duration;
                    x.limitExpires = expiry(duration);
                }
            }
        }
        return Json.obj("STOPLIMIT", code);
    }

    /** STOPLIMITGROUP: the groups on one position. */
    List<Object> groups(String orderNo) {
        List<Object> list = new ArrayList<>();
        for (Group g : groups) {
            if (!g.position.equals(orderNo)) continue;
            Position x = find(orderNo);
            boolean s = g.stopNo != null, l = g.limitNo != null;
            list.add(Json.obj("Duration", g.duration,
                    "StopOrderNo", s ? g.stopNo : "", "StopOrderPrice", s ? x.product.fmt(g.stop) : "",
                    "StopOrderAmount", s ? amt(g.stopAmount) : "", "StopOrderType", s ? g.stopType : "",
                    "LimitOrderNo", l ? g.limitNo : "", "LimitOrderPrice", l ? x.product.fmt(g.limit) : "",
                    "LimitOrderAmount", l ? amt(g.limitAmount) : "", "LimitOrderType", l ? g.limitType : ""));
        }
        return list;
    }

    /** OPENSTOPLIMITGROUP: a stop and/or limit order on a position; a side with price "0" is off. */
    Map<String, Object> addGroup(Map<String, Object> req) {
        Position x = find(Market.s(req, "ORDERNO"));
        String duration = Market.s(req, "DURATION");
        double stop = parse(Market.s(req, "STOP")), limit = parse(Market.s(req, "LIMIT"));
        double stopAmount = parse(Market.s(req, "STOPAMOUNT")), limitAmount = parse(Market.s(req, "LIMITAMOUNT"));
        String stopType = Market.s(req, "STOPDEALTYPE"), limitType = Market.s(req, "LIMITDEALTYPE");
        String code;
        if (x == null) code = "313";
        else if (!x.account.equals(Market.s(req, "ACCOUNT"))) code = "302";
        else if (!duration.matches("[123]")) code = "310";
        else if (!(stop >= 0) || !(limit >= 0)) code = "303";
        else if ((stop > 0 && !(stopAmount > 0)) || (limit > 0 && !(limitAmount > 0))) code = "306";
        else if (stop == 0 && limit == 0) code = "319";
        else if ((stop > 0 && !stopType.matches("[13]")) || (limit > 0 && !limitType.matches("[13]"))) code = "312";
        else {
            boolean buy = "1".equals(x.buySell);
            double close = closePrice(x);
            double used = 0;
            for (Group g : groups) if (g.position.equals(x.orderNo)) used += Math.max(g.stopAmount, g.limitAmount);
            if ((stop > 0 && (buy ? stop >= close : stop <= close)) || (limit > 0 && (buy ? limit <= close : limit >= close)))
                code = "314";
            else if (used + Math.max(stop > 0 ? stopAmount : 0, limit > 0 ? limitAmount : 0) > x.amount + 1e-9)
                code = "320";
            else {
                Group g = new Group();
                g.position = x.orderNo;
                g.duration = duration;
                g.expires = expiry(duration);
                if (stop > 0) {
                    g.stopNo = nextOrderNo();
                    g.stop = stop;
                    g.stopAmount = stopAmount;
                    g.stopType = stopType;
                }
                if (limit > 0) {
                    g.limitNo = nextOrderNo();
                    g.limit = limit;
                    g.limitAmount = limitAmount;
                    g.limitType = limitType;
                }
                groups.add(g);
                code = "100";
            }
        }
        return Json.obj("OPENSTOPLIMITGROUP", code);
    }

    /** DELETESTOPLIMITGROUP by the stop or the limit order number: 0 done, 1 not found. */
    Map<String, Object> deleteGroup(String orderNo) {
        for (Iterator<Group> it = groups.iterator(); it.hasNext(); ) {
            Group g = it.next();
            if (orderNo.equals(g.stopNo) || orderNo.equals(g.limitNo)) {
                it.remove();
                return Json.obj("DELETESTOPLIMITGROUP", 0);
            }
        }
        return Json.obj("DELETESTOPLIMITGROUP", 1);
    }

    // ---------------------------------------------------------------- ORDER: limit orders

    List<Object> limitOrders(String account) {
        List<Object> list = new ArrayList<>();
        for (LimitOrder o : limitOrders) {
            if (!o.account.equals(account)) continue;
            list.add(Json.obj("OrderNo", o.orderNo, "ProductNameEng", o.product.name, "ProductId", o.product.id,
                    "BuySell", o.buySell, "ExPrice", o.product.fmt(o.price), "Amount", amt(o.amount),
                    "StopPrice", priceText(o.product, o.stop), "LimitPrice", priceText(o.product, o.limit),
                    "Duration", o.duration));
        }
        return list;
    }

    /** OPENLIMITORDER: "100" with the new OrderNo, else a 3xx code (the app shows resulttab "3"+code). */
    Map<String, Object> addLimitOrder(Map<String, Object> req) {
        Account a = accounts.get(Market.s(req, "ACCOUNT"));
        Product p = market.byId(Market.s(req, "CCYPAIRID"));
        String buySell = Market.s(req, "BUYSELL"), duration = Market.s(req, "DURATION");
        double price = parse(Market.s(req, "PRICE")), amount = parse(Market.s(req, "AMOUNT"));
        String stopText = Market.s(req, "STOP"), limitText = Market.s(req, "LIMIT");
        double stop = stopText.isEmpty() ? 0 : parse(stopText), limit = limitText.isEmpty() ? 0 : parse(limitText);
        boolean buy = "1".equals(buySell);
        String code;
        if (a == null || a.stopped) code = "302";
        else if (p == null) code = "305";
        else if (!p.active() || !"1".equals(Market.s(p.data, "limitorder"))) code = "318";
        else if (!buySell.matches("[12]")) code = "304";
        else if (!(price > 0)) code = "303";
        else if (!(amount > 0)) code = "306";
        else if (!duration.matches("[123]")) code = "310";
        else if (!(stop >= 0)) code = "312";
        else if (!(limit >= 0)) code = "313";
        else if (stop > 0 && (buy ? stop >= price : stop <= price)) code = "320";
        else if (limit > 0 && (buy ? limit <= price : limit >= price)) code = "321";
        else if (amount / p.change * p.marginPerLot > equity(a) - usedMargin(a)) code = "319";
        else {
            LimitOrder o = new LimitOrder();
            o.orderNo = nextOrderNo();
            o.account = a.no;
            o.product = p;
            o.buySell = buySell;
            o.price = price;
            o.amount = amount;
            o.stop = stop;
            o.limit = limit;
            o.duration = duration;
            o.expires = expiry(duration);
            o.inputUser = Market.s(req, "INPUTUSER");
            // A buy fills at its price or lower, a sell at its price or higher: an order through the
            // current price fills on the next tick.
            o.fillBelow = buy;
            limitOrders.add(o);
            return Json.obj("OPENLIMITORDER", "100", "OrderNo", o.orderNo);
        }
        return Json.obj("OPENLIMITORDER", code, "OrderNo", "");
    }

    /** DELETELIMITORDER: "0" done, "1" no such order of this account. */
    Map<String, Object> deleteLimitOrder(Map<String, Object> req) {
        for (Iterator<LimitOrder> it = limitOrders.iterator(); it.hasNext(); ) {
            LimitOrder o = it.next();
            if (o.orderNo.equals(Market.s(req, "ORDERNUMBER")) && o.account.equals(Market.s(req, "ACCOUNT"))) {
                it.remove();
                return Json.obj("DELETELIMITORDER", "0");
            }
        }
        return Json.obj("DELETELIMITORDER", "1");
    }

    /** HISTORYORDER: the account's dealt orders, newest first. */
    List<Object> history(String account) {
        List<Object> list = new ArrayList<>();
        for (int k = deals.size() - 1; k >= 0; k--) {
            Deal d = deals.get(k);
            if (!d.account.equals(account)) continue;
            list.add(Json.obj("OrderNo", d.orderNo, "AccountNo", d.account, "InputUser", d.inputUser,
                    "ProductName", d.product.name, "ProductId", d.product.id, "BuySell", d.buySell,
                    "Amount", amt(d.amount), "Lots", amt(d.amount / d.product.change),
                    "DealPrice", d.product.fmt(d.price), "Commission", "0",
                    "InputDate", INPUT_DATE.format(Instant.ofEpochMilli(d.time)),
                    "StopPrice", priceText(d.product, d.stop), "LimitPrice", priceText(d.product, d.limit),
                    "ProductToCustomerRate", amt(d.rate)));
        }
        return list;
    }

    // ---------------------------------------------------------------- CUSTOMERSUMMARY

    Map<String, Object> summary(String account) {
        Account a = accounts.get(account);
        if (a == null) return null;
        double equity = equity(a), used = usedMargin(a);
        Map<String, Object> summary = Json.obj("Balance", money(a.balance), "EffectEquity", money(equity),
                "NetEquity", money(equity), "UsedMargin", money(used), "UsableMargin", money(equity - used),
                "FloatPnl", money(equity - a.balance), "MarginRate", money(equity > 0 ? used / equity * 100 : 0));
        List<Object> amounts = new ArrayList<>();
        for (Product p : market.products.values()) {
            double buy = 0, sell = 0;
            for (Position x : positions) {
                if (!x.account.equals(a.no) || x.product != p) continue;
                if ("1".equals(x.buySell)) buy += x.amount;
                else sell += x.amount;
            }
            if (buy > 0 || sell > 0)
                amounts.add(Json.obj("ProductId", p.id, "BuyAmount", amt(buy), "NetAmount", amt(buy - sell),
                        "SellAmount", amt(sell)));
        }
        return Json.obj("Summary", summary, "ProductAmount", amounts);
    }

    /** GETACCOUNTLIST: a sales login's customers within ACCOUNTFROM..ACCOUNTTO, page PAGEINDEX (from 1). */
    List<Object> customers(Map<String, Object> req) {
        Account sales = accounts.get(Market.s(req, "ACCOUNT"));
        List<Object> list = new ArrayList<>();
        if (sales == null) return list;
        double from = parse(Market.s(req, "ACCOUNTFROM")), to = parse(Market.s(req, "ACCOUNTTO"));
        List<Account> found = new ArrayList<>();
        for (String no : sales.customers) {
            Account c = accounts.get(no);
            double n = parse(no);
            if (c != null && !(n < from) && !(n > to)) found.add(c);
        }
        found.sort((x, y) -> x.no.compareTo(y.no));
        int size = Math.max(1, (int) parse(Market.s(req, "PAGESIZE")));
        int page = Math.max(1, (int) parse(Market.s(req, "PAGEINDEX")));
        for (int k = (page - 1) * size; k < Math.min(found.size(), page * size); k++) {
            Account c = found.get(k);
            double equity = equity(c);
            list.add(Json.obj("ac_no", c.no, "Name", c.name, "ProductType", c.productType,
                    "MarketPL", money(equity - c.balance), "NetEquity", money(equity), "IsGroup", "0"));
        }
        return list;
    }

    // ---------------------------------------------------------------- PUSHSERVER

    Map<String, Object> initPush() {
        return Json.obj("MaxID", pushId);
    }

    /** ACCEPTPUSH: the account's orders filled by the server after push id MAXID. */
    Map<String, Object> acceptPush(String account, String maxId) {
        List<Object> filled = new ArrayList<>();
        double since = parse(maxId);
        if (since >= 0) {
            for (Push p : pushes) if (p.id > since && p.account.equals(account)) filled.add(Json.obj("order_no", p.orderNo));
        }
        return Json.obj("MaxId", pushId, "reData", filled);
    }

    // ---------------------------------------------------------------- the price reaching orders

    /** After each price tick: expire orders, fill limit orders, trigger stop/limit orders and groups. */
    void onTick() {
        long now = System.currentTimeMillis();
        for (Iterator<LimitOrder> it = limitOrders.iterator(); it.hasNext(); ) {
            LimitOrder o = it.next();
            double price = o.product.dealPrice(o.buySell);
            if (o.expires < now) {
                it.remove();
            } else if (o.fillBelow ? price <= o.price : price >= o.price) {
                it.remove();
                open(o.orderNo, o.account, o.inputUser, o.product, o.buySell, o.amount, o.price, o.stop, o.limit, o.duration);
                record(o.orderNo, o.account, o.inputUser, o.product, o.buySell, o.amount, o.price, o.stop, o.limit);
                push(o.account, o.orderNo);
            }
        }
        for (Group g : new ArrayList<>(groups)) {
            Position x = find(g.position);
            if (x == null || g.expires < now) {
                groups.remove(g);
                continue;
            }
            double close = closePrice(x);
            boolean buy = "1".equals(x.buySell);
            boolean stopHit = g.stopNo != null && (buy ? close <= g.stop : close >= g.stop);
            boolean limitHit = !stopHit && g.limitNo != null && (buy ? close >= g.limit : close <= g.limit);
            if (!stopHit && !limitHit) continue;
            groups.remove(g);
            String no = stopHit ? g.stopNo : g.limitNo;
            String type = stopHit ? g.stopType : g.limitType;
            double amount = stopHit ? g.stopAmount : g.limitAmount;
            String side = buy ? "2" : "1";
            if ("3".equals(type)) {
                amount = Math.min(amount, x.amount);
                close(x, amount, close);
            } else {
                open(no, x.account, x.inputUser, x.product, side, amount, close, 0, 0, "3");
            }
            record(no, x.account, x.inputUser, x.product, side, amount, close, 0, 0);
            push(x.account, no);
        }
        for (Position x : new ArrayList<>(positions)) {
            if (x.stopExpires < now) x.stop = 0;
            if (x.limitExpires < now) x.limit = 0;
            double close = closePrice(x);
            boolean buy = "1".equals(x.buySell);
            boolean hit = (x.stop > 0 && (buy ? close <= x.stop : close >= x.stop))
                    || (x.limit > 0 && (buy ? close >= x.limit : close <= x.limit));
            if (!hit) continue;
            String no = nextOrderNo();
            double amount = x.amount;
            close(x, amount, close);
            record(no, x.account, x.inputUser, x.product, buy ? "2" : "1", amount, close, 0, 0);
            push(x.account, no);
        }
    }

    // ---------------------------------------------------------------- helpers

    private void open(String no, String account, String inputUser, Product p, String buySell, double amount,
                      double price, double stop, double limit, String duration) {
        Position x = new Position();
        x.orderNo = no;
        x.account = account;
        x.inputUser = inputUser;
        x.product = p;
        x.buySell = buySell;
        x.amount = amount;
        x.price = price;
        x.stop = stop;
        x.limit = limit;
        x.stopDuration = x.limitDuration = duration;
        x.stopExpires = x.limitExpires = expiry(duration);
        positions.add(x);
    }

    /** Closes part of a position at a price; the profit or loss goes to the balance. */
    private void close(Position x, double amount, double price) {
        double diff = "1".equals(x.buySell) ? price - x.price : x.price - price;
        accounts.get(x.account).balance += diff * amount * x.product.rate();
        x.amount = round6(x.amount - amount);
        if (x.amount <= 0) {
            positions.remove(x);
            groups.removeIf(g -> g.position.equals(x.orderNo));
        }
    }

    private void record(String no, String account, String inputUser, Product p, String buySell, double amount,
                        double price, double stop, double limit) {
        Deal d = new Deal();
        d.orderNo = no;
        d.account = account;
        d.inputUser = inputUser;
        d.product = p;
        d.buySell = buySell;
        d.amount = amount;
        d.price = price;
        d.stop = stop;
        d.limit = limit;
        d.rate = p.rate();
        d.time = System.currentTimeMillis();
        deals.add(d);
    }

    private void push(String account, String orderNo) {
        pushes.add(new Push(++pushId, account, orderNo));
    }

    private Position find(String orderNo) {
        for (Position x : positions) if (x.orderNo.equals(orderNo)) return x;
        return null;
    }

    /** The price that closes a position: the sell price for a buy, the buy price for a sell. */
    private static double closePrice(Position x) {
        return "1".equals(x.buySell) ? x.product.sellPrice() : x.product.buyPrice();
    }

    double equity(Account a) {
        double e = a.balance;
        for (Position x : positions) {
            if (!x.account.equals(a.no)) continue;
            double diff = "1".equals(x.buySell) ? closePrice(x) - x.price : x.price - closePrice(x);
            e += diff * x.amount * x.product.rate();
        }
        return e;
    }

    double usedMargin(Account a) {
        double m = 0;
        for (Position x : positions) if (x.account.equals(a.no)) m += x.amount / x.product.change * x.product.marginPerLot;
        return m;
    }

    private String nextOrderNo() {
        return String.valueOf(++orderSeq);
    }

    /** End of today (1), of this week (2), or never (3). */
    private static long expiry(String duration) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        if ("1".equals(duration)) return today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
        if ("2".equals(duration))
            return today.with(TemporalAdjusters.next(DayOfWeek.MONDAY)).atStartOfDay(zone).toInstant().toEpochMilli();
        return Long.MAX_VALUE;
    }

    /** A number sent as text; NaN when it is not one. */
    static double parse(String s) {
        try {
            return round6(Double.parseDouble(s.trim()));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    static double round6(double v) {
        return Math.round(v * 1e6) / 1e6;
    }

    /** An amount without trailing zeros: 100, 0.5. */
    static String amt(double v) {
        BigDecimal b = BigDecimal.valueOf(round6(v)).stripTrailingZeros();
        return b.signum() == 0 ? "0" : b.toPlainString();
    }

    static String money(double v) {
        return Market.fmt(v, 2);
    }

    static String priceText(Product p, double price) {
        return price > 0 ? p.fmt(price) : "0";
    }

    static String rateText(Product p) {
        return amt(BigDecimal.valueOf(p.rate()).setScale(6, java.math.RoundingMode.HALF_UP).doubleValue());
    }
}
