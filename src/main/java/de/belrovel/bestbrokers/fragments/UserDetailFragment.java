/*
 * Shows one player's profile in tabs. onCreateView binds the views, reads the player from the
 * arguments and sets up a UserPagerAdapter. It then calls refresh and asks the server whether the
 * player is a contact. refresh requests the player, one chart per range and order logs for every
 * range but the first, and each callback passes its result to the adapter by tab position. The
 * contact answer, and later the result of adding or removing through the options menu, goes
 * through showContact. showContact keeps the state in isContact and toggles the two menu items
 * once they exist.
 */
package de.belrovel.bestbrokers.fragments;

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

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.activities.UserDetailActivity;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.OrderLog;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.backend.models.UserSeries;
import de.belrovel.bestbrokers.views.CurrentUserDetailView;
import de.belrovel.bestbrokers.views.Range;
import de.belrovel.bestbrokers.views.TimeUserDetailView;
import de.belrovel.global.backend.ManagedCallback;
import de.belrovel.global.backend.Response;
import de.belrovel.global.fragments.ContainedFragment;
import de.belrovel.global.interfaces.Refreshable;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Profile of the user passed under ARGUMENT_USER, in tabs, one per entry of Range.USER_RANGES:
 * page 0 shows the account and the day chart, the others the chart and order logs of their range.
 * The options menu adds the user as a contact or removes them, whichever getIsContact allows.
 */
public class UserDetailFragment extends ContainedFragment implements Refreshable {
    /**
     * Key of the Serializable User that onCreateView reads, so the fragment needs arguments
     * holding a User under this key.
     */
    public static final String ARGUMENT_USER = "arg_user";

    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.pager)
    ViewPager listPager;
    private UserPagerAdapter pagerAdapter;
    private Backend.BestBrokers client;
    private User user;
    /**
     * Null until getIsContact answers; until then both menu items keep the visibility they were
     * inflated with.
     */
    private Boolean isContact;
    /**
     * Null until onCreateOptionsMenu runs; showContact checks this before touching the items.
     */
    private MenuItem menuAddContact;
    private MenuItem menuRemoveContact;

    public UserDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.user_detail, menu);
        menuAddContact = menu.findItem(R.id.action_add_contact);
        menuRemoveContact = menu.findItem(R.id.action_remove_contact);
        // The getIsContact answer may have come before the menu existed.
        if (isContact != null) showContact(isContact);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_contact) {
            // Only the player's ID from the arguments is sent. The menu switches to the remove
            // item only after the server confirms.
            client.addContact(user.getID(), new ContactCallback(true));
            return true;
        } else if (item.getItemId() == R.id.action_remove_contact) {
            client.deleteContact(user.getID(), new ContactCallback(false));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The state is stored first so that a menu created later can apply it. Checking menuAddContact
     * covers both items, since onCreateOptionsMenu sets them together.
     */
    private void showContact(boolean contact) {
        isContact = contact;
        if (menuAddContact != null) {
            menuAddContact.setVisible(!contact);
            menuRemoveContact.setVisible(contact);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multiple_stocklists, container, false);
        ButterKnife.bind(this, view);

        // client and user must be set before refresh, the contact request and onViewCreated, which
        // all use them.
        client = Backend.getInstance(getLifecycleActivity()).getClient();
        user = (User) getArguments().getSerializable(ARGUMENT_USER);

        listPager.setOffscreenPageLimit(4);
        // pagerAdapter is assigned here, before refresh, because the callbacks write into it.
        listPager.setAdapter(pagerAdapter = new UserPagerAdapter());
        tabs.setupWithViewPager(listPager);
        tabs.setTabMode(TabLayout.MODE_FIXED);

        refresh();
        client.getIsContact(user.getID(), new ManagedCallback<Boolean>(getNetworkActivity()) {
            @Override
            protected void handleSuccess(Response<Boolean> data, retrofit.client.Response response) {
                showContact(data.getData());
            }

            @Override
            protected boolean handleFailure(RetrofitError error) {
                return true;
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Title and avatar come from the argument copy of the player, not from the one getUser
        // fetches.
        setActivityTitle(user.getUserName());
        ((UserDetailActivity) getLifecycleActivity()).setAvatar(Backend.getInstance(getLifecycleActivity()).getAvatarURL(user));
    }

    @Override
    public void refresh() {
        client.getUser(user.getID(), new ManagedCallback<User>(getNetworkActivity()) {
            @Override
            protected void handleSuccess(Response<User> data, retrofit.client.Response response) {
                pagerAdapter.setUser(data.getData());
            }

            @Override
            protected boolean handleFailure(RetrofitError error) {
                return false;
            }
        });
        // Each call makes one user request, one chart request per range and one logs request for
        // each range after the first. With four ranges that is 1 + 4 + 3 = 8 requests, issued
        // again on every refresh.
        for (int i = 0; i < Range.USER_RANGES.length; i++) {
            final int position = i;
            client.getUserChart(user.getID(), Range.USER_RANGES[i].query, new ManagedCallback<UserSeries.SeriesList>(getNetworkActivity()) {
                @Override
                protected void handleSuccess(Response<UserSeries.SeriesList> data, retrofit.client.Response response) {
                    pagerAdapter.setChart(position, data.getData());
                }

                @Override
                protected boolean handleFailure(RetrofitError error) {
                    return true;
                }
            });
            // Page 0 is a CurrentUserDetailView, which has no log list, so no logs are fetched for
            // it.
            if (i > 0)
                client.getUserLogs(user.getID(), Range.USER_RANGES[i].query, new ManagedCallback<List<OrderLog>>(getNetworkActivity()) {
                    @Override
                    protected void handleSuccess(Response<List<OrderLog>> data, retrofit.client.Response response) {
                        pagerAdapter.setLogs(position, data.getData());
                    }

                    @Override
                    protected boolean handleFailure(RetrofitError error) {
                        return true;
                    }
                });
        }
    }

    /**
     * Shows the other menu item once adding (contact true) or removing (false) has succeeded.
     */
    private class ContactCallback extends ManagedCallback {
        /**
         * Menu state to show on success: true after adding, false after removing.
         */
        private final boolean contact;

        ContactCallback(boolean contact) {
            super(getNetworkActivity());
            this.contact = contact;
        }

        @Override
        protected void handleSuccess(Response data, retrofit.client.Response response) {
            showContact(contact);
        }

        @Override
        protected boolean handleFailure(RetrofitError error) {
            return false;
        }
    }

    /**
     * Page 0 is a CurrentUserDetailView, every other page a TimeUserDetailView. Views are kept per
     * position; data that arrives before its page exists is applied when the page is created.
     */
    private class UserPagerAdapter extends PagerAdapter {
        private View[] views = new View[Range.USER_RANGES.length];
        /**
         * The player as getUser returned it, separate from the fragment's own user field that
         * comes from the arguments.
         */
        private User user;
        private UserSeries.SeriesList[] charts = new UserSeries.SeriesList[Range.USER_RANGES.length];
        /**
         * Java cannot create an array of List<OrderLog> directly, so a raw List array is used.
         */
        private List<OrderLog>[] logs = new List[Range.USER_RANGES.length];

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Views are made once per position and then reused; destroyItem only detaches them.
            if (views[position] == null) {
                // Data that arrived before the page existed is applied here: page 0 takes the
                // user, the other pages their logs.
                if (position == 0) {
                    views[0] = new CurrentUserDetailView(getLifecycleActivity(), UserDetailFragment.this);
                    if (user != null)
                        ((CurrentUserDetailView) views[0]).setUser(user);
                } else {
                    views[position] = new TimeUserDetailView(getLifecycleActivity(), UserDetailFragment.this);
                    if (logs[position] != null)
                        ((TimeUserDetailView) views[position]).updateDisplay(logs[position]);
                }
                // Charts apply to both kinds of page; showChart chooses the cast by position.
                if (charts[position] != null)
                    showChart(position);
            }
            container.addView(views[position]);
            return views[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public int getCount() {
            return Range.USER_RANGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(Range.USER_RANGES[position].titleRes);
        }

        public void setUser(User user) {
            this.user = user;
            if (views[0] != null)
                ((CurrentUserDetailView) views[0]).setUser(user);
        }

        public void setChart(int position, UserSeries.SeriesList chart) {
            charts[position] = chart;
            if (views[position] != null)
                showChart(position);
        }

        /**
         * position must be above 0, because views[0] is a CurrentUserDetailView and the cast would
         * throw ClassCastException. refresh only calls this for such positions.
         */
        public void setLogs(int position, List<OrderLog> list) {
            logs[position] = list;
            if (views[position] != null)
                ((TimeUserDetailView) views[position]).updateDisplay(list);
        }

        /**
         * Callers check views[position] for null first; here it must exist.
         */
        private void showChart(int position) {
            if (position == 0)
                ((CurrentUserDetailView) views[0]).updateDisplay(charts[0]);
            else
                ((TimeUserDetailView) views[position]).updateDisplay(charts[position]);
        }
    }
}
