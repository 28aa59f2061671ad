// Part of the stand-in for the game's server: loads its seed data.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** Layout of backend/seed.json (money in euros, times in minutes or days before the start) and its loading. */
final class Seed {
    long startMoney;
    String affiliate;
    long[] historyMinutes;
    List<StockSeed> stocks;
    List<PlayerSeed> players;
    List<JsonArray> messages; // [from, to, minutes ago, text, read]

    static final class StockSeed {
        String isin, wkn, name;
        List<String> markets;
        double spread;
        double[] h; // bid at each historyMinutes entry
    }

    static final class PlayerSeed {
        String id, name, password;
        double createdDays;
        List<JsonArray> trades = List.of(), orders = List.of(), alarms = List.of(); // [isin, action, count, days ago]; [isin, action, count, lower, upper, partly]; [isin, price]
        List<String> watch = List.of(), contacts = List.of();
    }

    static long units(double euros) {
        return euros < 0 ? -1 : Math.round(euros * Game.F);
    }

    static Game load(boolean open) {
        Seed d = new Gson().fromJson(new InputStreamReader(Seed.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8), Seed.class);
        Game g = new Game(open);
        long t0 = g.now;
        g.startMoney = units(d.startMoney);
        g.affiliate = d.affiliate;
        for (StockSeed s : d.stocks) {
            Game.Stock st = new Game.Stock();
            st.ISIN = s.isin;
            st.WKN = s.wkn;
            st.name = s.name;
            st.markets = s.markets;
            for (int i = 0; i < s.h.length; i++)
                st.hist.add(new long[]{t0 - d.historyMinutes[i] * 60_000, units(s.h[i]), units(s.h[i] + s.spread)});
            g.stocks.put(s.isin, st);
        }
        for (PlayerSeed p : d.players) {
            Game.Player pl = g.newPlayer(p.id, p.name, p.password, t0 - (long) (p.createdDays * Game.DAY));
            pl.watch.addAll(p.watch);
            pl.contacts.addAll(p.contacts);
            for (JsonArray a : p.trades) {
                Game.Stock s = g.stock(a.get(0).getAsString());
                long t = t0 - (long) (a.get(3).getAsDouble() * Game.DAY);
                g.trade(pl, a.get(1).getAsString(), s, a.get(2).getAsLong(), t, s.at(t)[1], s.at(t)[2], true);
            }
            pl.trades.sort(Comparator.comparing(l -> l.time));
        }
        g.tick();
        for (PlayerSeed p : d.players) {
            Game.Player pl = g.players.get(p.id);
            for (JsonArray a : p.orders)
                g.order(pl, a.get(1).getAsString(), a.get(0).getAsString(), a.get(2).getAsLong(), units(a.get(3).getAsDouble()),
                        units(a.get(4).getAsDouble()), a.get(5).getAsBoolean());
            for (JsonArray a : p.alarms) g.alarm(pl, a.get(0).getAsString(), units(a.get(1).getAsDouble()));
        }
        for (JsonArray a : d.messages) {
            Game.Message m = g.send(g.players.get(a.get(0).getAsString()), a.get(1).getAsString(), a.get(3).getAsString());
            m.time = new Date(t0 - a.get(2).getAsLong() * 60_000);
            m.read = a.get(4).getAsBoolean();
        }
        g.match();
        return g;
    }
}
