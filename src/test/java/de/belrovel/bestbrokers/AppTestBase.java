/*
 * Base for the Robolectric app tests. A BackendStandIn on port 18765 is started once. Before every
 * test, the statics the app keeps (the Backend instance, the debounce and start flags, and the
 * event bus's registrations) are reset by reflection. Helpers sign a new player in by storing
 * credentials in the login preferences and call the server over HTTP with those credentials.
 * Others run the main looper until a condition holds, and search the view tree by type, by text or
 * for a clickable ancestor.
 */
package de.belrovel.bestbrokers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Bus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import de.belrovel.bestbrokers.backend.Backend;
import stubs.backend.BackendStandIn;

/** Starts the backend stand-in once, and clears what the app keeps in statics between two tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The null check starts the server only once while this static field lives. Its port must
        // match the one call() uses.
        if (server == null) server = BackendStandIn.start(18765, false);
    }

    @Before
    public void resetStatics() throws Exception {
        // Drops the cached Backend instance so that a test does not reuse the one an earlier test
        // built.
        setStatic(Backend.class, "_INSTANCE", null);
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        setStatic(MainActivity.class, "showDepotOnStart", false);
        setStatic(MainActivity.class, "showRatingOnStart", false);
        setStatic(BillingClient.class, "payNextPurchase", false);
        // Otto's Bus keeps registered handlers and producers in these maps. Clearing them on the
        // shared Backend.bus removes subscribers left by earlier tests' activities.
        for (String name : new String[]{"handlersByType", "producersByType"}) {
            Field field = Bus.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(Backend.bus)).clear();
        }
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates a player on the stand-in as sign-in does, and stores its credentials where the app keeps them. */
    protected static JsonObject login() throws Exception {
        // nanoTime makes the token unique, so each call posts a new player.
        JsonObject user = request("POST", "users", "userName=none&googleTokenV3=test-" + System.nanoTime());
        use(user);
        return user;
    }

    /** Stores a player's credentials where the app keeps them. */
    protected static void use(JsonObject player) {
        // commit writes synchronously, so the credentials are in place before the app or call()
        // reads them.
        context().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("userid", player.get("ID").getAsString())
                .putString("userpass", player.get("password").getAsString()).commit();
    }

    /** One call to the stand-in as the logged-in player; returns the envelope's data (null for none). */
    protected static JsonObject request(String method, String path, String form) throws Exception {
        JsonElement data = call(method, path, form);
        // get returns null only when the envelope has no data member.
        return data == null ? null : data.getAsJsonObject();
    }

    /** GET of a list from the stand-in as the logged-in player. */
    protected static JsonArray list(String path) throws Exception {
        // The reply must carry data, or this throws NullPointerException.
        return call("GET", path, null).getAsJsonArray();
    }

    private static JsonElement call(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18765/" + path).openConnection();
        c.setRequestMethod(method);
        android.content.SharedPreferences login = context().getSharedPreferences("login", Context.MODE_PRIVATE);
        // Credential headers are sent only once a player is stored.
        if (login.contains("userid")) {
            c.setRequestProperty("userid", login.getString("userid", null));
            c.setRequestProperty("userpass", login.getString("userpass", null));
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws IOException from getInputStream for error statuses, so a
        // failing request fails the test.
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().get("data");
        }
    }

    /** Runs the main looper until the condition holds: Retrofit answers on it from its own threads. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 polls with 10 ms sleeps give at least five seconds of real time before the test
        // fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /**
     * Opens MainActivity, selects the drawer item id as a tap would, and idles so that the page
     * switch completes.
     */
    protected static MainActivity page(int id) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    protected static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Searches depth-first, parent before children, and v itself counts.
     */
    protected static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(all(((ViewGroup) v).getChildAt(i), type));
        return found;
    }

    protected static int shown(Activity a, Class<? extends View> type) {
        return (int) all(root(a), type).stream().filter(View::isShown).count();
    }

    /** The first visible text view below root that contains part. */
    protected static TextView text(View root, String part) {
        for (TextView t : all(root, TextView.class)) {
            // The walk goes up while each view is visible. Reaching root means t and all its
            // ancestors below root are visible; root's own visibility is not checked.
            View v = t;
            while (v != root && v.getVisibility() == View.VISIBLE) v = (View) v.getParent();
            if (v == root && t.getText().toString().contains(part)) return t;
        }
        return null;
    }

    /** The nearest view from v upwards that takes clicks: a list row or an item. */
    protected static View row(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    protected static void click(View v) {
        // Clicks the nearest ancestor with a click listener. One must exist, or row walks past the
        // view tree and a cast or a null fails.
        row(v).performClick();
    }

    /** Like idleUntil, but also lets frames pass, so that lists and pagers lay out their rows. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        idleUntil(() -> {
            // Each poll advances the clock by 50 ms, so the 500 polls cover 25 seconds of looper
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }
}
