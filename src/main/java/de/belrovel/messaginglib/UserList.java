package de.belrovel.messaginglib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import de.belrovel.messaginglib.models.User;

import java.util.Collection;

public class UserList extends SuperRecyclerView {

    private UserAdapter adapter;

    private OnClickListener listener;
    private OnClickListener emptyListener = null;
    private View emptyView = null;

    /**
     * Internal listener that forwards item clicks to the item clicked listener.
     */
    final protected OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is read at click time, so it can be set or replaced after the adapter
            // is built. With no listener, clicks are ignored.
            if (listener != null) {
                listener.onClick(v);
            }
        }
    };

    /**
     * Forwards this UserList as the clicked view, not the empty view itself.
     */
    final protected OnClickListener emptyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (emptyListener != null) {
                emptyListener.onClick(UserList.this);
            }
        }
    };

    public UserList(Context context) {
        super(context);
        init();
    }

    public UserList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Set the listener called when a user item is clicked.
     */
    public void setItemClickedListener(OnClickListener listener) {
        this.listener = listener;
    }

    protected void init() {
        // The adapter gets the forwarding listener, so setItemClickedListener never has to rebuild
        // the adapter.
        adapter = new UserAdapter(itemClickListener);
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        addItemDecoration(new DividerItemDecoration());
        // Relies on the SuperRecyclerView empty view already existing once the super constructor
        // has run.
        super.getEmptyView().setOnClickListener(emptyClickListener);
    }

    /**
     * Set the view click listener to call when clicking the empty view
     *
     * @param listener OnClickListener
     */
    public void setEmptyListener(OnClickListener listener) {
        this.emptyListener = listener;
    }

    /**
     * Set the user list.
     *
     * @param userList User list.
     */
    public void setItems(Collection<User> userList) {
        // The adapter is attached here rather than in init, so the list has no adapter until the
        // first setItems.
        setAdapter(adapter);
        adapter.setItems(userList);
    }

}
