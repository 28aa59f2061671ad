package de.belrovel.messaginglib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.belrovel.messaginglib.models.User;

import java.util.List;

public class UserListWrapper extends LinearLayout {

    private View emptyView;
    private UserList userList;

    public UserListWrapper(Context context) {
        super(context);
        init();
    }

    public UserListWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserListWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        // Inflated with this as parent for layout params but attached by hand below.
        userList = (UserList) LayoutInflater.from(getContext()).inflate(R.layout.list_user, this, false);
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.item_user_add_new, this, false);

        // Added first, so the "add new" row sits above the list in this vertical layout.
        addView(emptyView);
        addView(userList);
    }

    /**
     * Set the listener called when the "add new" view or the empty list view is clicked.
     */
    public void setEmptyListener(OnClickListener listener) {
        // One listener serves both views. Clicks on the list's empty view pass the UserList as the
        // view, while clicks on the "add new" row pass that row.
        userList.setEmptyListener(listener);
        emptyView.setOnClickListener(listener);
    }

    public void setItemClickedListener(OnClickListener listener) {
        userList.setItemClickedListener(listener);
    }

    /**
     * Set the user list.
     *
     * @param users User list.
     */
    public void setItems(List<User> users) {
        userList.setItems(users);
    }


    /**
     * Register a callback to be invoked when this list should be refreshed.
     *
     * @param listener {@link SwipeRefreshLayout.OnRefreshListener} that will be called when the list should be refreshed.
     */
    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        userList.setRefreshListener(listener);
    }

}
