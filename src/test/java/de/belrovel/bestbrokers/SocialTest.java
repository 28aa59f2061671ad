/*
 * Covers the social screens: highscore tabs, the contact list with its invite entries, user search
 * in both open-profile and return-result modes, another player's profile, and adding or removing a
 * contact from the profile menu. Most tests log in, create server state with request, build the
 * screen under Robolectric and poll with waitFor until the views are filled. They then compare the
 * shown text with the server's JSON. Rows are found by their text and clicked, and the started or
 * returned intent is checked by assertUser or assertInvite. One test feeds TopListView a
 * hand-written ToplistGroup, with no server, to check how places are shown.
 */
package de.belrovel.bestbrokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import de.belrovel.bestbrokers.activities.IntentFactory;
import de.belrovel.bestbrokers.activities.UserDetailActivity;
import de.belrovel.bestbrokers.activities.UserSearchActivity;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.ToplistGroup;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.views.CurrentUserDetailView;
import de.belrovel.bestbrokers.views.HeaderCardView;
import de.belrovel.bestbrokers.views.OrderLogListItem;
import de.belrovel.bestbrokers.views.Range;
import de.belrovel.bestbrokers.views.TimeUserDetailView;
import de.belrovel.bestbrokers.views.TopListView;
import de.belrovel.messaginglib.UserList;

public class SocialTest extends AppTestBase {

    /**
     * Adds user 2 as a one-way contact so the friends list is not empty, then checks the four
     * toplist ranges tab by tab.
     */
    @Test
    public void highscoresShowFriendsAndAllPerRangeAndOpenProfile() throws Exception {
        login();
        request("POST", "users/me/friends/add/2", "bidirectional=false");
        MainActivity main = page(R.id.nav_highscores);
        // Each range has a friends header and an all header, so the test waits for 4 * 2 = 8 shown
        // cards before reading any tab.
        waitFor(() -> shown(main, HeaderCardView.class) == 8);
        TabLayout tabs = main.findViewById(R.id.tabs);
        List<TopListView> lists = all(root(main), TopListView.class);
        for (int i = 0; i < 4; i++) {
            Range range = Range.TOPLIST_RANGES[i];
            assertEquals(main.getString(range.titleRes), tabs.getTabAt(i).getText());
            JsonObject top = request("GET", "top/" + range.query, null);
            // header() builds the expected text from the top/ response for this range's query, so
            // the shown place and count must match the server.
            assertEquals(header(R.string.friends, top.getAsJsonObject("friends")), text(lists.get(i), main.getString(R.string.friends) + ":").getText());
            assertEquals(header(R.string.all, top.getAsJsonObject("users")), text(lists.get(i), main.getString(R.string.all) + ":").getText());
            assertNotNull(text(lists.get(i), "Boersenfuchs"));
        }
        // Clicking user 2 in the first tab must open UserDetailActivity for ID 2.
        click(text(lists.get(0), "Boersenfuchs"));
        assertUser(shadowOf(main).getNextStartedActivity(), UserDetailActivity.class, "2");
    }

    /**
     * The hand-written group places the own user (ID 9) at 57 of 57 in the all list, while only
     * two users are listed there.
     */
    @Test
    public void toplistShowsOwnPlaceInNameWhenBelowTheListedUsers() {
        TopListView view = new TopListView(new android.view.ContextThemeWrapper(context(), R.style.AppTheme));
        view.updateDisplay(new Gson().fromJson("{friends:{count:1,place:1,list:[{ID:'9',userName:'Me'}]},"
                + "users:{count:57,place:57,list:[{ID:'1',userName:'Anna'},{ID:'9',userName:'Me'}]}}", ToplistGroup.class), Range.DAY);
        // Anna, the first listed user, shows place 1 in her place column.
        assertEquals("1", ((TextView) ((View) text(view, "Anna").getParent()).findViewById(R.id.tv_place)).getText());
        // The own row in the all list carries its place in the name text, as the me label followed
        // by ": 57", and its place column is hidden.
        TextView me = text(view, context().getString(R.string.me) + ": 57");
        assertEquals(View.GONE, ((View) me.getParent()).findViewById(R.id.tv_place).getVisibility());
        // The other row labelled just Me shows place 1 in its place column.
        assertEquals("1", ((TextView) ((View) text(view, "Me").getParent()).findViewById(R.id.tv_place)).getText());
    }

    /**
     * Opens contacts with user 2 added. Clicking user 2's row opens the profile, and the invite
     * row starts a share intent that carries the own ID.
     */
    @Test
    public void contactsListOpensProfileAndAddRowInvites() throws Exception {
        JsonObject me = login();
        request("POST", "users/me/friends/add/2", "bidirectional=false");
        MainActivity main = page(R.id.nav_contacts);
        // Waits for both the row and the cached user before any click.
        waitFor(() -> text(root(main), "Boersenfuchs") != null && Backend.cachedUser() != null);
        click(text(root(main), "Boersenfuchs"));
        assertUser(shadowOf(main).getNextStartedActivity(), UserDetailActivity.class, "2");
        click(text(root(main), main.getString(R.string.layout_invite)));
        assertInvite(shadowOf(main).getNextStartedActivity(), me);
    }

    /**
     * With no contacts, the list's empty view acts as an invite button, and the share menu item
     * starts the same kind of invite.
     */
    @Test
    public void emptyContactListAndShareMenuInvite() throws Exception {
        JsonObject me = login();
        MainActivity main = page(R.id.nav_contacts);
        // Waits until the first UserList has an adapter and the cached user exists before clicking
        // its empty view.
        waitFor(() -> all(root(main), UserList.class).get(0).getAdapter() != null && Backend.cachedUser() != null);
        all(root(main), UserList.class).get(0).getEmptyView().performClick();
        assertInvite(shadowOf(main).getNextStartedActivity(), me);
        shadowOf(main).clickMenuItem(R.id.action_share);
        assertInvite(shadowOf(main).getNextStartedActivity(), me);
    }

    /**
     * Typing a prefix of the name is enough; once a hit shows up, the result card must be visible.
     */
    @Test
    public void userSearchShowsResultsAndOpensProfile() throws Exception {
        login();
        UserSearchActivity search = Robolectric.buildActivity(UserSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("Boersenf");
        waitFor(() -> text(search.findViewById(R.id.search_results), "Boersenfuchs") != null);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_results_card).getVisibility());
        click(text(search.findViewById(R.id.search_results), "Boersenfuchs"));
        assertUser(shadowOf(search).getNextStartedActivity(), UserDetailActivity.class, "2");
    }

    /**
     * With the e:doReturn extra, the search hands the chosen user back instead of opening a
     * profile. recreate() runs first, and exactly one fragment must remain afterwards.
     */
    @Test
    public void userSearchToReturnGivesTheFirstHitOnSearchKey() throws Exception {
        login();
        UserSearchActivity search = Robolectric.buildActivity(UserSearchActivity.class,
                new Intent(context(), UserSearchActivity.class).putExtra("e:doReturn", true)).setup().recreate().get();
        assertEquals(1, search.getSupportFragmentManager().getFragments().size());
        EditText term = search.findViewById(R.id.et_search);
        term.setText("Boersenfuchs");
        // The search key takes the first hit: the activity finishes with RESULT_OK and the user in
        // its result intent.
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(search::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertUser(shadowOf(search).getResultIntent(), null, "2");
    }

    @Test
    public void userProfileShowsAccountChartsAndLogsPerRange() throws Exception {
        // The first login buys 3 shares as that player. The second login then views that player's
        // profile.
        JsonObject other = login();
        request("POST", "orders", "action=BUY&isin=DE000RFC1000&count=3&lower_limit=-1&upper_limit=-1&allow_partly=false");
        User user = new User();
        user.setID(other.get("ID").getAsString());
        user.setUserName(other.get("userName").getAsString());
        login();
        UserDetailActivity profile = Robolectric.buildActivity(UserDetailActivity.class,
                IntentFactory.createUserDetailIntent(context(), user)).setup().get();
        // Waits for three order log rows, data in every line chart and the registration text in
        // the account view.
        waitFor(() -> all(root(profile), OrderLogListItem.class).size() == 3 && all(root(profile), LineChart.class).stream().allMatch(c -> c.getLineData() != null)
                && text(all(root(profile), CurrentUserDetailView.class).get(0), profile.getString(R.string.registered)) != null);
        assertEquals(user.getUserName(), ((TextView) profile.findViewById(R.id.toolbar_title)).getText());
        TabLayout tabs = profile.findViewById(R.id.tabs);
        for (int i = 0; i < 4; i++)
            assertEquals(profile.getString(Range.USER_RANGES[i].titleRes), tabs.getTabAt(i).getText());
        // The shown money must match getHumanMoney of the server's copy of that user, parsed with
        // the server's date layout.
        User fetched = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(request("GET", "users/" + user.getID(), null), User.class);
        assertNotNull(text(all(root(profile), CurrentUserDetailView.class).get(0), fetched.getHumanMoney()));
        assertEquals(4, all(root(profile), LineChart.class).size());
        // Every range page must list the bought company in its log.
        for (TimeUserDetailView page : all(root(profile), TimeUserDetailView.class))
            assertNotNull(text(page, "Rheinfeld Chemie AG"));
    }

    /**
     * At any time only one of the add and remove items is visible. Each switch must show up in the
     * server's users/me/friends list.
     */
    @Test
    public void profileMenuAddsAndRemovesThePlayerAsContact() throws Exception {
        login();
        User other = new User();
        other.setID("2");
        other.setUserName("Boersenfuchs");
        UserDetailActivity profile = Robolectric.buildActivity(UserDetailActivity.class,
                IntentFactory.createUserDetailIntent(context(), other)).setup().get();
        Menu menu = ((Toolbar) profile.findViewById(R.id.action_bar)).getMenu();
        // Waits until the add item exists and is visible before acting on the menu.
        idleUntil(() -> menu.findItem(R.id.action_add_contact) != null && menu.findItem(R.id.action_add_contact).isVisible());
        assertFalse(menu.findItem(R.id.action_remove_contact).isVisible());
        MarketsTest.menu(profile, R.id.action_add_contact);
        idleUntil(() -> menu.findItem(R.id.action_remove_contact).isVisible());
        assertFalse(menu.findItem(R.id.action_add_contact).isVisible());
        assertEquals("2", list("users/me/friends").get(0).getAsJsonObject().get("ID").getAsString());
        MarketsTest.menu(profile, R.id.action_remove_contact);
        idleUntil(() -> menu.findItem(R.id.action_add_contact).isVisible());
        assertFalse(menu.findItem(R.id.action_remove_contact).isVisible());
        assertEquals(0, list("users/me/friends").size());
    }

    /**
     * Builds the expected header text. For place 3 and count 12 it gives the label, then ": 3 ",
     * then the of string, then " 12".
     */
    private static String header(int label, JsonObject list) {
        return context().getString(label) + ": " + list.get("place").getAsInt() + " " + context().getString(R.string.of) + " " + list.get("count").getAsInt();
    }

    /**
     * A started activity carries the user under arg_user and is also checked against target. A
     * null target means a result intent, which carries the user under RESULT_USER.
     */
    private static void assertUser(Intent intent, Class<?> target, String id) {
        if (target != null) assertEquals(target.getName(), intent.getComponent().getClassName());
        assertEquals(id, ((User) intent.getSerializableExtra(target != null ? "arg_user" : "RESULT_USER")).getID());
    }

    /**
     * Checks only that it is an ACTION_SEND intent whose text holds the userID parameter with the
     * own ID.
     */
    private static void assertInvite(Intent intent, JsonObject me) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains("userID=" + me.get("ID").getAsString()));
    }
}
