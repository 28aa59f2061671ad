// Part of the stand-in for the game's server: the state and rules of the game.
package stubs.backend;

import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.*;

/** State and rules of the backend stand-in: stocks, players, orders, logs, alarms, contacts, messages. */
final class Game {
    static final long F = 10000, DAY = 86_400_000L;
    static final Map<String, Long> RANGES = Map.of("1D", DAY, "1W", 7 * DAY, "1M", 30 * DAY, "1Y", 365 * DAY,
            "5Y", 1826 * DAY, "ALL", Long.MAX_VALUE / 4);
    static final List<String> MARKETS = List.of("WATCHLIST", "DAX", "MDAX", "SDAX", "TEC", "PRIME", "EUROPASELECT",
            "ESTOXX", "DJI", "NASDAQ", "USA_SELECT", "INTERNATIONAL", "CRYPTO", "BONDS", "ETFS", "TOPFLOP");

    final boolean open;
    final Map<String, Stock> stocks = new LinkedHashMap<>();
    final Map<String, Player> players = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final Set<String> receipts = new HashSet<>();
    long startMoney, seq, now = System.currentTimeMillis();
    int nextPlayer = 1;
    String affiliate;

    Game(boolean open) {
        this.open = open;
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Stock {
        String ISIN, WKN, name;
        long bid, ask, high_day, low_day, high_week, low_week, high_month, low_month, high_year, low_year, bid_past_day, ask_past_day;
        Date time;
        transient List<String> markets;
        transient final List<long[]> hist = new ArrayList<>(); // {time, bid, ask}, oldest first

        long[] at(long t) {
            long[] r = hist.get(0);
            for (long[] p : hist) {
                if (p[0] > t) break;
                r = p;
            }
            return r;
        }

        static long mid(long[] p) {
            return (p[1] + p[2]) / 2;
        }

        long[] highLow(long from) {
            long hi = mid(at(from)), lo = hi;
            for (long[] p : hist)
                if (p[0] > from) {
                    hi = Math.max(hi, mid(p));
                    lo = Math.min(lo, mid(p));
                }
            return new long[]{hi, lo};
        }

        void update(long now) {
            long[] last = hist.get(hist.size() - 1), y = at(now - DAY);
            bid = last[1];
            ask = last[2];
            time = new Date(last[0]);
            bid_past_day = y[1];
            ask_past_day = y[2];
            long[] d = highLow(now - DAY), w = highLow(now - 7 * DAY), m = highLow(now - 30 * DAY), a = highLow(now - 365 * DAY);
            high_day = d[0]; low_day = d[1]; high_week = w[0]; low_week = w[1];
            high_month = m[0]; low_month = m[1]; high_year = a[0]; low_year = a[1];
        }

        double change() {
            double y = (bid_past_day + ask_past_day) / 2;
            return y == 0 ? 0 : ((bid + ask) / 2.0 - y) / y;
        }
    }

    static final class Player {
        String ID, userName;
        transient String password, token, avatarType, deviceToken;
        transient byte[] avatar;
        transient long created, start, initial;
        transient Date adStart, rateSeen, lastRequest;
        transient final List<OrderLog> trades = new ArrayList<>();
        transient final List<Order> orders = new ArrayList<>();
        transient final List<PriceAlarm> alarms = new ArrayList<>();
        transient final Set<String> watch = new LinkedHashSet<>(), contacts = new LinkedHashSet<>();
    }

    static final class Order {
        String ID, action, isin;
        long lower_limit, upper_limit, count;
        boolean allow_partly;
        Stock stock;
        transient Player owner;

        boolean buy() {
            return "buy".equalsIgnoreCase(action);
        }

        boolean limitOk() {
            long p = buy() ? stock.ask : stock.bid;
            boolean lo = lower_limit <= 0 || p <= lower_limit, up = upper_limit <= 0 || p >= upper_limit;
            return lower_limit > 0 && upper_limit > 0 ? p <= lower_limit || p >= upper_limit : lo && up;
        }
    }

    static final class OrderLog {
        String ID, action, isin;
        long count, buy_ask, sell_bid;
        Date time;
        boolean allow_partly;
        Stock stock;

        long cash() {
            return "BUY".equals(action) ? -count * buy_ask : count * sell_bid;
        }
    }

    static final class PriceAlarm { String ID; Stock stock; long price; Date created_at, reached_at; transient boolean above; }
    static final class Message { String ID, content; Date time; Player sender; transient Player to; transient boolean read; }
    static final class StockInfo { Stock stock; long count, buy_ask; Date buy_time; }
    static final class Watchlist { List<Stock> stocks; }
    static final class StockListItem { String title; List<Stock> stocks; }
    static final class Series { String title, range; List<Object> values = new ArrayList<>(); }
    static final class StockPoint { Date time; double bid, ask; }
    static final class UserPoint { Date time; double value; }
    static final class Toplist { int count, place; List<UserView> list; }
    static final class ToplistGroup { Toplist users, friends; }
    static final class MessageThread {
        String receiverUserID, receiverName, lastMessage;
        int unread, unreadMessageCount;
        Date lastMessageTime;
        Player receiver;
    }

    static final class UserView {
        String ID, userName, password;
        long money, money_available, money_yesterday, money_initial, money_week, money_month, money_year;
        List<Order> orders;
        Watchlist watchlist;
        List<StockInfo> current_stocks;
        String[] ad_types;
        Date ad_start, created_at, next_open_date, rate_dialog_seen, last_request;
        boolean is_open;
    }

    // ---- lookups

    void tick() {
        now = Math.max(now, System.currentTimeMillis());
        for (Stock s : stocks.values()) s.update(now);
    }

    Stock stock(String isin) {
        Stock s = stocks.get(isin);
        if (s == null) throw new Fail(404, "unknown stock");
        return s;
    }

    Player player(String id, Player me) {
        Player p = "me".equals(id) ? me : players.get(id);
        if (p == null) throw new Fail(404, "unknown user");
        return p;
    }

    Player auth(String id, String pass) {
        Player p = id == null ? null : players.get(id);
        if (p == null || !p.password.equals(pass)) throw new Fail(401, "wrong credentials");
        p.lastRequest = new Date(now);
        return p;
    }

    Player newPlayer(String id, String name, String password, long created) {
        Player p = new Player();
        p.ID = id;
        p.userName = name;
        p.password = password;
        p.created = p.start = created;
        p.initial = startMoney;
        p.adStart = new Date(created);
        players.put(id, p);
        nextPlayer = Math.max(nextPlayer, Integer.parseInt(id) + 1);
        return p;
    }

    UserView createUser(String name, String token) {
        if (token == null || token.isEmpty()) throw new Fail(400, "googleTokenV3 missing");
        Player p = players.values().stream().filter(x -> token.equals(x.token)).findFirst().orElse(null);
        if (p == null) {
            String id = Integer.toString(nextPlayer);
            byte[] b = new byte[16];
            new java.security.SecureRandom().nextBytes(b);
            p = newPlayer(id, name == null || name.isEmpty() || "none".equals(name) ? "Player " + id : name,
                    HexFormat.of().formatHex(b), now);
            p.token = token;
        }
        UserView v = view(p, p);
        v.password = p.password;
        return v;
    }

    // ---- depot arithmetic

    long cash(Player p, long t) {
        long c = p.initial;
        for (OrderLog l : p.trades) if (l.time.getTime() <= t) c += l.cash();
        return c;
    }

    Map<String, long[]> positions(Player p, long t) { // isin -> {count, average buy ask, first buy time}
        Map<String, long[]> pos = new LinkedHashMap<>();
        for (OrderLog l : p.trades) {
            if (l.time.getTime() > t) break;
            long[] x = pos.computeIfAbsent(l.isin, k -> new long[3]);
            if ("BUY".equals(l.action)) {
                if (x[0] == 0) x[2] = l.time.getTime();
                x[1] = (x[1] * x[0] + l.buy_ask * l.count) / (x[0] + l.count);
                x[0] += l.count;
            } else x[0] -= l.count;
        }
        pos.values().removeIf(x -> x[0] <= 0);
        return pos;
    }

    long value(Player p, long t) {
        t = Math.max(t, p.start);
        long v = cash(p, t);
        for (Map.Entry<String, long[]> e : positions(p, t).entrySet()) v += e.getValue()[0] * stocks.get(e.getKey()).at(t)[1];
        return v;
    }

    UserView view(Player p, Player me) {
        UserView v = new UserView();
        v.ID = p.ID;
        v.userName = p.userName;
        v.money = value(p, now);
        v.money_available = cash(p, now);
        v.money_yesterday = value(p, now - DAY);
        v.money_week = value(p, now - 7 * DAY);
        v.money_month = value(p, now - 30 * DAY);
        v.money_year = value(p, now - 365 * DAY);
        v.money_initial = p.initial;
        v.current_stocks = new ArrayList<>();
        positions(p, now).forEach((isin, x) -> {
            StockInfo i = new StockInfo();
            i.stock = stocks.get(isin);
            i.count = x[0];
            i.buy_ask = x[1];
            i.buy_time = new Date(x[2]);
            v.current_stocks.add(i);
        });
        if (p == me) {
            v.orders = p.orders;
            v.watchlist = new Watchlist();
            v.watchlist.stocks = watchlist(p);
            v.ad_types = new String[]{"admob_rewarded"};
            v.ad_start = p.adStart;
            v.rate_dialog_seen = p.rateSeen;
        }
        v.created_at = new Date(p.created);
        v.last_request = p.lastRequest;
        v.is_open = open;
        v.next_open_date = open ? null : nextOpening();
        return v;
    }

    Date nextOpening() {
        ZonedDateTime t = ZonedDateTime.now(ZoneId.of("CET")).withHour(9).withMinute(0).withSecond(0).withNano(0);
        while (!t.isAfter(ZonedDateTime.now(ZoneId.of("CET"))) || t.getDayOfWeek() == DayOfWeek.SATURDAY || t.getDayOfWeek() == DayOfWeek.SUNDAY)
            t = t.plusDays(1);
        return Date.from(t.toInstant());
    }

    // ---- markets and charts

    List<Stock> watchlist(Player p) {
        List<Stock> l = new ArrayList<>();
        for (String isin : p.watch) l.add(stocks.get(isin));
        return l;
    }

    List<StockListItem> market(String type, Player me) {
        if (!MARKETS.contains(type)) throw new Fail(404, "unknown market");
        List<Stock> l;
        if (type.equals("WATCHLIST")) l = watchlist(me);
        else if (type.equals("TOPFLOP")) {
            l = new ArrayList<>(stocks.values());
            l.sort(Comparator.comparingDouble(Stock::change).reversed());
            if (l.size() > 10) {
                List<Stock> t = new ArrayList<>(l.subList(0, 5));
                t.addAll(l.subList(l.size() - 5, l.size()));
                l = t;
            }
        } else l = stocks.values().stream().filter(s -> s.markets.contains(type)).toList();
        return item(type, l);
    }

    List<StockListItem> search(String term) {
        String t = term.toLowerCase(Locale.ROOT);
        return item(term, stocks.values().stream().filter(s -> s.name.toLowerCase(Locale.ROOT).contains(t)
                || s.ISIN.toLowerCase(Locale.ROOT).contains(t) || s.WKN.toLowerCase(Locale.ROOT).contains(t)).toList());
    }

    static List<StockListItem> item(String title, List<Stock> l) {
        StockListItem i = new StockListItem();
        i.title = title;
        i.stocks = new ArrayList<>(l);
        return List.of(i);
    }

    static long span(String range) {
        Long l = RANGES.get(range);
        if (l == null) throw new Fail(404, "unknown range");
        return l;
    }

    static Map<String, List<Series>> seriesList(Series s) {
        return Map.of("series", List.of(s));
    }

    Map<String, List<Series>> stockChart(String isin, String range) {
        Stock s = stock(isin);
        long from = now - span(range);
        Series r = new Series();
        r.title = s.name;
        r.range = range;
        List<long[]> pts = new ArrayList<>();
        if (from > s.hist.get(0)[0]) pts.add(new long[]{from, s.at(from)[1], s.at(from)[2]});
        for (long[] p : s.hist) if (p[0] >= from && p[0] <= now) pts.add(p);
        Collections.reverse(pts);
        for (long[] p : pts) {
            StockPoint v = new StockPoint();
            v.time = new Date(p[0]);
            v.bid = p[1];
            v.ask = p[2];
            r.values.add(v);
        }
        return seriesList(r);
    }

    Map<String, List<Series>> userChart(Player p, String range) {
        long from = Math.max(now - span(range), p.start);
        TreeSet<Long> times = new TreeSet<>(List.of(from, now));
        for (Stock s : stocks.values()) for (long[] x : s.hist) if (x[0] > from && x[0] < now) times.add(x[0]);
        for (OrderLog l : p.trades) if (l.time.getTime() > from) times.add(l.time.getTime());
        Series r = new Series();
        r.title = p.userName;
        r.range = range;
        for (long t : times.descendingSet()) {
            UserPoint v = new UserPoint();
            v.time = new Date(t);
            v.value = value(p, t);
            r.values.add(v);
        }
        return seriesList(r);
    }

    List<OrderLog> logs(Player p, String isin, String range) {
        long from = now - span(range);
        List<OrderLog> l = new ArrayList<>();
        for (OrderLog o : p.trades) if (o.time.getTime() >= from && (isin == null || isin.equals(o.isin))) l.add(0, o);
        return l;
    }

    // ---- orders

    Order order(Player p, String action, String isin, long count, long lower, long upper, boolean partly) {
        if (!"BUY".equalsIgnoreCase(action) && !"SELL".equalsIgnoreCase(action)) throw new Fail(400, "action must be BUY or SELL");
        if (count <= 0) throw new Fail(400, "count must be positive");
        Order o = new Order();
        o.ID = Long.toString(++seq);
        o.action = action.toUpperCase(Locale.ROOT);
        o.stock = stock(isin);
        o.isin = isin;
        o.count = count;
        o.lower_limit = lower;
        o.upper_limit = upper;
        o.allow_partly = partly;
        o.owner = p;
        p.orders.add(o);
        return o;
    }

    void deleteOrder(Player p, String id) {
        if (!p.orders.removeIf(o -> o.ID.equals(id))) throw new Fail(404, "no such open order");
    }

    OrderLog trade(Player p, String action, Stock s, long n, long t, long bid, long ask, boolean partly) {
        OrderLog l = new OrderLog();
        l.ID = Long.toString(++seq);
        l.action = action;
        l.isin = s.ISIN;
        l.stock = s;
        l.count = n;
        l.buy_ask = ask;
        l.sell_bid = bid;
        l.time = new Date(t);
        l.allow_partly = partly;
        p.trades.add(l);
        return l;
    }

    boolean execute(Order o) {
        if (!open || !o.limitOk()) return false;
        Player p = o.owner;
        long[] held = positions(p, now).get(o.isin);
        long n = Math.min(o.count, o.buy() ? cash(p, now) / o.stock.ask : held == null ? 0 : held[0]);
        if (n <= 0 || n < o.count && !o.allow_partly) return false;
        trade(p, o.action, o.stock, n, now, o.stock.bid, o.stock.ask, o.allow_partly);
        o.count -= n;
        if (o.count == 0) p.orders.remove(o);
        return true;
    }

    void match() {
        boolean again = true;
        while (again) {
            again = false;
            for (Player p : players.values()) for (Order o : new ArrayList<>(p.orders)) again |= execute(o);
        }
    }

    void setPrice(String isin, long bid, long ask) {
        now = Math.max(now + 1, System.currentTimeMillis());
        Stock s = stock(isin);
        s.hist.add(new long[]{now, bid, ask});
        tick();
        long mid = (bid + ask) / 2;
        for (Player p : players.values())
            for (PriceAlarm a : p.alarms)
                if (a.stock == s && a.reached_at == null && (a.above ? mid >= a.price : mid <= a.price)) a.reached_at = new Date(now);
        match();
    }

    // ---- alarms

    PriceAlarm alarm(Player p, String isin, long price) {
        if (price <= 0) throw new Fail(400, "price must be positive");
        PriceAlarm a = new PriceAlarm();
        a.ID = Long.toString(++seq);
        a.stock = stock(isin);
        a.price = price;
        a.created_at = new Date(now);
        a.above = price > (a.stock.bid + a.stock.ask) / 2;
        p.alarms.add(a);
        return a;
    }

    PriceAlarm alarm(Player p, String id) {
        return p.alarms.stream().filter(a -> a.ID.equals(id)).findFirst().orElseThrow(() -> new Fail(404, "no such alarm"));
    }

    PriceAlarm reactivate(Player p, String id) {
        PriceAlarm a = alarm(p, id);
        a.reached_at = null;
        a.above = a.price > (a.stock.bid + a.stock.ask) / 2;
        return a;
    }

    List<PriceAlarm> alarms(Player p, String isin) {
        stock(isin);
        return p.alarms.stream().filter(a -> a.stock.ISIN.equals(isin)).toList();
    }

    // ---- toplists and contacts

    ToplistGroup top(Player me, String range) {
        long from = now - span(range);
        Map<Player, Double> change = new HashMap<>();
        for (Player p : players.values()) {
            double b = value(p, from);
            change.put(p, (value(p, now) - b) / b);
        }
        Comparator<Player> c = Comparator.comparingDouble((Player p) -> change.get(p)).reversed();
        List<Player> all = new ArrayList<>(players.values()), friends = new ArrayList<>(List.of(me));
        all.sort(c);
        for (String id : me.contacts) friends.add(players.get(id));
        friends.sort(c);
        ToplistGroup g = new ToplistGroup();
        g.users = toplist(all, me, 10);
        g.friends = toplist(friends, me, friends.size());
        return g;
    }

    Toplist toplist(List<Player> ranked, Player me, int max) {
        Toplist t = new Toplist();
        t.count = ranked.size();
        t.place = ranked.indexOf(me) + 1;
        t.list = new ArrayList<>();
        for (Player p : ranked.subList(0, Math.min(max, ranked.size()))) t.list.add(view(p, null));
        if (t.place > max) t.list.add(view(me, null));
        return t;
    }

    List<UserView> users(Collection<Player> l) {
        List<UserView> r = new ArrayList<>();
        for (Player p : l) r.add(view(p, null));
        return r;
    }

    List<UserView> searchUsers(Player me, String term) {
        String t = term.toLowerCase(Locale.ROOT);
        return users(players.values().stream().filter(p -> p != me && (p.ID.equals(term)
                || p.userName.toLowerCase(Locale.ROOT).contains(t))).limit(50).toList());
    }

    void addContact(Player me, String id, boolean both) {
        Player o = player(id, me);
        if (o == me) throw new Fail(400, "cannot add yourself");
        me.contacts.add(o.ID);
        if (both) o.contacts.add(me.ID);
    }

    // ---- messages

    Message send(Player me, String to, String content) {
        if (content == null || content.isEmpty()) throw new Fail(400, "content missing");
        Message m = new Message();
        m.ID = Long.toString(++seq);
        m.content = content;
        m.time = new Date(now);
        m.sender = me;
        m.to = player(to, me);
        messages.add(m);
        return m;
    }

    List<Message> conversation(Player me, Player other, long before, long after) {
        List<Message> r = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && (r.size() < 20 || after >= 0); i--) {
            Message m = messages.get(i);
            long id = Long.parseLong(m.ID);
            if ((m.sender == me && m.to == other || m.sender == other && m.to == me) && id < before && id > after) r.add(m);
        }
        for (Message m : messages) if (m.sender == other && m.to == me) m.read = true;
        return r;
    }

    List<MessageThread> threads(Player me) {
        Map<Player, MessageThread> t = new LinkedHashMap<>();
        for (Message m : messages) {
            Player other = m.sender == me ? m.to : m.to == me ? m.sender : null;
            if (other == null) continue;
            MessageThread th = t.computeIfAbsent(other, o -> new MessageThread());
            th.receiverUserID = other.ID;
            th.receiverName = other.userName;
            th.receiver = other;
            th.lastMessage = m.content;
            th.lastMessageTime = m.time;
            if (m.to == me && !m.read) th.unreadMessageCount++;
            th.unread = th.unreadMessageCount > 0 ? 1 : 0;
        }
        List<MessageThread> l = new ArrayList<>(t.values());
        l.sort(Comparator.comparing((MessageThread x) -> x.lastMessageTime).reversed());
        return l;
    }

    // ---- shop

    void checkReceipt(String receipt, String product, String expected) {
        if (receipt == null || receipt.isEmpty()) throw new Fail(400, "googleReceipt missing");
        if (!expected.equals(product)) throw new Fail(400, "product does not match");
        if (!receipts.add(receipt)) throw new Fail(403, "receipt already used");
    }

    UserView buyMoney(Player p, String amount, String receipt, String product, String noIap) {
        long a;
        try {
            a = Long.parseLong(amount);
        } catch (RuntimeException e) {
            throw new Fail(400, "amount missing");
        }
        if (a <= 0) throw new Fail(400, "amount must be positive");
        if (!"true".equals(noIap)) checkReceipt(receipt, product, a / 1000 + "k");
        p.initial += a * F;
        match();
        return view(p, p);
    }

    UserView buy(Player p, String what, String receipt, String product) {
        checkReceipt(receipt, product, what.equals("ads") ? "remove_ads" : "reset");
        if (what.equals("ads")) p.adStart = null;
        else {
            p.trades.clear();
            p.orders.clear();
            p.initial = startMoney;
            p.start = now;
        }
        return view(p, p);
    }
}
