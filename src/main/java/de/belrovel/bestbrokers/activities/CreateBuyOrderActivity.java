/*
 * Shows CreateBuyOrderFragment in the generic fragment container. On every resume it calls the
 * base class's preloadInterstitial after super.onResume().
 */
package de.belrovel.bestbrokers.activities;

import androidx.fragment.app.Fragment;

import de.belrovel.bestbrokers.fragments.CreateBuyOrderFragment;
import de.belrovel.global.activities.FragmentContainerActivity;

public class CreateBuyOrderActivity extends FragmentContainerActivity
{
    @Override
    protected Fragment getFragment()
    {
        return new CreateBuyOrderFragment();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        preloadInterstitial();
    }
}
