/*
 * Shows one pending order in the order_item layout: init adds the layout and binds its fields,
 * then setOrder fills in the name, buy/sell icon, effective price, limit and count. The price is
 * coloured by comparing the order total with the user's available money, and the limit by its
 * fulfilled state. Clicks are forwarded to the inner root, whose tag is the order.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.models.Order;
import de.belrovel.bestbrokers.backend.models.User;

public class OrderListItem extends FrameLayout implements Dividable{
    @BindView(R.id.order_indicator)
    OrderIndicatorView orderIndicatorView;
    @BindView(R.id.name)
    TextView tvName;
    @BindView(R.id.price_absolute)
    TextView tvPriceAbsolute;
    @BindView(R.id.limit)
    TextView limit;
    @BindView(R.id.tv_count)
    TextView count;
    private View root;
    private Order order;
    private Resources res;

    public OrderListItem(Context context, Order order, User user) {
        super(context);
        init();
        // Must follow init, because setOrder uses the bound fields and res.
        setOrder(order, user);
    }

    public void setOrder(Order order, User user){
        this.order = order;
        root.setTag(order);
        tvName.setText(order.getStock().getName());
        orderIndicatorView.setIsBuy(order.isBuy());
        // The colour set below depends on effective price times count: e.g. 120 × 5 = 600 against
        // 500 available shows the price in change_down.
        tvPriceAbsolute.setText(order.getHumanEffectivePrice());


        // highlight orders that exceed the available money
        if(order.getEffectivePrice() * order.getCount() > user.getMoney_available())
            tvPriceAbsolute.setTextColor(res.getColor(R.color.change_down));
        else tvPriceAbsolute.setTextColor(res.getColor(R.color.primary));


        // A limit on either side shows the formatted limit, in primary colour when limitFulfilled
        // is true and change_down otherwise; orders without a limit show the noLimit string in
        // gray.
        if(order.hasLowerLimit() || order.hasUpperLimit()){
            limit.setText(order.getHumanLimit(getContext()));
            limit.setTextColor(order.limitFulfilled()? res.getColor(R.color.primary) : res.getColor(R.color.change_down));
        }
        else{
            limit.setText(R.string.noLimit);
            limit.setTextColor(res.getColor(R.color.text_dark_gray));
        }

        // E.g. a count of 3 shows as "3x".
        count.setText(order.getCount() + "x");
    }

    /**
     * These constructors leave the fields empty until setOrder is called.
     */
    public OrderListItem(Context context) {
        super(context);
        init();
    }

    public OrderListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        root = LayoutInflater.from(getContext()).inflate(R.layout.order_item, this, false);
        addView(root);
        ButterKnife.bind(this);
        res = getResources();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        root.setOnClickListener(l);
    }

    @Override
    public int getDividerOffsetLeft(int parentPadding) {
        // Starts the divider at the name's left edge within its parent, so it lines up with the
        // text; before layout getLeft returns 0.
        return tvName.getLeft();
    }

    @Override
    public int getDividerOffsetRight(int parentPadding) {
        return 0;
    }

    @Override
    public int getDividerOffsetTop(int parentPadding) {
        return 0;
    }

    @Override
    public int getDividerOffsetBottom(int parentPadding) {
        return 0;
    }

    @Override
    public boolean drawDivider() {
        return true;
    }
}
