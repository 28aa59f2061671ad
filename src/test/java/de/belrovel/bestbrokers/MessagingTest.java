/*
 * Tests the conversations page, the new-message flow through the contact picker, chat paging,
 * sending and resending, the message badge, and switching chats on a new intent. Players come from
 * login, and say sends a message as one player and then makes the receiver the acting player
 * again, so the order of login and say calls decides who is active. A failed send is caused by
 * writing a wrong password into the login preferences and then writing back the real one. Results
 * are checked both in the UI and by fetching message lists from the server with list.
 */
package de.belrovel.bestbrokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

import de.belrovel.bestbrokers.activities.IntentFactory;
import de.belrovel.bestbrokers.activities.MessageActivity;
import de.belrovel.bestbrokers.activities.SelectContactActivity;
import de.belrovel.bestbrokers.activities.StockDetailActivity;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.MessageThread;
import de.belrovel.bestbrokers.backend.models.Stock;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.events.BadgeEvent;
import de.belrovel.messaginglib.MessageList;
import de.belrovel.messaginglib.MessagingView;
import de.belrovel.messaginglib.models.Message;

public class MessagingTest extends AppTestBase {

    @Test
    public void conversationsShowThreadsWithUnreadAndBadge() throws Exception {
        JsonObject b = login(), c = login(), a = login();
        // Three messages to a: two in b's thread and one in c's.
        say(b, a, "first note");
        say(b, a, "second note");
        say(c, a, "third note");
        // Fetching c's thread as a is expected to mark it read: the checks below want b bold, c
        // plain, and a badge of 2, which is b's two messages.
        list("users/" + id(c) + "/messages/-1");
        MainActivity main = page(R.id.nav_messages);
        waitFor(() -> text(root(main), "second note") != null && text(root(main), "third note") != null);
        // bold marks a thread with unread messages.
        assertTrue(bold(text(root(main), name(b))));
        assertFalse(bold(text(root(main), name(c))));
        TextView badge = ((NavigationView) main.findViewById(R.id.navigation)).getMenu().findItem(R.id.nav_messages).getActionView().findViewById(R.id.tv_badge);
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        click(text(root(main), name(b)));
        assertChat(shadowOf(main).getNextStartedActivity(), b);
    }

    @Test
    public void newMessageGoesToThePickedContact() throws Exception {
        JsonObject b = login();
        login();
        // bidirectional=false adds b to the current player's contacts only, which is enough for
        // the picker to list b.
        request("POST", "users/me/friends/add/" + id(b), "bidirectional=false");
        MainActivity main = page(R.id.nav_messages);
        shadowOf(main).clickMenuItem(R.id.action_new_message);
        // The new-message action starts the contact picker for a result; its intent is replayed
        // into a real SelectContactActivity, and the picker's result is fed back into main by hand
        // through receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class, pick.intent).setup().get();
        waitFor(() -> text(root(select), name(b)) != null);
        click(text(root(select), name(b)));
        // Picking a contact finishes the picker at once with its result set.
        assertTrue(select.isFinishing());
        shadowOf(main).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertChat(shadowOf(main).getNextStartedActivity(), b);
    }

    @Test
    public void chatShowsPagesSendsAndOpensStockAttachment() throws Exception {
        JsonObject b = login(), a = login();
        // 24 plain messages plus one stock message make 25; the test waits until at least 20 are
        // loaded and the stock message is shown.
        for (int i = 1; i <= 24; i++) say(b, a, "m" + i);
        // A name line, CRLF, then an ISIN line is rendered as a stock attachment whose tap opens
        // StockDetailActivity with that ISIN.
        say(b, a, "Hanse Versicherung AG\r\nISIN: DE000HVS4008");
        MessageActivity chat = chat(b).get();
        MessagingView view = all(root(chat), MessagingView.class).get(0);
        waitFor(() -> view.getMessageCount() >= 20 && text(root(chat), "Hanse Versicherung AG") != null);
        assertEquals(name(b), ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        click(text(root(chat), "Hanse Versicherung AG"));
        // getNextStartedActivity removes the intent it returns, so the polling lambda keeps the
        // non-null result in this one-element array.
        Intent[] detail = {null};
        waitFor(() -> (detail[0] = shadowOf(chat).getNextStartedActivity()) != null);
        assertEquals(StockDetailActivity.class.getName(), detail[0].getComponent().getClassName());
        assertEquals("DE000HVS4008", ((Stock) detail[0].getSerializableExtra("arg_stock")).getISIN());

        EditText input = chat.findViewById(R.id.et_new_message);
        View send = chat.findViewById(R.id.btn_send);
        // Whitespace-only input is not sent and stays in the field.
        input.setText("  ");
        send.performClick();
        assertEquals("  ", input.getText().toString());
        int count = view.getMessageCount();
        input.setText("hello");
        send.performClick();
        // Sending adds the message to the view at once, while the send button hides behind a
        // progress view until the request ends.
        assertEquals(count + 1, view.getMessageCount());
        assertEquals(View.INVISIBLE, send.getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.progress).getVisibility());
        waitFor(() -> send.getVisibility() == View.VISIBLE);
        // Index 0 of the server list is expected to hold the newest message, the one just sent.
        assertEquals("hello", content(list("users/" + id(b) + "/messages/-1"), 0));
        // Scrolling to the old count loads older messages until all 26 are in the view: 25
        // received plus the one sent; getFirstMessage then gives the newest, "hello".
        all(root(chat), MessageList.class).get(0).getRecyclerView().scrollToPosition(count);
        waitFor(() -> view.getMessageCount() == 26);
        assertEquals("hello", view.getFirstMessage().getText());
    }

    @Test
    public void failedSendShowsFailedAndTapResendsOnce() throws Exception {
        JsonObject b = login(), a = login();
        MessageActivity chat = chat(b).get();
        MessageList list = all(root(chat), MessageList.class).get(0);
        View send = chat.findViewById(R.id.btn_send);
        waitFor(() -> list.getAdapter() != null);
        // A wrong stored password makes the next send fail.
        password("wrong");
        ((EditText) chat.findViewById(R.id.et_new_message)).setText("try again");
        send.performClick();
        waitFor(() -> send.getVisibility() == View.VISIBLE && text(root(chat), "try again") != null);
        TextView bubble = text(root(chat), "try again");
        // The bubble's row carries its Message as the tag, which the list uses to report the
        // error; the bubble also switches to the error background.
        assertTrue(list.hasError((Message) row(bubble).getTag()));
        assertEquals(R.drawable.bubble_error, shadowOf(bubble.getBackground()).getCreatedFromResId());
        password(a.get("password").getAsString());
        // With the real password written back, tapping the failed bubble sends it again.
        click(bubble);
        waitFor(() -> send.getVisibility() == View.VISIBLE && !list.hasError(list.getFirstMessage()));
        // A second tap on the now-sent bubble must not send again: both the view and the server
        // list hold exactly one message.
        click(text(root(chat), "try again"));
        waitFor(() -> send.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getMessageCount());
        JsonArray sent = list("users/" + id(b) + "/messages/-1");
        assertEquals(1, sent.size());
        assertEquals("try again", content(sent, 0));
    }

    @Test
    public void messageBadgeCountsUnreadThreadsOnly() {
        // Backend is set up first so it is present to turn the posted thread list into a
        // BadgeEvent.
        Backend.getInstance(context());
        int[] badge = {-1};
        // The anonymous subscriber records the last message badge; Otto dispatches on post, so
        // badge[0] is set before the assertion runs.
        Backend.bus.register(new Object() {
            @Subscribe
            public void got(BadgeEvent event) {
                badge[0] = event.getMessageBadge();
            }
        });
        Gson gson = new Gson();
        ArrayList<MessageThread> threads = new ArrayList<>();
        // Only threads with unread:1 are counted, summing their unreadMessageCount: 2 + 3 = 5,
        // while the read thread's 4 is left out.
        for (String t : new String[]{"{unread:1,unreadMessageCount:2}", "{unread:0,unreadMessageCount:4}", "{unread:1,unreadMessageCount:3}"})
            threads.add(gson.fromJson(t, MessageThread.class));
        Backend.bus.post(threads);
        assertEquals(5, badge[0]);
    }

    @Test
    public void notificationOfAnotherSenderSwitchesTheOpenChat() throws Exception {
        JsonObject b = login(), c = login(), a = login();
        say(b, a, "from b");
        say(c, a, "from c");
        ActivityController<MessageActivity> chat = chat(b);
        MessagingView view = all(root(chat.get()), MessagingView.class).get(0);
        waitFor(() -> view.getMessageCount() == 1);
        // A new intent for c replaces b's conversation in the same activity: the view then holds
        // c's one message and the title shows c's name.
        chat.newIntent(IntentFactory.createMessageIntent(context(), user(c)));
        waitFor(() -> text(root(chat.get()), "from c") != null);
        assertEquals(1, view.getMessageCount());
        assertEquals(name(c), ((TextView) chat.get().findViewById(R.id.toolbar_title)).getText().toString());
    }

    /**
     * Waits for the cached user first, since the chat screen opens for the logged-in player.
     */
    private static ActivityController<MessageActivity> chat(JsonObject other) throws Exception {
        idleUntil(() -> Backend.cachedUser() != null);
        return Robolectric.buildActivity(MessageActivity.class, IntentFactory.createMessageIntent(context(), user(other))).setup();
    }

    /**
     * Builds a User with only ID and name, the fields the message intent is built from here.
     */
    private static User user(JsonObject other) {
        User user = new User();
        user.setID(id(other));
        user.setUserName(name(other));
        return user;
    }

    /**
     * Checks the target activity and that the User extra carries the other player's ID.
     */
    private static void assertChat(Intent intent, JsonObject other) {
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id(other), ((User) intent.getSerializableExtra(MessageActivity.EXTRA_USER)).getID());
    }


    /**
     * A null typeface counts as not bold.
     */
    private static boolean bold(TextView t) {
        return t.getTypeface() != null && (t.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    private static String id(JsonObject user) {
        return user.get("ID").getAsString();
    }

    private static String name(JsonObject user) {
        return user.get("userName").getAsString();
    }

    private static String content(JsonArray messages, int i) {
        return messages.get(i).getAsJsonObject().get("content").getAsString();
    }

    /**
     * Overwrites the stored password in the login preferences; commit() writes synchronously, so
     * the next request sees the new value.
     */
    private static void password(String password) {
        context().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userpass", password).commit();
    }

    /** Sends a message as another player through the stand-in, then logs the receiver in again. */
    private static void say(JsonObject from, JsonObject to, String text) throws Exception {
        use(from);
        request("POST", "messages/user", "userID=" + id(to) + "&content=" + URLEncoder.encode(text, "UTF-8"));
        use(to);
    }
}
