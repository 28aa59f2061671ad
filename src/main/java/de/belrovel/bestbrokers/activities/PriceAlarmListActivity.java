/*
 * Hosts PriceAlarmListFragment in the shared fragment container and returns a new instance from
 * getFragment.
 */
package de.belrovel.bestbrokers.activities;

import androidx.fragment.app.Fragment;

import de.belrovel.bestbrokers.fragments.PriceAlarmListFragment;
import de.belrovel.global.activities.FragmentContainerActivity;

public class PriceAlarmListActivity extends FragmentContainerActivity
{
    @Override
    protected Fragment getFragment()
    {
        return new PriceAlarmListFragment();
    }
}
