/*
 * Binds the five view fields of a stock row holder to the views with matching IDs inside the row,
 * and clears them again on unbind.
 */
package de.belrovel.bestbrokers.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.views.ChangeIndicatorView;
import de.belrovel.bestbrokers.views.ChangeTextView;

public class StockAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StockAdapter.ViewHolder target;

  public StockAdapter$ViewHolder_ViewBinding(StockAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the row lacks the ID or the view has another type, so the row layout
    // must contain all five views.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.changePercent = Utils.findRequiredViewAsType(source, R.id.change_percent, "field 'changePercent'", ChangeTextView.class);
    target.changeIndicator = Utils.findRequiredViewAsType(source, R.id.change_indicator, "field 'changeIndicator'", ChangeIndicatorView.class);
    target.changeTextView = Utils.findRequiredViewAsType(source, R.id.change_absolute, "field 'changeTextView'", ChangeTextView.class);
    target.isin = Utils.findRequiredViewAsType(source, R.id.isin, "field 'isin'", TextView.class);
  }

  @Override
  public void unbind() {
    StockAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call already dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.changePercent = null;
    target.changeIndicator = null;
    target.changeTextView = null;
    target.isin = null;
  }
}
