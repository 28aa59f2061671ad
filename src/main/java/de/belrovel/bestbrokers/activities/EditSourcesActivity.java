/*
 * Hosts EditSourcesFragment in the shared fragment-container activity and returns a new instance
 * from getFragment.
 */
package de.belrovel.bestbrokers.activities;

import androidx.fragment.app.Fragment;

import de.belrovel.bestbrokers.fragments.EditSourcesFragment;
import de.belrovel.global.activities.FragmentContainerActivity;

public class EditSourcesActivity extends FragmentContainerActivity
{

    @Override
    protected Fragment getFragment()
    {
        return new EditSourcesFragment();
    }
}
