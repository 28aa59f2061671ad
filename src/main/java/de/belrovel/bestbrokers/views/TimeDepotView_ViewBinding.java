/*
 * Fills TimeDepotView's list and empty-view fields from views found by ID, after the superclass
 * binding has run on the same target and source. unbind clears these fields again and may run only
 * once per binding.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class TimeDepotView_ViewBinding extends ChartSwipeRefreshLayout_ViewBinding {
  private TimeDepotView target;

  public TimeDepotView_ViewBinding(TimeDepotView target) {
    // The view itself serves as the root in which the IDs are searched.
    this(target, target);
  }

  public TimeDepotView_ViewBinding(TimeDepotView target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails if its ID is missing, naming the field in the message.
    target.lvOrderLogs = Utils.findRequiredViewAsType(source, R.id.past_orders, "field 'lvOrderLogs'", LinearLayout.class);
    target.emptyview = Utils.findRequiredView(source, R.id.emptyview, "field 'emptyview'");
  }

  @Override
  public void unbind() {
    TimeDepotView target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvOrderLogs = null;
    target.emptyview = null;

    super.unbind();
  }
}
