/*
 * Binds a list of medals to RecyclerView cells, each showing a name and, for achieved medals, an
 * image that Picasso loads from the host string resource plus the medal's image path. The first
 * two positions use a top margin given by the caller, and the rest use a uniform card margin. Taps
 * reach callers two ways: a tap on the whole item goes to the optional OnItemClickListener, and a
 * tap on the inner medal view goes to the MedalAdapterDelegate. refresh re-binds every cell after
 * the shared list has been changed in place.
 */
package com.quarotro.ballantinesgolfclub.adapter.grid;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.ui.NetworkImageView;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.delegates.MedalAdapterDelegate;
import com.quarotro.ballantinesgolfclub.model.Medal;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MedalsAdapter extends RecyclerView.Adapter<MedalsAdapter.ViewHolder> {

    /**
     * Optional; while it is unset, taps on the whole item are ignored.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private LayoutInflater mInflater;
    private final Context mContext;
    private ArrayList<Medal> medals;
    private MedalAdapterDelegate delegate;

    /**
     * Top margin in pixels, used only for positions 0 and 1.
     */
    private int marginTop = 0;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout item_medal_background;
        LinearLayout view_medal;
        NetworkImageView image;
        TextViewPlusRegularCondensed medal_text;

        public ViewHolder(View itemView) {
            super(itemView);
            item_medal_background = (LinearLayout) itemView.findViewById(R.id.item_medal_background);
            view_medal = (LinearLayout) itemView.findViewById(R.id.item_medal);
            image = (NetworkImageView) itemView.findViewById(R.id.item_image_medal);
            medal_text = (TextViewPlusRegularCondensed) itemView.findViewById(R.id.medal_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The parent argument is null and the id is fixed at 1, so listeners can rely only on
            // the view and the position.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(null, view, getPosition(), 1);
        }
    }

    public MedalsAdapter(Context context, ArrayList<Medal> _medals, MedalAdapterDelegate _delegate, int _marginTop) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        medals = _medals;
        delegate = _delegate;
        marginTop = _marginTop;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no cell is ever bound.
        return medals != null ? medals.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public MedalsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_item_medal, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MedalsAdapter.ViewHolder holder, final int position) {

        int margin = (int) mContext.getResources().getDimension(R.dimen.card_margin_large);

        // New params are built on each bind, so a recycled holder never keeps the margins of its
        // previous position.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Example: with marginTop 120, positions 0 and 1 get a top margin of 120, and position 2
        // gets card_margin_large on all sides.
        if (position <= 1 ) {
            params.setMargins(margin, marginTop, margin, margin);
        }
        else {
            params.setMargins(margin, margin, margin, margin);
        }

        holder.item_medal_background.setLayoutParams(params);

        // Holders are recycled, so the else branch must cancel a load still under way and clear the
        // image. Otherwise an unachieved medal shows a previous cell's picture.
        if (medals.get(position).isAchieved() && medals.get(position).getImage() != null) {
            // fit() scales the image to the measured bounds of the view.
            Picasso.with(mContext).load(mContext.getString(R.string.host) + medals.get(position).getImage()).fit().into(holder.image);
        }
        else {
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
        }
        holder.medal_text.setText(medals.get(position).getName());

        // The listener is replaced on each bind, so the delegate receives the position from the
        // most recent bind of this holder.
        holder.view_medal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.onMedalSelected(holder.image, position, 1);
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
