/*
 * Looks up the icon, content and title views of a DetailItem and stores them in its fields, then
 * nulls all three on unbind. ButterKnife.bind in DetailItem.init reaches this after detail_item is
 * inflated. All three ids must exist in that layout as the stated types, or the lookup throws.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class DetailView$DetailItem_ViewBinding implements Unbinder {
  private DetailView.DetailItem target;

  public DetailView$DetailItem_ViewBinding(DetailView.DetailItem target) {
    this(target, target);
  }

  public DetailView$DetailItem_ViewBinding(DetailView.DetailItem target, View source) {
    this.target = target;

    target.iconView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconView'", ImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    DetailView.DetailItem target = this.target;
    // Clearing target first makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconView = null;
    target.content = null;
    target.title = null;
  }
}
