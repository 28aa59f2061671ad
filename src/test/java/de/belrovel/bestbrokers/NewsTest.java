/*
 * Robolectric tests of the news reader: the feed list in the main activity, the activities that
 * add and remove feed sources, and the source set and on-disk cache kept by NewsLoader. They use
 * the AppTestBase helpers and feeds served by the test server. The "newsReader" preferences hold
 * lastRead, the time that decides which items count as unread. Several tests change the shared
 * source set through NewsLoader, and the add-source checks expect it to start out equal to the
 * default sources.
 */
package de.belrovel.bestbrokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import de.belrovel.bestbrokers.activities.AddSourceActivity;
import de.belrovel.bestbrokers.activities.EditSourcesActivity;
import de.belrovel.bestbrokers.adapters.NewsAdapter.NewsItem;
import de.belrovel.bestbrokers.backend.NewsLoader;

public class NewsTest extends AppTestBase {
    /**
     * Feed on the test server that is not among the defaults, typed in by hand when adding a
     * source.
     */
    private static final String EXTRA = "http://127.0.0.1:18765/www/feeds/extra.rss";

    @Test
    public void newsShowsFeedsAndOpensAnArticleMarkingItRead() throws Exception {
        login();
        // A lastRead of zero is older than every item, so all seven items start out unread.
        news().edit().putLong("lastRead", 0).commit();
        MainActivity main = page(R.id.nav_news);
        SuperRecyclerView list = all(root(main), SuperRecyclerView.class).get(0);
        // Waits until all seven items are in the adapter and the expected first headline is bound,
        // because the feeds load asynchronously.
        waitFor(() -> list.getAdapter().getItemCount() == 7 && text(list, "DAX closes higher") != null);
        assertNotNull(text(list, "Lichtwelle Optik wins large order"));
        assertNotNull(text(list, "Bitmark Coin above 40,000"));
        // row() returns the row inside the item view, so the item view is its parent when asking
        // the RecyclerView for the position; this headline must be at position 0.
        View article = row(text(list, "DAX closes higher"));
        assertEquals(0, list.getRecyclerView().getChildAdapterPosition((View) article.getParent()));
        // A row background marks an unread item; reading it clears the background.
        assertNotNull(article.getBackground());
        click(article);
        // Clicking marks only this article read; the other rows keep their unread background.
        waitFor(() -> row(text(list, "DAX closes higher")).getBackground() == null);
        assertNotNull(row(text(list, "Lichtwelle Optik wins large order")).getBackground());
        TextView badge = ((NavigationView) main.findViewById(R.id.navigation)).getMenu().findItem(R.id.nav_news).getActionView().findViewById(R.id.tv_badge);
        // The navigation badge counts the remaining unread items: 7 minus the one opened gives 6.
        assertEquals("6", badge.getText().toString());
        // The click also starts a view intent for the article's link.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1:18765/www/news.html#n1", open.getDataString());
    }

    @Test
    public void editSourcesRemovesASourceOnlyAfterConfirm() {
        EditSourcesActivity edit = Robolectric.buildActivity(EditSourcesActivity.class).setup().get();
        ListView list = edit.findViewById(R.id.lv_current_sources);
        String first = (String) list.getAdapter().getItem(0);
        // Tapping the first source opens a confirmation; cancelling must leave all three sources
        // in place.
        answer(list, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, list.getAdapter().getCount());
        answer(list, AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, list.getAdapter().getCount());
        // The removal is stored, not only dropped from the adapter.
        assertFalse(NewsLoader.getSources(context()).contains(first));
        assertEquals(2, NewsLoader.getSources(context()).size());
    }

    @Test
    public void addSourceTakesATypedAddressOrASuggestion() {
        AddSourceActivity add = Robolectric.buildActivity(AddSourceActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_new_source)).setText(EXTRA);
        // A well-formed typed address is saved and the activity finishes.
        shadowOf(add).clickMenuItem(R.id.action_done);
        assertTrue(add.isFinishing());
        assertTrue(NewsLoader.getSources(context()).contains(EXTRA));
        // The second default is removed first, so picking it from the suggestions has a visible
        // effect.
        String suggestion = defaults().get(1);
        NewsLoader.removeSource(context(), suggestion);
        AddSourceActivity again = Robolectric.buildActivity(AddSourceActivity.class).setup().get();
        ListView suggestions = again.findViewById(R.id.lv_suggested_sources);
        // Clicking suggestion position 1 adds that source and finishes the activity.
        suggestions.performItemClick(suggestions.getChildAt(1), 1, 1);
        assertTrue(again.isFinishing());
        assertTrue(NewsLoader.getSources(context()).contains(suggestion));
    }

    @Test
    public void addSourceRejectsEmptyAndMalformedAddresses() {
        AddSourceActivity add = Robolectric.buildActivity(AddSourceActivity.class).setup().get();
        // Pressing done with an empty field only shows a toast.
        shadowOf(add).clickMenuItem(R.id.action_done);
        assertEquals(add.getString(R.string.source_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_new_source)).setText("feeds.example/news.rss");
        shadowOf(add).clickMenuItem(R.id.action_done);
        assertEquals(add.getString(R.string.source_malformed), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Neither rejected input changes the stored sources.
        assertEquals(new HashSet<>(defaults()), NewsLoader.getSources(context()));
    }

    @Test
    public void sourceListStartsWithTheDefaultsAndFallsBackToThemWhenEmptied() {
        Context c = context();
        List<String> defaults = defaults();
        // Clearing the returned set and reading it again yields the defaults: an empty source set
        // falls back to them.
        NewsLoader.getSources(c).clear();
        assertEquals(new HashSet<>(defaults), NewsLoader.getSources(c));
        // removeSource returns false while other sources remain: three sources go to two, then to
        // one.
        assertFalse(NewsLoader.removeSource(c, defaults.get(0)));
        assertFalse(NewsLoader.removeSource(c, defaults.get(1)));
        assertEquals(1, NewsLoader.getSources(c).size());
        // Removing the last source returns true, and the set is back to the defaults.
        assertTrue(NewsLoader.removeSource(c, defaults.get(2)));
        assertEquals(new HashSet<>(defaults), NewsLoader.getSources(c));
    }

    @Test
    public void cacheKeepsTheNewest50MarksThoseAfterLastReadUnreadAndIsDroppedWithASource() throws Exception {
        Context c = context();
        long now = System.currentTimeMillis();
        List<NewsItem> items = new ArrayList<>();
        // Sixty items, item i being i minutes old, added oldest first (t59 down to t0).
        for (int i = 59; i >= 0; i--)
            items.add(new NewsItem("s", "t" + i, "d", "d", "u" + i, null, null, new Date(now - i * 60_000L), false));
        // lastRead 5.5 minutes ago leaves items 0 to 5 (0 to 5 minutes old) newer than it, so six
        // are unread after loading.
        news().edit().putLong("lastRead", now - 330_000).commit();
        NewsLoader.saveToCache(c, items);
        Map<Integer, NewsItem> cached = NewsLoader.loadFromCache(c);
        // Only the newest 50 are kept: items 0 to 49 stay and item 50 is dropped.
        assertEquals(50, cached.size());
        // Cache keys are item hashCodes; item(i) sets only title and link, so these lookups rely
        // on the hash being built from those fields.
        assertTrue(cached.containsKey(item(0).hashCode()));
        assertFalse(cached.containsKey(item(50).hashCode()));
        assertEquals(6, cached.values().stream().filter(NewsItem::isUnread).count());
        // Removing any source discards the cache.
        NewsLoader.removeSource(c, defaults().get(0));
        assertTrue(NewsLoader.loadFromCache(c).isEmpty());
        // An empty cache file loads as an empty map.
        assertTrue(new File(c.getCacheDir(), "news.json").createNewFile());
        assertTrue(NewsLoader.loadFromCache(c).isEmpty());
    }

    /**
     * Builds a key-only item matching the cached item with the same index.
     */
    private static NewsItem item(int i) {
        return new NewsItem(null, "t" + i, null, null, "u" + i, null, null, null, false);
    }

    /**
     * Clicks the first source to open the confirmation, presses the given button, then idles the
     * main looper so the dialog's handler runs before the caller asserts.
     */
    private static void answer(ListView list, int button) {
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * Default feed sources as listed in the app resources.
     */
    private static List<String> defaults() {
        return Arrays.asList(context().getResources().getStringArray(R.array.default_rss_sources));
    }

    private static SharedPreferences news() {
        return context().getSharedPreferences("newsReader", Context.MODE_PRIVATE);
    }
}
