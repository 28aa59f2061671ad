/*
 * Shows users in a RecyclerView: each row is inflated from item_user and gets the one click
 * listener passed to the constructor, and UserHolder fills it with the avatar, name and verified
 * badge. setItems swaps the whole list and redraws every row.
 */
package de.belrovel.messaginglib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.belrovel.messaginglib.models.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserHolder> {

    private List<User> userList = new ArrayList<>();
    private View.OnClickListener onClickListener;

    public UserAdapter(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
        // Every row shares this listener, so it can tell rows apart only through the User tag that
        // setUser stores on the row view.
        view.setOnClickListener(onClickListener);
        return new UserHolder(view);
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        holder.setUser(userList.get(position));
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    /**
     * Set the user list.
     *
     * @param users the users to show.
     */
    public void setItems(Collection<User> users) {
        // The list is cleared first, so the new collection fully replaces the old one, and an
        // empty collection leaves no rows.
        userList.clear();
        userList.addAll(users);
        notifyDataSetChanged();
    }


    public static class UserHolder extends RecyclerView.ViewHolder {

        ImageView avatar, verified;
        TextView userName;

        public UserHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            verified = itemView.findViewById(R.id.iv_verified);
            userName = itemView.findViewById(R.id.tv_name);
        }

        public void setUser(User user) {
            Picasso.with(itemView.getContext())
                    .load(user.getAvatarUrl())
                    .placeholder(R.drawable.avatar)
                    .into(avatar);

            userName.setText(user.getName());
            // A recycled row is bound again here, which replaces the tag with the user now at that
            // position.
            itemView.setTag(user);

            // INVISIBLE hides the badge but keeps its space in the layout.
            verified.setVisibility(user.isVerified() ? View.VISIBLE : View.INVISIBLE);
        }
    }


}
