/*
 * Shows one tutorial card page, styled as a tip, offer or prize card according to the position
 * given to newInstance. The position lives in the arguments bundle and is restored from saved
 * state in onCreate. onCreateView inflates the card layout and fills it through createViewTip,
 * which also passes the title's top offset to the hosting TutorialActivity. Only the page at
 * position 2 registers with the EventBus while it is resumed, so ScrollTutorialEventBus events
 * reach onEvent and can scroll that page.
 */
package com.quarotro.ballantinesgolfclub.ui.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.bus.ScrollTutorialEventBus;
import com.quarotro.ballantinesgolfclub.model.Venue;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.widgets.LockableScrollView;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlus;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusLightCondensed;

import de.greenrobot.event.EventBus;

public class CardTutorialFragment extends Fragment {


    /**
     * The arguments bundle and the saved-state bundle share this key, so onCreate can read the
     * position from either one.
     */
    private static final String POSITION_KEY = "position";


    /**
     * Page index: 0 gives the tip style, 1 the offer style, and 2 or more the prize style; only
     * page 2 also takes scroll events.
     */
    private int position;
    TutorialActivity activity;
    /**
     * Neither this field nor container_nearby_venues is assigned in this class; onResume and
     * scroll() skip scrolling while scroll is null.
     */
    LockableScrollView scroll;
    LinearLayout container_nearby_venues;

    /**
     * The position goes into the arguments bundle rather than a constructor, because the framework
     * recreates fragments through the no-argument constructor.
     */
    public static CardTutorialFragment newInstance(int pos) {
        CardTutorialFragment frag = new CardTutorialFragment();
        Bundle args = new Bundle();
		args.putInt(POSITION_KEY, pos);
		frag.setArguments(args);

        return frag;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start the position comes from newInstance's arguments; after recreation it
		// comes from the value onSaveInstanceState wrote.
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt(POSITION_KEY);
		} else {
			final Bundle args = getArguments();
			position = args.getInt(POSITION_KEY);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(POSITION_KEY, position);
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both branches below inflate the same card layout, so position changes only the content,
        // which createViewTip sets.
        View rootView;

        // Create view by design for tips
        if ( (position <= 1)) {
            rootView = inflater.inflate(R.layout.fragment_card_venuetip, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_card_venuetip, container, false);


        }


        // This must be set before createViewTip, which calls the setMargin_tutorial methods
        // through it and reads resources through it. The cast requires the host to be a
        // TutorialActivity.
        activity = (TutorialActivity) getActivity();
        createViewTip(rootView, position);

        return rootView;
    }

    private View createViewTip(View rootView, int position) {

        TextViewPlus text_title_tip_venue = (TextViewPlus) rootView.findViewById(R.id.text_title_tip_venue);
        TextViewPlus text_message_tip_venue = (TextViewPlus) rootView.findViewById(R.id.text_message_tip_venue);
        TextViewPlusLightCondensed text_like_tip = (TextViewPlusLightCondensed) rootView.findViewById(R.id.text_like_tip);
        ImageView image_like_tip = (ImageView) rootView.findViewById(R.id.image_like_tip);
        RelativeLayout background_card = (RelativeLayout)rootView.findViewById(R.id.badckground_card);


        LogUtils.LOGD("PagerAdapter", "creating " + position);

        // Clears the icon background from the layout before the branch below sets the image and
        // padding.
        image_like_tip.setBackground(null);

        // Position 0 gets the clink icon and like text, 1 the eye icon and view-now text, and 2 or
        // more the gift icon. A negative position matches no branch, so it keeps the layout
        // defaults and reports no margin.
        if (position == 0){
            // getTop is read right after inflation, before this view has been laid out in a
            // parent.
            activity.setMargin_tutorial1(text_title_tip_venue.getTop());

            image_like_tip.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.clink_120_00008));
            background_card.setBackground(getActivity().getResources().getDrawable(R.drawable.dashboard_tip_bg));
            text_like_tip.setText(activity.getResources().getString(R.string.like_this_tip));
            text_title_tip_venue.setText(activity.getResources().getString(R.string.tutorial_title_tip1));
            text_message_tip_venue.setText(activity.getResources().getString(R.string.tutorial_message_tip1));

        }else if(position == 1){
            activity.setMargin_tutorial2(text_title_tip_venue.getTop());

            image_like_tip.setPadding(5,20,5,20);
            image_like_tip.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.eye_button));
            background_card.setBackground(getActivity().getResources().getDrawable(R.drawable.dashboard_offer_bg));
            text_like_tip.setText(activity.getResources().getString(R.string.view_now));
            text_title_tip_venue.setText(activity.getResources().getString(R.string.tutorial_title_tip2));
            text_message_tip_venue.setText(activity.getResources().getString(R.string.tutorial_message_tip2));
        }else if(position >= 2){
            activity.setMargin_tutorial3(text_title_tip_venue.getTop());

            image_like_tip.setPadding(20,20,20,20);
            image_like_tip.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.gift_button));
            background_card.setBackground(getActivity().getResources().getDrawable(R.drawable.dashboard_prize_bg));
            text_like_tip.setText(activity.getResources().getString(R.string.view_now));
            text_title_tip_venue.setText(activity.getResources().getString(R.string.tutorial_title_tip3));
            text_message_tip_venue.setText(activity.getResources().getString(R.string.tutorial_message_tip3));
        }

        return rootView;

    }

	@Override
	public void onResume() {
		super.onResume();
		// Registration here pairs with the unregister in onPause, so page 2 listens only while
		// resumed. Pages above 2 use the prize style but never get scroll events.
		if(position == 2) {
			EventBus.getDefault().register(this);
			if (scroll != null) {
				scroll.smoothScrollTo(0, 0);
			}
		}
	}

    @Override
    public void onPause() {
        super.onPause();
        if(position == 2){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Fills convertView with fixed sample content, hides the check-in labels and appends the row
     * to container_nearby_venues. convertView must not already have a parent, because addView
     * rejects a child that belongs to another parent.
     */
    public void addVenueInfo(View convertView, Venue venue, int pos) {

        TextView name = (TextView) convertView.findViewById(R.id.item_name_venue);
        TextView checked = (TextView) convertView.findViewById(R.id.item_checked);
        TextView at_this = (TextView) convertView.findViewById(R.id.item_at_this);
        TextView type = (TextView)convertView.findViewById(R.id.item_type_venue);
        TextView distance = (TextView)convertView.findViewById(R.id.item_distance_venue);
        TextView number_likes = (TextView)convertView.findViewById(R.id.item_number_likes_venue);
        NetworkImageView image = (NetworkImageView) convertView.findViewById(R.id.item_image_venue);
        ImageView box_rates = (ImageView) convertView.findViewById(R.id.box_rates);

        image.setImageDrawable(activity.getResources().getDrawable(R.drawable.venue_img_02));
        name.setText("LOREM IPSUM DOLOR SIT AMET ADIPISCING ELIT MAECENAS");
        type.setText(activity.getResources().getString(R.string.golf_course));
        number_likes.setText("1");
        // The distance is the literal 1.1 followed directly by the kilometre string, with no space
        // between them.
        distance.setText("1.1" + activity.getResources().getString(R.string.kilometre));

        distance.setVisibility(View.VISIBLE);
        checked.setVisibility(View.GONE);
        at_this.setVisibility(View.GONE);
        box_rates.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.venue_rating_box_active));
        container_nearby_venues.addView(convertView);
    }

	/**
	 * Scrolls until the nearby venues container reaches the top. The card layout has no scroll
	 * view, so while scroll is unset (as onResume checks) there is nothing to scroll.
	 */
	public void scroll(){
		if (scroll != null) {
			scroll.smoothScrollTo(0, container_nearby_venues.getTop());
		}
	}

	/**
	 * EventBus calls this for each posted ScrollTutorialEventBus, but only while page 2 is
	 * registered; events whose isScroll() is false are ignored.
	 */
	public void onEvent(final ScrollTutorialEventBus event) {
		if(event.isScroll()){
			this.scroll();
		}
	}
}
