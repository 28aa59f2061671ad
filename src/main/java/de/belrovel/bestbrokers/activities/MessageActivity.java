/*
 * Hosts MessageFragment and exposes static state that the push service reads. isRunning is true
 * only between onResume and onPause, and together with currentUserID it lets a chat push for the
 * open conversation skip its notification. currentUserID is read elsewhere but never assigned in
 * this class.
 */
package de.belrovel.bestbrokers.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.fragments.MessageFragment;
import de.belrovel.global.activities.FragmentContainerActivity;

public class MessageActivity extends FragmentContainerActivity
{
    public static String EXTRA_USER = "e:User";
    public static boolean isRunning = false;
    public static String currentUserID = null;

    MessageFragment fragment = null;

    @Override
    protected void onResume()
    {
        super.onResume();
        isRunning = true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isRunning = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        clearPushes();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // A new intent reuses this activity, so the fragment is switched to the new user. If
        // getFragment has not run yet, fragment is null and the new user is not applied.
        if (fragment != null)
        {
            fragment.setUser((User) intent.getSerializableExtra(EXTRA_USER));
        }
        clearPushes();
        super.onNewIntent(intent);
    }

    @Override
    protected Fragment getFragment()
    {
        fragment = new MessageFragment();
        // The launching intent's extras, including EXTRA_USER, become the fragment's arguments.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
