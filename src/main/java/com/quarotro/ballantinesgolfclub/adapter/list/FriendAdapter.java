/*
 * Shows a list of friends in a RecyclerView and lets the user toggle each one's selection. The
 * type string picks the row layout: "email" shows the address and hides the avatar, while any
 * other value, null included, hides the address and loads the profile image with Picasso.
 * Selection lives on each FriendUser, so a row's look is restored from the model on bind and
 * changes together with the model on click, and the delegate hears about every toggle.
 * setAllselected sets the allselected and resetAll flags, and a click on any row clears resetAll.
 */
package com.quarotro.ballantinesgolfclub.adapter.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.delegates.FriendAdapterDelegate;
import com.quarotro.ballantinesgolfclub.model.FriendUser;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegular;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private final Context mContext;
    private ArrayList<FriendUser> friends;
    private FriendAdapterDelegate delegate;
    private String type;

    private boolean allselected = false;
    private boolean resetAll = false;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextViewPlusRegular friend_name;
        TextViewPlusRegular friend_email;
        LinearLayout item;
        CircleImageView image;

        public ViewHolder(View itemView) {
            super(itemView);

            friend_name = (TextViewPlusRegular) itemView.findViewById(R.id.item_name_friend);
            friend_email = (TextViewPlusRegular) itemView.findViewById(R.id.item_email_friend);
            item = (LinearLayout) itemView.findViewById(R.id.item_friend_layout);
            image = (CircleImageView) itemView.findViewById(R.id.item_image_friend);

        }
    }

    public FriendAdapter(Context context, ArrayList<FriendUser> _friends, FriendAdapterDelegate _delegate, String _type) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        friends = _friends;
        delegate = _delegate;
        type = _type;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return friends != null ? friends.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public FriendAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_item_friend, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final FriendAdapter.ViewHolder holder, final int position) {

        holder.friend_name.setText(friends.get(position).getName());

        if (TextUtils.equals(type, "email")) {
            holder.friend_email.setVisibility(View.VISIBLE);
            holder.friend_email.setText(friends.get(position).getEmail());
            holder.image.setVisibility(View.GONE);
        }
        else {
            holder.friend_email.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            // The placeholder drawable shows while the image loads.
            Picasso.with(mContext).load(friends.get(position).getProfile_image_url()).placeholder(R.drawable.profile_picture_blank_square).fit().into(holder.image);
        }

        // Both branches are needed because holders are recycled and may still carry another
        // friend's selected state.
        if (friends.get(position).isSelected()) {
            holder.item.setSelected(true);
        }
        else {
            holder.item.setSelected(false);
        }

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap on any row sets resetAll back to false, undoing the mark set by
                // setAllselected.
                resetAll = false;

                // Model, view and delegate are updated in the same order for both states. For
                // example, an unselected friend at position 3 becomes selected and the delegate
                // receives (3, true).
                if (friends.get(position).isSelected()) {
                    friends.get(position).setSelected(false);
                    holder.item.setSelected(false);
                    delegate.onFriendSelected(position, false);
                }
                else {
                    friends.get(position).setSelected(true);
                    holder.item.setSelected(true);
                    delegate.onFriendSelected(position, true);
                }
            }
        });

    }

    public boolean isAllselected() {
        return allselected;
    }

    /**
     * Changes no FriendUser and calls no notify method, so the rows look the same until the caller
     * updates the models and re-binds them.
     */
    public void setAllselected(boolean allselected) {
        this.allselected = allselected;
        this.resetAll = true;
    }
}
