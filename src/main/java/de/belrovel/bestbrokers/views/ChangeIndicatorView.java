/*
 * An image view that picks one of five icons from a change value: neutral for exactly zero, up or
 * down for small moves, and the strong variants beyond a threshold of 0.1 for the user's own stock
 * and 0.03 otherwise.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import de.belrovel.bestbrokers.R;

public class ChangeIndicatorView extends AppCompatImageView {

    // Icons from strong rise down to strong fall
    private static final int res_uup     = R.drawable.bb_hellyeah;
    private static final int res_up      = R.drawable.bb_up;
    private static final int res_neutral = R.drawable.bb_same;
    private static final int res_down    = R.drawable.bb_down;
    private static final int res_ddown   = R.drawable.bb_fuuuck;
    /**
     * Read only inside setChangePercent, so it must be set before that call to affect the icon.
     */
    private boolean isMyStock = false;

    public ChangeIndicatorView(Context context) {
        super(context);
        init();
    }



    public ChangeIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChangeIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // by setting 0 we default to neutral icon
        setChangePercent(0.);
    }
    public void setMyStock(boolean myStock) {
        this.isMyStock = myStock;
    }
    public void setChangePercent(double change) {
        if (change == 0)
            setImageResource(res_neutral);
        else if (change > 0) {
            // && binds tighter than ||, so each threshold pairs with its own case; e.g. 0.05 shows
            // the strong rise icon for another stock but the plain up icon when isMyStock is true.
            if (isMyStock && change > 0.1 || !isMyStock && change > 0.03)
                setImageResource(res_uup);
            else
                setImageResource(res_up);

        } else {
            if (isMyStock && change < -0.1 || !isMyStock && change < -0.03)
                setImageResource(res_ddown);
            else
                setImageResource(res_down);
        }
    }
}
