/*
 * Connects ExpandableView's header and content fields to views found by id in a source view, and
 * routes header clicks to toggle. unbind reverses this once by clearing the fields and the click
 * listener; a second call throws.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class ExpandableView_ViewBinding implements Unbinder {
  private ExpandableView target;

  /**
   * Kept only so unbind can remove the click listener from the header view.
   */
  private View view2131296847;

  @UiThread
  public ExpandableView_ViewBinding(ExpandableView target) {
    this(target, target);
  }

  @UiThread
  public ExpandableView_ViewBinding(final ExpandableView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_header, "field 'header' and method 'toggle'");
    target.header = Utils.castView(view, R.id.tv_header, "field 'header'", TextView.class);
    view2131296847 = view;
    // The debouncing listener filters rapid repeat clicks before calling toggle.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggle();
      }
    });
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExpandableView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.content = null;

    view2131296847.setOnClickListener(null);
    view2131296847 = null;
  }
}
