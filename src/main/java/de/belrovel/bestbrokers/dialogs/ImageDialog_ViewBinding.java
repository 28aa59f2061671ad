/*
 * ButterKnife view binding for ImageDialog. It assigns the required image view from the decor view
 * or a given root. unbind() clears it, and calling unbind() a second time throws.
 */
package de.belrovel.bestbrokers.dialogs;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class ImageDialog_ViewBinding implements Unbinder {
  private ImageDialog target;

  public ImageDialog_ViewBinding(ImageDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public ImageDialog_ViewBinding(ImageDialog target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
  }

  @Override
  public void unbind() {
    ImageDialog target = this.target;
    // target is set to null on the first unbind, which makes that single call the only one
    // allowed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
  }
}
