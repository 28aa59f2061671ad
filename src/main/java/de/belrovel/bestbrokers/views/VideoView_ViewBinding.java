/*
 * Assigns VideoView's thumbnail and title fields from views found by id in a source view, and
 * nulls them on unbind. The one-argument constructor searches the view itself.
 */
package de.belrovel.bestbrokers.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class VideoView_ViewBinding implements Unbinder {
  private VideoView target;

  public VideoView_ViewBinding(VideoView target) {
    this(target, target);
  }

  public VideoView_ViewBinding(VideoView target, View source) {
    this.target = target;

    target.iv_thumbnail = Utils.findRequiredViewAsType(source, R.id.iv_thumbnail, "field 'iv_thumbnail'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoView target = this.target;
    // Unbinding twice fails, because the first call already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_thumbnail = null;
    target.tv_title = null;
  }
}
