/*
 * Supplies a new StockDetailFragment for FragmentContainerActivity to host.
 */
package de.belrovel.bestbrokers.activities;

import androidx.fragment.app.Fragment;

import de.belrovel.bestbrokers.fragments.StockDetailFragment;
import de.belrovel.global.activities.FragmentContainerActivity;

public class StockDetailActivity extends FragmentContainerActivity {

    @Override
    protected Fragment getFragment() {
        return new StockDetailFragment();
    }
}
