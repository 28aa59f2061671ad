/*
 * Drives StockDetailActivity under Robolectric against the backend reached through request, and
 * checks what the screen shows and which screens it starts. Each test logs in and sets up state on
 * the backend, such as buying, watching or adding an alert. Then open() launches the activity with
 * a freshly fetched Stock and waits for its toolbar menu. Results are compared with data read back
 * from the backend, and idleUntil waits wherever the screen updates later. Started activities are
 * read from Robolectric's queue, where each read pops one intent, so launches are checked in the
 * order they happen.
 */
package de.belrovel.bestbrokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import de.belrovel.bestbrokers.activities.CreateBuyOrderActivity;
import de.belrovel.bestbrokers.activities.CreateSellOrderActivity;
import de.belrovel.bestbrokers.activities.MessageActivity;
import de.belrovel.bestbrokers.activities.PriceAlarmListActivity;
import de.belrovel.bestbrokers.activities.SelectContactActivity;
import de.belrovel.bestbrokers.activities.StockDetailActivity;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.OrderLog;
import de.belrovel.bestbrokers.backend.models.Stock;
import de.belrovel.bestbrokers.backend.models.User;

public class StockDetailTest extends AppTestBase {
    /**
     * Reads backend JSON into the app's models, with dates in this pattern; stock() and the
     * contact in the share test both use it.
     */
    static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * RFC is bought wherever a test needs owned stock; NWE is never bought here, so its sell
     * action stays hidden.
     */
    private static final String RFC = "DE000RFC1000", NWE = "DE000NWE2009";
    private StockDetailActivity a;

    /**
     * Fetches the stock from the backend on every call, so values compared with the screen are
     * current ones.
     */
    static Stock stock(String isin) throws Exception {
        return GSON.fromJson(request("GET", "stocks/" + isin, null), Stock.class);
    }

    private void open(String isin) throws Exception {
        // Waits until the logged-in user is cached before the activity is started.
        idleUntil(() -> Backend.cachedUser() != null);
        a = Robolectric.buildActivity(StockDetailActivity.class,
                new Intent(context(), StockDetailActivity.class).putExtra("arg_stock", stock(isin))).setup().get();
        // The share item serves as the sign that the toolbar menu exists; until then item() gives
        // null and visibility checks could not run.
        idleUntil(() -> item(R.id.action_share) != null);
    }

    private MenuItem item(int id) {
        // Gives null while the menu is not yet inflated or holds no item with this id.
        return ((Toolbar) a.findViewById(R.id.action_bar)).getMenu().findItem(id);
    }

    private static boolean charted(View page) {
        return ((LineChart) page.findViewById(R.id.chart)).getLineData() != null;
    }

    /**
     * Collects, depth first and in child order, the text of v and of every TextView below it into
     * found, which it returns.
     */
    private static List<String> texts(View v, List<String> found) {
        if (v instanceof TextView) found.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), found);
        return found;
    }

    private JsonObject watchlist() throws Exception {
        return request("GET", "users/me", null).getAsJsonObject("watchlist");
    }

    private void assertStarted(Class<?> activity, String isin) {
        // Pops the next started activity, so each call checks one further launch.
        DepotTest.assertStarted(shadowOf(a).getNextStartedActivity(), activity, "stock", isin);
    }

    @Test
    public void detailShowsCurrentValuesChartsAndOwnTradesPerRange() throws Exception {
        login();
        DepotTest.buy(RFC, 10, -1);
        open(RFC);
        // Waits until all five pages have chart data and every page with a past-orders list shows
        // exactly the one order just bought.
        idleUntil(() -> DepotTest.pages(a).size() == 5 && DepotTest.pages(a).stream().allMatch(StockDetailTest::charted)
                && DepotTest.pages(a).stream().allMatch(p -> p.findViewById(R.id.past_orders) == null
                || DepotTest.tagged(p, OrderLog.class, new ArrayList<>()).size() == 1));
        Stock s = stock(RFC);
        assertEquals(s.getName(), ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        List<String> shown = texts(a.findViewById(R.id.details), new ArrayList<>());
        assertTrue(shown.containsAll(List.of(RFC, s.getWKN(), s.getHumanValue(), s.getHumanBid(), s.getHumanAsk(),
                context().getString(R.string.depot_details), "10")));
        // The chart sharing a parent with the details view.
        LineChart day = ((View) a.findViewById(R.id.details).getParent()).findViewById(R.id.chart);
        List<Entry> values = day.getLineData().getDataSetByIndex(0).getYVals();
        // The chart's last point must be the stock value divided by 10000: a value of 1234500 must
        // end the chart at 123.45, within 0.01.
        assertEquals(s.getValue() / 10000.0, values.get(values.size() - 1).getVal(), 0.01);
    }

    @Test
    public void watchAndUnwatchChangeTheWatchlistOnTheServer() throws Exception {
        login();
        open(NWE);
        MarketsTest.menu(a, R.id.action_add_watchlist);
        // The server is checked only once the cached user holds the one watched stock.
        idleUntil(() -> Backend.cachedUser().getWatchlist().getStockList().size() == 1);
        assertEquals(NWE, watchlist().getAsJsonArray("stocks").get(0).getAsJsonObject().get("ISIN").getAsString());
        assertTrue(item(R.id.action_remove_watchlist).isVisible());
        assertFalse(item(R.id.action_add_watchlist).isVisible());
        MarketsTest.menu(a, R.id.action_remove_watchlist);
        idleUntil(() -> Backend.cachedUser().getWatchlist().getStockList().isEmpty());
        assertEquals(0, watchlist().getAsJsonArray("stocks").size());
        assertTrue(item(R.id.action_add_watchlist).isVisible());
    }

    @Test
    public void watchedStockOpensOfferingRemoval() throws Exception {
        login();
        // Watches NWE on the backend before opening, so the menu must reflect that state from the
        // start.
        request("POST", "users/me/watch/" + NWE, null);
        open(NWE);
        idleUntil(() -> item(R.id.action_remove_watchlist).isVisible());
        assertFalse(item(R.id.action_add_watchlist).isVisible());
    }

    @Test
    public void shareSendsTheStockToTheChosenContactAndOpensTheChat() throws Exception {
        // The user from this first login() becomes the contact picked below; the second login()
        // comes before the screen is opened.
        User contact = GSON.fromJson(login(), User.class);
        login();
        open(NWE);
        MarketsTest.menu(a, R.id.action_share);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SelectContactActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Robolectric also lists a launch for result among plain started activities; popping it
        // here keeps it from being taken for the chat below.
        shadowOf(a).getNextStartedActivity();
        // The picker runs as its own activity; choosing the contact fills its result intent, which
        // is then handed to the detail screen as the answer to pick.
        SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class).setup().get();
        select.onClick(contact);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(contact.getID(), ((User) chat.getSerializableExtra(MessageActivity.EXTRA_USER)).getID());
    }

    @Test
    public void priceAlarmItemShowsWhetherTheStockHasAlarms() throws Exception {
        login();
        open(NWE);
        idleUntil(() -> item(R.id.action_create_price_alarm_inactive).isVisible());
        assertFalse(item(R.id.action_create_price_alarm_active).isVisible());
        // Creates an alert for NWE on the backend; the screen is then opened anew so its menu
        // reads the new state.
        request("POST", "stocks/" + NWE + "/alerts", "price=300000");
        open(NWE);
        idleUntil(() -> item(R.id.action_create_price_alarm_active).isVisible());
        assertFalse(item(R.id.action_create_price_alarm_inactive).isVisible());
        MarketsTest.menu(a, R.id.action_create_price_alarm_active);
        assertStarted(PriceAlarmListActivity.class, NWE);
    }

    @Test
    public void buyAndSellOpenTheOrderScreensAndSellNeedsOwnedStock() throws Exception {
        login();
        DepotTest.buy(RFC, 10, -1);
        open(RFC);
        assertTrue(item(R.id.action_create_sell_order).isVisible());
        // The button and the menu item must each start the buy screen; each assertStarted consumes
        // one launch.
        a.findViewById(R.id.btn_buy_stocks).performClick();
        assertStarted(CreateBuyOrderActivity.class, RFC);
        MarketsTest.menu(a, R.id.action_create_buy_order);
        assertStarted(CreateBuyOrderActivity.class, RFC);
        MarketsTest.menu(a, R.id.action_create_sell_order);
        assertStarted(CreateSellOrderActivity.class, RFC);
        // NWE is not owned, so sell must be hidden.
        open(NWE);
        assertFalse(item(R.id.action_create_sell_order).isVisible());
    }
}
