/*
 * Shows users in a list as rows with an avatar, a name and a verified badge, and reports a tapped
 * row as the User it shows. Row views keep their ViewHolder in the tag, so getView can reuse a row
 * and the shared click listener can find its user. This holder looks up its views by ID itself.
 * The avatar is loaded asynchronously by Picasso from a URL that Backend builds for the user.
 */
package de.belrovel.bestbrokers.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.User;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends BaseAdapter {
    private List<User> userList;
    private ClickListener clickListener;
    private View.OnClickListener userClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener finds the user through the holder in the tapped view's tag, and skips
            // the call when no ClickListener was given.
            if (clickListener != null)
                clickListener.onClick(((ViewHolder)view.getTag()).user);
        }
    };

    public UserAdapter(List<User> userList, ClickListener clickListener) {
        // The caller's list itself is kept, so add and clear change it, while set swaps in a copy.
        this.userList = userList;
        this.clickListener = clickListener;
    }

    public UserAdapter(ClickListener clickListener) {
        this(new ArrayList<User>(), clickListener);
    }

    public void add(List<User> userList) {
        this.userList.addAll(userList);
        notifyDataSetChanged();
    }

    public void set(List<User> userList) {
        this.userList = new ArrayList<>(userList);
        notifyDataSetChanged();
    }

    public void clear() {
        userList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated and their views looked up once; recycled rows only get rebound.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
            holder = new ViewHolder(view);
            holder.rootView.setTag(holder);
        }
        holder.setUser(userList.get(position));
        return holder.rootView;
    }


    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView avatar, verified;
        TextView userName;

        private User user;
        View rootView;
        public ViewHolder(View view) {
            super(view);
            rootView = view;
            // Views are found once per row view here, not on every bind.
            avatar = itemView.findViewById(R.id.iv_avatar);
            verified = itemView.findViewById(R.id.iv_verified);
            userName = itemView.findViewById(R.id.tv_name);
            rootView.setOnClickListener(userClickedListener);
        }

        public void setUser(User user) {
            this.user = user;
            // The placeholder shows until the image arrives. Picasso ties the request to the
            // ImageView, so a recycled row does not later receive the previous user's image.
            Picasso.with(itemView.getContext()).load(Backend.getInstance(rootView.getContext()).getAvatarURL(user)).placeholder(R.drawable.avatar).into(avatar);
            userName.setText(user.getUserName());
            // Visibility is set both ways because a recycled row may have shown the badge for a
            // verified user.
            verified.setVisibility(user.isVerified() ? View.VISIBLE : View.GONE);
        }
    }

    public interface ClickListener {
        void onClick(User user);
    }

}
