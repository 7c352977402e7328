/*
 * Binds Card objects as tip rows in a RecyclerView, with a blurred background image, badge name,
 * quoted message and an optional venue title. The like button flips the card's favourite flag in
 * the model, plays a "cheers" frame animation when liking, and tells a TipAdapterDelegate the new
 * state. A report button forwards the position to the same delegate. The first row is taller and
 * padded at the top, unlike every other row.
 */
package com.quarotro.ballantinesgolfclub.adapter.list;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.delegates.TipAdapterDelegate;
import com.quarotro.ballantinesgolfclub.model.Card;
import com.quarotro.ballantinesgolfclub.utils.BlurTransformation;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TipAdapter extends RecyclerView.Adapter<TipAdapter.ViewHolder>{

    private final Context mContext;
    private ArrayList<Card> tips;
    private TipAdapterDelegate delegate;

    public TipAdapter(Context context, ArrayList<Card> _tips, TipAdapterDelegate _delegate) {
        mContext = context;
        tips = _tips;
        delegate = _delegate;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return tips != null ? tips.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across insertions or removals.
        return position;
    }

    @Override
    public TipAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_list_item_tip, parent, false);
        return new TipAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final TipAdapter.ViewHolder holder, final int position) {
        // Row 0 is 300dp tall with 50dp of top padding on its content. Later rows are 250dp with
        // no padding. Both branches set the padding, so a recycled row never keeps row 0's offset.
        if (position == 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)Utils.convertDIPtoPixels(mContext, 300));
            holder.item_background_tip.setLayoutParams(params);
            holder.item_content_tip.setPadding(0, (int)Utils.convertDIPtoPixels(mContext, 50), 0,0);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)Utils.convertDIPtoPixels(mContext, 250));
            holder.item_background_tip.setLayoutParams(params);
            holder.item_content_tip.setPadding(0, 0, 0,0);
        }
        holder.badge_name.setText(tips.get(position).getBadge());
        // The venue title appears only for venue tips that carry both a venue name and a venue id.
        // Any other card hides it.
        if (tips.get(position).getVenueName() != null && tips.get(position).getVenueId() != null && tips.get(position).getType_id() == Card.CARD_TYPE_VENUE_TIP) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(tips.get(position).getVenueName());
        } else {
            holder.title.setVisibility(View.GONE);
        }
        // The message is shown with a leading space and wrapped in double quotes. A null message
        // shows as the word null inside the quotes.
        holder.message.setText(" \"" + tips.get(position).getMessage() + "\"");

        // A favourite of 1 shows a static drawable as the image with no background. Otherwise the
        // image is cleared and the animation drawable is set as background, ready for
        // loadAnimation to start.
        if (tips.get(position).getFavourite() == 1) {
            holder.favourite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.clink_120_00065));
            holder.favourite.setBackground(null);
        } else {
            holder.favourite.setImageDrawable(null);
            holder.favourite.setBackground(mContext.getResources().getDrawable(R.drawable.animation_cheers));
        }

        // The model is updated before the delegate is called, so a later rebind of this row shows
        // the new state even if the delegate does nothing. Liking only starts the background
        // animation and leaves the image empty until the next bind.
        holder.button_like_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This checks for exactly 0, so any value other than 0 or 1 is handled as liked
                // and switched back to 0 by a tap.
                if (tips.get(position).getFavourite() == 0) {
                    loadAnimation(holder.favourite);
                    tips.get(position).setFavourite(1);
                    delegate.onTipFavourite(position, true);
                } else {
                    tips.get(position).setFavourite(0);
                    holder.favourite.setImageDrawable(null);
                    holder.favourite.setBackground(mContext.getResources().getDrawable(R.drawable.animation_cheers));
                    delegate.onTipFavourite(position, false);
                }
            }
        });
        // The image path is appended to the host string resource, then blurred and sized to fit
        // the view.
        Picasso.with(mContext).load(mContext.getResources().getString(R.string.host) + tips.get(position).getImage_url())
                .transform(new BlurTransformation(mContext))
                .fit()
                .into(holder.image);
        holder.report_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onTipReport(position);
            }
        });
    }



    /**
     * Expects a view whose background is an AnimationDrawable, as the unliked state set in
     * onBindViewHolder provides. Any other background fails the cast.
     */
    public void loadAnimation(View image) {
        AnimationDrawable cheersAnimation = (AnimationDrawable) image.getBackground();
        cheersAnimation.start();
    }

    /**
     * Caches the child views of one inflated tip row so that each bind can reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout item_background_tip;
        RelativeLayout item_content_tip;
        TextView badge_name;
        TextView message;
        TextView title;
        FrameLayout report_tip;
        ImageView favourite;
        NetworkImageView image;
        LinearLayout button_like_tip;

        public ViewHolder(View itemView) {
            super(itemView);
            badge_name = (TextView)itemView.findViewById(R.id.tip_badge_user_name);
            title = (TextView)itemView.findViewById(R.id.text_title_tip);
            message = (TextView)itemView.findViewById(R.id.text_message_tip);
            item_background_tip = (RelativeLayout)itemView.findViewById(R.id.item_background_tip);
            item_content_tip = (RelativeLayout)itemView.findViewById(R.id.item_content_tip);
            image = (NetworkImageView)itemView.findViewById(R.id.item_image_tip);
            favourite = (ImageView)itemView.findViewById(R.id.image_like_tip);
            report_tip = (FrameLayout)itemView.findViewById(R.id.report_tip);
            button_like_tip = (LinearLayout)itemView.findViewById(R.id.button_like_tip);
        }

    }

}
