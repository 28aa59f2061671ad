/*
 * Drives the settings screen of a logged-in MainActivity under Robolectric and checks where each
 * change lands: the server's user record, the avatar download, two SharedPreferences files or a
 * started activity. openSettings logs in, waits for the cached user, selects the settings item of
 * the navigation drawer and keeps the fragment's root view in page. Every test must call it before
 * touching main or page. The helpers find a view by predicate, click the clickable ancestor of a
 * text and press buttons of the newest AlertDialog. Each action idles the main looper so that
 * posted work runs before the assertions.
 */
package de.belrovel.bestbrokers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.Predicate;

import de.belrovel.bestbrokers.activities.IAPActivity;
import de.belrovel.bestbrokers.activities.OrderSettingsActivity;
import de.belrovel.bestbrokers.backend.Backend;

public class SettingsTest extends AppTestBase {
    /**
     * Both fields are set by openSettings. page is the root view of the fragment placed in
     * R.id.container after the settings item is selected.
     */
    private MainActivity main;
    private View page;

    private void openSettings() throws Exception {
        login();
        // Builds MainActivity only after Backend has a cached user, because the rename test
        // compares the label with Backend.cachedUser().getName().
        idleUntil(() -> Backend.cachedUser() != null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(nav().getMenu().findItem(R.id.nav_settings));
        // Runs the fragment transaction posted by the navigation handler. Without it the container
        // could still be empty and findFragmentById would return null.
        idle();
        page = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private NavigationView nav() {
        return main.findViewById(R.id.navigation);
    }

    /**
     * Runs every task already queued on the main looper, so clicks, dialogs and fragment commits
     * take effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in pre-order. It tests v itself, then each child subtree in index order,
     * and returns the first match, or null when nothing matches. Views that are not ViewGroups end
     * the loop at once.
     */
    static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    /** Clicks the row that shows the text. */
    private static void click(View root, String text) {
        // The text must be shown somewhere under root and is compared as a whole string.
        View v = find(root, x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void button(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /**
     * Types the name into the first EditText of the newest dialog and confirms it, so a rename
     * dialog must already be open.
     */
    private static void rename(String name) {
        ((EditText) find(dialog().getWindow().getDecorView(), x -> x instanceof EditText)).setText(name);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * A rename must reach three places: the username label on the settings page, the one in the
     * drawer header, and the server's userName.
     */
    @Test
    public void renameReachesServerAndBothLabels() throws Exception {
        openSettings();
        TextView name = page.findViewById(R.id.username);
        TextView header = nav().getHeaderView(0).findViewById(R.id.username);
        String old = Backend.cachedUser().getName();
        assertEquals(old, name.getText().toString());
        name.performClick();
        idle();
        // Submits a whitespace-only name first; afterwards the label is expected to still show the
        // old name.
        rename("  ");
        idleUntil(() -> old.equals(name.getText().toString()));
        name.performClick();
        idle();
        rename("Neo Trader");
        // Waits for the drawer header to show the new name, then checks the page label and the
        // server's userName without further waiting.
        idleUntil(() -> "Neo Trader".equals(header.getText().toString()));
        assertEquals("Neo Trader", name.getText().toString());
        assertEquals("Neo Trader", request("GET", "users/me", null).get("userName").getAsString());
    }

    /**
     * Runs the avatar flow end to end. A content picker is started for a result, its answer starts
     * a crop activity, and the crop's output file is what the server must then serve.
     */
    @Test
    public void pickedAndCroppedAvatarIsUploadedAndServed() throws Exception {
        openSettings();
        page.findViewById(R.id.select_avatar).performClick();
        idle();
        ShadowActivity activity = shadowOf(main);
        Intent pick = activity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the picker with a content URI; the app responds by starting the crop activity
        // read on the next line.
        activity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = activity.getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes these bytes into the file named by the crop intent's EXTRA_OUTPUT, then returns
        // that same URI as the crop result.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 42};
        Files.write(new File(out.getPath()).toPath(), png);
        activity.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        // Takes the closing of the newest dialog as the end of the upload.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The avatar URL from Backend must serve exactly the bytes written above.
        try (InputStream in = new URL(Backend.getInstance(main).getMyAvatarURL()).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
    }

    /**
     * The reset entry in settings does not reset anything itself; it starts IAPActivity.
     */
    @Test
    public void resetPortfolioOpensTheShop() throws Exception {
        openSettings();
        page.findViewById(R.id.reset_portfolio).performClick();
        idle();
        assertEquals(IAPActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Each getBoolean passes the opposite of the expected value as its default, so an unwritten
     * key fails the assertion.
     */
    @Test
    public void privacyAnswersAreStored() throws Exception {
        openSettings();
        SharedPreferences prefs = context().getSharedPreferences("privacy_settings", 0);
        String privacy = main.getString(R.string.pref_privacy);
        click(page, privacy);
        // A positive answer to the first dialog ends the flow, storing ads_is_child true and
        // dsgvo_consent false.
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("ads_is_child", false));
        assertFalse(prefs.getBoolean("dsgvo_consent", true));
        click(page, privacy);
        // A negative answer to the first dialog opens a second one. A positive answer there stores
        // ads_is_child false and dsgvo_consent true.
        button(DialogInterface.BUTTON_NEGATIVE);
        button(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.getBoolean("ads_is_child", true));
        assertTrue(prefs.getBoolean("dsgvo_consent", false));
    }

    /**
     * The order settings row starts OrderSettingsActivity. The test builds that activity from the
     * started intent and clicks two rows by their labels.
     */
    @Test
    public void orderSettingsSwitchesWriteWhatOrdersRead() throws Exception {
        openSettings();
        click(page, main.getString(R.string.pref_order_settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderSettingsActivity.class.getName(), intent.getComponent().getClassName());
        OrderSettingsActivity settings = Robolectric.buildActivity(OrderSettingsActivity.class, intent).setup().get();
        View root = settings.getWindow().getDecorView();
        // After one click each, both keys in settings.prefs must read false. The default of true
        // makes an unwritten key fail.
        click(root, settings.getString(R.string.pref_show_depot_after_order));
        click(root, settings.getString(R.string.pref_allow_partly_execution));
        SharedPreferences prefs = context().getSharedPreferences("settings.prefs", 0);
        assertFalse(prefs.getBoolean("show_depot_after_order", true));
        assertFalse(prefs.getBoolean("allow_partly_execution", true));
    }
}
