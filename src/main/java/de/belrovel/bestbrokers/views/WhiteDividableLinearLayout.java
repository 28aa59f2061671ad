/*
 * A DividableLinearLayout whose divider paint is replaced with a plain white one.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class WhiteDividableLinearLayout extends DividableLinearLayout {
    public WhiteDividableLinearLayout(Context context) {
        super(context);
        init();
    }

    public WhiteDividableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WhiteDividableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This runs after the parent constructor, so the white paint replaces any paint the parent
        // set up. A stroke width of 0 makes Android draw one-pixel hairlines at any scale.
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(0);
        dividerPaint.setAntiAlias(false);
        dividerPaint.setColor(Color.WHITE);
    }

}
