/*
 * Lets a fragment set its host's title; the host must be a FragmentContainerActivity or the cast
 * throws.
 */
package de.belrovel.global.fragments;

import de.belrovel.global.activities.FragmentContainerActivity;

public abstract class ContainedFragment extends NetworkFragment {

    protected void setActivityTitle(String activityTitle) {
        ((FragmentContainerActivity) getLifecycleActivity()).setActivityTitle(activityTitle);
    }
}
