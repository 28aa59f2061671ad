/*
 * Base for the app's fragments. getLifecycleActivity returns the hosting activity. getAnalytics
 * reaches FirebaseAnalytics through that activity's BestBrokersApplication, so it needs an
 * attached fragment.
 */
package de.belrovel.global.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.belrovel.bestbrokers.BestBrokersApplication;

public abstract class BaseFragment extends Fragment {

    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    public FirebaseAnalytics getAnalytics() {
        return ((BestBrokersApplication) getActivity().getApplication()).getFirebaseAnalytics();
    }
}
