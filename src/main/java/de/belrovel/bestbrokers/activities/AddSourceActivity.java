/*
 * Hosts AddSourceFragment inside the shared fragment-container activity and builds a new instance
 * on each getFragment call.
 */
package de.belrovel.bestbrokers.activities;

import androidx.fragment.app.Fragment;

import de.belrovel.bestbrokers.fragments.AddSourceFragment;
import de.belrovel.global.activities.FragmentContainerActivity;

public class AddSourceActivity extends FragmentContainerActivity
{


    @Override
    protected Fragment getFragment()
    {
        return new AddSourceFragment();
    }
}
