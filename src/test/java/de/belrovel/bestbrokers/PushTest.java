/*
 * Tests of how MyFcmListenerService handles push messages: which notification it posts, what its
 * tap intent opens, and which events it posts on Backend.bus. The test subscribes itself to the
 * bus before each test and collects MessagePush, OrderPush and BadgeEvent in arrival order. push()
 * builds a message whose title and text derive from type and data, so target() can check that a
 * notification belongs to it. deviceToken() reads the test server's player state by reflection.
 */
package de.belrovel.bestbrokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.belrovel.bestbrokers.activities.IntentFactory;
import de.belrovel.bestbrokers.activities.MessageActivity;
import de.belrovel.bestbrokers.activities.SplashScreenActivity;
import de.belrovel.bestbrokers.activities.StockDetailActivity;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.Stock;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.events.BadgeEvent;
import de.belrovel.bestbrokers.events.MessagePush;
import de.belrovel.bestbrokers.events.OrderPush;
import de.belrovel.bestbrokers.fragments.DepotFragment;

public class PushTest extends AppTestBase {
    private final List<Object> events = new ArrayList<>();
    private MyFcmListenerService service;
    private NotificationManager notifications;

    @Subscribe
    public void got(MessagePush push) {
        events.add(push);
    }

    @Subscribe
    public void got(OrderPush push) {
        events.add(push);
    }

    @Subscribe
    public void got(BadgeEvent badge) {
        events.add(badge);
    }

    @Before
    public void createService() {
        // Registers before the service is built so that every event it posts is collected.
        Backend.bus.register(this);
        service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // A static flag that suppresses order notifications; reset so each test starts with the
        // depot hidden.
        DepotFragment.isShowing = false;
    }

    /**
     * A null data value ends up in the text as "M null", which target() rebuilds the same way.
     */
    private void push(String type, String data) {
        Map<String, String> m = new HashMap<>();
        m.put("type", type);
        m.put("data", data);
        m.put("title", "T " + type);
        m.put("message", "M " + data);
        service.onMessageReceived(new RemoteMessage("server", m));
        // Idles the main looper so bus events and posted work from the service run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The target of a posted notification, checked against its title and text. */
    private static Intent target(Notification n, String type, String data) {
        assertEquals("T " + type, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("M " + data, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static void assertOpensApp(Intent i) {
        assertEquals(SplashScreenActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("clear_pushes", false));
    }

    private <T> T last(Class<T> type) {
        // Searches backwards, so the newest event of the given type is returned, or null if there
        // is none.
        for (int i = events.size() - 1; i >= 0; i--) if (type.isInstance(events.get(i))) return type.cast(events.get(i));
        return null;
    }

    private static String deviceToken(String id) {
        try {
            // Reads the test server's game, its players map and the player's deviceToken;
            // reflection failures are wrapped unchecked.
            Object game = field(server, "game"), player = ((Map<?, ?>) field(game, "players")).get(id);
            return (String) field(player, "deviceToken");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void messagePushNotifiesOpensTheChatAndCountsTheBadge() throws Exception {
        // Two players log in; use() switches between them so one can message the other.
        JsonObject sender = login(), me = login();
        String from = sender.get("ID").getAsString();
        use(sender);
        request("POST", "messages/user", "userID=" + me.get("ID").getAsString() + "&content=hello");
        use(me);

        push("msg", from);
        assertEquals(from, last(MessagePush.class).getData());
        // A message notification is posted under the sender's numeric ID and opens the chat with
        // that sender.
        Intent chat = target(shadowOf(notifications).getNotification(Integer.parseInt(from)), "msg", from);
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(from, ((User) chat.getSerializableExtra(MessageActivity.EXTRA_USER)).getID());
        assertTrue(chat.getBooleanExtra("clear_pushes", false));
        // The unread message count reaches 1 once the badge is refreshed.
        idleUntil(() -> last(BadgeEvent.class) != null && last(BadgeEvent.class).getMessageBadge() == 1);

        User other = new User();
        other.setID(from);
        ActivityController<MessageActivity> open = Robolectric.buildActivity(MessageActivity.class,
                IntentFactory.createMessageIntent(context(), other)).setup();
        // Opening the chat with the sender clears its notification.
        assertEquals(0, notifications.getActiveNotifications().length);
        events.clear();
        // While that chat is open, a new message still reaches the bus but posts no notification.
        push("msg", from);
        assertEquals(from, last(MessagePush.class).getData());
        assertEquals(0, notifications.getActiveNotifications().length);
        open.pause().stop().destroy();
        // After the chat is destroyed, the next message notifies again.
        push("msg", from);
        assertEquals(1, notifications.getActiveNotifications().length);
    }

    @Test
    public void orderPushRefreshesThePlayerAndNotifiesUnlessTheDepotShows() throws Exception {
        JsonObject me = login();
        push("ORDER", null);
        assertTrue(last(OrderPush.class) != null);
        // Order pushes use notification ID 1 and open the app at the splash screen.
        assertOpensApp(target(shadowOf(notifications).getNotification(1), "ORDER", null));
        // The push also reloads the player, so the cached user appears.
        idleUntil(() -> Backend.cachedUser() != null);
        assertEquals(me.get("ID").getAsString(), Backend.getMyID());

        notifications.cancelAll();
        // With the depot showing, an order push posts no notification.
        DepotFragment.isShowing = true;
        push("ORDER", null);
        assertEquals(0, notifications.getActiveNotifications().length);
        DepotFragment.isShowing = false;
    }

    @Test
    public void stockPushOpensTheLoadedStock() throws Exception {
        login();
        push("STOCK", "DE000RFC1000");
        // Stock pushes use ID 2 and post only after the stock has loaded.
        idleUntil(() -> shadowOf(notifications).getNotification(2) != null);
        Intent detail = target(shadowOf(notifications).getNotification(2), "STOCK", "DE000RFC1000");
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("DE000RFC1000", ((Stock) detail.getSerializableExtra("arg_stock")).getISIN());
    }

    @Test
    public void otherPushesOpenTheAppEachUnderAFreshId() throws Exception {
        push("NEWS", "a");
        push("NEWS", "a");
        StatusBarNotification[] posted = notifications.getActiveNotifications();
        assertEquals(2, posted.length);
        // Other push types each get a new ID of 100 or more, so the same push twice shows two
        // notifications.
        assertNotEquals(posted[0].getId(), posted[1].getId());
        for (StatusBarNotification n : posted) {
            assertTrue(n.getId() >= 100);
            assertOpensApp(target(n.getNotification(), "NEWS", "a"));
            // Sending each tap intent checks that it can be fired.
            n.getNotification().contentIntent.send();
        }
    }

    @Test
    public void newTokenIsRegisteredForThePlayer() throws Exception {
        String id = login().get("ID").getAsString();
        service.onNewToken("refreshed-token");
        // A new token must reach the server for the logged-in player.
        idleUntil(() -> "refreshed-token".equals(deviceToken(id)));
    }
}
