/*
 * Fills IAPItem's icon, title, subtitle and price fields with the views of matching ids in a
 * source view, so setIap and setPrice can write to them. unbind clears all four and throws on a
 * second call.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class IAPItem_ViewBinding implements Unbinder {
  private IAPItem target;

  @UiThread
  public IAPItem_ViewBinding(IAPItem target) {
    this(target, target);
  }

  @UiThread
  public IAPItem_ViewBinding(IAPItem target, View source) {
    this.target = target;

    // Each lookup is required and checked against the named type, so a missing or mismatched view
    // in iap_item fails the binding.
    target.iconView = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'iconView'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_iap_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.tv_iap_subtitle, "field 'subtitle'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.btn_price, "field 'price'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IAPItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconView = null;
    target.title = null;
    target.subtitle = null;
    target.price = null;
  }
}
