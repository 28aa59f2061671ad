/*
 * Shows one stock list per Stock.Market value in a tabbed ViewPager, with adapter position i
 * standing for Stock.Market.values()[i]. StocklistAdapter creates or reuses a StockListView for
 * each page and caches the stocks of each market in loadedStocks. It tags every page with its
 * market, so a late reply only fills a page that still shows that market. Market lists come from
 * getStocks. The watchlist is requested with getMe and filled in by got, which passes any User
 * response from the event bus to setWatchlist. The menu sorts, searches and reloads.
 */
package de.belrovel.bestbrokers.fragments;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.activities.StockSearchActivity;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.Stock;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.dialogs.DialogFactory;
import de.belrovel.bestbrokers.views.StockListView;
import de.belrovel.global.backend.ManagedCallback;
import de.belrovel.global.backend.OttoCallback;
import de.belrovel.global.backend.Response;
import de.belrovel.global.fragments.ContainedFragment;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import retrofit.RetrofitError;

public class MultipleStocklistsFragment extends ContainedFragment {
    private Backend.BestBrokers client;
    @BindView(R.id.pager)
    ViewPager listPager;
    @BindView(R.id.tabs)
    TabLayout tabs;
    private StocklistAdapter pagerAdapter;
    private MenuItem sortMenuAction = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_multiple_stocklists, container, false);
        // The bindings must be made before listPager and tabs are used; until then both are null.
        ButterKnife.bind(this, view);

        client = Backend.getInstance(getLifecycleActivity()).getClient();

        // Up to four pages on each side of the current one stay attached, so only pages further
        // away go through destroyItem and recycling.
        listPager.setOffscreenPageLimit(4);

        pagerAdapter = new StocklistAdapter();
        listPager.setAdapter(pagerAdapter);
        // The tab labels come from the adapter's getPageTitle.
        tabs.setupWithViewPager(listPager);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        listPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages can change before the menu exists; the sort item is then left as it is.
                // The page shown first gets no onPageSelected call, so sorting starts enabled.
                if (sortMenuAction == null)
                    return;
                // Sorting is turned off on the TOPFLOP page because that list always keeps the
                // server's order.
                boolean enable = Stock.Market.values()[position] != Stock.Market.TOPFLOP;

                sortMenuAction.setEnabled(enable);
                sortMenuAction.setIcon(enable ? R.drawable.ic_sort_white_24dp : R.drawable.ic_sort_disabled_24dp);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sort) {
            // The dialog is given the current mode so it can preselect it, and the chosen mode is
            // applied to every cached list.
            DialogFactory.getSortDialog(getLifecycleActivity(), pagerAdapter.getSortMode(), new DialogFactory.DialogCallback<Integer>() {
                @Override
                public void selected(Integer mode) {
                    pagerAdapter.sort(mode);
                }
            }).show();
        } else if (item.getItemId() == R.id.action_search) {
            // API 21 and higher uses a scene transition; older versions use a plain fade.
            if (Build.VERSION.SDK_INT >= 21) {
                Intent intent = new Intent(getLifecycleActivity(), StockSearchActivity.class);
                getLifecycleActivity().startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getLifecycleActivity()).toBundle());
            } else {
                getLifecycleActivity().startActivity(new Intent(getLifecycleActivity(), StockSearchActivity.class));
                getLifecycleActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } else if (item.getItemId() == R.id.action_refresh) {
            pagerAdapter.reloadLists();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.markets, menu);

        // The sort item is kept here so the page listener can enable or disable it later.
        sortMenuAction = menu.findItem(R.id.action_sort);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * loadStocks ignores what getMe returns, so the watchlist page is filled only through this
     * method.
     */
    @Subscribe
    public void got(Response<User> user) {
        pagerAdapter.setWatchlist(user);
    }

    private class StocklistAdapter extends PagerAdapter {
        /**
         * A market counts as loaded once it has an entry here. The cached lists are sorted in
         * place, and reloadLists empties the cache.
         */
        private HashMap<Stock.Market, List<Stock>> loadedStocks = new HashMap<>();
        /**
         * Pages removed by destroyItem wait here to be reused by instantiateItem.
         */
        private Queue<StockListView> recycleViews = new LinkedList<>();
        /**
         * Attached pages: reloadLists, sort and setWatchlist walk this set.
         */
        private HashSet<StockListView> usedViews = new HashSet<>();
        /**
         * Values 0 to 5 pick a sort order in sortStocks; any other value leaves lists in the order
         * they arrived.
         */
        private int sortMode = 0;

        public void reloadLists() {
            // The cache is cleared first, so pages created after this also send new requests
            // instead of showing old data.
            loadedStocks.clear();

            for (StockListView listView : usedViews) {
                loadStocks(listView, (Stock.Market) listView.getTag());
                listView.displayLoading();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            StockListView view;

            if (recycleViews.size() > 0) {
                view = recycleViews.poll();
                // A reused view is reset so it does not keep the rows of the market it last
                // showed.
                view.clearState();
            } else {
                view = new StockListView(getLifecycleActivity());
            }

            usedViews.add(view);
            // Attached before it is filled: a detached list ignores the data change and keeps its old rows.
            container.addView(view);

            final Stock.Market market = Stock.Market.values()[position];

            // The tag is set before loadStocks, so the reply's tag check can match this page.
            view.setTag(market);

            // A cached market is shown at once with no request.
            if (loadedStocks.containsKey(market)) {
                view.display(loadedStocks.get(market));
            } else {
                loadStocks(view, market);
                view.displayLoading();
            }

            return view;
        }

        private void loadStocks(final StockListView listView, final Stock.Market market) {
            if (market == Stock.Market.WATCHLIST) {
                // The watchlist page keeps showing its loading state until setWatchlist runs.
                client.getMe(new OttoCallback<User>(getNetworkActivity()) {
                    @Override
                    public boolean handleFailure(RetrofitError error) {
                        return true;
                    }
                });
            } else {
                client.getStocks(market.name(), new ManagedCallback<List<Stock.StockListItem>>(getNetworkActivity()) {
                    @Override
                    public void handleSuccess(Response<List<Stock.StockListItem>> listResponse, retrofit.client.Response response) {
                        // Only the first StockListItem in the reply supplies stocks.
                        List<Stock> stockList = listResponse.getData().get(0).getStocks();

                        // The sort uses sortMode as it is when the reply arrives, so a mode chosen
                        // while loading still applies.
                        if (market != Stock.Market.TOPFLOP) {
                            sortStocks(stockList);
                        }

                        // The list is cached even if its page is gone, so going back to that tab
                        // shows it without a new request.
                        loadedStocks.put(market, stockList);

                        // By the time the reply comes, the view may have been recycled for another
                        // market or untagged by destroyItem. Example: a view requested for
                        // position 2 and reused for position 5 has a different tag, so it does not
                        // get position 2's stocks.
                        if (listView.getTag() == market) {
                            listView.display(stockList);
                        }
                    }

                    @Override
                    public boolean handleFailure(RetrofitError error) {
                        return true;
                    }
                });
            }
        }

        @Override
        public int getCount() {
            return Stock.Market.values().length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the StockListView itself.
            return o == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            StockListView viewToRecycle = (StockListView) view;

            container.removeView(viewToRecycle);
            // Clearing the tag makes a reply still pending for this view fail the check in
            // loadStocks. Removing the view from usedViews keeps reloadLists, sort and
            // setWatchlist away from it.
            viewToRecycle.setTag(null);
            usedViews.remove(view);

            recycleViews.offer(viewToRecycle);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the watchlist string; other positions use the market's toString.
            if (position > 0) {
                return Stock.Market.values()[position].toString();
            } else {
                return getString(R.string.watchlist);
            }
        }

        /**
         * Sorts in place, so the cached lists change too. 0 and 1 sort by name, up and down; 2 and
         * 3 sort by value, up and down; 4 and 5 sort by change, up and down.
         */
        private void sortStocks(List<Stock> stocks) {
            switch (sortMode) {
                case 0:
                    Collections.sort(stocks, new Comparator<Stock>() {
                        @Override
                        public int compare(Stock stock, Stock t1) {
                            return stock.getSafeName().compareTo(t1.getSafeName());
                        }
                    });
                    break;
                case 1:
                    Collections.sort(stocks, new Comparator<Stock>() {
                        @Override
                        public int compare(Stock stock, Stock t1) {
                            return t1.getSafeName().compareTo(stock.getSafeName());
                        }
                    });
                    break;
                case 2:
                    Collections.sort(stocks, new Comparator<Stock>() {
                        @Override
                        public int compare(Stock stock, Stock t1) {
                            return Double.compare(stock.getValue(), t1.getValue());
                        }
                    });
                    break;
                case 3:
                    Collections.sort(stocks, new Comparator<Stock>() {
                        @Override
                        public int compare(Stock stock, Stock t1) {
                            return Double.compare(t1.getValue(), stock.getValue());
                        }
                    });
                    break;
                case 4:
                    Collections.sort(stocks, new Comparator<Stock>() {
                        @Override
                        public int compare(Stock stock, Stock t1) {
                            return Double.compare(stock.getChangeValue(), t1.getChangeValue());
                        }
                    });
                    break;
                case 5:
                    Collections.sort(stocks, new Comparator<Stock>() {
                        @Override
                        public int compare(Stock stock, Stock t1) {
                            return Double.compare(t1.getChangeValue(), stock.getChangeValue());
                        }
                    });
                    break;
            }
        }

        /**
         * Cached lists other than TOPFLOP are sorted again. Only attached pages whose market is
         * already loaded are redrawn; pages still loading pick up the new mode when their reply
         * arrives.
         */
        public void sort(int mode) {
            this.sortMode = mode;

            for (Stock.Market market : loadedStocks.keySet()) {
                if (market == Stock.Market.TOPFLOP)
                    continue;

                List<Stock> stocks = loadedStocks.get(market);
                sortStocks(stocks);
            }

            for (StockListView view : usedViews) {
                if (loadedStocks.containsKey(view.getTag())) {
                    view.display(loadedStocks.get(view.getTag()));
                }
            }
        }

        public int getSortMode() {
            return sortMode;
        }

        public void setWatchlist(Response<User> user) {
            // The watchlist is sorted with the current mode, cached, and shown on every attached
            // page tagged WATCHLIST.
            List<Stock> stocks = user.getData().getWatchlist().getStockList();

            sortStocks(stocks);

            loadedStocks.put(Stock.Market.WATCHLIST, stocks);

            for (StockListView view : usedViews) {
                if (view.getTag() == Stock.Market.WATCHLIST)
                    view.display(stocks);
            }
        }
    }
}
