/*
 * Shows two ranking cards in a scroll view, one for friends and one for all users. Each card is
 * headed by the user's place and the list size. Both cards stay hidden until updateDisplay fills
 * them from a ToplistGroup, and each call clears and rebuilds their rows. One shared click
 * listener passes the tapped row's User to the listener set with setUserClickedListener, if there
 * is one.
 */
package de.belrovel.bestbrokers.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.models.ToplistGroup;
import de.belrovel.bestbrokers.backend.models.User;

import java.util.List;

public class TopListView extends ScrollView {

    @BindView(R.id.card_friends)
    HeaderCardView friendsCard;
    @BindView(R.id.card_all)
    HeaderCardView allCard;

    public TopListView(Context context) {
        super(context);
        init();
    }

    public TopListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // Inflation has to come before binding, because binding looks up the card views inside the
        // layout that was just attached to this view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_toplists, this, true);
        ButterKnife.bind(this);

        // Both cards start hidden so that no empty cards show before data arrives.
        friendsCard.setVisibility(GONE);
        allCard.setVisibility(GONE);

    }

    public void updateDisplay(ToplistGroup toplistGroup, Range range) {
        friendsCard.setHeader(getContext().getString(R.string.friends) + ": " + toplistGroup.getFriends().getPlace() + " " + getContext().getString(R.string.of) + " " + toplistGroup.getFriends().getCount());
        allCard.setHeader(getContext().getString(R.string.all) + ": " + toplistGroup.getUsers().getPlace() + " " + getContext().getString(R.string.of) + " " + toplistGroup.getUsers().getCount());


        // Clearing first makes repeated calls replace the rows instead of appending to them.
        friendsCard.removeAllViews();

        allCard.removeAllViews();
        List<User> friends = toplistGroup.getFriends().getList();
        for (int i = 0; i < friends.size(); i++) {
            // Friend rows are ranked by list position starting at 1 and are never marked as the
            // current user.
            TopListItem tli = new TopListItem(getContext(), i + 1, range, friends.get(i), false);
            tli.setOnClickListener(clickListener);
            friendsCard.addView(tli);
        }

        List<User> all = toplistGroup.getUsers().getList();
        for (int i = 0; i < all.size(); i++) {
            // the last entry is the current user when their place lies outside the listed range
            boolean isSelf = i == all.size() - 1 && toplistGroup.getUsers().getPlace() > all.size();
            // With 10 listed users and a place of 57, the tenth row shows 57 and is flagged as
            // self. With a place of 5, it shows 10 and is not flagged.
            TopListItem tli = new TopListItem(getContext(), isSelf ? toplistGroup.getUsers().getPlace() : i + 1, range, all.get(i), isSelf);
            tli.setOnClickListener(clickListener);
            allCard.addView(tli);
        }

        friendsCard.setVisibility(VISIBLE);
        allCard.setVisibility(VISIBLE);
    }

    UserClickedListener userClickedListener = null;


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are dropped while no listener is set. The cast holds because this listener is
            // only attached to TopListItem rows.
            if (userClickedListener != null)
                userClickedListener.onClick(((TopListItem) v).getUser());
        }
    };

    public void setUserClickedListener(UserClickedListener userClickedListener) {
        this.userClickedListener = userClickedListener;
    }

    public interface UserClickedListener {
        public void onClick(User user);
    }
}
