/*
 * Looks up the headline and summary views by id under a source view and assigns them to a
 * NewsItemView's fields; unbind sets them back to null.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class NewsItemView_ViewBinding implements Unbinder {
  private NewsItemView target;

  public NewsItemView_ViewBinding(NewsItemView target) {
    this(target, target);
  }

  public NewsItemView_ViewBinding(NewsItemView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type.
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_headline, "field 'title'", TextView.class);
    target.summary = Utils.findRequiredViewAsType(source, R.id.tv_summary, "field 'summary'", TextView.class);
  }

  @Override
  public void unbind() {
    NewsItemView target = this.target;
    // A second unbind call fails here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.summary = null;
  }
}
