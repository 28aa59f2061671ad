/*
 * Hosts OrderSettingsFragment in the shared fragment container. After the base onCreate, it sets
 * the window title to the order-settings string.
 */
package de.belrovel.bestbrokers.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.fragments.OrderSettingsFragment;
import de.belrovel.global.activities.FragmentContainerActivity;

public class OrderSettingsActivity extends FragmentContainerActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pref_order_settings);
    }

    @Override
    protected Fragment getFragment()
    {
        return new OrderSettingsFragment();
    }
}
