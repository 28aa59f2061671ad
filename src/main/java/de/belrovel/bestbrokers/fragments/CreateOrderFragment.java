/*
 * Drives a buy or sell order form, where subclasses supply the layout, the direction and an init()
 * that wires range bars to the shared Order. onCreateView binds the views, creates a fresh Order
 * or restores a saved one, loads the cached user or requests it, asks for an affiliate link and
 * sets the title. Subclasses and updateDisplay share the fields order, stock, minCount, stepping
 * and stepCount, and setCountStepping must run before the step values are read. Submitting from
 * the button or the accept menu item sends one request at a time, and on success it finishes the
 * activity, possibly after a rating dialog or an interstitial.
 */
package de.belrovel.bestbrokers.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.edmodo.rangebar.RangeBar;

import de.belrovel.bestbrokers.MainActivity;
import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.activities.HelpActivity;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.AffiliateResponse;
import de.belrovel.bestbrokers.backend.models.Order;
import de.belrovel.bestbrokers.backend.models.Stock;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.global.backend.ManagedCallback;
import de.belrovel.global.backend.OttoCallback;
import de.belrovel.global.backend.Response;
import de.belrovel.global.fragments.ContainedFragment;

import retrofit.RetrofitError;

public abstract class CreateOrderFragment extends ContainedFragment {

	@BindView(R.id.tv_cash_value)
	TextView cash;
	@BindView(R.id.range_count)
	RangeBar countRange;
	@BindView(R.id.range_limit)
	RangeBar limitRange;
	@BindView(R.id.tv_count)
	TextView count;
	@BindView(R.id.tv_cost)
	TextView cost;
	@BindView(R.id.tv_limit1)
	TextView limit1;
	@BindView(R.id.tv_limit2)
	TextView limit2;
	@BindView(R.id.cb_partly_execution)
	CheckBox partly;
    @BindView(R.id.tv_hint1)
    TextView hint1;
    @BindView(R.id.tv_hint2)
    TextView hint2;
    @BindView(R.id.btn_real_money)
    TextView btnRealMoney;

	/**
	 * Same submission path as the accept menu item; both end in createOrder, so the requestRunning
	 * guard covers both.
	 */
	@OnClick(R.id.btn_create_order)
	public void createOrderClicked() {
		createOrder();
	}

    @OnClick(R.id.tv_hint3)
    public void getHelpClicked() {
        getHelp();
    }

    private void getHelp() {
        Intent intent = new Intent(getContext(), HelpActivity.class);
        startActivity(intent);
    }

    /**
     * Upper bound on the number of count range bar steps that setCountStepping aims for.
     */
    private static final long TARGET_STEPS = 150;
	public final static String ATTR_STOCK = "stock";
	protected Backend.BestBrokers client;
	protected Resources res;
	protected User user;
	protected Stock stock;
	/**
	 * Null until onCreateView creates or restores it; createOrder and updateDisplay assume that
	 * has happened.
	 */
	protected Order order = null;
	protected long minCount = 1;
	protected long stepping = 1;
	/**
	 * Tick count for the count range bar; setCountStepping keeps it at 2 or more.
	 */
	protected long stepCount = 10;
	protected long minLowerLimit = 0;
	protected long limitTickCount = 2;
	/**
	 * Set when a create request starts and cleared only in the failure handler, so after a success
	 * later taps are ignored.
	 */
	protected boolean requestRunning = false;

	private SharedPreferences prefs;
	/**
	 * Candidate steppings, tried in ascending order so the finest one that fits TARGET_STEPS wins.
	 */
	private final int[] steppings = new int[] { 1, 5, 10, 25, 50, 100 };

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Menu participation is requested before super.onCreate, and the method is final, so
		// subclasses cannot skip it.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(isBuy() ? R.menu.create_buy_order : R.menu.create_sell_order, menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// The help item opens HelpActivity, then falls through and returns the superclass result
		// instead of true.
		if (item.getItemId() == R.id.action_accept) {
			createOrder();
			return true;
		} else if (item.getItemId() == R.id.action_help) {
		    getHelp();
        }

		return super.onOptionsItemSelected(item);
	}

	protected abstract void init();

	protected abstract boolean isBuy();

	protected abstract int getLayout();

	private void createOrder() {
		// Drops repeat submissions while a request is still in flight.
		if (requestRunning) {
			return;
		}
		requestRunning = true;

		// The ISIN comes from the stock field, while count, limits and the partial flag come from
		// the order that the range bars edited.
		client.createOrder(isBuy() ? "BUY" : "SELL", stock.getISIN(), order.getCount(), order.getLower_limit(), order.getUpper_limit(),
				order.isAllow_partly(), new ManagedCallback<Order>(getNetworkActivity()) {

			@Override
			protected boolean handleFailure(RetrofitError error) {
				// Clearing the flag lets the user submit again after a failed request.
				requestRunning = false;
				return false;
			}

			@Override
			protected void handleSuccess(Response<Order> response, retrofit.client.Response httpResponse) {
                // The same finishing steps run on every success branch: set RESULT_OK, optionally
                // jump to the depot, then finish this activity.
                Runnable performFinishing = () -> {
                    getLifecycleActivity().setResult(Activity.RESULT_OK);

                    if (prefs.getBoolean("show_depot_after_order", true)) {
                        MainActivity.showDepot();

                        Intent intent = new Intent(getLifecycleActivity()
                                .getApplicationContext(), MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK discards the current task, so
                        // MainActivity starts as the only activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        // Refreshes the user after the order so that cash and holdings reflect it.
                        client.getMe(new OttoCallback<User>(getNetworkActivity()) {

                            @Override
                            protected boolean handleFailure(RetrofitError error) {
                                return true;
                            }
                        });
                    }

                    getLifecycleActivity().finish();
                };

                // The rating dialog takes precedence over ads; on the ad path finishing is handed
                // to showInterstitial as a callback instead of running right away.
                if (user.showRatingDialog(true)) {
                    MainActivity.showRatingDialog();
                    performFinishing.run();
                } else if (user.showAds()) {
                    getNetworkActivity().showInterstitial(performFinishing);
                } else {
                    performFinishing.run();
                }
			}
		});
	}

    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(getLayout(), container, false);
		// Binding must come before any view field is touched, including by the updateDisplay call
		// during a restore below.
		ButterKnife.bind(this, view);
		res = getResources();

		prefs = getLifecycleActivity().getSharedPreferences(SettingsFragment.SETTINGS_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		// The saved copy of stock replaces this value when there is saved state.
		stock = (Stock) getArguments().getSerializable(ATTR_STOCK);

        if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
        } else {
			// A fresh order starts with both limits off and takes its partial-execution default
			// from the settings, true if the setting is unset.
			order = new Order();
			order.setStock(stock);
			order.disableLowerLimit();
			order.disableUpperLimit();
			order.setAction(isBuy() ? "BUY" : "SELL");
			order.setAllow_partly(prefs.getBoolean("allow_partly_execution", true));
		}

		client = Backend.getInstance(getLifecycleActivity()).getClient();
		user = Backend.cachedUser();
		// With no cached user, cash stays empty here and the user is requested from the backend
		// instead.
		if (user == null) {
			client.getMe(new OttoCallback<User>(null) {
				@Override
				protected boolean handleFailure(RetrofitError error) {
					return false;
				}
			});
        } else {
			cash.setText(user.getHumanAvailableMoney());
		}

        // The real-money button is shown only when the affiliate response carries a URL; it is
        // hidden on failure or when the URL is null.
        client.getAffiliate(new ManagedCallback<AffiliateResponse>(getNetworkActivity()) {

            @Override
            protected boolean handleFailure(RetrofitError error) {
                btnRealMoney.setVisibility(View.GONE);
                return true;
            }

            @Override
            protected void handleSuccess(Response<AffiliateResponse> response,
                                         retrofit.client.Response httpResponse) {
                final String url = response.getData().getUrl();
                if (url != null) {
                    btnRealMoney.setVisibility(View.VISIBLE);
                    btnRealMoney.setOnClickListener(clickedView -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                    });
                } else {
                    btnRealMoney.setVisibility(View.GONE);
                }
            }
        });

        setActivityTitle(getString(isBuy() ? R.string.create_order_header_buy
                : R.string.create_order_header_sell)
                + " " + stock.getSafeName());
		return view;
	}

	/**
	 * Picks the first candidate stepping that brings delta down to TARGET_STEPS or fewer. Example:
	 * delta 100 gives 100/1 = 100 ≤ 150, so stepping is 1; delta 700 gives stepping 5. If none fits,
	 * powers of ten from 1000 upward are tried. Example: delta 20000 gives stepping 1000, so steps
	 * = 20.
	 */
	protected final void setCountStepping(final long minCount, final long maxCount) {
		// The range is inclusive, so counts 1 to 700 give a delta of 700.
		long delta = maxCount - minCount + 1;
		long stepping = 1;
		boolean steppingFound = false;
		for (int i = 0; i < steppings.length; i++) {
			long _steps = delta / steppings[i];
			if (_steps <= TARGET_STEPS) {
				stepping = steppings[i];
				steppingFound = true;
				break;
			}
		}

		// Reached only when even stepping 100 leaves more than 150 steps, meaning delta is 15,100
		// or more.
		if (!steppingFound) {
			// Stepping is still not matching our demands. Increase stepping by a factor of 10
			// until the result is acceptable.
			long _stepping = 1000;
			while (true) {
				if (delta / _stepping <= TARGET_STEPS) {
					stepping = _stepping;
					break;
				}
				_stepping *= 10;
			}
		}

		// These fields are shadowed by the parameters, so they are written through this.
		this.minCount = minCount;
		this.stepping = stepping;
		final long steps = delta / stepping;
		// The minimum of 2 ensures the bar has two ticks; for example, delta 1 gives 1/1 = 1 step,
		// which is raised to 2.
		this.stepCount = Math.max(2, steps);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys must match the ones read in restoreInstanceState.
		outState.putSerializable("ORDER", order);
		outState.putSerializable("STOCK", stock);
	}

	private final void restoreInstanceState(Bundle savedInstanceState) {
		order = (Order) savedInstanceState.getSerializable("ORDER");
		stock = (Stock) savedInstanceState.getSerializable("STOCK");
		// This runs before any subclass init, so the display reflects the restored order straight
		// away.
		updateDisplay();
	}

    protected void updateDisplay() {
        final long orderCount = order.getCount();
        // The plural form is chosen from the count clamped to the int range, while the full long
        // value is the one formatted; for example, 1 selects the singular and gives "+1 …" on a
        // buy.
        count.setText((isBuy() ? "+" : "-")
                + res.getQuantityString(R.plurals.plural_template_stocks,
                (int) Math.min(Integer.MAX_VALUE, orderCount), orderCount));
        cost.setText(order.getHumanEffectivePrice());

        // A set limit shows in primary when fulfilled and in change_down otherwise; an unset lower
        // limit reads noLimit on a buy and noStop on a sell.
        if (order.hasLowerLimit()) {
            limit1.setText(order.getHumanLowerLimit());
            limit1.setTextColor(order.isLowerLimitFulfilled()
                    ? res.getColor(R.color.primary) : res.getColor(R.color.change_down));
        } else {
            limit1.setText(getString(isBuy() ? R.string.noLimit : R.string.noStop));
            limit1.setTextColor(getResources().getColor(R.color.text_dark_gray));
        }

        // The upper limit mirrors the lower one with the labels swapped: noStop on a buy, noLimit
        // on a sell.
        if (order.hasUpperLimit()) {
            limit2.setText(order.getHumanUpperLimit());
            limit2.setTextColor(order.isUpperLimitFulfilled()
                    ? res.getColor(R.color.primary) : res.getColor(R.color.change_down));
        } else {
            limit2.setText(getString(isBuy() ? R.string.noStop : R.string.noLimit));
            limit2.setTextColor(getResources().getColor(R.color.text_dark_gray));
        }

        // The checkbox is bound as optional and is null in layouts that lack it.
        if (partly != null) {
            partly.setChecked(order.isAllow_partly());
        }
    }
}
