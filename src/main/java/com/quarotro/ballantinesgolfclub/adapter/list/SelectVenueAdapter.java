/*
 * Feeds a list of Venue objects to an AdapterView through the classic getView and convertView
 * pattern. Each row shows name, type and distance, and a tap on the row reports its position to a
 * SelectVenueAdapterDelegate. Distance is formatted in kilometres or miles according to a boolean
 * shared preference that is read on every bind.
 */
package com.quarotro.ballantinesgolfclub.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.delegates.SelectVenueAdapterDelegate;
import com.quarotro.ballantinesgolfclub.model.Venue;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;

import java.util.ArrayList;

public class SelectVenueAdapter extends BaseAdapter {

    private final Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Venue> venues;
    private SelectVenueAdapterDelegate delegate;

    public SelectVenueAdapter(Context context, ArrayList<Venue> _venues, SelectVenueAdapterDelegate _delegate) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        venues = _venues;
        delegate = _delegate;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of an exception.
        return venues != null ? venues.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;  
    }

    @Override
    public long getItemId(int position) {
        return position;  
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated once, and their child views are cached in a ViewHolder stored as
        // the view's tag. Recycled rows fetch the holder back from the tag, so the casts rely on
        // every tagged view coming from this method.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fragment_item_select_venue, parent, false);

            holder.name = (TextView)convertView.findViewById(R.id.item_name_venue);
            holder.type = (TextView)convertView.findViewById(R.id.item_type_venue);
            holder.distance = (TextView)convertView.findViewById(R.id.item_distance_venue);
            holder.item_background_venue = (LinearLayout)convertView.findViewById(R.id.item_background);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(venues.get(position).getName());
        holder.type.setText(venues.get(position).getType());
        // "settings_distance_metric" defaults to true, so kilometres are used until the user
        // stores false. The same distance value goes to the mile formatter otherwise.
        if (SharedPreferenceUtils.getBooleanFromSharedPreference(mContext, "settings_distance_metric", true)) {
            holder.distance.setText(Utils.formatTwoDecimals(venues.get(position).getDistance()) + mContext.getResources().getString(R.string.kilometre));
        } else {
            holder.distance.setText(Utils.formatTwoDecimalInMiles(venues.get(position).getDistance()) + mContext.getResources().getString(R.string.mile));
        }
        holder.distance.setVisibility(View.VISIBLE);
        // A new listener is set on each bind, replacing the recycled view's old one, so the
        // reported position matches the row now shown.
        holder.item_background_venue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onVenueSelected(position);
            }
        });

        return convertView;
    }

    /**
     * Holds the looked-up child views of one row so that getView does not call findViewById on
     * recycled rows.
     */
    class ViewHolder {

        TextView name;
        TextView type;
        TextView distance;
        LinearLayout item_background_venue;

    }
}
