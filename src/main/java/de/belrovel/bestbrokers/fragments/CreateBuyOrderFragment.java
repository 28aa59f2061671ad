/*
 * Buy-side version of CreateOrderFragment. It supplies the layout, marks the order as a buy, and
 * sets up the count and limit range bars from the user's available money and the stock price. A
 * Response<User> delivered through the Otto subscription stores the user and runs init again. init
 * offers the in-app purchase screen, once only, when available money is below the ask price.
 * updateDisplay adds hints that describe the chosen limits and the partial-fill setting.
 */
package de.belrovel.bestbrokers.fragments;

import android.widget.CompoundButton;

import com.edmodo.rangebar.RangeBar;
import com.squareup.otto.Subscribe;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.activities.IntentFactory;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.dialogs.DialogFactory;
import de.belrovel.global.backend.Response;

public class CreateBuyOrderFragment extends CreateOrderFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_create_buy_order;
    }

    /**
     * Cleared after the first not-enough-money dialog, so later init calls, such as one per user
     * response, do not show it again.
     */
    boolean showDialog = true;

    @Subscribe
    public void got(Response<User> response) {
        user = response.getData();
        init();
    }

    @Override
    protected void init() {

        if (user.getMoney_available() < stock.getAsk() && showDialog) {
            showDialog = false;
            DialogFactory.getNotEnoughMoneyDialog(getContext(), new DialogFactory.DialogCallback<Boolean>() {
                @Override
                public void selected(Boolean selected) {
                    if (selected) {
                        startActivity(IntentFactory.createIAPIntent(getNetworkActivity()));
                    }
                }
            }).show();
        }

        cash.setText(user.getHumanAvailableMoney());
        // This is integer division, since the result is assigned to long without a cast. With 1000
        // available and a value of 300, it gives 3*2+1 = 7 steps; a value of 0 throws
        // ArithmeticException.
        long maxStepCount = ((user.getMoney_available() / (stock.getValue())) * 2) + 1;

        setCountStepping(1, maxStepCount);
        countRange.setTickCount((int) stepCount);
        countRange.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {

                // The right thumb index is multiplied by stepping and never drops below minCount.
                order.setCount(Math.max(minCount, rightThumbIndex * stepping));
                updateDisplay();
            }
        });

        // The limit range runs from half to one and a half times the stock value and is split into
        // 100 ticks.
        minLowerLimit = (long) (stock.getValue() * 0.5);
        long maxUpperLimit = (long) (stock.getValue() * 1.5);
        limitTickCount = 100;
        limitRange.setTickCount((int) limitTickCount);
        limitRange.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                // Thumb positions map linearly onto that range, and the outer 5% at either end
                // switches the limit off. For example, with value 1000 the range is 500 to 1500,
                // and right index 40 gives high 0.4 and an upper limit of 500 + 0.4*1000 = 900.
                double low = (double) leftThumbIndex / (double) limitTickCount;
                double high = (double) rightThumbIndex / (double) limitTickCount;


                if (low <= 0.05) {
                    order.disableLowerLimit();
                } else {
                    order.setLower_limit((long) (minLowerLimit + low * (maxUpperLimit - minLowerLimit)));
                }

                if (high >= 0.95) {
                    order.disableUpperLimit();
                } else {
                    order.setUpper_limit((long) (minLowerLimit + high * (maxUpperLimit - minLowerLimit)));
                }

                updateDisplay();
            }
        });

        partly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                order.setAllow_partly(isChecked);
                updateDisplay();
            }
        });
        // The start count is a quarter of the maximum, but at least 1; for example, 7 steps gives
        // 1.
        int startCount = Math.max(1, (int) (maxStepCount / 4));
        order.setCount(startCount);
        int startThumbIndex = (int) Math.max(0, stepCount / 4);

        // Index 0 and index 99 map to 0 and 0.99, both inside the 5% zones, so these positions
        // mean no lower and no upper limit.
        limitRange.setThumbIndices(0, (int) limitTickCount - 1);
        countRange.setThumbIndices(0, startThumbIndex);
        updateDisplay();
    }

    @Override
    protected boolean isBuy() {
        return true;
    }

    @Override
    protected void updateDisplay() {
        super.updateDisplay();

        if (order.hasLowerLimit() && order.hasUpperLimit()) {
            // Each limit is divided by 10000 before it is formatted as a price; the upper limit is
            // passed as the first format argument.
            hint1.setText(String.format(getString(R.string.template_create_buy_order_hint2),
                    Backend.PRICE_FORMAT.format(order.getUpper_limit() / 10000d),
                    Backend.PRICE_FORMAT.format(order.getLower_limit() / 10000d)));
        } else if (order.hasLowerLimit()) {
            hint1.setText(getString(R.string.template_create_buy_order_hint1,
                    Backend.PRICE_FORMAT.format(order.getLower_limit() / 10000d)));
        } else if (order.hasUpperLimit()) {
            hint1.setText(getString(R.string.template_create_buy_order_hint3,
                    Backend.PRICE_FORMAT.format(order.getUpper_limit() / 10000d)));
        } else {
            hint1.setText(getString(R.string.template_create_buy_order_hint4));
        }

        hint2.setText(order.isAllow_partly() ? R.string.hint_create_buy_order_partly_on : R.string.hint_create_buy_order_partly_off);
    }
}
