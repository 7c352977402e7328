/*
 * Binds a list of Reward objects to card rows in a RecyclerView. Each row gets a locked,
 * available, downloading or collected look, and button taps go to a RewardAdapterDelegate by
 * position. onBindViewHolder sets margins and an optional "keep playing" header, then resets the
 * row through hideInfo before it draws the reward's state, so a recycled view does not keep
 * another row's description panel open. showInfo and hideInfo switch that panel, and collectItem
 * sets the collect button's text. addHeaderBlockedRewards inserts a header view with the id
 * R.id.beginning, which every bind removes first. The adapter keeps a reference to the caller's
 * list, so callers change that list and then call refresh.
 */
package com.quarotro.ballantinesgolfclub.adapter.list;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.ui.NetworkImageView;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.delegates.RewardAdapterDelegate;
import com.quarotro.ballantinesgolfclub.model.Reward;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusLight;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusLightCondensed;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegular;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.ViewHolder>{

    private final Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Reward> rewards;
    private RewardAdapterDelegate delegate;
    private boolean isAvailableSection;
    /**
     * Extra top spacing for the first row. It becomes the card's top margin or, when the first
     * reward is locked, the header's top padding instead.
     */
    private int marginTop;

    public RewardsAdapter(Context context, ArrayList<Reward> _rewards, RewardAdapterDelegate _delegate, boolean _isAvailableSection, int _marginTop) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        rewards = _rewards;
        delegate = _delegate;
        isAvailableSection = _isAvailableSection;
        marginTop = _marginTop;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than throwing.
        return rewards != null ? rewards.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes whenever an earlier item is removed or
        // the list is reordered.
        return position;
    }

    @Override
    public RewardsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item_reward, parent, false);
        return new RewardsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RewardsAdapter.ViewHolder holder, final int position) {
        // New layout params are built on every bind, so margins set for position 0 never leak into
        // a recycled row at another position.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) mContext.getResources().getDimension(R.dimen.card_margin_large);
        // A recycled row may still hold the header inserted for an earlier position. Removing it
        // first lets this bind decide afresh whether a header belongs here.
        View view = holder.item_card.findViewById(R.id.beginning);
        if (view != null) {
            holder.item_card.removeView(view);
        }
        // Position 0 has two layouts. If the first reward is neither available nor collected, the
        // header takes marginTop as padding and the card gets the plain margin. Otherwise the card
        // itself is pushed down by marginTop.
        if (position == 0) {
            if (!rewards.get(position).isAvailable() && !rewards.get(position).isCollected()) {
                addHeaderBlockedRewards(holder.item_card, holder.reward_num_yards_locked, marginTop);
                params.setMargins(margin, margin, margin, margin);
            } else {
                params.setMargins(margin, marginTop, margin, margin);
            }
        } else {
            params.setMargins(margin, margin, margin, margin);
        }
        holder.cardview_reward.setLayoutParams(params);

        // Rows whose reward is null keep only the margin and header set above.
        if (position < rewards.size() && rewards.get(position) != null) {
            // hideInfo closes the description panel and sets the lock overlay, gradient and
            // background colour for the reward's state. The branches below then adjust the button.
            hideInfo(holder, position);

            // The downloading branch below recolours this text, so it is reset on every bind
            // before any branch runs.
            holder.collect_reward_button_text.setTextColor(mContext.getResources().getColorStateList(R.color.black_rewards));   //Default color black for the text collect
            // Collected rewards hide the lock overlay and the collect button, and show the success
            // block by default.
            if (rewards.get(position).isCollected()) {
                holder.reward_blocked.setVisibility(View.GONE);
                holder.collect_reward_button.setVisibility(View.GONE);
                holder.item_collected_succesful_reward.setVisibility(View.VISIBLE);
                // Reward type 0 keeps the success message and no button. Every other type swaps
                // back to the button, whose text depends on download state.
                if (rewards.get(position).getReward_type() == 0) {
                    holder.colletion_successful_email.setText(mContext.getResources().getString(R.string.messages_after_reward_collection));
                } else {
                    holder.item_collected_succesful_reward.setVisibility(View.GONE);
                    holder.collect_reward_button.setVisibility(View.VISIBLE);
                    // A finished download or a digital_type of 1 makes the button open the reward
                    // through onViewRewardSelected. A reward still downloading shows progress and
                    // takes no taps.
                    if (rewards.get(position).isFinishdownloaded() || rewards.get(position).getDigital_type() == 1) {
                        holder.collect_reward_button_text.setText(mContext.getResources().getString(R.string.view_prizes));
                        holder.progressBar_button.setVisibility(View.GONE);
                        holder.collect_reward_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                delegate.onViewRewardSelected(position);
                            }
                        });
                    } else if (rewards.get(position).isDownloading()){
                        holder.collect_reward_button_text.setText(mContext.getResources().getString(R.string.downloading_prizes));
                        holder.collect_reward_button_text.setTextColor(mContext.getResources().getColor(R.color.color_filter_text));
                        holder.progressBar_button.setVisibility(View.VISIBLE);
                        // getProgress is handed straight to the ProgressBar, so it must be in the
                        // bar's range.
                        holder.progressBar_button.setProgress(rewards.get(position).getProgress());
                        // A recycled view may still carry another position's listener.
                        holder.collect_reward_button.setOnClickListener(null);
                    }
                }
            } else {
                // Uncollected rewards start from the reset button state that collectItem(false)
                // gives, with text chosen by reward and digital type.
                collectItem(false, holder, rewards.get(position).getReward_type(), rewards.get(position).getDigital_type(), position);
                if (!rewards.get(position).isAvailable()) {
                    // The locked header goes only above the first locked row of a run. For
                    // availability [true, true, false, false], only index 2 gets it, because index
                    // 3's predecessor is not available. At position 0 it may already exist from
                    // the margin step, and addHeaderBlockedRewards then adds nothing.
                    if (position == 0 || rewards.get(position - 1).isAvailable()) {
                        addHeaderBlockedRewards(holder.item_card, holder.reward_num_yards_locked, 0);
                    }
                    holder.reward_num_yards_locked.setVisibility(View.VISIBLE);
                    holder.reward_blocked.setVisibility(View.VISIBLE);
                    holder.collect_reward_button.setVisibility(View.GONE);
                    // Locked rows use the dark gradient and background. Available rows keep the
                    // light-blue look set by hideInfo.
                    holder.gradient.setImageDrawable(mContext.getResources().getDrawable(R.drawable.venue_img_gradient));
                    holder.background_color_reward.setBackgroundColor(mContext.getResources().getColor(R.color.text_nav_bottom));
                }

                // The tap listener is attached to locked rows too, but their button is hidden
                // above, so it only fires for available ones.
                holder.collect_reward_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                     delegate.onCollectRewardSelected(position);
                    }
                });
            }
            holder.title.setText(rewards.get(position).getTitle());
            holder.description.setText(rewards.get(position).getDescription());
            // With no image path, Picasso is not called and the image view is left as it is.
            if (rewards.get(position).getImage() != null) {
                Picasso.with(mContext)
                        .load(mContext.getString(R.string.host) + rewards.get(position).getImage())
                        .fit()
                        .into(holder.image);
            }

            // The yards requirement is formatted into the current_yards string resource.
            holder.reward_num_yards.setText(mContext.getResources().getString(R.string.current_yards,rewards.get(position).getYards_required()));

            // These listeners capture the position at bind time. A tap reports that index, even if
            // the list has changed since without a rebind.
            holder.info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInfo(holder, position);
                }
            });

            holder.close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideInfo(holder, position);
                }
            });
            holder.report_reward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.onReportRewardSelected(position);
                }
            });
        }
    }

    /**
     * collect true marks the button selected and shows the tick, with "collected" text for type 0
     * and "view" text otherwise. collect false restores the unselected button and hides the tick,
     * the progress bar and the success block.
     */
    public void collectItem(boolean collect, ViewHolder holder, int type_reward, int type_digital, int position) {
        if (collect) {
            holder.collect_reward_button.setSelected(true);
            if (type_reward == 0) {
                holder.collect_reward_button_text.setText(mContext.getResources().getString(R.string.collected_prizes));
            } else {
                holder.collect_reward_button_text.setText(mContext.getResources().getString(R.string.view_prizes));
            }
            holder.reward_collected_tick.setVisibility(View.VISIBLE);
        } else {
            holder.collect_reward_button.setSelected(false);
            // Text choice when not collected: reward type 0 gives "collect", digital_type 0 gives
            // "download", and any other digital_type gives "view".
            if (type_reward == 0) {
                holder.collect_reward_button_text.setText(mContext.getResources().getString(R.string.collect_this_reward));
            } else if (type_digital == 0){
                holder.collect_reward_button_text.setText(mContext.getResources().getString(R.string.download_this_reward));
            } else {
                holder.collect_reward_button_text.setText(mContext.getResources().getString(R.string.view_this_reward));
            }
            holder.reward_collected_tick.setVisibility(View.GONE);
            holder.progressBar_button.setVisibility(View.GONE);
            holder.collect_reward_button.setVisibility(View.VISIBLE);
            holder.item_collected_succesful_reward.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the "keep playing" header as a centred white 18-size text view and inserts it at
     * index 0 of the card's layout, above its existing content.
     */
    private void addHeaderBlockedRewards(LinearLayout view, View locked, int margintop) {
        // Inserts only while the card holds exactly one child. A second call after an insertion
        // finds two children and adds nothing, so one bind cannot stack two headers.
        if (view.getChildCount() == 1) {
            TextViewPlusRegular textView = new TextViewPlusRegular(mContext);
            textView.setText(mContext.getString(R.string.keep_playing_blocked));
            textView.setTextColor(mContext.getResources().getColor(R.color.white));
            textView.setTextSize(18);
            int margin = (int) mContext.getResources().getDimension(R.dimen.card_margin_blocked_header);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A margintop of 0 means "no special top spacing", and the header then uses the
            // blocked-header margin on all four sides.
            if (margintop != 0) {
                textView.setPadding(margin, margintop, margin, margin);
            } else {
                textView.setPadding(margin, margin, margin, margin);
            }
            params.gravity = Gravity.CENTER;
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            // This id is how onBindViewHolder finds and removes the header when the row is
            // rebound.
            textView.setId(R.id.beginning);
            view.addView(textView, 0);
        }
        // The locked-yards label is shown even when no header was inserted.
        locked.setVisibility(View.VISIBLE);

    }

    /**
     * Looks up every child view once per inflated row, so binds reuse the references instead of
     * searching the tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextViewPlusRegular title;
        TextViewPlusLightCondensed description;
        NetworkImageView image;
        RelativeLayout collect_reward_button;
        TextViewPlusLightCondensed collect_reward_button_text;
        LinearLayout item_background_reward;
        LinearLayout item_description_reward;
        FrameLayout close;
        FrameLayout info;
        FrameLayout report_reward;
        TextViewPlusLightCondensed reward_num_yards;
        CardView cardview_reward;
        FrameLayout reward_blocked;
        LinearLayout item_card;
        ImageView gradient;
        TextViewPlusLight reward_num_yards_locked;
        LinearLayout item_collected_succesful_reward;
        TextViewPlusLightCondensed colletion_successful_email;
        RelativeLayout background_color_reward;
        ImageView reward_collected_tick;
        ProgressBar progressBar_button;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextViewPlusRegular)itemView.findViewById(R.id.item_name_reward);
            description = (TextViewPlusLightCondensed)itemView.findViewById(R.id.reward_desc_message);
            collect_reward_button = (RelativeLayout) itemView.findViewById(R.id.collect_reward_button);
            collect_reward_button_text = (TextViewPlusLightCondensed) itemView.findViewById(R.id.collect_reward_button_text);
            reward_num_yards = (TextViewPlusLightCondensed) itemView.findViewById(R.id.reward_num_yards);
            image = (NetworkImageView)itemView.findViewById(R.id.item_image_reward);
            close = (FrameLayout)itemView.findViewById(R.id.reward_button_close_info);
            info = (FrameLayout)itemView.findViewById(R.id.reward_button_info);
            item_background_reward = (LinearLayout)itemView.findViewById(R.id.item_background_reward);
            item_description_reward = (LinearLayout)itemView.findViewById(R.id.item_description_reward);
            cardview_reward = (CardView) itemView.findViewById(R.id.cardview_reward);
            reward_blocked = (FrameLayout) itemView.findViewById(R.id.reward_blocked);
            item_card = (LinearLayout) itemView.findViewById(R.id.item_card);
            gradient = (ImageView) itemView.findViewById(R.id.reward_gradient_image);
            reward_num_yards_locked = (TextViewPlusLight) itemView.findViewById(R.id.reward_num_yards_locked_text);
            item_collected_succesful_reward = (LinearLayout) itemView.findViewById(R.id.item_collected_succesful_reward);
            colletion_successful_email = (TextViewPlusLightCondensed) itemView.findViewById(R.id.colletion_successful_email);
            report_reward = (FrameLayout) itemView.findViewById(R.id.report_reward);
            background_color_reward = (RelativeLayout) itemView.findViewById(R.id.background_color_reward);
            reward_collected_tick = (ImageView) itemView.findViewById(R.id.reward_collected_tick);
            progressBar_button = (ProgressBar) itemView.findViewById(R.id.progressBar_button);
        }

    }

    /**
     * Opens the description panel in place of the info button. A collected reward's success block
     * is hidden while the panel is open, so the two do not overlap.
     */
    private void showInfo(final RewardsAdapter.ViewHolder holder, final int position) {
        if (rewards.get(position).isCollected()) {
            holder.item_collected_succesful_reward.setVisibility(View.GONE);
        }
        holder.info.setVisibility(View.GONE);
        holder.item_description_reward.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the description panel, brings back the info button, and sets the lock overlay,
     * locked-yards label, gradient and background colour for the reward's state. Each branch sets
     * these views itself because a recycled row may carry any earlier look.
     */
    private void hideInfo(final RewardsAdapter.ViewHolder holder, final int position) {
        if (rewards.get(position).isCollected()) {
            // A collected reward with digital_type 1 keeps its "view" button. Other collected
            // rewards of type 0 show the success message instead of the button; those of any
            // other type keep their button, as onBindViewHolder shows them.
            if (rewards.get(position).getDigital_type() == 1) {
                holder.collect_reward_button_text.setText(mContext.getResources().getString(R.string.view_prizes));
                holder.progressBar_button.setVisibility(View.GONE);
                holder.reward_num_yards_locked.setVisibility(View.GONE);
                holder.gradient.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rewards_gradient_lightblue));
                holder.background_color_reward.setBackgroundColor(mContext.getResources().getColor(R.color.available_light_blue));
                holder.collect_reward_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delegate.onViewRewardSelected(position);
                    }
                });
            } else {
                holder.item_collected_succesful_reward.setVisibility(rewards.get(position).getReward_type() == 0 ? View.VISIBLE : View.GONE);
                holder.reward_blocked.setVisibility(View.GONE);
                holder.collect_reward_button.setVisibility(rewards.get(position).getReward_type() == 0 ? View.GONE : View.VISIBLE);
                holder.reward_num_yards_locked.setVisibility(View.GONE);
                holder.gradient.setImageDrawable(mContext.getResources().getDrawable(R.drawable.venue_img_gradient));
                holder.background_color_reward.setBackgroundColor(mContext.getResources().getColor(R.color.text_nav_bottom));

            }
        } else if (!rewards.get(position).isAvailable()) {
            // Locked and not collected: the lock overlay and yards label appear, the button is
            // hidden, and the dark gradient is used.
            holder.reward_num_yards_locked.setVisibility(View.VISIBLE);
            holder.reward_blocked.setVisibility(View.VISIBLE);
            holder.collect_reward_button.setVisibility(View.GONE);
            holder.gradient.setImageDrawable(mContext.getResources().getDrawable(R.drawable.venue_img_gradient));
            holder.background_color_reward.setBackgroundColor(mContext.getResources().getColor(R.color.text_nav_bottom));
        } else {
            // Available and not collected: no overlay, a visible button, and the light-blue
            // gradient and background.
            holder.reward_num_yards_locked.setVisibility(View.GONE);
            holder.reward_blocked.setVisibility(View.GONE);
            holder.collect_reward_button.setVisibility(View.VISIBLE);
            holder.gradient.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rewards_gradient_lightblue));
            holder.background_color_reward.setBackgroundColor(mContext.getResources().getColor(R.color.available_light_blue));
        }
        holder.info.setVisibility(View.VISIBLE);
        holder.item_description_reward.setVisibility(View.GONE);
    }

    /**
     * Rebinds every row. Callers use it after changing the shared list in place.
     */
    public void refresh(){
        notifyDataSetChanged();
    }
}
