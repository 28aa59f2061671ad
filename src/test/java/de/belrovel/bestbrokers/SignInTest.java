/*
 * Runs SplashScreenActivity through sign-in and start-up paths and checks what ends up in the
 * login and privacy_settings preferences, on the server and in Backend. Each call to start builds
 * a new splash, with an invite link as intent data where given. answer waits for a dialog by its
 * title and presses a button. signInScreen goes through the Google explanation dialog to the
 * sign-in activity started for a result, and awaitMain waits until the splash has started
 * MainActivity. Several tests launch the splash more than once to see which dialogs later starts
 * show.
 */
package de.belrovel.bestbrokers;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.belrovel.bestbrokers.activities.SplashScreenActivity;
import de.belrovel.bestbrokers.backend.Backend;
import stubs.backend.BackendStandIn;

public class SignInTest extends AppTestBase {
    /**
     * Replaced on every call to start, so the helpers always act on the newest splash.
     */
    private SplashScreenActivity splash;

    private void start(Uri link) {
        splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(context(), SplashScreenActivity.class).setData(link)).setup().get();
    }

    /** Waits for the dialog with this title and presses one of its buttons. */
    private static void answer(int title, int button) throws InterruptedException {
        String text = context().getString(title);
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && text.equals(((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent signInScreen() throws InterruptedException {
        answer(R.string.dialog_google_explanation_title, BUTTON_POSITIVE);
        // The positive answer must start Google sign-in for a result. The returned intent is later
        // used to feed the result back.
        Intent signIn = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        return signIn;
    }

    private void awaitMain() throws InterruptedException {
        // getNextStartedActivity removes each intent it returns, so the polling drains earlier
        // started intents until one targets MainActivity.
        idleUntil(() -> {
            Intent i = shadowOf(splash).getNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName());
        });
        assertTrue(splash.isFinishing());
    }

    private static SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Collects the IDs in the friends list of the weekly toplist, as seen by the current session.
     */
    private static List<String> friends() throws Exception {
        List<String> ids = new ArrayList<>();
        for (JsonElement u : request("GET", "top/1W", null).getAsJsonObject("friends").getAsJsonArray("list"))
            ids.add(u.getAsJsonObject().get("ID").getAsString());
        return ids;
    }

    /**
     * A first start with no stored login: sign-in returns OK, the game-only dialog is confirmed,
     * and the stored userid must equal the ID known to the server and to Backend. This start does
     * not ask the age question, so ads_is_child stays unset.
     */
    @Test
    public void firstStartSignsInWithGoogleCreatesThePlayerAndOpensTheApp() throws Exception {
        start(null);
        shadowOf(splash).receiveResult(signInScreen(), Activity.RESULT_OK, new Intent());
        answer(R.string.dialog_game_only_title, BUTTON_POSITIVE);
        awaitMain();
        String id = prefs("login").getString("userid", null);
        assertEquals(id, request("GET", "users/me", null).get("ID").getAsString());
        assertEquals(id, Backend.getMyID());
        assertFalse(prefs("privacy_settings").getBoolean("first_start", true));
        assertFalse(prefs("privacy_settings").contains("ads_is_child"));
    }

    @Test
    public void cancelledSignInClosesTheSplashScreen() throws Exception {
        start(null);
        // A cancelled result shows the credential error toast, closes the splash and stores no
        // userid.
        shadowOf(splash).receiveResult(signInScreen(), Activity.RESULT_CANCELED, null);
        assertEquals(context().getString(R.string.credential_error), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertFalse(prefs("login").contains("userid"));
    }

    @Test
    public void failedStartShowsTheErrorAndClosesTheSplashScreen() throws Exception {
        // A stored login with a wrong password makes start-up fail with the generic error toast.
        prefs("login").edit().putString("userid", "1").putString("userpass", "wrong").commit();
        start(null);
        idleUntil(splash::isFinishing);
        assertEquals(context().getString(R.string.generic_error_toast), ShadowToast.getTextOfLatestToast());

        prefs("login").edit().clear().commit();
        // With the server stopped, a fresh sign-in fails as well. The count of 2 includes the
        // toast from the first half of this test.
        server.stop();
        try {
            start(null);
            shadowOf(splash).receiveResult(signInScreen(), Activity.RESULT_OK, new Intent());
            idleUntil(splash::isFinishing);
            assertEquals(2, ShadowToast.shownToastCount());
        } finally {
            // Restarted in finally, so later tests find the server on the same port even when an
            // assertion above fails.
            server = BackendStandIn.start(18765, false);
        }
    }

    /**
     * A stored session skips sign-in. The first start after login asks nothing. The next start
     * asks the age question, and later starts ask again only while the answers are missing.
     */
    @Test
    public void storedSessionResumesAndLaterStartsAskForPrivacyOnce() throws Exception {
        JsonObject me = login();
        start(null);
        awaitMain();
        assertEquals(me.get("ID").getAsString(), Backend.getMyID());
        SharedPreferences privacy = prefs("privacy_settings");

        start(null);
        // A positive answer to the age question stores a child with no consent, and no further
        // question follows.
        answer(R.string.dialog_ads_age_title, BUTTON_POSITIVE);
        awaitMain();
        assertTrue(privacy.getBoolean("ads_is_child", false));
        assertFalse(privacy.getBoolean("dsgvo_consent", true));

        // Removing both answers makes the next start ask again; a negative answer to the age
        // question then leads on to the consent question.
        privacy.edit().remove("ads_is_child").remove("dsgvo_consent").commit();
        start(null);
        answer(R.string.dialog_ads_age_title, BUTTON_NEGATIVE);
        answer(R.string.dialog_ads_consent_title, BUTTON_POSITIVE);
        awaitMain();
        assertFalse(privacy.getBoolean("ads_is_child", true));
        assertTrue(privacy.getBoolean("dsgvo_consent", false));

        // With both answers stored, this start answers no dialog and must still reach
        // MainActivity.
        start(null);
        awaitMain();
    }

    @Test
    public void inviteLinkMakesTheReferrerAContactBothWays() throws Exception {
        // The second login is the active session. The privacy answers are stored first so that no
        // dialog stops start-up.
        JsonObject referrer = login(), me = login();
        String rid = referrer.get("ID").getAsString(), id = me.get("ID").getAsString();
        prefs("privacy_settings").edit().putBoolean("ads_is_child", false).putBoolean("dsgvo_consent", false).commit();

        // An invite naming an unknown user ID must still reach MainActivity.
        start(Uri.parse("https://bestbrokers.app.link/?userID=999999"));
        awaitMain();
        start(Uri.parse("https://bestbrokers.app.link/?userID=" + rid + "&userName=x"));
        awaitMain();
        List<String> friends = friends();
        // Exactly two entries, one of them the referrer. use(referrer) then switches the session
        // so the contact is also checked from the referrer's side.
        assertEquals(2, friends.size());
        assertTrue(friends.contains(rid));
        use(referrer);
        assertTrue(friends().contains(id));
    }
}
