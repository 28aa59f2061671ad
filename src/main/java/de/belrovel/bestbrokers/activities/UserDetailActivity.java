/*
 * Hosts a UserDetailFragment in a container layout that has a toolbar avatar. setAvatar loads an
 * image into that avatar with Picasso and remembers its URL. Tapping the avatar opens an
 * ImageDialog for the same URL, starting at the view's pivot point.
 */
package de.belrovel.bestbrokers.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.dialogs.ImageDialog;
import de.belrovel.bestbrokers.fragments.UserDetailFragment;
import de.belrovel.global.activities.FragmentContainerActivity;

public class UserDetailActivity extends FragmentContainerActivity {
    private ImageView toolbarAvatar;
    /**
     * Stays null until setAvatar is called, so a tap before that passes null to the dialog.
     */
    private String avatarUrl = null;
    private View.OnClickListener avatarClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            (new ImageDialog(UserDetailActivity.this, avatarUrl, (int) view.getPivotX(), (int) view.getPivotY())).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This view exists only because getContentViewLayout supplies the avatar container layout.
        toolbarAvatar = findViewById(R.id.toolbarAvatar);
        toolbarAvatar.setOnClickListener(avatarClicked);
    }

    public void setAvatar(String url) {
        avatarUrl = url;
        // The placeholder avatar shows while the image loads or if it fails.
        Picasso.with(this).load(url).placeholder(R.drawable.avatar).into(toolbarAvatar);
    }

    @Override
    protected Fragment getFragment() {
        return new UserDetailFragment();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_container_avatar;
    }
}
