/*
 * LayoutTransition that animates siblings shifting when a child disappears, with the animation
 * carried up to parent layouts.
 */
package de.belrovel.bestbrokers.animation;

import android.animation.LayoutTransition;

public class CardLayoutTransition extends LayoutTransition {
    public CardLayoutTransition() {
        this.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        this.setAnimateParentHierarchy(true);
    }
}
