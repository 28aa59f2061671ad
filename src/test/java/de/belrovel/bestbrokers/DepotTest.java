/*
 * End-to-end tests of the depot page. Each test signs a new player in, places orders directly on
 * the server, builds MainActivity and waits until its three time pages show chart data. The tests
 * then check the money figures, the open order and own stock lists, and the actions each row's
 * dialog offers. They also check the per-range value charts and trade lists, and the empty view's
 * jump to the trading centre, confirming changes by asking the server again.
 */
package de.belrovel.bestbrokers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.belrovel.bestbrokers.activities.CreateSellOrderActivity;
import de.belrovel.bestbrokers.activities.StockDetailActivity;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.OrderLog;
import de.belrovel.bestbrokers.backend.models.Stock;
import de.belrovel.bestbrokers.fragments.MultipleStocklistsFragment;
import de.belrovel.bestbrokers.views.TimeDepotView;

public class DepotTest extends AppTestBase {
    /**
     * In these tests, RFC buys end up among the own stocks, while the NWE buy with its lower limit
     * stays an open order.
     */
    private static final String RFC = "DE000RFC1000", NWE = "DE000NWE2009";
    private MainActivity a;

    static JsonObject buy(String isin, long count, long lower) throws Exception {
        return request("POST", "orders", "action=BUY&isin=" + isin + "&count=" + count + "&lower_limit=" + lower
                + "&upper_limit=-1&allow_partly=true");
    }

    /**
     * Picks item which of the latest AlertDialog's list. The tests use 0 for the detail screen, 1
     * for delete or the sell screen, and 2 for selling all.
     */
    static void choose(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    /**
     * Collects v and its descendants whose tag is an instance of type, which is how the tests find
     * the order log rows.
     */
    static List<View> tagged(View v, Class<?> type, List<View> found) {
        if (type.isInstance(v.getTag())) found.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tagged(((ViewGroup) v).getChildAt(i), type, found);
        return found;
    }

    static void assertStarted(Intent i, Class<?> activity, String extra, String isin) {
        assertEquals(activity.getName(), i.getComponent().getClassName());
        assertEquals(isin, ((Stock) i.getSerializableExtra(extra)).getISIN());
    }

    /**
     * Lists only the pages the pager currently holds as children.
     */
    static List<View> pages(Activity a) {
        List<View> l = new ArrayList<>();
        ViewGroup pager = a.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) l.add(pager.getChildAt(i));
        return l;
    }

    // the depot opens once the player's data and all three time pages arrived
    private void open() throws Exception {
        // The activity is built only after Backend holds a cached user.
        idleUntil(() -> Backend.cachedUser() != null);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Done when exactly three TimeDepotView pages are attached and each chart has at least one
        // value.
        idleUntil(() -> pages().size() == 3 && pages().stream().allMatch(p -> chart(p).size() > 0));
    }

    private List<View> pages() {
        return pages(a).stream().filter(p -> p instanceof TimeDepotView).toList();
    }

    private static List<Entry> chart(View page) {
        LineChart c = page.findViewById(R.id.chart);
        // Returns an empty list when the chart has no line data yet, and otherwise the values of
        // its first data set.
        return c.getLineData() == null ? List.of() : c.getLineData().getDataSetByIndex(0).getYVals();
    }

    private ViewGroup rows(int id) {
        return a.findViewById(id);
    }

    /**
     * Clicks child 0 of the list's child 0, so the list must have at least one row.
     */
    private void tap(int list) {
        ((ViewGroup) rows(list).getChildAt(0)).getChildAt(0).performClick();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void depotShowsMoneyOpenOrdersAndOwnStocksOfThePlayer() throws Exception {
        login();
        buy(RFC, 10, -1);
        buy(NWE, 5, 100000);
        open();
        JsonObject me = request("GET", "users/me", null);
        // Amounts come in ten-thousandths. For example, money 1234500 shows as the format of
        // 123.45, and with available 1000000 the stock value is (1234500 - 1000000) / 10000 =
        // 23.45.
        long money = me.get("money").getAsLong(), available = me.get("money_available").getAsLong();
        assertEquals(Backend.PRICE_FORMAT.format(money / 10000.0), text(R.id.tv_money));
        assertEquals(Backend.PRICE_FORMAT.format(available / 10000.0), text(R.id.tv_available_money));
        assertEquals(Backend.PRICE_FORMAT.format((money - available) / 10000.0), text(R.id.tv_stock_money));
        // Expects one row in each list: the NWE order of 5 stays open, and the RFC buy shows as
        // one own stock.
        View order = rows(R.id.open_orders).getChildAt(0);
        assertEquals(1, rows(R.id.open_orders).getChildCount());
        assertEquals("5x", ((TextView) order.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(1, rows(R.id.own_stocks).getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.emptyview).getVisibility());
    }

    @Test
    public void openOrderActionsShowDetailAndDeleteOnTheServer() throws Exception {
        login();
        buy(NWE, 5, 100000);
        open();
        tap(R.id.open_orders);
        // Item 0 opens the stock detail screen; the row is tapped again before each further
        // choice.
        choose(0);
        assertStarted(shadowOf(a).getNextStartedActivity(), StockDetailActivity.class, "arg_stock", NWE);
        tap(R.id.open_orders);
        choose(1);
        idleUntil(() -> rows(R.id.open_orders).getChildCount() == 0);
        assertEquals(View.GONE, a.findViewById(R.id.card_open_orders).getVisibility());
        assertEquals(0, request("GET", "users/me", null).getAsJsonArray("orders").size());
    }

    @Test
    public void failedDeleteShowsErrorAndReloadsTheDepot() throws Exception {
        login();
        String id = buy(NWE, 5, 100000).get("ID").getAsString();
        open();
        // Deleting the order on the server first makes the app's own delete fail. The test expects
        // the error toast and the reloaded list without the order.
        request("DELETE", "orders/" + id, null);
        tap(R.id.open_orders);
        choose(1);
        idleUntil(() -> rows(R.id.open_orders).getChildCount() == 0);
        assertEquals(context().getString(R.string.errorDeletingOrder), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownStockActionsShowDetailOpenSellScreenAndSellAll() throws Exception {
        login();
        buy(RFC, 10, -1);
        open();
        tap(R.id.own_stocks);
        choose(0);
        assertStarted(shadowOf(a).getNextStartedActivity(), StockDetailActivity.class, "arg_stock", RFC);
        tap(R.id.own_stocks);
        choose(1);
        assertStarted(shadowOf(a).getNextStartedActivity(), CreateSellOrderActivity.class, "stock", RFC);
        tap(R.id.own_stocks);
        // Selling all empties the own stocks, which shows the empty view and leaves the server
        // with no current stocks.
        choose(2);
        idleUntil(() -> rows(R.id.own_stocks).getChildCount() == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyview).getVisibility());
        assertEquals(0, request("GET", "users/me", null).getAsJsonArray("current_stocks").size());
    }

    @Test
    public void timeRangesShowValueChartAndTradesOfTheDayInOneCard() throws Exception {
        login();
        buy(RFC, 10, -1);
        // Two RFC buys give two trade rows on every page, all within one past_orders card.
        buy(RFC, 5, -1);
        open();
        float money = request("GET", "users/me", null).get("money").getAsLong() / 10000f;
        for (View p : pages()) {
            idleUntil(() -> tagged(p, OrderLog.class, new ArrayList<>()).size() == 2);
            assertEquals(1, ((ViewGroup) p.findViewById(R.id.past_orders)).getChildCount());
            List<Entry> values = chart(p);
            // The last chart value must equal the player's money within 0.01.
            assertEquals(money, values.get(values.size() - 1).getVal(), 0.01);
        }
        tagged(pages().get(0), OrderLog.class, new ArrayList<>()).get(0).performClick();
        assertStarted(shadowOf(a).getNextStartedActivity(), StockDetailActivity.class, "arg_stock", RFC);
    }

    @Test
    public void emptyDepotLeadsToTheTradingCentre() throws Exception {
        login();
        open();
        View empty = a.findViewById(R.id.emptyview);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty view's click switches the container to MultipleStocklistsFragment, titled
        // trading centre.
        empty.performClick();
        idleUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MultipleStocklistsFragment);
        assertEquals(context().getString(R.string.trading_center), a.getSupportActionBar().getTitle());
    }
}
