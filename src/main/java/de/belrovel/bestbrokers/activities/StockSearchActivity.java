/*
 * Shows stock search as a full-window fragment with no title bar and the soft keyboard requested
 * visible. On Lollipop and later the window fades in and out. When the enter transition starts,
 * the fragment reveals itself from the point given in the revealX/revealY extras. Earlier versions
 * instead use fade animations when leaving by Back.
 */
package de.belrovel.bestbrokers.activities;

import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.view.Window;
import android.view.WindowManager;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.fragments.StockSearchFragment;
import de.belrovel.global.activities.NetworkActivity;

public class StockSearchActivity extends NetworkActivity {
    /**
     * Both reveal extras are read as floats and cut to int, for example 120.7 becomes 120; a
     * missing extra gives 0.
     */
    public static final String EXTRA_REVEAL_X = "e:revealX";
    public static final String EXTRA_REVEAL_Y = "e:revealY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, which is why this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final StockSearchFragment stockSearchFragment = new StockSearchFragment();

        final int revealX = (int) getIntent().getFloatExtra(EXTRA_REVEAL_X, 0);
        final int revealY = (int) getIntent().getFloatExtra(EXTRA_REVEAL_Y, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

            getWindow().setEnterTransition(new Fade());
            getWindow().setExitTransition(new Fade());


            // The listener removes itself at the first start, so the reveal runs once even if the
            // transition starts again.
            getWindow().getEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    stockSearchFragment.reveal(revealX, revealY);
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

        // The fragment was built before super.onCreate so the transition listener could capture
        // it. A recreated activity keeps the fragment it restored.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, stockSearchFragment).commit();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Before Lollipop there are no window transitions, so Back falls back to the framework
        // fade animations.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
