/*
 * Shows one stock, passed in the fragment arguments, as a tabbed pager with one page per entry of
 * Range.STOCK_RANGES, plus an options menu for the watchlist, orders, price alarms and sharing.
 * onCreateView sets up the backend client, the stock and the pager, and asks whether the user
 * watches the stock. onCreateOptionsMenu uses client and stock, so it relies on onCreateView
 * having run first. Network answers may arrive before or after the menu is inflated. For that
 * reason the user and watchlist state are kept in fields and applied by whichever side comes
 * second. The inner adapter holds page views weakly: refresh reloads every page whose view still
 * exists, and onDestroyView lets each live view release itself.
 */
package de.belrovel.bestbrokers.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.activities.IntentFactory;
import de.belrovel.bestbrokers.activities.SelectContactActivity;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.Message;
import de.belrovel.bestbrokers.backend.models.OrderLog;
import de.belrovel.bestbrokers.backend.models.PriceAlarm;
import de.belrovel.bestbrokers.backend.models.Stock;
import de.belrovel.bestbrokers.backend.models.StockSeries;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.views.CurrentStockDetailView;
import de.belrovel.bestbrokers.views.Range;
import de.belrovel.bestbrokers.views.TimeStockDetailView;
import de.belrovel.global.backend.ManagedCallback;
import de.belrovel.global.backend.OttoCallback;
import de.belrovel.global.backend.Response;
import de.belrovel.global.fragments.ContainedFragment;
import de.belrovel.global.interfaces.Refreshable;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit.RetrofitError;

public class StockDetailFragment extends ContainedFragment implements Refreshable {

    /**
     * Key for the Serializable Stock in the fragment arguments; onCreateView reads it, and
     * StockSearchFragment.onClick writes it as an intent extra.
     */
    public static final String ARGUMENT_STOCK = "arg_stock";
    /**
     * Request code for the contact picker started from the share action; onActivityResult only
     * handles results that carry this code.
     */
    private static final int REQUEST_SHARE_SELECT_USER = 1;
    private Backend.BestBrokers client;
    private Stock stock;
    private DetailPagerAdapter pagerAdapter;
    private User user;
    /**
     * A Boolean rather than a boolean, so that null can mean the watchlist answer has not arrived
     * yet; onCreateOptionsMenu applies it only when it is set.
     */
    private Boolean watches;
    /**
     * All menu item fields stay null until onCreateOptionsMenu runs, so code reached before that
     * must check them.
     */
    private MenuItem menuAddWatchlist;
    private MenuItem menuRemoveWatchlist;
    private MenuItem menuCreateSellOrder;
    private MenuItem menuCreatePriceAlarmActive;
    private MenuItem menuCreatePriceAlarmInactive;

    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.pager)
    ViewPager listPager;

    /**
     * Bus handler for user responses; the user is kept for the sell-order menu item and for page 0
     * views created later.
     */
    @Subscribe
    public void got(Response<User> user) {
        this.user = user.getData();
        // If the menu is not inflated yet, only the field is set, and onCreateOptionsMenu applies
        // the stored user.
        if (menuCreateSellOrder != null) menuCreateSellOrder.setVisible(this.user.owns(stock));
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // Without this flag the fragment would get neither onCreateOptionsMenu nor
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @OnClick(R.id.btn_buy_stocks)
    public void buyStocks() {
        // Opens the same buy-order screen as the action_create_buy_order menu item.
        startActivity(IntentFactory.createBuyOrderIntent(getLifecycleActivity(), stock));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.stock_detail, menu);
        // Items are kept so network callbacks can change their visibility after this method
        // returns.
        menuAddWatchlist = menu.findItem(R.id.action_add_watchlist);
        menuRemoveWatchlist = menu.findItem(R.id.action_remove_watchlist);
        menuCreateSellOrder = menu.findItem(R.id.action_create_sell_order);
        menuCreatePriceAlarmActive = menu.findItem(R.id.action_create_price_alarm_active);
        menuCreatePriceAlarmInactive = menu.findItem(R.id.action_create_price_alarm_inactive);

        // This covers the case where got() or the watchlist answer came before the menu existed.
        if (user != null) menuCreateSellOrder.setVisible(user.owns(stock));
        if (watches != null) {
            menuRemoveWatchlist.setVisible(watches);
            menuAddWatchlist.setVisible(!watches);
        }

        // Price alarms are queried each time the menu is built; a non-empty list shows the
        // "active" alarm item and an empty list shows the "inactive" one, so two alarms give
        // active visible and inactive hidden.
        client.getPriceAlarms(stock.getISIN(), new ManagedCallback<List<PriceAlarm>>(getNetworkActivity()) {
            @Override
            protected void handleSuccess(Response<List<PriceAlarm>> response, retrofit.client.Response basic) {
                boolean hasActiveAlarms = !response.getData().isEmpty();
                menuCreatePriceAlarmActive.setVisible(hasActiveAlarms);
                menuCreatePriceAlarmInactive.setVisible(!hasActiveAlarms);
            }

            @Override
            protected boolean handleFailure(RetrofitError error) {
                // A failed query is shown the same way as having no alarms.
                menuCreatePriceAlarmActive.setVisible(false);
                menuCreatePriceAlarmInactive.setVisible(true);
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_stock_detail, container, false);
        ButterKnife.bind(this, root);

        // client and stock are set here and are used by the menu, the pager adapter and every
        // later request.
        client = Backend.getInstance(getLifecycleActivity()).getClient();
        stock = (Stock) getArguments().getSerializable(ARGUMENT_STOCK);
        // Keeps up to four pages on either side of the current one instantiated, so moving between
        // nearby tabs does not rebuild them.
        listPager.setOffscreenPageLimit(4);
        // Stored because refresh and onDestroyView work through the adapter.
        listPager.setAdapter(pagerAdapter = new DetailPagerAdapter());
        tabs.setupWithViewPager(listPager);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);

        // The answer may come before the menu is inflated. It is kept for onCreateOptionsMenu.
        client.getMeWatchesStock(stock.getISIN(), new ManagedCallback<Boolean>(getNetworkActivity()) {
            @Override
            public void handleSuccess(Response<Boolean> valid, retrofit.client.Response basic) {
                // Stored so that onCreateOptionsMenu can apply the answer if the menu is built
                // later.
                watches = valid.getData();
                if (valid.getData()) {
                    if (menuRemoveWatchlist != null && menuAddWatchlist != null) {
                        menuRemoveWatchlist.setVisible(true);
                        menuAddWatchlist.setVisible(false);
                    }
                } else {
                    if (menuRemoveWatchlist != null && menuAddWatchlist != null) {
                        menuRemoveWatchlist.setVisible(false);
                        menuAddWatchlist.setVisible(true);
                    }
                }
            }

            @Override
            public boolean handleFailure(RetrofitError error) {
                // On failure, watches stays null and the two watchlist items keep the visibility
                // given by the menu resource.
                return true;
            }
        });

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both watchlist branches switch the items at once and switch them back in handleFailure;
        // on success the user is fetched again through an OttoCallback.
        if (item.getItemId() == R.id.action_add_watchlist) {
            client.watchStock(stock.getISIN(), new ManagedCallback(getNetworkActivity()) {
                @Override
                public void handleSuccess(Response data, retrofit.client.Response basic) {
                    client.getMe(new OttoCallback<User>(StockDetailFragment.this.getNetworkActivity()) {
                        @Override
                        protected boolean handleFailure(RetrofitError error) {
                            return true;
                        }
                    });
                }

                @Override
                public boolean handleFailure(RetrofitError error) {
                    // Undoes the early switch made below once the server call has failed.
                    menuRemoveWatchlist.setVisible(false);
                    menuAddWatchlist.setVisible(true);
                    return true;
                }
            });
            // Runs before the request answers, so the menu reflects the tap right away.
            menuRemoveWatchlist.setVisible(true);
            menuAddWatchlist.setVisible(false);
            return true;
        } else if (item.getItemId() == R.id.action_remove_watchlist) {
            client.unwatchStock(stock.getISIN(), new ManagedCallback(getNetworkActivity()) {
                @Override
                public void handleSuccess(Response data, retrofit.client.Response basic) {
                    client.getMe(new OttoCallback<User>(StockDetailFragment.this.getNetworkActivity()) {
                        @Override
                        protected boolean handleFailure(RetrofitError error) {
                            return true;
                        }
                    });
                }

                @Override
                public boolean handleFailure(RetrofitError error) {
                    menuRemoveWatchlist.setVisible(true);
                    menuAddWatchlist.setVisible(false);
                    return true;
                }
            });
            // Same early switch as in the add branch; the handleFailure above reverts it.
            menuRemoveWatchlist.setVisible(false);
            menuAddWatchlist.setVisible(true);
            return true;
        } else if (item.getItemId() == R.id.action_create_buy_order) {
            startActivity(IntentFactory.createBuyOrderIntent(getLifecycleActivity(), stock));
            return true;
        } else if (item.getItemId() == R.id.action_create_sell_order) {
            startActivity(IntentFactory.createSellOrderIntent(getLifecycleActivity(), stock));
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            // The picked contact comes back in onActivityResult under REQUEST_SHARE_SELECT_USER.
            startActivityForResult(IntentFactory.createSelectUserIntent(getLifecycleActivity()), REQUEST_SHARE_SELECT_USER);
        } else if (item.getItemId() == R.id.action_create_price_alarm_active || item.getItemId() == R.id.action_create_price_alarm_inactive) {
            // Both alarm items open the same list; only one of them is visible at a time,
            // depending on whether alarms exist.
            startActivity(IntentFactory.createPriceAlarmListIntent(getLifecycleActivity(), this.stock));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // Any other request code goes to the superclass untouched.
        if (requestCode == REQUEST_SHARE_SELECT_USER) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the chosen user as a Serializable extra under
                // SelectContactActivity.RESULT_USER.
                final User receiver = (User) data.getSerializableExtra(SelectContactActivity.RESULT_USER);

                // Sends the stock's share text as a message. On success it opens the conversation
                // with that receiver; on failure it shows a generic error toast.
                client.sendMessage(receiver.getID(), stock.getShareText(), new ManagedCallback<Message>(getNetworkActivity()) {
                    @Override
                    protected void handleSuccess(Response<Message> data, retrofit.client.Response basic) {
                        startActivity(IntentFactory.createMessageIntent(StockDetailFragment.this.getLifecycleActivity(), receiver));
                    }

                    @Override
                    protected boolean handleFailure(RetrofitError error) {
                        Toast.makeText(StockDetailFragment.this.getLifecycleActivity(), R.string.generic_error_toast, Toast.LENGTH_LONG).show();
                        return true;
                    }
                });
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // stock is already set here, because onCreateView runs before onViewCreated.
        setActivityTitle(stock.getName());
    }

    @Override
    public void refresh() {
        // Asks for every page index; load itself skips pages whose view was never made or has been
        // collected.
        for (int i = 0; i < Range.STOCK_RANGES.length; i++) {
            pagerAdapter.load(i);
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super so that the page views can still release themselves while the view
        // hierarchy exists.
        pagerAdapter.destroyViews();
        super.onDestroyView();
    }

    /**
     * Pager adapter with one page per Range.STOCK_RANGES entry. Position 0 is a
     * CurrentStockDetailView and every other position is a TimeStockDetailView. Views are held
     * through WeakReference by position, so instantiateItem can reuse one that has not been
     * collected.
     */
    private class DetailPagerAdapter extends PagerAdapter {

        private WeakReference<View>[] views;

        public DetailPagerAdapter() {
            // The generic array is created raw; every slot is null until instantiateItem fills it.
            views = new WeakReference[Range.STOCK_RANGES.length];
        }

        /**
         * Page 0 fetches the fresh stock and its day chart. Any other page fetches the chart and
         * the user's order logs for its own range, so position 2 queries twice with
         * Range.STOCK_RANGES[2].query. Nothing happens if that page has no live view.
         */
        public void load(int position) {
            if (position == 0 && views[position] != null && views[position].get() != null) {
                // Only the weak reference is captured, so a pending request does not keep the view
                // alive; each callback checks for null when the answer arrives.
                final WeakReference<View> viewRef = views[0];
                client.getStock(stock.getISIN(), new ManagedCallback<Stock>(getNetworkActivity()) {
                    @Override
                    protected void handleSuccess(Response<Stock> data, retrofit.client.Response http) {
                        // Replaces the fragment's stock, so later requests and newly created page
                        // 0 views use the fresh data.
                        stock = data.getData();
                        CurrentStockDetailView v = (CurrentStockDetailView) viewRef.get();
                        if (v != null) v.setStock(stock, user);
                    }

                    @Override
                    protected boolean handleFailure(RetrofitError error) {
                        return false;
                    }
                });
                // Page 0 always charts Range.DAY, whatever Range.STOCK_RANGES[0] holds.
                client.getStockChart(stock.getISIN(), Range.DAY.query, new ManagedCallback<StockSeries.SeriesList>(getNetworkActivity()) {
                    @Override
                    protected void handleSuccess(Response<StockSeries.SeriesList> data, retrofit.client.Response response) {
                        CurrentStockDetailView v = (CurrentStockDetailView) viewRef.get();
                        if (v != null) v.success(data, response);
                    }

                    @Override
                    protected boolean handleFailure(RetrofitError error) {
                        CurrentStockDetailView v = (CurrentStockDetailView) viewRef.get();
                        if (v != null) v.failure(error);
                        return true;
                    }
                });
            }
            // This is a separate check, not an else, but position 0 never passes the >= 1 test, so
            // each position starts only one of the two request groups.
            if (position >= 1 && views[position] != null && views[position].get() != null) {
                final WeakReference<View> viewRef = views[position];
                client.getStockChart(stock.getISIN(), Range.STOCK_RANGES[position].query, new ManagedCallback<StockSeries.SeriesList>(getNetworkActivity()) {
                    @Override
                    protected void handleSuccess(Response<StockSeries.SeriesList> data, retrofit.client.Response response) {
                        // The chart and the logs arrive in either order and reach the same view
                        // through two updateDisplay calls with different argument types.
                        TimeStockDetailView v = (TimeStockDetailView) viewRef.get();
                        if (v != null) v.updateDisplay(data.getData());
                    }

                    @Override
                    protected boolean handleFailure(RetrofitError error) {
                        return true;
                    }
                });
                client.getUserLogsForStock(stock.getISIN(), Range.STOCK_RANGES[position].query, new ManagedCallback<List<OrderLog>>(getNetworkActivity()) {
                    @Override
                    protected void handleSuccess(Response<List<OrderLog>> data, retrofit.client.Response response) {
                        TimeStockDetailView v = (TimeStockDetailView) viewRef.get();
                        if (v != null) v.updateDisplay(data.getData());
                    }

                    @Override
                    protected boolean handleFailure(RetrofitError error) {
                        return true;
                    }
                });
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v;
            // A view that has been removed but not yet collected is reused here instead of being
            // built again.
            if (views[position] != null && views[position].get() != null) {
                v = views[position].get();
            } else {
                if (position == 0) {
                    CurrentStockDetailView csdv = new CurrentStockDetailView(getLifecycleActivity(), StockDetailFragment.this);
                    v = csdv;
                    // user may still be null if the bus has not delivered it yet.
                    csdv.setStock(stock, user);
                    views[position] = new WeakReference<>(v);
                } else {
                    v = new TimeStockDetailView(getLifecycleActivity(), StockDetailFragment.this);
                    views[position] = new WeakReference<>(v);
                }
            }
            container.addView(v);

            // Loads data every time a page is instantiated, including when a reused view comes
            // back.
            load(position);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the weak reference stays so that instantiateItem can reuse
            // the view if it survives.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The page count is fixed by Range.STOCK_RANGES, which is also the size of the views
            // array.
            return Range.STOCK_RANGES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title comes from the string resource of that position's range.
            return getString(Range.STOCK_RANGES[position].titleRes);
        }

        /**
         * Casts by position in the same way instantiateItem creates the views: index 0 is the
         * current view and the rest are time views.
         */
        public void destroyViews() {
            for (int i = 0; i < views.length; i++) {
                if (views[i] != null && views[i].get() != null) {
                    if (i == 0) {
                        ((CurrentStockDetailView) views[i].get()).destroy();
                    } else {
                        ((TimeStockDetailView) views[i].get()).destroy();
                    }
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, because instantiateItem returns the view it adds.
            return view == object;
        }
    }
}
