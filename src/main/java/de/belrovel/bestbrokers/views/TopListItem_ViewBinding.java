/*
 * Looks up the four row views by ID inside source and stores them in TopListItem's fields. unbind
 * nulls them and throws if called a second time. There is no parent binding to call, unlike the
 * chart views' bindings.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class TopListItem_ViewBinding implements Unbinder {
  private TopListItem target;

  public TopListItem_ViewBinding(TopListItem target) {
    // The row is its own search root.
    this(target, target);
  }

  public TopListItem_ViewBinding(TopListItem target, View source) {
    this.target = target;

    // Each lookup fails when its ID is missing or the view has the wrong type, naming the field in
    // the message.
    target.name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'name'", TextView.class);
    target.change = Utils.findRequiredViewAsType(source, R.id.tv_change, "field 'change'", ChangeTextView.class);
    target.place = Utils.findRequiredViewAsType(source, R.id.tv_place, "field 'place'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'avatar'", ImageView.class);
  }

  @Override
  public void unbind() {
    TopListItem target = this.target;
    // Clearing target before the fields makes a repeated unbind throw rather than run again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.change = null;
    target.place = null;
    target.avatar = null;
  }
}
