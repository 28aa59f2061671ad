/*
 * An ImageView that shows a plus drawable for a buy order and a minus drawable for a sell order.
 * Every constructor calls init, so a new view shows the buy icon until setIsBuy(false) is called.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.belrovel.bestbrokers.R;

public class OrderIndicatorView extends ImageView {
    private static final int res_buy = R.drawable.bb_plus;
    private static final int res_sell = R.drawable.bb_minus;

    public OrderIndicatorView(Context context) {
        super(context);
        init();
    }

    public OrderIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setIsBuy(true);
    }

    public void setIsBuy(boolean isBuy){
        setImageResource(isBuy? res_buy : res_sell);
    }
}
