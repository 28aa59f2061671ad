/*
 * Hosts HelpFragment in the shared fragment container and returns a new instance from getFragment.
 */
package de.belrovel.bestbrokers.activities;

import androidx.fragment.app.Fragment;

import de.belrovel.bestbrokers.fragments.HelpFragment;
import de.belrovel.global.activities.FragmentContainerActivity;

public class HelpActivity extends FragmentContainerActivity
{
    @Override
    protected Fragment getFragment()
    {
        return new HelpFragment();
    }
}
