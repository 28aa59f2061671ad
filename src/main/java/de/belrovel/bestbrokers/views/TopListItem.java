/*
 * Renders one ranking row: an avatar loaded with Picasso, the user's name, the percentage change
 * for a given Range and the place number, and keeps the User for getUser. It also tells its
 * Dividable consumer to draw a divider indented to the name's left edge. Any constructor inflates
 * and binds the row. setUser fills it and can be called again to reuse the row.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.models.User;

public class TopListItem extends FrameLayout implements Dividable {
    @BindView(R.id.iv_avatar)
    ImageView avatar;
    @BindView(R.id.tv_name)
    TextView name;
    @BindView(R.id.tv_change)
    ChangeTextView change;
    @BindView(R.id.tv_place)
    TextView place;

    User user;

    public TopListItem(Context context) {
        super(context);
        init();
    }

    public TopListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * this(context) must run first so the bound views exist before setUser writes to them.
     */
    public TopListItem(Context context, int placeNumber, Range range, User u, boolean isMe) {
        this(context);
        setUser(placeNumber, range, u, isMe);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_user_toplist, this, true);
        ButterKnife.bind(this);

    }

    /**
     * The placeholder drawable shows until Picasso has loaded the avatar URL.
     */
    public void setUser(int placeNumber, Range range, User u, boolean isMe) {
        Picasso.with(getContext())
                .load(u.getAvatarUrl())
                .placeholder(R.drawable.avatar)
                .into(avatar);

        change.setChangePercent(u.getChange(range));
        // For the current user the place moves into the name: place 5 gives the me string, a
        // colon, a space and 5, and the separate place view is hidden.
        if (!isMe) {
            name.setText(u.getName());
            place.setText(Integer.toString(placeNumber));
            place.setVisibility(VISIBLE);
        } else {
            name.setText(getContext().getString(R.string.me) + ": " + Integer.toString(placeNumber));
            place.setVisibility(GONE);
        }
        user = u;
    }



    @Override
    public int getDividerOffsetBottom(int parentPadding) {
        return 0;
    }

    @Override
    public int getDividerOffsetTop(int parentPadding) {
        return 0;
    }

    @Override
    public int getDividerOffsetRight(int parentPadding) {
        return 0;
    }

    @Override
    public int getDividerOffsetLeft(int parentPadding) {
        // Starts the divider under the name rather than the avatar; getLeft returns 0 until the
        // row has been laid out.
        return name.getLeft();
    }

    @Override
    public boolean drawDivider() {
        return true;
    }

    public User getUser() {
        return user;
    }

}
