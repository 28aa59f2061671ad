/*
 * Fills and clears the two view fields of AddSourceFragment. The constructor looks both fields up
 * in the inflated view and throws if either is missing or has the wrong type. unbind sets both
 * fields back to null.
 */
package de.belrovel.bestbrokers.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class AddSourceFragment_ViewBinding implements Unbinder {
  private AddSourceFragment target;

  public AddSourceFragment_ViewBinding(AddSourceFragment target, View source) {
    this.target = target;

    target.newSource = Utils.findRequiredViewAsType(source, R.id.et_new_source, "field 'newSource'", EditText.class);
    target.suggestedSources = Utils.findRequiredViewAsType(source, R.id.lv_suggested_sources, "field 'suggestedSources'", ListView.class);
  }

  @Override
  public void unbind() {
    AddSourceFragment target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newSource = null;
    target.suggestedSources = null;
  }
}
