/*
 * Robolectric tests of the buy and sell order screens against the test server. open() builds the
 * activity for one stock and stores it in field a, which text, count, limits and create then use,
 * so open must run first. Orders are set through the two range bars and checked through the screen
 * hints and the player's depot returned by users/me. Prices are whole numbers in ten-thousandths
 * of a unit, divided by 10000 for display.
 */
package de.belrovel.bestbrokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.edmodo.rangebar.RangeBar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import de.belrovel.bestbrokers.activities.CreateBuyOrderActivity;
import de.belrovel.bestbrokers.activities.CreateSellOrderActivity;
import de.belrovel.bestbrokers.activities.IAPActivity;
import de.belrovel.bestbrokers.backend.Backend;

public class OrderTest extends AppTestBase {
    /**
     * ISINs of test stocks: one the account can afford many shares of, and one used for both
     * buying and selling.
     */
    private static final String RFC = "DE000RFC1000", PEARL = "HK8936339597";
    private Activity a;

    /**
     * Waiting for a non-empty first hint means the screen has bound its stock and player data.
     */
    private void open(Class<? extends Activity> c, String isin) throws Exception {
        a = Robolectric.buildActivity(c, new Intent(context(), c).putExtra("stock", StockDetailTest.stock(isin))).setup().get();
        idleUntil(() -> text(R.id.tv_hint1).length() > 0);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String string(int id, Object... args) {
        return context().getString(id, args);
    }

    /**
     * Only the right thumb of the count bar moves; the left stays at 0.
     */
    private void count(int index) {
        ((RangeBar) a.findViewById(R.id.range_count)).setThumbIndices(0, index);
    }

    private void limits(int left, int right) {
        ((RangeBar) a.findViewById(R.id.range_limit)).setThumbIndices(left, right);
    }

    private void create() throws InterruptedException {
        a.findViewById(R.id.btn_create_order).performClick();
        idleUntil(a::isFinishing);
    }

    /**
     * Scans the player's holdings for the ISIN and returns its share count, or 0 if it is not
     * held.
     */
    private static long owned(String isin) throws Exception {
        for (JsonElement s : request("GET", "users/me", null).getAsJsonArray("current_stocks"))
            if (s.getAsJsonObject().getAsJsonObject("stock").get("ISIN").getAsString().equals(isin))
                return s.getAsJsonObject().get("count").getAsLong();
        return 0;
    }

    @Test
    public void buyOrderBuysTheShownCountAndShowsTheDepotAfterTheInterstitial() throws Exception {
        login();
        open(CreateBuyOrderActivity.class, RFC);
        // This account shows ads, so an interstitial comes before the depot screen.
        assertTrue(Backend.cachedUser().showAds());
        count(3);
        // Strips everything but digits from a label like "+1000 shares" to get the count that was
        // shown.
        long n = Long.parseLong(text(R.id.tv_count).replaceAll("\\D", ""));
        // With no limits set, the order is described by the fourth buy hint.
        assertEquals(string(R.string.template_create_buy_order_hint4), text(R.id.tv_hint1));
        assertEquals(string(R.string.hint_create_buy_order_partly_on), text(R.id.tv_hint2));
        create();
        assertEquals(n, owned(RFC));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void limitOrderWaitsUntilThePriceMeetsItAndFollowsTheOrderSettings() throws Exception {
        login();
        // Both settings are turned off before the screen opens, so the checkbox and the missing
        // depot screen reflect them.
        context().getSharedPreferences("settings.prefs", 0).edit().putBoolean("allow_partly_execution", false)
                .putBoolean("show_depot_after_order", false).commit();
        String isin = "DE000MLK7004";
        JsonObject s = request("GET", "stocks/" + isin, null);
        long bid = s.get("bid").getAsLong(), ask = s.get("ask").getAsLong();
        open(CreateBuyOrderActivity.class, isin);
        assertFalse(((CheckBox) a.findViewById(R.id.cb_partly_execution)).isChecked());
        assertEquals(string(R.string.hint_create_buy_order_partly_off), text(R.id.tv_hint2));
        // Left thumb at 40 gives a lower limit of about 90 % of the mid price; right thumb 99 lies
        // in the no-limit zone.
        limits(40, 99);
        create();
        assertNull(shadowOf(a).getNextStartedActivity());
        JsonObject order = request("GET", "users/me", null).getAsJsonArray("orders").get(0).getAsJsonObject();
        long lower = order.get("lower_limit").getAsLong();
        // The lower limit is 0.9 times the mid of bid and ask, within 10 raw units.
        assertEquals(0.9 * (bid + ask) / 2, lower, 10);
        assertEquals(string(R.string.template_create_buy_order_hint1, Backend.PRICE_FORMAT.format(lower / 10000d)), text(R.id.tv_hint1));
        assertFalse(order.get("allow_partly").getAsBoolean());
        assertEquals(0, owned(isin));
        try {
            // Moving bid and ask below the lower limit lets the server execute the waiting order
            // in full, since partial execution is off.
            server.setPrice(isin, lower - 200, lower - 100);
            assertEquals(order.get("count").getAsLong(), owned(isin));
            assertEquals(0, request("GET", "users/me", null).getAsJsonArray("orders").size());
        } finally {
            // Restores the price so later tests see the original quote.
            server.setPrice(isin, bid, ask);
        }
    }

    @Test
    public void notEnoughMoneyForOneShareOffersTheShop() throws Exception {
        login();
        String coin = "XS7624756072";
        // Buys coins first so that one more share is no longer affordable when the buy screen
        // opens.
        DepotTest.buy(coin, 2, -1);
        open(CreateBuyOrderActivity.class, coin);
        // The screen opens with a dialog; its positive button leads to the shop activity.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IAPActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sellOrderStartsAtAllOwnedSharesAndSellsTheChosenCount() throws Exception {
        login();
        DepotTest.buy(PEARL, 1000, -1);
        open(CreateSellOrderActivity.class, PEARL);
        // The sell screen starts at every owned share, shown negative.
        assertEquals("-1000 shares", text(R.id.tv_count));
        assertEquals(string(R.string.noStop), text(R.id.tv_limit1));
        assertEquals(string(R.string.noLimit), text(R.id.tv_limit2));
        assertEquals(string(R.string.template_create_sell_order_hint4), text(R.id.tv_hint1));
        count(0);
        assertEquals("-1 share", text(R.id.tv_count));
        // Index 98 stands for 980 of the 1000 owned shares, leaving 20 after the sale.
        count(98);
        assertEquals("-980 shares", text(R.id.tv_count));
        create();
        assertEquals(20, owned(PEARL));
    }

    @Test
    public void buyRangeBarsStepCountsAndHaveNoLimitZonesAtBothEnds() throws Exception {
        login();
        open(CreateBuyOrderActivity.class, PEARL);
        // Count index 10 means 10000 shares and index 0 one share.
        count(10);
        assertEquals("+10000 shares", text(R.id.tv_count));
        count(0);
        assertEquals("+1 share", text(R.id.tv_count));
        // Indices 5 and 95 still lie in the no-limit zones at both ends of the limit bar.
        limits(5, 95);
        assertEquals(string(R.string.noLimit), text(R.id.tv_limit1));
        assertEquals(string(R.string.noStop), text(R.id.tv_limit2));
        assertEquals(string(R.string.template_create_buy_order_hint4), text(R.id.tv_hint1));
        // Indices 6 and 94 are the first real limits; the hint names the right limit first, then
        // the left.
        limits(6, 94);
        assertEquals(string(R.string.template_create_buy_order_hint2, text(R.id.tv_limit2), text(R.id.tv_limit1)), text(R.id.tv_hint1));
        // Index 50 is the current price, so the right label shows the stock's displayed value.
        limits(0, 50);
        assertEquals(string(R.string.noLimit), text(R.id.tv_limit1));
        assertEquals(StockDetailTest.stock(PEARL).getHumanValue(), text(R.id.tv_limit2));
        assertEquals(string(R.string.template_create_buy_order_hint3, text(R.id.tv_limit2)), text(R.id.tv_hint1));
    }
}
