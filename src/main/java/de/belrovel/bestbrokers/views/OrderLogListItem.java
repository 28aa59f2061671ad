/*
 * Shows one executed order from the log and reuses the order_item layout. The price view gets the
 * total (effective price times count) and the limit view gets the unit price, both divided by
 * Backend.EURO_FACTOR and formatted with Backend.PRICE_FORMAT. init adds and binds the layout,
 * setOrderLog fills it, and clicks go to the inner root tagged with the log entry.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.OrderLog;

public class OrderLogListItem extends FrameLayout implements Dividable{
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
    private OrderLog order;

    public OrderLogListItem(Context context, OrderLog order) {
        super(context);
        init();
        // Runs after init so the bound fields exist.
        setOrderLog(order);
    }

    public void setOrderLog(OrderLog order){
        this.order = order;
        root.setTag(order);
        tvName.setText(order.getStock().getName());
        orderIndicatorView.setIsBuy(order.isBuy());

        // E.g. an effective price of 250 and a count of 4 give 1000 before the division by
        // EURO_FACTOR.
        tvPriceAbsolute.setText(Backend.PRICE_FORMAT.format((order.getEffectivePrice() * order.getCount()) / Backend.EURO_FACTOR));
        // The limit field holds no limit here; it displays the per-share price.
        limit.setText(Backend.PRICE_FORMAT.format(order.getEffectivePrice() / Backend.EURO_FACTOR));

        count.setText(order.getCount() + "x");
    }

    public OrderLogListItem(Context context) {
        super(context);
        init();
    }

    public OrderLogListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderLogListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        root = LayoutInflater.from(getContext()).inflate(R.layout.order_item, this, false);
        addView(root);
        ButterKnife.bind(this);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        root.setOnClickListener(l);
    }

    @Override
    public int getDividerOffsetLeft(int parentPadding) {
        // Aligns the divider with the name's left edge inside its parent; returns 0 before layout.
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
