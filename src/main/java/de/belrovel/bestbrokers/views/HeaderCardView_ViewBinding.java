/*
 * Fills HeaderCardView's header and container fields with the views of matching ids in a source
 * view. unbind clears them and throws if called a second time.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class HeaderCardView_ViewBinding implements Unbinder {
  private HeaderCardView target;

  @UiThread
  public HeaderCardView_ViewBinding(HeaderCardView target) {
    // The view itself serves as source, so ids are looked up within its own hierarchy.
    this(target, target);
  }

  @UiThread
  public HeaderCardView_ViewBinding(HeaderCardView target, View source) {
    this.target = target;

    target.header = Utils.findRequiredViewAsType(source, R.id.tv_header, "field 'header'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeaderCardView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.container = null;
  }
}
