/*
 * Shows user search as a full-window fragment with no title bar and the soft keyboard requested
 * visible. The doReturn extra is handed to the fragment. On Lollipop and later the window fades,
 * and the fragment reveals itself from the revealX/revealY point when the enter transition starts.
 * Earlier versions use fade animations on Back.
 */
package de.belrovel.bestbrokers.activities;

import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.view.Window;
import android.view.WindowManager;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.fragments.UserSearchFragment;
import de.belrovel.global.activities.NetworkActivity;

public class UserSearchActivity extends NetworkActivity {
    public static final String RESULT_USER = "RESULT_USER";
    /**
     * Read as a boolean, false when absent, and passed to the fragment both on first creation and
     * after recreation.
     */
    public static final String EXTRA_DO_RETURN = "e:doReturn";
    /**
     * Reveal extras are read as floats and cut to int, for example 64.9 becomes 64; a missing
     * extra gives 0.
     */
    public static final String EXTRA_REVEAL_X = "e:revealX";
    public static final String EXTRA_REVEAL_Y = "e:revealY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The fragment is built before super.onCreate so the transition listener below can capture
        // it; it is added only when the activity is not being recreated.
        final UserSearchFragment userSearchFragment = new UserSearchFragment();
        userSearchFragment.setDoReturn(getIntent().getBooleanExtra(EXTRA_DO_RETURN, false));

        final int revealX = (int) getIntent().getFloatExtra(EXTRA_REVEAL_X, 0);
        final int revealY = (int) getIntent().getFloatExtra(EXTRA_REVEAL_Y, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

            getWindow().setEnterTransition(new Fade());
            getWindow().setExitTransition(new Fade());


            // The listener removes itself at the first start, so the reveal runs once per enter
            // transition setup.
            getWindow().getEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    userSearchFragment.reveal(revealX, revealY);
                    getWindow().getEnterTransition().removeListener(this);
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        }


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        // A recreated activity keeps the fragment it restored, which is told doReturn again.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, userSearchFragment).commit();
        else
            ((UserSearchFragment) getSupportFragmentManager().findFragmentById(R.id.container)).setDoReturn(getIntent().getBooleanExtra(EXTRA_DO_RETURN, false));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Before Lollipop there are no window transitions, so Back uses the framework fade
        // animations instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
