/*
 * Extends AdActivity with a list of ManagedCallback objects that are paused, resumed and destroyed
 * together, plus snackbars for a missing connection and for closed markets, and clearing the app's
 * notifications. Callbacks join through addManagedCallback and leave through remove, or all at
 * once when the activity is destroyed. Once the user closes the market-closed snackbar, later
 * calls to show it do nothing for the rest of this instance.
 */
package de.belrovel.global.activities;

import android.app.NotificationManager;
import android.text.format.DateUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import de.belrovel.bestbrokers.R;
import de.belrovel.global.backend.ManagedCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NetworkActivity extends AdActivity {
	/**
	 * Callbacks still tied to this activity; onDestroy destroys and drops them all.
	 */
	private List<ManagedCallback> currentCallbacks = new ArrayList<>();
	private Snackbar noConnectionSnackbar = null;
	private Snackbar marketClosedSnackbar = null;
	private boolean ignoreMarketClosedSnackbar = false;

	@Override
	protected void onDestroy() {
		// Callbacks are destroyed before the activity goes away, so their results no longer reach
		// it.
		this.destroyCallbacks();
		// Stops any later showMarketClosedSnackbar call from building a snackbar for a destroyed
		// activity.
		ignoreMarketClosedSnackbar = true;
		super.onDestroy();
	}

	public void destroyCallbacks() {
		for (ManagedCallback callback : this.currentCallbacks) {
			callback.destroy();
		}

		currentCallbacks.clear();
	}

	public void remove(ManagedCallback cb) {
		this.currentCallbacks.remove(cb);
	}

	public <T> void addManagedCallback(ManagedCallback cb) {
		currentCallbacks.add(cb);
	}

	public void pauseCallbacks() {
		// Posted to the UI thread so this may be called from any thread; the list is only walked
		// on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (ManagedCallback callback : NetworkActivity.this.currentCallbacks) {
					callback.pauseCallbacks();
				}
			}
		});
	}

	public void resumeCallbacks() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Iterates over a copy: a callback that got its answer while paused removes itself
				// from currentCallbacks when it is resumed.
				for (ManagedCallback callback : new ArrayList<>(NetworkActivity.this.currentCallbacks)) {
					callback.resumeCallbacks();
				}
			}
		});
	}

	public void showConnectionSnackbar() {
		// At most one is shown at a time; closing it through its action clears the field so a
		// later call can show it again.
		if (this.noConnectionSnackbar == null) {
			this.noConnectionSnackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.no_connection, Snackbar.LENGTH_INDEFINITE);
			this.noConnectionSnackbar.setAction(R.string.close, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					noConnectionSnackbar.dismiss();
					noConnectionSnackbar = null;
				}
			});
			this.noConnectionSnackbar.show();
		}
	}

	/**
	 * The ignore flag is cleared only when a snackbar was actually showing, so after the user
	 * closes one by hand it stays suppressed.
	 */
	public void hideMarketClosedSnackbar() {
		if (this.marketClosedSnackbar != null) {
			this.marketClosedSnackbar.dismiss();
			this.marketClosedSnackbar = null;
			ignoreMarketClosedSnackbar = false;
		}
	}

	protected View getSnackbarView() {
		return getWindow().getDecorView().findViewById(android.R.id.content);
	}

	public void showMarketClosedSnackbar(Date nextOpening) {
		// Skipped while one is already showing or after the user has closed one.
		if (this.marketClosedSnackbar == null && !ignoreMarketClosedSnackbar) {
			if(nextOpening == null) {
				this.marketClosedSnackbar = Snackbar.make(getSnackbarView(), R.string.markets_closed, Snackbar.LENGTH_INDEFINITE);
				this.marketClosedSnackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.alert_info));
				this.marketClosedSnackbar.setAction(R.string.close, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						marketClosedSnackbar.dismiss();
						marketClosedSnackbar = null;
						ignoreMarketClosedSnackbar = true;
					}
				});
				this.marketClosedSnackbar.show();
			} else {
				// The time is given to the hour and switches to an absolute date when the opening
				// is more than a week away.
				String openingStr = DateUtils.getRelativeDateTimeString(this, nextOpening.getTime(), DateUtils.HOUR_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0).toString();
				String message = getString(R.string.markets_closed_time, openingStr);

				this.marketClosedSnackbar = Snackbar.make(getSnackbarView(), message, Snackbar.LENGTH_INDEFINITE);
				this.marketClosedSnackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.alert_info));
				this.marketClosedSnackbar.setAction(R.string.close, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						marketClosedSnackbar.dismiss();
						marketClosedSnackbar = null;
						ignoreMarketClosedSnackbar = true;
					}
				});
				this.marketClosedSnackbar.show();
			}
		}
	}

	/**
	 * Cancels every notification this app has posted.
	 */
	public void clearPushes() {
		NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nManager.cancelAll();
	}
}
