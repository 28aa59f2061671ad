/*
 * Wires CreateOrderFragment to an inflated layout by assigning each bound view field and routing
 * the create-order and help clicks through debouncing listeners. The constructor does all the
 * binding at once, and unbind undoes it by nulling the fields and removing both listeners.
 */
package de.belrovel.bestbrokers.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.edmodo.rangebar.RangeBar;

import de.belrovel.bestbrokers.R;

public class CreateOrderFragment_ViewBinding implements Unbinder {
  /**
   * Held only so that unbind can clear it; a null value means unbind has already run.
   */
  private CreateOrderFragment target;

  private View createOrderView;

  private View helpView;

  public CreateOrderFragment_ViewBinding(final CreateOrderFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is missing or the view has another type, so a subclass
    // layout must contain all of these.
    target.cash = Utils.findRequiredViewAsType(source, R.id.tv_cash_value, "field 'cash'", TextView.class);
    target.countRange = Utils.findRequiredViewAsType(source, R.id.range_count, "field 'countRange'", RangeBar.class);
    target.limitRange = Utils.findRequiredViewAsType(source, R.id.range_limit, "field 'limitRange'", RangeBar.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'count'", TextView.class);
    target.cost = Utils.findRequiredViewAsType(source, R.id.tv_cost, "field 'cost'", TextView.class);
    target.limit1 = Utils.findRequiredViewAsType(source, R.id.tv_limit1, "field 'limit1'", TextView.class);
    target.limit2 = Utils.findRequiredViewAsType(source, R.id.tv_limit2, "field 'limit2'", TextView.class);
    // The partly and hint2 lookups are optional and may leave their fields null; this is why
    // updateDisplay checks partly before using it.
    target.partly = Utils.findOptionalViewAsType(source, R.id.cb_partly_execution, "field 'partly'", CheckBox.class);
    target.hint1 = Utils.findRequiredViewAsType(source, R.id.tv_hint1, "field 'hint1'", TextView.class);
    target.hint2 = Utils.findOptionalViewAsType(source, R.id.tv_hint2, "field 'hint2'", TextView.class);
    target.btnRealMoney = Utils.findRequiredViewAsType(source, R.id.btn_real_money, "field 'btnRealMoney'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_create_order, "method 'createOrderClicked'");
    createOrderView = view;
    // The debouncing listener ignores rapid repeat taps before calling into the fragment, which
    // adds to the requestRunning guard.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createOrderClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_hint3, "method 'getHelpClicked'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getHelpClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CreateOrderFragment target = this.target;
    // unbind can run only once, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cash = null;
    target.countRange = null;
    target.limitRange = null;
    target.count = null;
    target.cost = null;
    target.limit1 = null;
    target.limit2 = null;
    target.partly = null;
    target.hint1 = null;
    target.hint2 = null;
    target.btnRealMoney = null;

    // The listeners are removed so that the views no longer hold references back to the fragment.
    createOrderView.setOnClickListener(null);
    createOrderView = null;
    helpView.setOnClickListener(null);
    helpView = null;
  }
}
