/*
 * Shows one toplist per tab. onCreateView builds the pager and tabs with a ToplistPagerAdapter.
 * Every onResume requests each range's toplist and hands each answer to the adapter by tab
 * position. The adapter keeps both the fetched data and the page views per position, so whichever
 * of the two arrives second applies the data to the view. Tapping a player in any list calls
 * onClick, which starts the user detail screen.
 */
package de.belrovel.bestbrokers.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.activities.IntentFactory;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.ToplistGroup;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.views.Range;
import de.belrovel.bestbrokers.views.TopListView;
import de.belrovel.global.backend.ManagedCallback;
import de.belrovel.global.backend.Response;
import de.belrovel.global.fragments.NetworkFragment;

import retrofit.RetrofitError;

/**
 * Highscores in tabs, one per entry of Range.TOPLIST_RANGES, each a TopListView of that range's
 * toplist. A tapped player opens the user detail screen.
 */
public class ToplistsFragment extends NetworkFragment implements TopListView.UserClickedListener {
    /**
     * Set in onCreateView, which runs before onResume, so the callbacks started there find it
     * assigned.
     */
    private ToplistPagerAdapter pagerAdapter;

    public ToplistsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multiple_stocklists, container, false);
        TabLayout tabs = view.findViewById(R.id.tabs);
        ViewPager listPager = view.findViewById(R.id.pager);

        // Keeps up to four pages on each side of the current one alive in the pager.
        listPager.setOffscreenPageLimit(4);
        listPager.setAdapter(pagerAdapter = new ToplistPagerAdapter());
        tabs.setupWithViewPager(listPager);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back refetches all toplists, and each answer replaces
        // the earlier one at its position.
        Backend.BestBrokers client = Backend.getInstance(getLifecycleActivity()).getClient();
        for (int i = 0; i < Range.TOPLIST_RANGES.length; i++) {
            // A final copy is made on each pass, so each callback writes its own slot rather than
            // the loop's last index.
            final int position = i;
            client.getToplist(Range.TOPLIST_RANGES[i].query, new ManagedCallback<ToplistGroup>(getNetworkActivity()) {
                @Override
                protected void handleSuccess(Response<ToplistGroup> data, retrofit.client.Response response) {
                    pagerAdapter.setToplist(position, data.getData());
                }

                @Override
                protected boolean handleFailure(RetrofitError error) {
                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(User user) {
        startActivity(IntentFactory.createUserDetailIntent(getLifecycleActivity(), user));
    }

    private class ToplistPagerAdapter extends PagerAdapter {
        private TopListView[] views = new TopListView[Range.TOPLIST_RANGES.length];
        private ToplistGroup[] toplists = new ToplistGroup[Range.TOPLIST_RANGES.length];

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page view is made once and then reused. destroyItem only detaches it, so a page
            // that comes back keeps its data and listener.
            if (views[position] == null) {
                views[position] = new TopListView(getLifecycleActivity());
                views[position].setUserClickedListener(ToplistsFragment.this);
                if (toplists[position] != null)
                    views[position].updateDisplay(toplists[position], Range.TOPLIST_RANGES[position]);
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
            return Range.TOPLIST_RANGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(Range.TOPLIST_RANGES[position].titleRes);
        }

        /**
         * Stores the toplist even when its page does not exist yet; instantiateItem shows it
         * later.
         */
        public void setToplist(int position, ToplistGroup toplist) {
            toplists[position] = toplist;
            if (views[position] != null)
                views[position].updateDisplay(toplist, Range.TOPLIST_RANGES[position]);
        }
    }
}
