/*
 * Builds the app's dialogs and hands each user choice to a DialogCallback. Each public method
 * returns a created but unshown Dialog, so the caller must call show(). Button handlers generally
 * close the dialog and then report a value: null for Void callbacks, true or false for Boolean
 * ones, and a list index for Integer ones. Dialogs built with setCancelable(false) cannot be
 * closed with back or an outside touch, so the user can leave them only through their buttons.
 * getRateDialog chains into one of two private follow-up dialogs, which in turn may start an
 * external Activity and log Firebase Analytics events.
 */
package de.belrovel.bestbrokers.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.activities.IntentFactory;

public class DialogFactory {

	/**
	 * Single-button, non-cancelable notice. The callback receives null because its type is Void.
	 */
	public static Dialog getGameOnlyDisclaimerDialog(Context ctx, final DialogCallback<Void> callback) {
		return new AlertDialog.Builder(ctx)
				.setTitle(R.string.dialog_game_only_title)
				.setMessage(R.string.dialog_game_only_message)
				.setCancelable(false)
				.setPositiveButton(R.string.btn_understood, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The dialog is dismissed before the callback runs, so a callback that
						// opens the next dialog does not stack it on top of this one.
						dialogInterface.dismiss();
						callback.selected(null);
					}
				}).create();
	}

	/**
	 * Non-cancelable two-way question: the child button reports true and the other button reports
	 * false. Since back and outside touches are blocked, a user can close it only by answering.
	 */
	public static Dialog getChildDialog(Context ctx, final DialogCallback<Boolean> callback) {
		return new AlertDialog.Builder(ctx)
				.setTitle(R.string.dialog_ads_age_title)
				.setMessage(R.string.dialog_ads_age_message)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ads_age_btn_child, new DialogInterface.OnClickListener() {
					                    @Override
					                    public void onClick(DialogInterface dialogInterface, int i) {
						                    dialogInterface.dismiss();
						                    callback.selected(true);
					                    }
				                    }
				).setNegativeButton(R.string.dialog_ads_age_btn_not_child, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						callback.selected(false);
					}
				}).create();
	}

	/**
	 * Same structure as getChildDialog: the consent button reports true and the refusal button
	 * reports false, and the user cannot leave without choosing.
	 */
	public static Dialog getDSGVOConsentDialog(Context ctx, final DialogCallback<Boolean> callback) {
		return new AlertDialog.Builder(ctx)
				.setTitle(R.string.dialog_ads_consent_title)
				.setMessage(R.string.dialog_ads_consent_message)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ads_consent_btn_consent, new DialogInterface.OnClickListener() {
					                    @Override
					                    public void onClick(DialogInterface dialogInterface, int i) {
						                    dialogInterface.dismiss();
						                    callback.selected(true);
					                    }
				                    }
				).setNegativeButton(R.string.dialog_ads_consent_btn_not_consent, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						callback.selected(false);
					}
				}).create();
	}

	/**
	 * Single acknowledgement button that reports null, in the same way as
	 * getGameOnlyDisclaimerDialog.
	 */
	public static Dialog getGoogleExplanationDialog(Context ctx, final DialogCallback<Void> callback) {
		return new AlertDialog.Builder(ctx)
				.setTitle(R.string.dialog_google_explanation_title)
				.setMessage(R.string.dialog_google_explanation_message)
				.setCancelable(false)
				.setPositiveButton(R.string.btn_got_it, new DialogInterface.OnClickListener() {
					                    @Override
					                    public void onClick(DialogInterface dialogInterface, int i) {
						                    dialogInterface.dismiss();
						                    callback.selected(null);
					                    }
				                    }
				).create();
	}

	/**
	 * The message is formatted with feature as its argument. The ok_sure label sits in the
	 * negative button slot and reports true, while no_thanks sits in the positive slot and reports
	 * false, so callers get true for the ok_sure label whatever its screen position.
	 */
	public static Dialog getRewardedVideoDialog(Context ctx, final String feature,
			final DialogCallback<Boolean> callback) {
		return new AlertDialog.Builder(ctx)
				.setTitle(R.string.dialog_rewarded_video_title)
				.setMessage(ctx.getString(R.string.dialog_rewarded_video_message, feature))
				.setCancelable(false)
				.setNegativeButton(R.string.ok_sure, new DialogInterface.OnClickListener() {
					                    @Override
					                    public void onClick(DialogInterface dialogInterface, int i) {
						                    dialogInterface.dismiss();
						                    callback.selected(true);
					                    }
				                    }
				).setPositiveButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						callback.selected(false);
					}
				}).create();
	}

	/**
	 * Non-cancelable notice with a single OK button that reports null.
	 */
	public static Dialog getNoRewardedVideoDialog(Context ctx, final DialogCallback<Void> callback) {
		return new AlertDialog.Builder(ctx)
				.setTitle(R.string.dialog_no_rewarded_video_title)
				.setMessage(R.string.dialog_no_rewarded_video_message)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					                    @Override
					                    public void onClick(DialogInterface dialogInterface, int i) {
						                    dialogInterface.dismiss();
						                    callback.selected(null);
					                    }
				                    }
				).create();
	}

	/**
	 * Indeterminate spinner with no buttons that cannot be cancelled, so it stays up until the
	 * caller dismisses it.
	 */
	public static Dialog getPleaseWaitDialog(Context ctx) {
		ProgressDialog d = new ProgressDialog(ctx);
		d.setIndeterminate(true);
		d.setMessage(ctx.getString(R.string.please_wait));
		d.setCancelable(false);

		return d;
	}

	/**
	 * Yes reports true. No only closes the dialog, so the callback never receives false from this
	 * dialog.
	 */
	public static Dialog getNotEnoughMoneyDialog(Context ctx, final DialogCallback<Boolean> callback) {
		return new AlertDialog.Builder(ctx)
				.setTitle(R.string.diag_not_enough_money_title)
				.setCancelable(false)
				.setMessage(R.string.diag_not_enough_money_message)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					                    @Override
					                    public void onClick(DialogInterface dialogInterface, int i) {
						                    dialogInterface.dismiss();
						                    callback.selected(true);
					                    }
				                    }
				).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				}).create();
	}

	/**
	 * Builds a confirm dialog for resetting the app.
	 *
	 * @param activity   The context to build the dialog with.
	 * @param callback   Called with true, when the user clicks OK.
	 * @return The built dialog.
	 */
	public static Dialog getResetConfirmDialog(final Context activity, final DialogCallback<Boolean> callback) {
		// Cancel closes the dialog without calling back, so the callback only ever sees true.
		// Non-cancelable, so back cannot close it either.
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.dialog_reset_title)
				.setCancelable(false)
				.setMessage(R.string.dialog_reset_message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						callback.selected(true);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				})
				.create();
	}

	public static Dialog getIAPErrorDialog(final Context c, final DialogCallback<Boolean> callback) {
		// A single OK button reports true, and the dialog cannot be cancelled, so true is the only
		// value delivered.
		return new AlertDialog.Builder(c).setTitle(R.string.dialog_iap_error_title).setCancelable(false)
				.setMessage(R.string.dialog_iap_error_message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						callback.selected(true);
					}
				}).create();
	}

	/**
	 * Shows a Yes/No dialog.
	 *
	 * @param context    Application context.
	 * @param message    Message resource ID.
	 * @param callback   Called with true, when the user clicks YES.
	 * @return The built dialog.
	 */
	public static Dialog getYesNoDialog(final Context context, final int message, final DialogCallback<Boolean> callback) {
		// Unlike the non-cancelable dialogs above, back or an outside touch closes this one, and
		// so does No, all without calling the callback. The message resource ID is used directly
		// and no title is set.
		return new AlertDialog.Builder(context)
				.setCancelable(true)
				.setMessage(message)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						callback.selected(true);
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				})
				.create();
	}

	/**
	 * Shows dialog: "Remove ads?"
	 *
	 * @param activity   Context to build this dialog with.
	 * @param callback   Called with true, when the user clicks YES.
	 * @return The built dialog.
	 */
	public static Dialog getRemoveAdsDialog(final Context activity, final DialogCallback<Boolean> callback) {
		// Cancelable: back, an outside touch or No closes it without calling back, so the callback
		// sees only true.
		return new AlertDialog.Builder(activity)
				.setCancelable(true)
				.setTitle(R.string.dialog_remove_ads_title)
				.setMessage(R.string.dialog_remove_ads_message)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					                    @Override
					                    public void onClick(final DialogInterface dialog, final int which) {
						                    dialog.dismiss();
						                    callback.selected(true);
					                    }
				                    }
				).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * Shows a sort dialog.
	 *
	 * @param ctx             Application context.
	 * @param currentChecked  Which item is currently checked.
	 * @param callback        Called with the selected value.
	 * @return The built dialog.
	 */
	public static Dialog getSortDialog(Context ctx, int currentChecked, final DialogCallback<Integer> callback) {
		// currentChecked is the preselected position in stock_sort_types; Android treats -1 as no
		// preselection. There is no confirm button: tapping an item dismisses at once and reports
		// that item's index.
		return new AlertDialog.Builder(ctx)
				.setTitle(R.string.sort_dialog_title)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// No cancel listener is registered, so cancel() here just closes the
						// dialog and the callback is not invoked.
						dialog.cancel();
					}
				})
				.setSingleChoiceItems(R.array.stock_sort_types, currentChecked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						callback.selected(which);

					}
				})
				.create();

	}

	/**
	 * Plain list of stock_actions. The reported int is the tapped row's position in that array, so
	 * reordering the array resource changes what each index means. Cancel closes without calling
	 * back.
	 */
	public static Dialog getOwnStocksActionsDialog(Context ctx, final DialogCallback<Integer> callback) {
		return new AlertDialog.Builder(ctx)
				.setTitle(R.string.actions)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.cancel();
					}
				})
				.setItems(R.array.stock_actions, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						callback.selected(which);
					}
				})
				.create();
	}

	/**
	 * Shows a dialog that wants the user to rate the app.
	 *
	 * @param ctx   Application context.
	 * @return The built dialog.
	 */
	public static Dialog getRateDialog(final Context ctx, final FirebaseAnalytics analytics) {
		// First step of the rating flow. Each button logs an analytics event when analytics is
		// non-null, opens a follow-up dialog and closes this one. "Not really" leads to
		// getRateDialogNegative, which can start a feedback intent; the strong yes leads to
		// getRateDialogPositive, which can start a rating intent.
		final View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_rating, null);
		TextView message = v.findViewById(R.id.text);
		message.setText(R.string.rate_dialog1);
		return new AlertDialog.Builder(ctx).setView(v)
				.setNegativeButton(R.string.not_really, new DialogInterface.OnClickListener() {
					                    @Override
					                    public void onClick(final DialogInterface dialog, final int which) {
						                    // analytics may be null; in that case the event is
						                    // skipped and the dialog flow continues unchanged.
						                    if (analytics != null) {
							                    Bundle bundle1 = new Bundle();
							                    bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "RATING");
							                    bundle1.putString(FirebaseAnalytics.Param.ITEM_NAME, "RatingDialogNegative");
							                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle1);
						                    }

						                    // The follow-up is built with the same Context and
						                    // shown before this dialog is cancelled, so there is
						                    // no gap without a dialog on screen.
						                    DialogFactory.getRateDialogNegative(ctx, new DialogCallback<Boolean>() {
							                    @Override
							                    public void selected(Boolean accepted) {
								                    if (accepted) {
									                    if (analytics != null) {
										                    Bundle bundle2 = new Bundle();
										                    bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "RATING");
										                    bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, "RatingDialogNegative_Positive");
										                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle2);
									                    }
									                    // Only an accepted follow-up leaves the app's dialog
									                    // flow, here through the feedback intent. A declined
									                    // one only records an event.
									                    ctx.startActivity(IntentFactory.createFeedbackIntent(ctx));
								                    } else {
									                    if (analytics != null) {
										                    Bundle bundle2 = new Bundle();
										                    bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "RATING");
										                    bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, "RatingDialogNegativeNegative");
										                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle2);
									                    }
								                    }
							                    }
						                    }).show();
						                    // cancel() instead of dismiss() has no extra effect
						                    // here, because no cancel listener is set on this
						                    // dialog.
						                    dialog.cancel();

					                    }
				                    }
				)
				.setPositiveButton(R.string.yes_strong, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						if (analytics != null) {
							Bundle bundle = new Bundle();
							bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "RATING");
							bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "RatingDialogPositive");
							analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle);
						}
						// Mirrors the negative branch, using different event names and the rating
						// follow-up.
						DialogFactory.getRateDialogPositive(ctx, new DialogCallback<Boolean>() {
							@Override
							public void selected(Boolean accepted) {
								if (accepted) {
									if (analytics != null) {
										Bundle bundle = new Bundle();
										bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "RATING");
										bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "RatingDialogPositive_Positive");
										analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle);
									}
									// startActivity on the given Context. If ctx is not an
									// Activity, this depends on the flags set by
									// IntentFactory.createRatingIntent.
									ctx.startActivity(IntentFactory.createRatingIntent(ctx));
								} else {
									if (analytics != null) {
										Bundle bundle = new Bundle();
										bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "RATING");
										bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "RatingDialogPositive_Negative");
										analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle);
									}
								}
							}
						}).show();
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * The next dialog, if the user has liked the app.
	 *
	 * @param ctx   app context
	 * @param callback  Callback with the result.
	 * @return The built dialog.
	 */
	private static Dialog getRateDialogPositive(final Context ctx, final DialogCallback<Boolean> callback) {
		// Reuses the dialog_rating layout with a different text. ok_sure reports true and
		// no_thanks reports false. Back or an outside touch closes it without reporting, because
		// the builder keeps its default cancelable state.
		final View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_rating, null);
		TextView message = v.findViewById(R.id.text);
		message.setText(R.string.rate_dialog_positive_title);
		return new AlertDialog.Builder(ctx).setView(v)
				.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					                    @Override
					                    public void onClick(final DialogInterface dialog, final int which) {
						                    // The callback runs before the dialog closes, the
						                    // reverse of the public factory methods. In practice
						                    // the callback starts an Activity while this dialog is
						                    // still showing.
						                    callback.selected(false);
						                    dialog.cancel();
					                    }
				                    }
				)
				.setPositiveButton(R.string.ok_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						callback.selected(true);
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * The next dialog, if the user has disliked the app.
	 *
	 * @param ctx   app context
	 * @param callback  Callback with the result.
	 * @return The built dialog.
	 */
	private static Dialog getRateDialogNegative(final Context ctx, final DialogCallback<Boolean> callback) {
		// Identical to getRateDialogPositive except for the message string, which is
		// rate_dialog_negative_title.
		final View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_rating, null);
		TextView message = v.findViewById(R.id.text);
		message.setText(R.string.rate_dialog_negative_title);
		return new AlertDialog.Builder(ctx).setView(v)
				.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					                    @Override
					                    public void onClick(final DialogInterface dialog, final int which) {
						                    callback.selected(false);
						                    dialog.cancel();
					                    }
				                    }
				)
				.setPositiveButton(R.string.ok_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						callback.selected(true);
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * Same shape as getOwnStocksActionsDialog, but the indexes refer to order_actions.
	 */
	public static Dialog getOrderActionsDialog(Context ctx, final DialogCallback<Integer> callback) {
		return new AlertDialog.Builder(ctx)
				.setTitle(R.string.actions)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.cancel();
					}
				})
				.setItems(R.array.order_actions, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						callback.selected(which);
					}
				})
				.create();
	}

	/**
	 * active chooses which array is listed. The same reported index therefore means different
	 * actions depending on active, and callers must read it against the matching array.
	 */
	public static Dialog getDeletePriceAlertDialog(Context ctx, boolean active, final DialogCallback<Integer> callback) {
		return new AlertDialog.Builder(ctx)
				.setTitle(R.string.dialog_price_alert_actions_title)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.cancel();
					}
				})
				.setItems(active ? R.array.active_price_alert_actions : R.array.inactive_price_alert_actions,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								dialog.dismiss();
								callback.selected(which);
							}
						})
				.create();
	}

	/**
	 * Indeterminate progress dialog with the resource as its title. It cannot be cancelled, so the
	 * caller must dismiss it.
	 */
	public static ProgressDialog getProgressDialog(Context ctx, int message) {
		ProgressDialog progressDialog = new ProgressDialog(ctx);
		progressDialog.setTitle(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setProgress(50);
		progressDialog.setCancelable(false);
		return progressDialog;
	}

	/**
	 * Text prompt with a single OK button. OK passes the current text to selected(). Cancelling,
	 * by back or an outside touch since the builder keeps its default cancelable state, calls
	 * canceled() instead.
	 */
	public static Dialog getTextInputDialog(Context ctx, int title,
			int hint, String initialText, final DialogCallback<String> callback) {
		FrameLayout container = new FrameLayout(ctx);
		final EditText editText = new EditText(ctx);
		// Converts 16dp to pixels using the screen density. For example, at density 2.0 this gives
		// 32 px of padding on each side of the input field.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				ctx.getResources().getDisplayMetrics());
		container.setPadding(margin, margin, margin, margin);
		container.addView(editText);

		// A null initialText leaves the field empty instead of calling setText(null).
		if (initialText != null) {
			editText.setText(initialText);
		}
		// Callers pass a negative hint to show no hint. Any value from zero up is treated as a
		// string resource ID.
		if (hint >= 0) {
			editText.setHint(hint);
		}

		return new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialogInterface, final int i) {
						// The text is read when the button is clicked, so the callback gets
						// whatever the user typed, which may be an empty string.
						callback.selected(editText.getText().toString());
						dialogInterface.dismiss();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialogInterface) {
						callback.canceled();
					}
				})
				.setView(container)
				.create();
	}


	/**
	 * Our simple dialog callback class.
	 *
	 * @param <T> The parameter type.
	 */
	abstract static public class DialogCallback<T> {
		/**
		 * Receives the value that belongs to the dialog: null, true or false, or an item index,
		 * depending on the factory method.
		 */
		abstract public void selected(T argument);

		/**
		 * Empty default, so callers override it only when they care. In this class only
		 * getTextInputDialog calls it.
		 */
		void canceled() {}
	}
}
