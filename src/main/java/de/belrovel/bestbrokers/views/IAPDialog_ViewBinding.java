/*
 * Binds IAPDialog's list field to the iap_list view and sends clicks on btn_cancel to cancel,
 * passing the clicked view. unbind clears the field and the listener, and throws if already
 * called.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class IAPDialog_ViewBinding implements Unbinder {
  private IAPDialog target;

  /**
   * Held only so unbind can detach the cancel button's listener; IAPDialog itself keeps no field
   * for the button.
   */
  private View view2131296381;

  @UiThread
  public IAPDialog_ViewBinding(IAPDialog target) {
    this(target, target);
  }

  @UiThread
  public IAPDialog_ViewBinding(final IAPDialog target, View source) {
    this.target = target;

    View view;
    target.list = Utils.findRequiredViewAsType(source, R.id.iap_list, "field 'list'", DividableLinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'cancel'");
    view2131296381 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IAPDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;

    view2131296381.setOnClickListener(null);
    view2131296381 = null;
  }
}
