/*
 * Binds a list of venues into RecyclerView rows and reports taps back to a delegate. Each row
 * shows a remote image, name, type and like count, plus either a distance in the saved unit or the
 * checked-in labels. Rows for venues the user has ever checked into get a star that toggles
 * favourite state on tap and plays an animation. Other rows get a greyed-out, unclickable star.
 * Tapping the row itself passes the bound position to the delegate.
 */
package com.quarotro.ballantinesgolfclub.adapter.list;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.delegates.VenueAdapterDelegate;
import com.quarotro.ballantinesgolfclub.model.Venue;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * List adapter to display Venues.
 */
public class VenueAdapter extends
        RecyclerView.Adapter<VenueAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Kept as the list passed in, with no copy; getItemCount treats null as empty, but binding
     * reads it by position without a null check.
     */
    private ArrayList<Venue> mVenues;
    /**
     * Receives favourite toggles and row selections, identified by the row position captured at
     * bind time.
     */
    private VenueAdapterDelegate mDelegate;

    public VenueAdapter(Context context,
                        ArrayList<Venue> venues,
                        VenueAdapterDelegate delegate) {
        mContext = context;
        mVenues = venues;
        mDelegate = delegate;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the RecyclerView draws nothing instead of failing.
        return (mVenues != null) ? mVenues.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id names a slot in the list, not a particular venue.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so the layout's root parameters are resolved.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item_venue, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The URL is the host string resource followed by the venue's relative image path; fit()
        // scales the picture to the ImageView's measured size.
        Picasso.with(mContext)
                .load(mContext.getResources().getString(R.string.host)
                                + mVenues.get(position).getImage_url()
                ).fit().into(holder.image);

        holder.name.setText(mVenues.get(position).getName());

        holder.type.setText(mVenues.get(position).getType());

        // Appending "" turns the numeric like count into text, e.g. 12 becomes "12".
        holder.number_likes.setText(mVenues.get(position).getTotalLikes() + "");

        // Defaults to true, so with no saved preference distances show in kilometres.
        boolean _metric = SharedPreferenceUtils.getBooleanFromSharedPreference(
                mContext, "settings_distance_metric", true);

        if (_metric) {
            holder.distance.setText(Utils.formatTwoDecimals(
                    mVenues.get(position).getDistance())
                    + mContext.getResources().getString(R.string.kilometre)
            );
        } else {
            holder.distance.setText(Utils.formatTwoDecimalInMiles(
                    mVenues.get(position).getDistance())
                    + mContext.getResources().getString(R.string.mile)
            );
        }

        // by default status - VISIBLE
        holder.distance.setVisibility(View.VISIBLE);
        holder.checked.setVisibility(View.VISIBLE);
        holder.at_this.setVisibility(View.VISIBLE);

        // Rows are recycled, so all three views are made visible above before one group is hidden.
        // A value of 0 shows only the distance; any other value hides the distance and shows the
        // two checked-in labels.
        if (mVenues.get(position).getChecked() == 0) {
            holder.checked.setVisibility(View.GONE);
            holder.at_this.setVisibility(View.GONE);
        } else {
            holder.distance.setVisibility(View.GONE);
        }

        // Only a value of exactly 1 enables the star; any other value falls to the greyed,
        // disabled branch.
        if (mVenues.get(position).getEver_checked() == 1) {

            holder.number_likes.setTextColor(mContext.getResources().getColor(R.color.white));

            // Favourite 1 gets the pressed box, a blue count and a static star image with no
            // background. Favourite 0 gets the animated star as background and no image, which the
            // click handler relies on when it casts the background to AnimationDrawable.
            if (mVenues.get(position).getFavourite() == 1) {
                holder.box_rates.setImageDrawable(mContext.getResources()
                                .getDrawable(R.drawable.venue_rating_box_pressed));

                holder.number_likes.setTextColor(mContext.getResources()
                        .getColor(R.color.checkin_blue));

                holder.favourite.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.star_120_00030));
                holder.favourite.setBackground(null);

            } else if (mVenues.get(position).getFavourite() == 0) {
                holder.box_rates.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.venue_rating_box_active));
                holder.favourite.setBackground(
                        mContext.getResources().getDrawable(R.drawable.animation_star));
                holder.favourite.setImageDrawable(null);
            }

            LogUtils.LOGD("update", "Venues.get(position).getFavourite()" + mVenues.get(position).getFavourite());

            // The flag is read at tap time, not bind time, so repeated taps alternate between
            // favouriting and unfavouriting.
            holder.favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mVenues.get(position).getFavourite() == 0) {
                        AnimationDrawable starAnimation = (AnimationDrawable) holder.favourite.getBackground();
                        starAnimation.start();
                        // The like count is read again after the delegate call, so a total the
                        // delegate changes on the venue shows at once.
                        mDelegate.onVenueFavourite(position, true);
                        holder.number_likes.setText(mVenues.get(position).getTotalLikes() + "");
                        holder.number_likes.setTextColor(mContext.getResources()
                                .getColor(R.color.checkin_blue));
                        holder.box_rates.setImageDrawable(mContext.getResources()
                                .getDrawable(R.drawable.venue_rating_box_pressed));
                    } else {
                        mDelegate.onVenueFavourite(position, false);
                        holder.number_likes.setText(mVenues.get(position).getTotalLikes() + "");
                        holder.number_likes.setTextColor(mContext.getResources()
                                .getColor(R.color.white));
                        holder.box_rates.setImageDrawable(mContext.getResources()
                                .getDrawable(R.drawable.venue_rating_box_active));
                        // Restoring the animated star as background and clearing the image returns
                        // the row to what a favourite-0 bind produces, so the next tap can start
                        // the animation again.
                        holder.favourite.setImageDrawable(null);
                        holder.favourite.setBackground(mContext.getResources()
                                .getDrawable(R.drawable.animation_star));
                    }
                }
            });
        } else {

            holder.number_likes.setTextColor(mContext.getResources()
                    .getColor(R.color.grey_hint));
            holder.favourite.setBackground(null);
            holder.favourite.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.star_inactive));
            holder.box_rates.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.venue_rating_box_inactive));
            // The listener is removed and clicks disabled because a recycled holder may still
            // carry the listener set for an ever-checked row.
            holder.favourite.setOnClickListener(null);
            holder.favourite.setClickable(false);
        }


        // The whole-row tap reports the bound position whatever the check-in or favourite state.
        holder.item_background_venue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.onVenueSelected(position);
            }
        });

    }

    /**
     * Finds each child view once per inflated row, so binding never searches the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView checked;
        TextView at_this;
        TextView type;
        TextView distance;
        TextView number_likes;
        RelativeLayout item_background_venue;
        NetworkImageView image;
        ImageView favourite;
        ImageView box_rates;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_name_venue);
            checked = (TextView) itemView.findViewById(R.id.item_checked);
            at_this = (TextView) itemView.findViewById(R.id.item_at_this);
            type = (TextView) itemView.findViewById(R.id.item_type_venue);
            distance = (TextView) itemView.findViewById(R.id.item_distance_venue);
            number_likes = (TextView) itemView.findViewById(R.id.item_number_likes_venue);
            item_background_venue = (RelativeLayout) itemView.findViewById(R.id.item_background_venue);
            image = (NetworkImageView) itemView.findViewById(R.id.item_image_venue);
            favourite = (ImageView) itemView.findViewById(R.id.item_favourite_venue);
            box_rates = (ImageView) itemView.findViewById(R.id.box_rates);
        }
    }
}
