/*
 * Binds yard actions into RecyclerView rows, each showing an icon chosen by action type and the
 * yards awarded. The first row is pushed down by a margin set in the constructor. Tapping a row
 * sends the delegate its position and its pixel top within the list. The tapped action's id is
 * recorded and every row is rebound, so the highlight follows that id. setSelected clears the
 * recorded id, while isSelected reports the flag set by taps.
 */
package com.quarotro.ballantinesgolfclub.adapter.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.delegates.YardActionsAdapterDelegate;
import com.quarotro.ballantinesgolfclub.model.YardActions;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegular;

import java.util.ArrayList;

/**
 * List adapter to display yard actions.
 */
public class YardActionsAdapter extends
        RecyclerView.Adapter<YardActionsAdapter.ViewHolder> {

    private final Context mContext;
    private ArrayList<YardActions> actions;
    private YardActionsAdapterDelegate delegate;
    private LayoutInflater mInflater;
    /**
     * Set to true by any row tap; otherwise changed only through setSelected.
     */
    private boolean selected = false;
    /**
     * Holds the action id, not the position, so the highlight stays with the action. -1 is the
     * value setSelected stores to mean no recorded selection.
     */
    private int selectedActionId = -1;
    /**
     * Top margin in pixels, applied only to the first row.
     */
    private int marginTop;

    public YardActionsAdapter(Context context,
                              ArrayList<YardActions> _actions,
                              YardActionsAdapterDelegate _delegate,
                              int _marginTop) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        actions = _actions;
        delegate = _delegate;
        marginTop = _marginTop;
    }

    @Override
    public int getItemCount() {
        return (actions != null) ? actions.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item_action, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Fresh layout params on every bind, because a recycled first-row holder would otherwise
        // keep its extra margin at a later position. For example, with marginTop 40 row 0 sits 40
        // px lower and every other row gets 0.
        if (position == 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, marginTop, 0, 0);
            holder.item_action_background.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            holder.item_action_background.setLayoutParams(params);
        }

        // Compared by id, so every row whose action carries the recorded id is drawn selected and
        // all others are cleared.
        if (actions.get(position).getId() == selectedActionId) {
            holder.item_action_image.setSelected(true);
        } else {
            holder.item_action_image.setSelected(false);
        }

        // icon depends on the action type id
        if (actions.get(position).getActionId() == YardActions.RECOMMEND_VENUE_ID) {
            // Recommend venue, like tip and user tip liked share the recommend icon. Invite
            // friend, friend joined and joined from invite share the invite icon.
            holder.item_action_image.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.progress_action_recommend));
        } else if (actions.get(position).getActionId() == YardActions.LIKE_TIP_ID) {
            holder.item_action_image.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.progress_action_recommend));
        } else if (actions.get(position).getActionId() == YardActions.USER_TIP_LIKED_ID) {
            holder.item_action_image.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.progress_action_recommend));
        } else if (actions.get(position).getActionId() == YardActions.INVITE_FRIEND_ID) {
            holder.item_action_image.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.progress_action_invite));
        } else if (actions.get(position).getActionId() == YardActions.AUTHOR_TIP_ID) {
            holder.item_action_image.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.progress_action_tip));
        } else if (actions.get(position).getActionId() == YardActions.CHECKIN_ID) {
            holder.item_action_image.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.progress_action_checkin));
        } else if (actions.get(position).getActionId() == YardActions.FRIEND_JOINED_ID) {
            holder.item_action_image.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.progress_action_invite));
        } else if (actions.get(position).getActionId() == YardActions.USER_JOINED_FROM_INVITE_ID) {
            holder.item_action_image.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.progress_action_invite));
        } else if (actions.get(position).getActionId() == YardActions.TUTORIAL_COMPLETE_ID) {
            holder.item_action_image.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.profile_progress_icon_person_selected));
        } else {
            // Unknown action types clear the image, so a recycled row shows no stale icon; the
            // row's id is logged.
            holder.item_action_image.setImageDrawable(null);
            LogUtils.LOGD("-->", "id " + actions.get(position).getId());
        }

        holder.item_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the top edge of the row's content in pixels, within the list (the row's
                // top plus the content's offset in it), so the delegate can place content beside
                // the tapped row.
                delegate.onYardActionsSelected(position, holder.itemView.getTop() + holder.item_action_background.getTop());
                // The tapped image is marked at once. notifyDataSetChanged then rebinds every row,
                // and the id check above keeps this action selected while clearing the previous
                // one.
                holder.item_action_image.setSelected(true);
                selected = true;
                selectedActionId = actions.get(position).getId();
                notifyDataSetChanged();
            }
        });

        // The award is shown with a plus sign, e.g. 25 becomes "+25".
        holder.yards_earned.setText("+" + actions.get(position).getYards_awarded());

    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The id is reset to -1 whatever value is passed. Since no rebind is triggered here, the
     * highlight changes only when rows are next bound.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        this.selectedActionId = -1;
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter; child views are looked up once
     * per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout item_action_background;
        RelativeLayout item_action;
        ImageView item_action_image;
        TextViewPlusRegular yards_earned;

        public ViewHolder(View itemView) {
            super(itemView);
            item_action_background = (RelativeLayout) itemView.findViewById(R.id.item_action_background);
            item_action = (RelativeLayout) itemView.findViewById(R.id.item_action);
            item_action_image = (ImageView) itemView.findViewById(R.id.item_action_image);
            yards_earned = (TextViewPlusRegular) itemView.findViewById(R.id.yards_earned);
        }
    }
}
