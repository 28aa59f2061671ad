/*
 * Checks the in-app shop (IAPActivity) and the purchase-related parts of MainActivity against the
 * money and ad fields of the server's users/me record. A fresh shop is built for each check, and
 * its list rows are addressed by index in a fixed order. A purchase counts only when the static
 * payNextPurchase flag on BillingClient is set before the click; the tests compare the server
 * balance before and after. The rating tests request the prompt with
 * MainActivity.showRatingDialog, build MainActivity, answer two dialogs in a row and check the
 * intent that gets started.
 */
package de.belrovel.bestbrokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import com.android.billingclient.api.BillingClient;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.belrovel.bestbrokers.activities.IAPActivity;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.User;

public class ShopTest extends AppTestBase {
    /**
     * The tests count one euro as 10000 units of the server's money field. For example, the 25k
     * pack must add 25_000 * 10000 = 250,000,000 units.
     */
    private static final long EUR = 10000;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /**
     * Reads the balance from the server rather than from the cached user, so grants are checked
     * where they are stored.
     */
    private static long money() throws Exception {
        return request("GET", "users/me", null).get("money").getAsLong();
    }

    private static IAPActivity shop() {
        IAPActivity shop = Robolectric.buildActivity(IAPActivity.class).setup().get();
        idle();
        return shop;
    }

    /** Rows in order: reset, 5k (or the free 1k), 25k, 75k, 100k, 500k, 1000k. */
    private static View row(IAPActivity shop, int i) {
        return ((ViewGroup) shop.findViewById(R.id.iap_list)).getChildAt(i);
    }

    private static String price(IAPActivity shop, int i) {
        return ((TextView) row(shop, i).findViewById(R.id.btn_price)).getText().toString();
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Runs without login(). Here the second row shows a store price, while
     * rewardedVideoGrantsAFreeThousand logs in first and expects the free label there.
     */
    @Test
    public void pricesComeFromTheStoresDetails() {
        IAPActivity shop = shop();
        List<String> prices = new ArrayList<>();
        for (int i = 0; i < 7; i++) prices.add(price(shop, i));
        // Prices are the formatted strings from the store's product details, listed in the row
        // order given above.
        assertEquals(List.of("0,99 €", "0,99 €", "1,99 €", "4,99 €", "5,99 €", "19,99 €", "34,99 €"), prices);
    }

    @Test
    public void onlyPaidPurchasesGrantAndAreConsumed() throws Exception {
        login();
        long start = money();
        IAPActivity shop = shop();
        // Without payNextPurchase, a click on the 25k row grants nothing and the shop stays open.
        row(shop, 2).performClick();
        idle();
        assertEquals(start, money());
        assertFalse(shop.isFinishing());
        // With the flag set, the next purchase goes through as paid: the shop finishes and the
        // server balance grows by 25,000 euro.
        setStatic(BillingClient.class, "payNextPurchase", true);
        row(shop, 2).performClick();
        idleUntil(shop::isFinishing);
        assertEquals(start + 25_000 * EUR, money());

        IAPActivity again = shop();
        setStatic(BillingClient.class, "payNextPurchase", true);
        // Row 0 is the reset. After its confirmation dialog, the balance returns to start, which
        // undoes the 25k grant.
        row(again, 0).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        idleUntil(again::isFinishing);
        assertEquals(start, money());
    }

    /**
     * The free second row needs a cached user. The test presses the negative button of the dialog
     * that opens, then expects the shop to close and 1000 euro to be added.
     */
    @Test
    public void rewardedVideoGrantsAFreeThousand() throws Exception {
        login();
        idleUntil(() -> Backend.cachedUser() != null);
        long start = money();
        IAPActivity shop = shop();
        assertEquals(shop.getString(R.string.price_free), price(shop, 1));
        row(shop, 1).performClick();
        button(DialogInterface.BUTTON_NEGATIVE);
        idleUntil(shop::isFinishing);
        assertEquals(start + 1000 * EUR, money());
    }

    /**
     * With ads active, the banner container is visible and the no-ads menu item is offered. A paid
     * purchase through that item hides the banner, and ad_start disappears from users/me.
     */
    @Test
    public void removeAdsFromTheMenu() throws Exception {
        login();
        idleUntil(() -> Backend.cachedUser() != null);
        MainActivity main = main();
        View ads = main.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_no_ads).isVisible());
        setStatic(BillingClient.class, "payNextPurchase", true);
        shadowOf(main).clickMenuItem(R.id.action_no_ads);
        button(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> ads.getVisibility() == View.GONE);
        assertFalse(request("GET", "users/me", null).has("ad_start"));
    }

    @Test
    public void ratingPromptOnceForEligiblePlayersLeadsToTheStore() throws Exception {
        login();
        idleUntil(() -> Backend.cachedUser() != null);
        // showRatingDialog(false) is false for the fresh login. For user 2, fetched from the
        // server, it is true on the first call and false on the second call on the same object.
        assertFalse(Backend.cachedUser().showRatingDialog(false));
        // Parses user 2 with the server's date layout so that the date fields of User are filled.
        User old = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(request("GET", "users/2", null), User.class);
        assertTrue(old.showRatingDialog(false));
        assertFalse(old.showRatingDialog(false));

        // Requests the prompt before MainActivity is built; the new activity shows it. Two
        // positive answers must start a view intent for the app's store page.
        MainActivity.showRatingDialog();
        MainActivity main = main();
        button(DialogInterface.BUTTON_POSITIVE);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=de.belrovel.bestbrokers", shadowOf(main).getNextStartedActivity().getDataString());
        // Once rate_dialog_seen is set on the cached user, a new request and a new MainActivity
        // add no dialog: the newest dialog is still the same object.
        idleUntil(() -> Backend.cachedUser().getRate_dialog_seen() != null);
        Dialog last = ShadowDialog.getLatestDialog();
        MainActivity.showRatingDialog();
        main();
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    /**
     * A negative answer to the first question and a positive one to the second start a mail intent
     * instead of the store page.
     */
    @Test
    public void ratingPromptSendsADislikeToFeedbackMail() throws Exception {
        login();
        MainActivity.showRatingDialog();
        MainActivity main = main();
        button(DialogInterface.BUTTON_NEGATIVE);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("mailto:bug@feedback.example", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
