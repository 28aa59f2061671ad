/*
 * Dialog content that lists seven in-app purchase rows and reports the user's choice. Construction
 * inflates dialog_iap and binds the list and the cancel button. It then builds one IAPItem per
 * BestBrokersBilling item, in fixed order, inside a DividableLinearLayout. Row clicks go to the
 * IAPListener as buy, with a confirmation step for RESET, and the cancel button calls close.
 * setDetails later overwrites the initial prices with store prices matched by SKU.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.SkuDetails;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.billing.BestBrokersBilling;
import de.belrovel.bestbrokers.dialogs.DialogFactory;
import de.belrovel.global.activities.NetworkActivity;

import java.util.List;

public class IAPDialog extends FrameLayout implements View.OnClickListener {
    /**
     * Receives both the purchase choice and the close request; set through setCancelListener.
     */
    public interface IAPListener {
        void buy(BestBrokersBilling.Item item);
        void close();
    }

    /**
     * When true, the 5k slot shows a free AMOUNT_1k item instead, and setDetails skips the 5k SKU
     * so the price_free text stays.
     */
    private final boolean allowRewarededVideo;
    @BindView(R.id.iap_list)
    DividableLinearLayout list;

    @OnClick(R.id.btn_cancel)
    public void cancel(View view) {
        // Without a listener the cancel click is ignored.
        if (listener != null)
            listener.close();
    }

    private IAPListener listener;

    /**
     * Used here only to resolve the price_free string for the rewarded row.
     */
    private final NetworkActivity parent;

    public void setCancelListener(IAPListener cancelListener) {
        this.listener = cancelListener;
    }

    public IAPDialog(@NonNull Context context, NetworkActivity parent, boolean allowRewarededVideo) {
        super(context);
        this.parent = parent;
        this.allowRewarededVideo = allowRewarededVideo;
        init();
    }

    /**
     * Rows are created in init, so setDetails can rely on them once the constructor returns.
     */
    private IAPItem item_reset;
    private IAPItem item_5k;
    private IAPItem item_25k;
    private IAPItem item_75k;
    private IAPItem item_100k;
    private IAPItem item_500k;
    private IAPItem item_1000k;

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflated attached to this, so the bound views are found inside this view.
        inflater.inflate(R.layout.dialog_iap, this, true);
        ButterKnife.bind(this);

        item_reset = new IAPItem(getContext());
        item_reset.setIap(R.drawable.iap_reset, R.string.iap_reset_title, R.string.iap_reset_subtitle, "", BestBrokersBilling.Item.RESET);

        item_5k = new IAPItem(getContext());
        if(!allowRewarededVideo) {
            // With rewarded video off this row sells AMOUNT_5k; otherwise it offers AMOUNT_1k at
            // the price_free text.
            item_5k.setIap(R.drawable.iap_5k, R.string.iap_5k_title, R.string.iap_5k_subtitle, "", BestBrokersBilling.Item.AMOUNT_5k);
        } else {
            item_5k.setIap(R.drawable.iap_5k, R.string.iap_1k_title, R.string.iap_1k_subtitle, parent.getString(R.string.price_free), BestBrokersBilling.Item.AMOUNT_1k);
        }
        item_25k = new IAPItem(getContext());
        item_25k.setIap(R.drawable.iap_25k, R.string.iap_25k_title, R.string.iap_25k_subtitle, "", BestBrokersBilling.Item.AMOUNT_25k);
        item_75k = new IAPItem(getContext());
        item_75k.setIap(R.drawable.iap_75k, R.string.iap_75k_title, R.string.iap_75k_subtitle, "", BestBrokersBilling.Item.AMOUNT_75k);
        item_100k = new IAPItem(getContext());
        item_100k.setIap(R.drawable.iap_100k, R.string.iap_100k_title, R.string.iap_100k_subtitle, "", BestBrokersBilling.Item.AMOUNT_100k);
        item_500k = new IAPItem(getContext());
        item_500k.setIap(R.drawable.iap_500k, R.string.iap_500k_title, R.string.iap_500k_subtitle, "", BestBrokersBilling.Item.AMOUNT_500k);
        item_1000k = new IAPItem(getContext());
        item_1000k.setIap(R.drawable.iap_1000k, R.string.iap_1000k_title, R.string.iap_1000k_subtitle, "", BestBrokersBilling.Item.AMOUNT_1000k);

        // Initial price labels, shown until setDetails supplies the store's own; they replace the
        // empty price passed to setIap.
        item_reset.setPrice("4,99 €");

        if(!allowRewarededVideo) {
            item_5k.setPrice("0,89 €");
        } else {
            item_5k.setPrice(getContext().getString(R.string.price_free));
        }

        item_25k.setPrice("2,49 €");
        item_75k.setPrice("6,99 €");
        item_100k.setPrice("8,49 €");
        item_500k.setPrice("24,99 €");
        item_1000k.setPrice("49,99 €");

        // Added in display order; the list draws a line under every row but the last, starting at
        // each row's title.
        list.addView(item_reset);
        list.addView(item_5k);
        list.addView(item_25k);
        list.addView(item_75k);
        list.addView(item_100k);
        list.addView(item_500k);
        list.addView(item_1000k);

        item_reset.setOnClickListener(this);
        item_5k.setOnClickListener(this);
        item_25k.setOnClickListener(this);
        item_75k.setOnClickListener(this);
        item_100k.setOnClickListener(this);
        item_500k.setOnClickListener(this);
        item_1000k.setOnClickListener(this);

    }

    @Override public void onClick(View view) {

        if(listener != null) {
            // Only IAPItems get this listener, so the cast holds.
            IAPItem item = (IAPItem) view;
            if(item.getItem() == BestBrokersBilling.Item.RESET) {
                // RESET is bought only after the user confirms in the dialog; any other item is
                // passed on at once.
                DialogFactory.getResetConfirmDialog(getContext(), new DialogFactory.DialogCallback<Boolean>() {
                    @Override
                    public void selected(Boolean option) {
                        if(option)
                            listener.buy(((IAPItem) view).getItem());
                    }
                }).show();
            } else {
                listener.buy(item.getItem());
            }
        }


    }

    /**
     * Example: a SkuDetails with SKU "25K" matches "25k" case-insensitively and sets item_25k's
     * price. Unknown SKUs are ignored, an empty list changes nothing, and a repeated SKU leaves
     * the last price seen.
     */
    public void setDetails(List<SkuDetails> details) {

        for(SkuDetails d : details) {

            if(d.getSku().equalsIgnoreCase("reset"))
                item_reset.setPrice(d.getPrice());
            else if(d.getSku().equalsIgnoreCase("5k") && !allowRewarededVideo)
                item_5k.setPrice(d.getPrice());
            else if(d.getSku().equalsIgnoreCase("25k"))
                item_25k.setPrice(d.getPrice());
            else if(d.getSku().equalsIgnoreCase("75k"))
                item_75k.setPrice(d.getPrice());
            else if(d.getSku().equalsIgnoreCase("100k"))
                item_100k.setPrice(d.getPrice());
            else if(d.getSku().equalsIgnoreCase("500k"))
                item_500k.setPrice(d.getPrice());
            else if(d.getSku().equalsIgnoreCase("1000k"))
                item_1000k.setPrice(d.getPrice());
        }
    }

}
