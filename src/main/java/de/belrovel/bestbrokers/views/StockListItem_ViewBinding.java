/*
 * Looks up the change indicator, name, two change text views and the isin view of a StockListItem
 * by id under a source view and stores them in its fields; unbind sets them to null.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class StockListItem_ViewBinding implements Unbinder {
  private StockListItem target;

  public StockListItem_ViewBinding(StockListItem target) {
    this(target, target);
  }

  public StockListItem_ViewBinding(StockListItem target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or holds a view of another type, e.g. a plain
    // TextView where a ChangeTextView is expected.
    target.changeIndicatorView = Utils.findRequiredViewAsType(source, R.id.change_indicator, "field 'changeIndicatorView'", ChangeIndicatorView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvName'", TextView.class);
    target.tvChangePercent = Utils.findRequiredViewAsType(source, R.id.change_percent, "field 'tvChangePercent'", ChangeTextView.class);
    target.tvChangeAbsolute = Utils.findRequiredViewAsType(source, R.id.change_absolute, "field 'tvChangeAbsolute'", ChangeTextView.class);
    target.countAndMoney = Utils.findRequiredViewAsType(source, R.id.isin, "field 'countAndMoney'", TextView.class);
  }

  @Override
  public void unbind() {
    StockListItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is set to null before the fields are, so a repeated unbind fails at the check above.
    this.target = null;

    target.changeIndicatorView = null;
    target.tvName = null;
    target.tvChangePercent = null;
    target.tvChangeAbsolute = null;
    target.countAndMoney = null;
  }
}
