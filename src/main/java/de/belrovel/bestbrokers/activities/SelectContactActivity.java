/*
 * Lets the user pick a contact and returns it to the caller as the RESULT_USER extra with
 * RESULT_OK. A pick comes either from a ContactsFragment click or from the search result for
 * REQUEST_SEARCH_USER, and both go through onClick.
 */
package de.belrovel.bestbrokers.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.fragments.ContactsFragment;
import de.belrovel.global.activities.FragmentContainerActivity;

public class SelectContactActivity extends FragmentContainerActivity
        implements ContactsFragment.ContactClickedListener
{

    public static final String RESULT_USER = "RESULT_USER";

    @Override
    protected Fragment getFragment()
    {
        ContactsFragment cf = new ContactsFragment();
        cf.setReturnSearch(true);
        cf.setItemClickedListener(this);
        return cf;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the search request is handled here. Any other request code is passed to the base
        // class.
        if (requestCode == ContactsFragment.REQUEST_SEARCH_USER)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // The search result carries its user under the same RESULT_USER key. A cancelled
                // search leaves the contact list open.
                User user = (User) data.getSerializableExtra(RESULT_USER);
                onClick(user);
            }
        } else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(User user)
    {
        Intent result = new Intent();
        result.putExtra(RESULT_USER, user);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
