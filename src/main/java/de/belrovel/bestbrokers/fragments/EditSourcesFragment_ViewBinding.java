package de.belrovel.bestbrokers.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

/**
 * Sets EditSourcesFragment.sources to the ListView with id lv_current_sources in the given view.
 * The lookup fails if that view is missing or is not a ListView.
 */
public class EditSourcesFragment_ViewBinding implements Unbinder {
  private EditSourcesFragment target;

  public EditSourcesFragment_ViewBinding(EditSourcesFragment target, View source) {
    this.target = target;

    target.sources = Utils.findRequiredViewAsType(source, R.id.lv_current_sources, "field 'sources'", ListView.class);
  }

  @Override
  public void unbind() {
    EditSourcesFragment target = this.target;
    // A second unbind throws, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sources = null;
  }
}
