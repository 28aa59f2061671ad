/*
 * Shows CreateSellOrderFragment in the generic fragment container. On every resume it calls the
 * base class's preloadInterstitial after super.onResume().
 */
package de.belrovel.bestbrokers.activities;

import androidx.fragment.app.Fragment;

import de.belrovel.bestbrokers.fragments.CreateSellOrderFragment;
import de.belrovel.global.activities.FragmentContainerActivity;

public class CreateSellOrderActivity extends FragmentContainerActivity
{

    @Override
    protected Fragment getFragment()
    {
        return new CreateSellOrderFragment();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        preloadInterstitial();
    }
}
