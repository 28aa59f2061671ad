/*
 * Listens on the event bus only while resumed, and passes attach, detach and destroy on to the
 * host NetworkActivity as callback resume, pause and destroy.
 */
package de.belrovel.global.fragments;

import android.app.Activity;

import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.global.activities.NetworkActivity;

public abstract class NetworkFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();

        // Registration lasts only from onResume to onPause, so bus events posted while paused
        // don't reach this fragment.
        Backend.bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        Backend.bus.unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getNetworkActivity().pauseCallbacks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getNetworkActivity().destroyCallbacks();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getNetworkActivity().resumeCallbacks();
    }

    public NetworkActivity getNetworkActivity() {
        // The cast fails unless the host activity is a NetworkActivity.
        return ((NetworkActivity) getLifecycleActivity());
    }
}
