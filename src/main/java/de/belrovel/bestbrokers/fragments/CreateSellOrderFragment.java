/*
 * Sell order form that takes its bounds from the user's holdings and the stock price, turns range
 * bar thumb positions into a count and limits on the shared Order, and writes a hint that
 * describes the resulting limits. init runs each time a User response reaches the Otto handler,
 * and it needs the stock, the order and the bound views that onCreateView prepared.
 */
package de.belrovel.bestbrokers.fragments;

import com.edmodo.rangebar.RangeBar;
import com.squareup.otto.Subscribe;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.global.backend.Response;

public class CreateSellOrderFragment extends CreateOrderFragment {

	@Subscribe
	public void got(Response<User> response) {
		// Each User response replaces the user and rebuilds both bars, resetting them to their
		// start positions.
		user = response.getData();
		init();
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_create_sell_order;
	}

	@Override
	protected boolean isBuy() {
		return false;
	}

	@Override
	protected void init() {
		cash.setText(user.getHumanAvailableMoney());

		final long maxCount = user.getOwnedCount(stock);
		// For example, 700 owned shares give a delta of 700, which is above 150 at stepping 1 but
		// 140 steps at stepping 5, so stepping becomes 5 and stepCount 140.
		setCountStepping(1, maxCount);
		countRange.setTickCount((int) stepCount);
		countRange.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
				// The last tick maps exactly to the owned count because index times stepping can
				// fall short, for example 139 × 5 = 695 of 700; index 0 would give 0, which is
				// raised to minCount 1.
				if (rightThumbIndex == stepCount - 1) {
					order.setCount(maxCount);
				} else {
					order.setCount(Math.max(minCount, rightThumbIndex * stepping));
				}

				updateDisplay();
			}
		});

		// Limits range from 50% to 150% of the stock value; for example, a value of 1,000,000
		// gives a span from 500,000 to 1,500,000.
		minLowerLimit = (long) (0.5 * stock.getValue());
		final long maxUpperLimit = (long) (1.5 * stock.getValue());
		limitTickCount = 100;
		limitRange.setTickCount((int) limitTickCount);
		limitRange.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex,
					int rightThumbIndex) {

				// With 100 ticks, indices 0 to 5 turn the lower limit off and 95 to 99 turn the
				// upper off; for example, index 10 gives 500,000 + 0.1 × 1,000,000 = 600,000.
				final double limitFactor1 = leftThumbIndex / (double) limitTickCount;
				final double limitFactor2 = rightThumbIndex / (double) limitTickCount;

				if (limitFactor1 <= 0.05) {
					order.disableLowerLimit();
				} else {
					order.setLower_limit((long) (minLowerLimit + limitFactor1
							* (maxUpperLimit - minLowerLimit)));
				}
				if (limitFactor2 >= 0.95) {
					order.disableUpperLimit();
				} else {
					order.setUpper_limit((long) (minLowerLimit + limitFactor2
							* (maxUpperLimit - minLowerLimit)));
				}

				updateDisplay();
			}
		});

		// The start state sells all owned shares, with the limit thumbs at both ends so that
		// neither limit is set.
		order.setCount(maxCount);
		limitRange.setThumbIndices(0, (int) (limitTickCount - 1));
		countRange.setThumbIndices(0, (int) Math.max(0, stepCount - 1));

		updateDisplay();
	}

	@Override
	protected void updateDisplay() {
		super.updateDisplay();
		// The hint depends on which limits are set, and prices are divided by 10000 for display,
		// so 1,234,500 shows as 123.45; the two-limit template receives the upper limit first.
		if (order.hasLowerLimit() && order.hasUpperLimit()) {
			hint1.setText(String.format(
					getString(R.string.template_create_sell_order_hint2),
					Backend.PRICE_FORMAT.format(order.getUpper_limit() / 10000d),
					Backend.PRICE_FORMAT.format(order.getLower_limit() / 10000d)));
		} else if (order.hasLowerLimit()) {
			hint1.setText(getString(R.string.template_create_sell_order_hint1,
					Backend.PRICE_FORMAT.format(order.getLower_limit() / 10000d)));
		} else if (order.hasUpperLimit()) {
			hint1.setText(getString(R.string.template_create_sell_order_hint3,
					Backend.PRICE_FORMAT.format(order.getUpper_limit() / 10000d)));
		} else {
			hint1.setText(getString(R.string.template_create_sell_order_hint4));
		}
	}
}
