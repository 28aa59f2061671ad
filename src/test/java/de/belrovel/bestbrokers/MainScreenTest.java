/*
 * Exercises MainActivity's drawer pages, header, badges, ad banner and market-closed snackbar. The
 * field a holds the activity under test; open, select and the recreate path set or act on it, and
 * the private view helpers all read from it, so they only work once it is assigned. The main
 * looper is idled after UI actions because fragment swaps and event-driven view updates are queued
 * rather than applied at once. Events are posted straight onto Backend.bus to force badge and
 * snackbar states directly.
 */
package de.belrovel.bestbrokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Date;

import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.events.BadgeEvent;
import de.belrovel.bestbrokers.events.MarketClosedEvent;
import de.belrovel.bestbrokers.fragments.ContactsFragment;
import de.belrovel.bestbrokers.fragments.DepotFragment;
import de.belrovel.bestbrokers.fragments.HelpFragment;
import de.belrovel.bestbrokers.fragments.MessageListFragment;
import de.belrovel.bestbrokers.fragments.MultipleStocklistsFragment;
import de.belrovel.bestbrokers.fragments.NewsreaderFragment;
import de.belrovel.bestbrokers.fragments.SettingsFragment;
import de.belrovel.bestbrokers.fragments.ToplistsFragment;
import de.belrovel.bestbrokers.views.CurrentDepotView;

public class MainScreenTest extends AppTestBase {
    /**
     * Activity under test; every helper below dereferences it, so open() or an explicit assignment
     * must come first.
     */
    private MainActivity a;

    private void open() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs work posted during setup, such as the first fragment transaction, before any
        // assertion reads the container.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks up a view in the drawer's first header view; the generic return lets callers pick the
     * type at the call site, e.g. this.<TextView>header(R.id.username).
     */
    private <T extends View> T header(int id) {
        return ((NavigationView) a.findViewById(R.id.navigation)).getHeaderView(0).findViewById(id);
    }

    /**
     * Each drawer menu item carries an action view holding a badge TextView; item is the menu id,
     * e.g. R.id.nav_messages.
     */
    private TextView badge(int item) {
        return ((NavigationView) a.findViewById(R.id.navigation)).getMenu().findItem(item).getActionView().findViewById(R.id.tv_badge);
    }

    /**
     * Performs the menu item's action as if it were tapped, which goes through the activity's
     * navigation handling, then idles so the fragment swap is applied.
     */
    private void select(int item) {
        ((NavigationView) a.findViewById(R.id.navigation)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks both the fragment in R.id.container and the action bar title, since a page switch
     * changes both.
     */
    private void assertPage(Class<?> type, int title) {
        assertEquals(type, a.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertEquals(a.getString(title), a.getSupportActionBar().getTitle());
    }

    /**
     * The banner counts as shown only when both the ad container and the banner view are VISIBLE;
     * either one hidden gives false.
     */
    private boolean banner() {
        return a.findViewById(R.id.ad_container).getVisibility() == View.VISIBLE && a.findViewById(R.id.bannerView).getVisibility() == View.VISIBLE;
    }

    /**
     * Advances the clock two seconds so snackbar show and hide animations finish; returns null
     * when the text view is absent or not shown, which lets callers assertNull on a dismissed bar.
     */
    private String snackbar() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView text = a.findViewById(R.id.snackbar_coordinator).findViewById(R.id.snackbar_text);
        return text == null || !text.isShown() ? null : text.getText().toString();
    }

    @Test
    public void drawerSwitchesPagesWithTitlesBannersAndBackToTheDepot() throws Exception {
        login();
        open();
        assertPage(DepotFragment.class, R.string.depot);
        idleUntil(this::banner);
        // Each row holds the menu id, the expected fragment class, the title string and whether
        // the ad banner should be visible on that page.
        Object[][] pages = {{R.id.nav_markets, MultipleStocklistsFragment.class, R.string.trading_center, true},
                {R.id.nav_highscores, ToplistsFragment.class, R.string.highscores, true},
                {R.id.nav_contacts, ContactsFragment.class, R.string.contacts, false},
                {R.id.nav_messages, MessageListFragment.class, R.string.messages, false},
                {R.id.nav_news, NewsreaderFragment.class, R.string.newsreader, true},
                {R.id.nav_help, HelpFragment.class, R.string.help, false},
                {R.id.nav_settings, SettingsFragment.class, R.string.settings, false}};
        for (Object[] p : pages) {
            select((Integer) p[0]);
            assertPage((Class<?>) p[1], (Integer) p[2]);
            // The message starts with the menu id so a failing row can be told apart.
            assertEquals(p[0] + " banner", p[3], banner());
        }
        // The first back press from a non-depot page returns to the depot with its banner; only
        // the second one finishes the activity.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertPage(DepotFragment.class, R.string.depot);
        assertTrue(banner());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void turnedScreenKeepsTheShownPage() throws Exception {
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        select(R.id.nav_contacts);
        // recreate() yields a new activity instance, so a is reassigned to keep the helpers
        // pointed at the live one.
        a = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertPage(ContactsFragment.class, R.string.contacts);
    }

    @Test
    public void playerWithoutAdsGetsNoBanner() throws Exception {
        login();
        // Buys the remove_ads product for the logged-in player; the nanoTime suffix gives a
        // different receipt string on each call.
        request("POST", "users/me/buy/ads", "googleReceipt=r" + System.nanoTime() + "&googleProductID=remove_ads");
        open();
        // Waiting for the username shows the player data has loaded, so the ad container check
        // runs against the player's settled state.
        idleUntil(() -> this.<TextView>header(R.id.username).length() > 0);
        select(R.id.nav_news);
        assertEquals(View.GONE, a.findViewById(R.id.ad_container).getVisibility());
    }

    @Test
    public void headerShowsNameMoneyAndChangeOfThePlayer() throws Exception {
        JsonObject me = login();
        // Places a buy order for 1000 shares so the header's cash and change values differ from
        // those of a fresh account.
        request("POST", "orders", "action=BUY&isin=DE000RFC1000&count=1000&lower_limit=-1&upper_limit=-1&allow_partly=false");
        open();
        // Polls until the cash text reaches the value expected after the order, so the later
        // assertions read settled header values.
        idleUntil(() -> "99,960".equals(this.<TextView>header(R.id.text_eur).getText().toString()));
        assertEquals(me.get("userName").getAsString(), this.<TextView>header(R.id.username).getText().toString());
        assertEquals("- 0.04", this.<TextView>header(R.id.text_percent).getText().toString());
        // A negative change must select the bad-percent drawable; the shadow reports the resource
        // id the drawable was created from.
        assertEquals(R.drawable.nav_percent_bad, shadowOf(this.<ImageView>header(R.id.icon_percent).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void emptyDepotLeadsToTheMarkets() throws Exception {
        login();
        open();
        ViewGroup pager = a.findViewById(R.id.pager);
        // A one-element array lets the lambda store the found view, since locals captured by a
        // lambda must be effectively final.
        View[] empty = new View[1];
        idleUntil(() -> {
            // Re-scans the pager children on each poll, because the depot page may not be attached
            // yet; the empty view is taken from whichever child is a CurrentDepotView.
            for (int i = 0; i < pager.getChildCount(); i++)
                if (pager.getChildAt(i) instanceof CurrentDepotView) empty[0] = pager.getChildAt(i).findViewById(R.id.emptyview);
            return empty[0] != null && empty[0].getVisibility() == View.VISIBLE;
        });
        empty[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertPage(MultipleStocklistsFragment.class, R.string.trading_center);
    }

    @Test
    public void badgesCountUnreadMessagesAndNews() throws Exception {
        JsonObject b = login(), c = login(), me = login();
        for (JsonObject from : new JsonObject[]{b, b, c}) {
            use(from);
            // use switches the acting player before each request, so the messages come from b, b,
            // then c, all addressed to me.
            request("POST", "messages/user", "userID=" + me.get("ID").getAsString() + "&content=hi");
        }
        use(me);
        // An early lastRead value in the newsReader preferences makes the loaded news count as
        // unread, which the badge check below expects to be 7.
        context().getSharedPreferences("newsReader", Context.MODE_PRIVATE).edit().putLong("lastRead", 1).commit();
        open();
        TextView messages = badge(R.id.nav_messages), news = badge(R.id.nav_news);
        // Three messages spread over two threads give 3, so the message badge counts messages, not
        // threads.
        idleUntil(() -> messages.getVisibility() == View.VISIBLE && "3".equals(messages.getText().toString()));
        idleUntil(() -> news.getVisibility() == View.VISIBLE && "7".equals(news.getText().toString()));

        // A count of 150 shows as "99", so the badge is capped; -1 for news leaves the news badge
        // at 7.
        Backend.bus.post(new BadgeEvent(150, -1));
        assertEquals("99", messages.getText().toString());
        assertEquals("7", news.getText().toString());
        // Zero hides the message badge, while the news badge, again given -1, stays visible.
        Backend.bus.post(new BadgeEvent(0, -1));
        assertEquals(View.GONE, messages.getVisibility());
        assertEquals(View.VISIBLE, news.getVisibility());
    }

    @Test
    public void marketClosedBarShowsUntilOpenOrClosedByTheUser() throws Exception {
        open();
        // A closed market that reopens in 50 hours gives the timed message; only the part before
        // the formatted time is compared, by formatting the string with an empty argument.
        Backend.bus.post(new MarketClosedEvent(false, new Date(System.currentTimeMillis() + 50 * 3600_000L)));
        assertTrue(snackbar().startsWith(a.getString(R.string.markets_closed_time, "")));
        // An open-market event removes the bar.
        Backend.bus.post(new MarketClosedEvent(true, null));
        assertNull(snackbar());
        // Closed with no reopen date falls back to the plain markets_closed text.
        Backend.bus.post(new MarketClosedEvent(false, null));
        assertEquals(a.getString(R.string.markets_closed), snackbar());
        // Once the user dismisses the bar through its action, a later closed event does not bring
        // it back in this activity.
        a.findViewById(R.id.snackbar_action).performClick();
        assertNull(snackbar());
        Backend.bus.post(new MarketClosedEvent(false, null));
        assertNull(snackbar());
    }
}
