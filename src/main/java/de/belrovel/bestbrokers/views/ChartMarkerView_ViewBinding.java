/*
 * Fills and clears the marker text field of a ChartMarkerView; without a separate source view, the
 * lookup by id runs inside the marker view itself.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class ChartMarkerView_ViewBinding implements Unbinder {
  private ChartMarkerView target;

  public ChartMarkerView_ViewBinding(ChartMarkerView target) {
    this(target, target);
  }

  public ChartMarkerView_ViewBinding(ChartMarkerView target, View source) {
    this.target = target;

    target.marker = Utils.findRequiredViewAsType(source, R.id.tv_marker, "field 'marker'", TextView.class);
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the first one cleared the target reference.
    ChartMarkerView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.marker = null;
  }
}
