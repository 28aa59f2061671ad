/*
 * Wires CreatePriceAlarmFragment to its layout: a price text field, two change displays and five
 * buttons. Every change to the price text calls updatePriceManual once the edit is applied, and
 * each button calls its own fragment method through a debouncing listener. The views that received
 * listeners are kept in fields so that unbind can detach the watcher and the click listeners, null
 * the fragment fields and clear its target, which allows only a single unbind.
 */
package de.belrovel.bestbrokers.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.views.ChangeIndicatorView;
import de.belrovel.bestbrokers.views.ChangeTextView;

public final class CreatePriceAlarmFragment_ViewBinding implements Unbinder {
  private CreatePriceAlarmFragment target;

  private View priceView;

  /**
   * Kept so that unbind can remove this exact watcher instance from the price field.
   */
  private TextWatcher priceTextWatcher;

  private View createPriceAlarmView;

  private View up1PercentView;

  private View up5PercentView;

  private View down1PercentView;

  private View down5PercentView;

  public CreatePriceAlarmFragment_ViewBinding(final CreatePriceAlarmFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the etPrice field and the text-change hookup; castView then checks
    // that the view is an EditText.
    view = Utils.findRequiredView(source, R.id.et_alert_price, "field 'etPrice' and method 'updatePriceManual'");
    target.etPrice = Utils.castView(view, R.id.et_alert_price, "field 'etPrice'", EditText.class);
    priceView = view;
    // Only afterTextChanged acts, and it also fires for programmatic setText on the field, so the
    // fragment's own writes to etPrice call updatePriceManual as well.
    priceTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.updatePriceManual();
      }
    };
    ((TextView) view).addTextChangedListener(priceTextWatcher);
    // Both change views are required lookups and throw if the layout lacks them.
    target.tvChange = Utils.findRequiredViewAsType(source, R.id.tv_alert_relative, "field 'tvChange'", ChangeTextView.class);
    target.changeView = Utils.findRequiredViewAsType(source, R.id.view_change_indicator, "field 'changeView'", ChangeIndicatorView.class);
    view = Utils.findRequiredView(source, R.id.btn_alert_create, "method 'createPriceAlarm'");
    createPriceAlarmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createPriceAlarm();
      }
    });
    // The four percent buttons follow one pattern: find the view, keep it for unbind, and forward
    // debounced clicks to the matching fragment method.
    view = Utils.findRequiredView(source, R.id.btn_alert_up_1, "method 'up1Percent'");
    up1PercentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.up1Percent();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_alert_up_5, "method 'up5Percent'");
    up5PercentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.up5Percent();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_alert_down_1, "method 'down1Percent'");
    down1PercentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.down1Percent();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_alert_down_5, "method 'down5Percent'");
    down5PercentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.down5Percent();
      }
    });
  }

  @Override
  public void unbind() {
    CreatePriceAlarmFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPrice = null;
    target.tvChange = null;
    target.changeView = null;

    ((TextView) priceView).removeTextChangedListener(priceTextWatcher);
    // The watcher is detached before its reference is dropped, so later text edits no longer call
    // into the released fragment.
    priceTextWatcher = null;
    priceView = null;

    // Each click listener is removed before its view reference is cleared, which leaves no
    // listener holding the fragment.
    createPriceAlarmView.setOnClickListener(null);
    createPriceAlarmView = null;
    up1PercentView.setOnClickListener(null);
    up1PercentView = null;
    up5PercentView.setOnClickListener(null);
    up5PercentView = null;
    down1PercentView.setOnClickListener(null);
    down1PercentView = null;
    down5PercentView.setOnClickListener(null);
    down5PercentView = null;
  }
}
