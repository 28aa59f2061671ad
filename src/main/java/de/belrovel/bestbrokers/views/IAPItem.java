/*
 * One purchase row inflated from iap_item, with an icon, title, subtitle, price label and the
 * BestBrokersBilling item it sells. setIap fills all of them at once, while setPrice updates only
 * the label. As a Dividable it always asks for a divider, which starts at the title's left edge
 * and runs to the parent's far edge.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.billing.BestBrokersBilling;

public class IAPItem extends FrameLayout implements Dividable {
    @BindView(R.id.iv_icon) ImageView iconView;
    @BindView(R.id.tv_iap_title) TextView title;
    @BindView(R.id.tv_iap_subtitle) TextView subtitle;
    @BindView(R.id.btn_price) TextView price;

    /**
     * Null until setIap is called.
     */
    private BestBrokersBilling.Item item;

    public IAPItem(@NonNull Context context) {
        super(context);
        init();
    }

    public IAPItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IAPItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        inflater.inflate(R.layout.iap_item, this, true);
        ButterKnife.bind(this);
    }

    public void setIap(int resource, int title, int subtitle, String price, BestBrokersBilling.Item item) {
        this.iconView.setImageResource(resource);
        this.title.setText(title);
        this.subtitle.setText(subtitle);
        // The price passed here is shown until a later setPrice call replaces it.
        this.price.setText(price);
        this.item = item;
    }

    public BestBrokersBilling.Item getItem() {
        return item;
    }

    public void setPrice(String price) {
        this.price.setText(price);
    }

    @Override
    public int getDividerOffsetLeft(int parentPadding) {
        // Uses the title's left position within its own parent and ignores the padding passed in.
        // Example: a title at x=72 starts the line at x=72 in DividableLinearLayout.
        return title.getLeft();
    }

    @Override
    public boolean drawDivider() {
        return true;
    }

    @Override
    public int getDividerOffsetBottom(int parentPadding) {
        return 0;
    }

    @Override
    public int getDividerOffsetRight(int parentPadding) {
        // A zero right offset makes the line end at the parent's full width.
        return 0;
    }

    @Override public int getDividerOffsetTop(int parentPadding) {
        return 0;
    }
}
