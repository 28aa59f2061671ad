/*
 * Preference screen for order settings, read from `R.xml.order_preferences` and stored in the same
 * preferences file that `SettingsFragment` uses.
 */
package de.belrovel.bestbrokers.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragmentCompat;

import de.belrovel.bestbrokers.R;

public class OrderSettingsFragment extends PreferenceFragmentCompat {


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Has to run before the preferences are added so that they read and write `settings.prefs`
        // rather than the default file.
        getPreferenceManager().setSharedPreferencesName(SettingsFragment.SETTINGS_SHARED_PREFERENCES_FILE_NAME);
        addPreferencesFromResource(R.xml.order_preferences);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Puts a white background on the list view that the superclass creates.
        view.setBackgroundResource(R.color.white);
        return view;
    }
}
