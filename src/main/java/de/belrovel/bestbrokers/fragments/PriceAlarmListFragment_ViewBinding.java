/*
 * Butter Knife binding that fills the `list` and `emptyview` fields of a `PriceAlarmListFragment`
 * from its view and clears them again on unbind.
 */
package de.belrovel.bestbrokers.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public final class PriceAlarmListFragment_ViewBinding implements Unbinder {
  private PriceAlarmListFragment target;

  public PriceAlarmListFragment_ViewBinding(PriceAlarmListFragment target, View source) {
    this.target = target;

    // Throws if the view is missing or has the wrong type. The description string only appears in
    // that error message.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
    target.emptyview = Utils.findRequiredView(source, R.id.emptyview, "field 'emptyview'");
  }

  @Override
  public void unbind() {
    PriceAlarmListFragment target = this.target;
    // A second `unbind` throws, because the target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.emptyview = null;
  }
}
