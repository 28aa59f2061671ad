/*
 * Butter Knife binding for `SettingsFragment`. It fills the `avatar`, `username` and `version`
 * fields and wires four click targets: `avatar` and `select_avatar` both call `selectAvatar`,
 * `username` calls `changeUsername`, and `reset_portfolio` calls `resetPortfolio`. It keeps each
 * clicked view so that `unbind` can remove the listeners.
 */
package de.belrovel.bestbrokers.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.belrovel.bestbrokers.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  /**
   * Kept only so that `unbind` can detach the click listeners.
   */
  private View boundAvatarView;
  private View boundUsernameView;
  private View boundSelectAvatarView;
  private View boundResetPortfolioView;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    // A single lookup serves both the field and the click handler. A missing view throws, with
    // this text in the message.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'selectAvatar'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", ImageView.class);
    boundAvatarView = view;
    // `DebouncingOnClickListener` drops clicks that arrive in quick succession, so a double tap
    // does not open two pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAvatar();
      }
    });
    view = Utils.findRequiredView(source, R.id.username, "field 'username' and method 'changeUsername'");
    target.username = Utils.castView(view, R.id.username, "field 'username'", TextView.class);
    boundUsernameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeUsername();
      }
    });
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    // `select_avatar` gets a click handler but no field.
    view = Utils.findRequiredView(source, R.id.select_avatar, "method 'selectAvatar'");
    boundSelectAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAvatar();
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_portfolio, "method 'resetPortfolio'");
    boundResetPortfolioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetPortfolio();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // A second `unbind` throws, because `target` is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.username = null;
    target.version = null;

    // Clearing the listeners stops the views from holding the fragment after it is unbound.
    boundAvatarView.setOnClickListener(null);
    boundAvatarView = null;
    boundUsernameView.setOnClickListener(null);
    boundUsernameView = null;
    boundSelectAvatarView.setOnClickListener(null);
    boundSelectAvatarView = null;
    boundResetPortfolioView.setOnClickListener(null);
    boundResetPortfolioView = null;
  }
}
