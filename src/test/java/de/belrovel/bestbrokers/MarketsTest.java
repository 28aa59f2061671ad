/*
 * Tests the trading centre's market tabs, their stock lists, sort dialog and refresh, and the
 * stock search screen. openMarkets waits for a cached user, starts MainActivity on the markets
 * page and blocks until the DAX page shows four rows, so each test that reads the lists calls it
 * first. Pages are found among the ViewPager's children by a tag holding the Market constant; a
 * page that is not attached gives null, and then an empty stock list. The refresh test changes a
 * price on the test server and restores it in a finally block, so later tests see the original
 * quotes.
 */
package de.belrovel.bestbrokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import de.belrovel.bestbrokers.activities.StockDetailActivity;
import de.belrovel.bestbrokers.activities.StockSearchActivity;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.Stock;
import de.belrovel.bestbrokers.backend.models.Stock.Market;

public class MarketsTest extends AppTestBase {
    private MainActivity a;

    /**
     * Static and taking the activity as an argument, so it is not tied to the field a; idling lets
     * the dialog or reload that the action starts actually run.
     */
    static void menu(Activity a, int id) {
        ((Toolbar) a.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openMarkets() throws Exception {
        idleUntil(() -> Backend.cachedUser() != null);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the activity's navigation listener directly rather than clicking the drawer entry.
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.navigation)).getMenu().findItem(R.id.nav_markets));
        // A loaded DAX page holds four stocks, which serves as the readiness signal.
        idleUntil(() -> stocks(Market.DAX).size() == 4);
    }

    private ListView page(Market m) {
        ViewGroup pager = a.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getTag() == m) return pager.getChildAt(i).findViewById(R.id.list);
        return null;
    }

    private List<Stock> stocks(Market m) {
        List<Stock> l = new ArrayList<>();
        ListView list = page(m);
        // The list != null check stops the loop before it starts when the page is not in the
        // pager.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) l.add((Stock) list.getAdapter().getItem(i));
        return l;
    }

    private List<String> names(Market m) {
        return stocks(m).stream().map(Stock::getName).toList();
    }

    /**
     * Empty and one-element lists count as ordered; any adjacent pair with compare > 0 fails the
     * check.
     */
    private static <T> boolean ordered(List<T> l, Comparator<T> c) {
        for (int i = 1; i < l.size(); i++) if (c.compare(l.get(i - 1), l.get(i)) > 0) return false;
        return true;
    }

    @Test
    public void tradingCentreHasOneTabPerMarketWithTheStandInsList() throws Exception {
        login();
        openMarkets();
        TabLayout tabs = a.findViewById(R.id.tabs);
        // One tab per Market constant, with each tab at its constant's ordinal, which the ESTOXX
        // lookup and setCurrentItem rely on.
        assertEquals(Market.values().length, tabs.getTabCount());
        assertEquals(context().getString(R.string.watchlist), tabs.getTabAt(0).getText());
        assertEquals("EURO STOXX 50", tabs.getTabAt(Market.ESTOXX.ordinal()).getText());
        assertEquals(List.of("Alpenbahn Logistik AG", "Hanse Versicherung AG", "Nordwind Energie AG", "Rheinfeld Chemie AG"),
                names(Market.DAX));
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(Market.ESTOXX.ordinal());
        // page(Market.DAX) is read again below, so the DAX page is expected to stay attached while
        // ESTOXX is current.
        idleUntil(() -> stocks(Market.ESTOXX).size() == 6);
        page(Market.DAX).getAdapter().getView(0, null, page(Market.DAX)).performClick();
        assertEquals(StockDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void marketTabShownAgainShowsItsOwnRows() throws Exception {
        login();
        openMarkets();
        ViewPager pager = a.findViewById(R.id.pager);
        pager.setCurrentItem(Market.TOPFLOP.ordinal(), false);
        // Jumping to TOPFLOP without animation until the DAX page is detached forces the DAX page
        // to be rebuilt when it is shown again, so its first row must come from its own data.
        idleUntil(() -> stocks(Market.TOPFLOP).size() == 10 && page(Market.DAX) == null);
        pager.setCurrentItem(Market.DAX.ordinal(), false);
        waitFor(() -> page(Market.DAX).getChildCount() > 0);
        click(page(Market.DAX).getChildAt(0));
        // The first DAX row is expected to be the Alpenbahn stock, first in the name order shown
        // in the tab test.
        DepotTest.assertStarted(shadowOf(a).getNextStartedActivity(), StockDetailActivity.class, "arg_stock", "DE000ABL3008");
    }

    @Test
    public void watchlistTabShowsTheWatchedStocks() throws Exception {
        login();
        // The two stocks are watched before the screen opens, so the watchlist tab loads them on
        // first display.
        request("POST", "users/me/watch/XS7624756072", null);
        request("POST", "users/me/watch/DE000NWE2009", null);
        openMarkets();
        idleUntil(() -> stocks(Market.WATCHLIST).size() == 2);
        assertEquals(List.of("Bitmark Coin", "Nordwind Energie AG"), names(Market.WATCHLIST));
    }

    @Test
    public void sortModesOrderByNameValueAndChangeButNotTopsAndFlops() throws Exception {
        login();
        openMarkets();
        List<Comparator<Stock>> modes = List.of(Comparator.comparing(Stock::getName),
                Comparator.comparing(Stock::getName).reversed(), Comparator.comparingLong(Stock::getValue),
                Comparator.comparingLong(Stock::getValue).reversed(), Comparator.comparingDouble(Stock::getChangeValue),
                Comparator.comparingDouble(Stock::getChangeValue).reversed());
        // Modes are picked last to first, so each dialog should show the previous round's choice,
        // mode + 1, as checked; the first round expects the default, position 0.
        for (int mode = modes.size() - 1; mode >= 0; mode--) {
            menu(a, R.id.action_sort);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(mode == modes.size() - 1 ? 0 : mode + 1, d.getListView().getCheckedItemPosition());
            DepotTest.choose(mode);
            // The message names the mode so a failing order can be traced.
            assertTrue("mode " + mode, ordered(stocks(Market.DAX), modes.get(mode)));
        }
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(Market.TOPFLOP.ordinal());
        idleUntil(() -> stocks(Market.TOPFLOP).size() == 10);
        // Sorting is disabled on the tops-and-flops page, and its rows are expected in descending
        // change even though name ascending was the last mode picked.
        assertFalse(((Toolbar) a.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_sort).isEnabled());
        assertTrue(ordered(stocks(Market.TOPFLOP), modes.get(5)));
    }

    @Test
    public void refreshReloadsTheListsFromTheStandIn() throws Exception {
        login();
        openMarkets();
        String rfc = "DE000RFC1000";
        JsonObject s = request("GET", "stocks/" + rfc, null);
        // Original quotes are read first so the finally block can restore them.
        long bid = s.get("bid").getAsLong(), ask = s.get("ask").getAsLong();
        try {
            server.setPrice(rfc, bid + 100000, ask + 100000);
            menu(a, R.id.action_refresh);
            // Polls until the refreshed DAX list carries the raised bid, so the list has reloaded
            // from the server rather than keeping its earlier rows.
            idleUntil(() -> stocks(Market.DAX).stream().anyMatch(x -> x.getISIN().equals(rfc) && x.getBid() == bid + 100000));
        } finally {
            server.setPrice(rfc, bid, ask);
        }
    }

    @Test
    public void stockSearchShowsHitsAndImeSearchOpensTheFirst() throws Exception {
        login();
        // recreate() right after setup checks that rebuilding the screen does not add a second
        // fragment; exactly one is expected.
        StockSearchActivity s = Robolectric.buildActivity(StockSearchActivity.class).setup().recreate().get();
        assertEquals(1, s.getSupportFragmentManager().getFragments().size());
        EditText field = s.findViewById(R.id.et_search);
        ListView results = s.findViewById(R.id.search_results);
        View card = s.findViewById(R.id.search_results_card);
        field.setText("nordwind");
        // Advancing 300 ms lets time-delayed work posted by the text change run before the results
        // are polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        idleUntil(() -> results.getAdapter().getCount() == 1 && card.getVisibility() == View.VISIBLE);
        assertEquals("DE000NWE2009", ((Stock) results.getAdapter().getItem(0)).getISIN());
        field.setText("no such stock");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // No hits hide the result card as INVISIBLE, not GONE.
        idleUntil(() -> card.getVisibility() == View.INVISIBLE);
        field.setText("Bund");
        // The IME search action opens the first hit's detail screen without a row tap.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
        DepotTest.assertStarted(shadowOf(s).getNextStartedActivity(), StockDetailActivity.class, "arg_stock", "DE000BND2708");
        s.findViewById(R.id.btn_back).performClick();
        assertTrue(s.isFinishing());
    }
}
