/*
 * Shows a pull-to-refresh list of news items and keeps the unread badge count in step with it.
 * Creating the view starts `loadNews`, which reads the cache on a background task, shows it, and
 * then chains `loadNewsFromNetwork`. The network step merges fetched items into the shared
 * `newsMap`, counts unread items, saves the sorted list back to the cache and posts a `BadgeEvent`
 * on the UI thread. Tapping an item marks it read, recounts and reposts the badge, then opens the
 * item. A swipe repeats only the network step, and returning from the sources editor repeats the
 * whole load.
 */
package de.belrovel.bestbrokers.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.activities.IntentFactory;
import de.belrovel.bestbrokers.adapters.NewsAdapter;
import de.belrovel.bestbrokers.adapters.NewsAdapter.NewsItem;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.NewsLoader;
import de.belrovel.bestbrokers.events.BadgeEvent;
import de.belrovel.bestbrokers.views.DividerItemDecoration;
import de.belrovel.global.fragments.ContainedFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NewsreaderFragment extends ContainedFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code that lets `onActivityResult` recognise the return from the sources editor.
     */
    private static final int REQUEST_EDIT_SOURCES = 1;
    SuperRecyclerView newsList;
    private NewsAdapter adapter;
    /**
     * Filled on worker threads while the UI thread reads it, hence a concurrent map.
     */
    private Map<Integer, NewsItem> newsMap = new ConcurrentHashMap<>();

    public NewsreaderFragment() {
        super();
        // Without this flag the fragment's `onCreateOptionsMenu` is never called and the
        // edit-sources action does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.newsreader, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit_sources) {
            startActivityForResult(IntentFactory.createEditSourcesIntent(getContext()), REQUEST_EDIT_SOURCES);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_EDIT_SOURCES) {
            // Reloads for any result code, including a cancelled edit.
            loadNews();
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout root is itself the `SuperRecyclerView`, so `view` and `newsList` are the same
        // object.
        SuperRecyclerView view = newsList = (SuperRecyclerView) inflater.inflate(R.layout.fragment_newsreader, container, false);
        newsList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NewsAdapter(this);
        newsList.setAdapter(adapter);
        newsList.addItemDecoration(new DividerItemDecoration(0));
        newsList.setRefreshListener(this);
        loadNews();
        return view;
    }

    private void loadNews() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Replaces the whole map with the cached entries, so anything merged into the
                // previous map is dropped. The network merge then builds on this cached copy.
                newsMap = new ConcurrentHashMap<>(NewsLoader.loadFromCache(getContext()));
                return null;
            }

            @Override
            protected void onPostExecute(Void s) {
                adapter.setItems(newsMap.values());
                // The network load starts only after the cache is in place. If the two ran in
                // parallel, a late cache load could replace a map the network step had already
                // merged into.
                loadNewsFromNetwork();
            }
        }.execute();
    }

    private void loadNewsFromNetwork() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                HashMap<Integer, NewsItem> results = NewsLoader.loadNews(getContext());
                for (NewsItem item : results.values()) {
                    // Items are keyed by `hashCode`, and an existing entry is never overwritten. A
                    // cached item that was marked read and arrives again from the network
                    // therefore keeps its read state.
                    if (!newsMap.containsKey(item.hashCode())) {
                        newsMap.put(item.hashCode(), item);
                    }
                }
                // Counts unread items over the whole merged map, not only the newly fetched ones.
                int unread = 0;
                for (NewsItem item : newsMap.values()) {
                    if (item.isUnread()) {
                        unread++;
                    }
                }
                ArrayList list = new ArrayList<NewsItem>();
                list.addAll(newsMap.values());
                // The list is sorted by the natural order of `NewsItem` before it is written to
                // the cache.
                Collections.sort(list);
                NewsLoader.saveToCache(getContext(), list);
                NewsLoader.resetLastReadDate(getContext());
                return unread;
            }

            @Override
            protected void onPostExecute(Integer unread) {
                // Runs on the UI thread, so the adapter and the bus are touched only there.
                adapter.setItems(newsMap.values());
                Backend.bus.post(new BadgeEvent(-1, unread));
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        NewsItem item = (NewsItem) view.getTag();
        int unread = 0;
        // The recount below reads `newsMap`. The tapped item counts as read only if the view tag
        // holds the same instance that is stored in the map.
        item.setUnread(false);
        // Redraws every row so the changed read state shows up.
        adapter.notifyDataSetChanged();
        for (NewsItem entry : newsMap.values()) {
            if (entry.isUnread()) {
                unread++;
            }
        }
        Backend.bus.post(new BadgeEvent(-1, unread));
        Intent intent = IntentFactory.createShowNewsIntent(getContext(), item);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Skips the cache and merges network results into the map that is already loaded.
        loadNewsFromNetwork();
    }
}
