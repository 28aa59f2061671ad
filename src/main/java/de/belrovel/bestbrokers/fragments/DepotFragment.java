/*
 * Shows the signed-in user's depot as tabbed ViewPager pages, one page per entry of
 * Range.DEPOT_RANGES. Each refresh, from onCreateView and from onResume, asks the backend for the
 * user profile through an OttoCallback, and the User response is received by the @Subscribe method
 * got. got hands the user to the adapter and then starts six independent requests: charts and
 * order logs for "1W", "1M" and "1Y". The adapter stores each result and pushes it into its page
 * if the page already exists, or applies it when the page is built. The result can arrive in any
 * order.
 */
package de.belrovel.bestbrokers.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.OrderLog;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.backend.models.UserSeries;
import de.belrovel.bestbrokers.views.CurrentDepotView;
import de.belrovel.bestbrokers.views.Range;
import de.belrovel.bestbrokers.views.TimeDepotView;
import de.belrovel.global.backend.ManagedCallback;
import de.belrovel.global.backend.OttoCallback;
import de.belrovel.global.backend.Response;
import de.belrovel.global.fragments.NetworkFragment;
import de.belrovel.global.interfaces.Refreshable;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Every failure handler in this fragment returns true, and none retries or changes the views.
 */
public class DepotFragment extends NetworkFragment implements Refreshable {
    public static final int REFRESH_CURRENT = 0;

    /**
     * Static, so it is shared by all instances. It is true only between onResume and onPause of
     * the most recent call.
     */
    public static boolean isShowing = false;

    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.pager)
    ViewPager listPager;
    private DepotPagerAdapter pagerAdapter;
    /**
     * Obtained in onCreateView, so refresh must not run before the view is created.
     */
    private Backend.BestBrokers client;

    public DepotFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowing = true;
        // The activity's callbacks are destroyed before the new profile request is issued.
        getNetworkActivity().destroyCallbacks();
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        isShowing = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multiple_stocklists, container, false);

        ButterKnife.bind(this, view);

        client = Backend.getInstance(getLifecycleActivity()).getClient();

        // Keeps up to four pages on each side of the visible one instantiated, so swiping between
        // nearby ranges does not make the ViewPager destroy them.
        listPager.setOffscreenPageLimit(4);
        // The adapter must exist before refresh, because got writes into it when the profile
        // arrives.
        pagerAdapter = new DepotPagerAdapter();
        listPager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(listPager);
        tabs.setTabMode(TabLayout.MODE_FIXED);

        refresh();

        return view;
    }

    @Override
    public void refresh() {
        // No success handler is given here; the User response reaches got through the Otto
        // subscription.
        client.getMe(new OttoCallback<User>(getNetworkActivity()) {
            @Override
            protected boolean handleFailure(RetrofitError error) {
                return true;
            }
        });
    }

    @Subscribe
    public void got(Response<User> user) {
        // Clears the activity's callbacks again before the six follow-up requests are registered
        // against it.
        getNetworkActivity().destroyCallbacks();
        // The user is set first, so the current-range page can show it while the chart and log
        // requests are still pending.
        pagerAdapter.setUser(user.getData());
        // All six requests use the same user ID. Only the range string and the adapter setter
        // called on success differ, so each range's data lands in the matching page.
        client.getUserChart(user.getData().getID(), "1W",
                new ManagedCallback<UserSeries.SeriesList>(getNetworkActivity()) {
                    @Override
                    protected void handleSuccess(Response<UserSeries.SeriesList> userSeriesListResponse, retrofit.client.Response response) {
                        pagerAdapter.setWeekChart(userSeriesListResponse.getData());
                    }

                    @Override
                    protected boolean handleFailure(RetrofitError error) {
                        return true;
                    }
                });
        client.getUserChart(user.getData().getID(), "1M",
                new ManagedCallback<UserSeries.SeriesList>(getNetworkActivity()) {
                    @Override
                    protected void handleSuccess(Response<UserSeries.SeriesList> userSeriesListResponse, retrofit.client.Response response) {
                        pagerAdapter.setMonthChart(userSeriesListResponse.getData());
                    }

                    @Override
                    protected boolean handleFailure(RetrofitError error) {
                        return true;
                    }
                });
        client.getUserChart(user.getData().getID(), "1Y",
                new ManagedCallback<UserSeries.SeriesList>(getNetworkActivity()) {
                    @Override
                    protected void handleSuccess(Response<UserSeries.SeriesList> userSeriesListResponse, retrofit.client.Response response) {
                        pagerAdapter.setYearChart(userSeriesListResponse.getData());
                    }

                    @Override
                    protected boolean handleFailure(RetrofitError error) {
                        return true;
                    }
                });
        // Order logs go to the same page as the chart for that range. A TimeDepotView receives two
        // updateDisplay calls, one with the chart and one with the log list, in whichever order
        // they arrive.
        client.getUserLogs(user.getData().getID(), "1W",
                new ManagedCallback<List<OrderLog>>(getNetworkActivity()) {
                    @Override
                    protected void handleSuccess(Response<List<OrderLog>> orderLogResponse, retrofit.client.Response response) {
                        pagerAdapter.setWeekLogs(orderLogResponse.getData());
                    }

                    @Override
                    protected boolean handleFailure(RetrofitError error) {
                        return true;
                    }
                });
        client.getUserLogs(user.getData().getID(), "1M",
                new ManagedCallback<List<OrderLog>>(getNetworkActivity()) {
                    @Override
                    protected void handleSuccess(Response<List<OrderLog>> orderLogResponse, retrofit.client.Response response) {
                        pagerAdapter.setMonthLogs(orderLogResponse.getData());
                    }

                    @Override
                    protected boolean handleFailure(RetrofitError error) {
                        return true;
                    }
                });
        client.getUserLogs(user.getData().getID(), "1Y",
                new ManagedCallback<List<OrderLog>>(getNetworkActivity()) {
                    @Override
                    protected void handleSuccess(Response<List<OrderLog>> orderLogResponse, retrofit.client.Response response) {
                        pagerAdapter.setYearLogs(orderLogResponse.getData());
                    }

                    @Override
                    protected boolean handleFailure(RetrofitError error) {
                        return true;
                    }
                });
    }

    /*
     *   Adapter for the depot ranges:
     *   returns a CurrentDepotView for the current range and TimeDepotViews for the others
     */

    private class DepotPagerAdapter extends PagerAdapter {
        /**
         * One cached view per position, filled lazily by instantiateItem and never cleared.
         * destroyItem only detaches a view, so a page that is re-instantiated gets the same View
         * back with its data intact.
         */
        private View[] views = new View[Range.DEPOT_RANGES.length];
        /**
         * null until setUser runs. A page built earlier stays empty until the setter pushes the
         * data into it.
         */
        private User user;
        /**
         * The six data fields stay null until their request succeeds. instantiateItem skips null
         * fields, so a page built before its data arrives starts out empty.
         */
        private UserSeries.SeriesList weekChart = null;
        private UserSeries.SeriesList monthChart = null;
        private UserSeries.SeriesList yearChart = null;
        private List<OrderLog> weekLogs = null;
        private List<OrderLog> monthLogs = null;
        private List<OrderLog> yearLogs = null;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // A page created once is reused. It is not rebuilt from the stored data, because the
            // setters already update any page that exists.
            if (views[position] != null) {
                view = views[position];
            } else {
                // The page type is chosen by the range's title resource, not by position. Every
                // title other than current, week or month, including year, falls to the default
                // branch and gets the year data.
                switch (Range.DEPOT_RANGES[position].titleRes) {
                    case R.string.range_current:
                        view = new CurrentDepotView(getLifecycleActivity(), DepotFragment.this, getNetworkActivity());
                        if (user != null)
                            ((CurrentDepotView) view).updateDisplay(user);
                        views[position] = view;
                        break;
                    case R.string.range_week:
                        view = new TimeDepotView(getLifecycleActivity(), DepotFragment.this);
                        if (weekChart != null)
                            ((TimeDepotView) view).updateDisplay(weekChart);
                        if (weekLogs != null)
                            ((TimeDepotView) view).updateDisplay(weekLogs);
                        views[position] = view;
                        break;
                    case R.string.range_month:
                        view = new TimeDepotView(getLifecycleActivity(), DepotFragment.this);
                        if (monthChart != null)
                            ((TimeDepotView) view).updateDisplay(monthChart);
                        if (monthLogs != null)
                            ((TimeDepotView) view).updateDisplay(monthLogs);
                        views[position] = view;
                        break;
                    default:
                        view = new TimeDepotView(getLifecycleActivity(), DepotFragment.this);
                        if (yearChart != null)
                            ((TimeDepotView) view).updateDisplay(yearChart);
                        if (yearLogs != null)
                            ((TimeDepotView) view).updateDisplay(yearLogs);
                        views[position] = view;
                        break;
                }
            }
            // Re-adding a cached view is valid because destroyItem removed it from the container
            // before.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return Range.DEPOT_RANGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the View itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(Range.DEPOT_RANGES[position].titleRes);
        }

        /**
         * The setters address pages by fixed index: 0 for the current page and 1, 2, 3 for week,
         * month and year. Range.DEPOT_RANGES must keep that order. For example, setMonthChart
         * stores the chart and, if position 2 was already built, calls updateDisplay on it as a
         * TimeDepotView.
         */
        public void setUser(User user) {
            this.user = user;
            if (views[0] != null)
                ((CurrentDepotView) views[0]).updateDisplay(user);
        }

        public void setWeekChart(UserSeries.SeriesList chart) {
            this.weekChart = chart;
            if (views[1] != null)
                ((TimeDepotView) views[1]).updateDisplay(chart);
        }

        public void setMonthChart(UserSeries.SeriesList chart) {
            this.monthChart = chart;
            if (views[2] != null)
                ((TimeDepotView) views[2]).updateDisplay(chart);
        }

        public void setYearChart(UserSeries.SeriesList chart) {
            this.yearChart = chart;
            if (views[3] != null)
                ((TimeDepotView) views[3]).updateDisplay(chart);
        }

        public void setWeekLogs(List<OrderLog> logs) {
            this.weekLogs = logs;
            if (views[1] != null)
                ((TimeDepotView) views[1]).updateDisplay(logs);
        }

        public void setMonthLogs(List<OrderLog> logs) {
            this.monthLogs = logs;
            if (views[2] != null)
                ((TimeDepotView) views[2]).updateDisplay(logs);
        }

        public void setYearLogs(List<OrderLog> logs) {
            this.yearLogs = logs;
            if (views[3] != null)
                ((TimeDepotView) views[3]).updateDisplay(logs);
        }
    }
}
