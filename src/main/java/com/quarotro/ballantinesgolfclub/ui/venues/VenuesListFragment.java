/*
 * Shows a paged list of venues in a RecyclerView, reading the list from the hosting
 * DashboardActivity: either its venues list or the dashboard data's venues, chosen by a fragment
 * argument. Scrolling to the bottom asks the activity for ten more venues, and updateList, called
 * directly or through FeedbackBus and UpdateFilterEventBus events, refreshes the adapter and
 * allows the next page. Tapping a favourite posts an update event and sends a POST when online. It
 * also writes the change to the local database unless the venue id is null. Location events
 * recompute each venue's distance in kilometres, and the default EventBus registration lasts from
 * onAttach to onDetach.
 */
package com.quarotro.ballantinesgolfclub.ui.venues;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.delegates.VenueAdapterDelegate;
import com.quarotro.ballantinesgolfclub.adapter.list.VenueAdapter;
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.bus.AMapLocationEvent;
import com.quarotro.ballantinesgolfclub.bus.FeedbackBus;
import com.quarotro.ballantinesgolfclub.bus.UpdateFilterEventBus;
import com.quarotro.ballantinesgolfclub.bus.UpdateVenueEventBus;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.model.Venue;
import com.quarotro.ballantinesgolfclub.model.request.StoreRequest;
import com.quarotro.ballantinesgolfclub.model.request.VenuesRequest;
import com.quarotro.ballantinesgolfclub.sql.StoreDataUtils;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.ParserActionUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VenuesListFragment extends Fragment implements View.OnClickListener, VenueAdapterDelegate{

	public static final String TAG = VenuesListFragment.class.getSimpleName();

    /**
     * Any value other than DATA_SOURCE_VENUES_LIST makes getListData return the dashboard's
     * venues.
     */
    public static final String ARG_DATA_SOURCE = "ARG_DATA_SOURCE";
	public static final int DATA_SOURCE_VENUES_LIST = 0;
	public static final int DATA_SOURCE_DASHBOARD_LIST = 1;
    
    private RecyclerView mListView;
	private DashboardActivity activity;
	private VenueAdapter adapter;
	private LinearLayoutManager mLayoutManager;
	
	private FrameLayout container_view;
	/**
	 * Refreshed from the layout manager on each scroll; visible count plus first visible position,
	 * compared with the total, tells whether the bottom is on screen.
	 */
	int pastVisiblesItems, visibleItemCount, totalItemCount;
	/**
	 * Set on the first scroll-state change, so a page is only requested after the user has
	 * scrolled at least once.
	 */
	boolean didScrolled = false;
	/**
	 * True from the moment a page request starts until updateList runs; while true, onScrolled
	 * neither loads nor moves the more button.
	 */
	private boolean loading = false;
	/**
	 * Set by checkVenuesItems when fewer than ten venues are held, which stops further page
	 * requests.
	 */
	private boolean endOfList = false;

    public static VenuesListFragment newInstance(int datasource) {
        VenuesListFragment fragment = new VenuesListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA_SOURCE, datasource);
        fragment.setArguments(args);
        return fragment;
    }
    
    
    /**
     * Reads the argument on every call and asks the activity each time, so it needs the activity
     * field to be set first.
     */
    private ArrayList<Venue> getListData(){
    	int datasouce = getArguments().getInt(ARG_DATA_SOURCE);
    	return datasouce == DATA_SOURCE_VENUES_LIST ? activity.getVenues_list() : 
    		activity.getDataDashboard().getVenues();
    }
    
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		View view = inflater.inflate(R.layout.fragment_venues_list, container, false);
        
		// Every other method reaches the data through this field, so it is assigned before the
		// list is read below.
		activity = (DashboardActivity)getActivity();
		container_view = (FrameLayout)view.findViewById(R.id.container_view);
        activity.removeNoVenuesOrTips(activity,container_view);
        mListView = (RecyclerView)view.findViewById(R.id.list_venues);
        mListView.setHasFixedSize(true);
        LogUtils.LOGD(TAG, "data:" + getListData());
		// An empty list while the activity is still fetching shows the loading indicator instead
		// of the empty-state tip; otherwise the tip and end-of-list state are worked out now.
		if(getListData().size() == 0 && activity.isLoading()){
			activity.showLoading();
		}
		else{
			checkVenuesItems();
		}
		
		adapter = new VenueAdapter(activity.getApplicationContext(), getListData(), this);
        mLayoutManager = new LinearLayoutManager(activity);
		mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
	        @Override
	        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
	            super.onScrollStateChanged(recyclerView, newState);
	            didScrolled = true;
	            // Any scroll-state change marks that the user has scrolled and calls the
	            // activity's open_closeFilter with true.
	            activity.open_closeFilter(true);
	        }

	        @Override
	        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
	            super.onScrolled(recyclerView, dx, dy);
	            visibleItemCount = mLayoutManager.getChildCount();
	            totalItemCount = mLayoutManager.getItemCount();
	            pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
	            if (!loading) {
	                if ((!endOfList) && (didScrolled) && Utils.isConnected(VenuesListFragment.this.getActivity().getApplicationContext())) {
	                    // Example: 4 children visible from position 6 with 10 items in total gives
	                    // 4 + 6 = 10, reaching the total, so the next page is requested.
	                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
	                        if (activity.checkInternet()) {
	                            // Set before the call so later scroll callbacks during the pending
	                            // request do not fire duplicate requests.
	                            loading = true;
	                            LogUtils.LOGD("more", "load more tips CALL service");
	                            loadMore();
	                        }

	                    }
	                }
	                else if (endOfList && (visibleItemCount + pastVisiblesItems >= totalItemCount) && totalItemCount >= 3) {
	                    // With every page loaded and at least three items, the button moves only
	                    // when the last item is fully visible, e.g. position 11 of 12 items.
	                    if(mLayoutManager.findLastCompletelyVisibleItemPosition() == totalItemCount - 1){
	                        moveMoreButton(true);
	                    } else {
	                        moveMoreButton(false);
	                    }
	                } else {
	                    // Reached when pages remain but the user has not scrolled yet or is
	                    // offline, or when the end is reached with under three items or the bottom
	                    // out of view.
	                    moveMoreButton(false);
	                }
	            }
	        }
    	});
		mListView.setAdapter(adapter);
        mListView.setLayoutManager(mLayoutManager);
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setOnClickListener(this);
		return view;
	}

	/**
	 * An empty list shows a tip, using the recommend text when the current filter is
	 * "been_venues". A non-empty list removes the tip and sets endOfList, since a page holds ten:
	 * with 7 venues endOfList becomes true, with 10 it stays false.
	 */
	private void checkVenuesItems() {
		if(activity != null && getListData() != null){
			if(getListData().size() == 0){
				String tips = getString(R.string.no_venues_filter);
				if(TextUtils.equals(activity.current_filter, "been_venues")){
					tips = getString(R.string.no_venues_recommend);
				}
				activity.addNoVenuesOrTips(activity, container_view, tips);
			}
			else{
				activity.removeNoVenuesOrTips(activity,container_view);
				setEndOfList(getListData().size() < 10);
			}
		}
		
		
	}
	
	/**
	 * Forwards to the activity only for the venues-list source; for the dashboard source the call
	 * does nothing.
	 */
	private void moveMoreButton(boolean status){
        // In the club, the club's own scroll moves the button.
        if (getArguments().getInt(ARG_DATA_SOURCE) == DATA_SOURCE_VENUES_LIST)
            activity.moveMoreButton(status);
    }
	
	public void updateList(){
		// A page (or a new filter) has arrived, so the next page may be requested.
		loading = false;
		// Creates the adapter if none exists yet, otherwise notifies it, then re-checks the empty
		// tip and endOfList against the current size.
		if(adapter == null){
			adapter = new VenueAdapter(activity.getApplicationContext(), getListData(),this);
			mListView.setAdapter(adapter);
		}
		else{
			adapter.notifyDataSetChanged();
		}
		checkVenuesItems();
	}
	
	/**
	 * Runs on the main thread, so the adapter may be touched here; showFeedback posts this same
	 * event type, so a medal response also refreshes this list.
	 */
	public void  onEventMainThread(FeedbackBus event){
		updateList();
	}
	
	public void setEndOfList(boolean endOfList) {
        this.endOfList = endOfList;
    }
	
	/**
	 * Asks for ten venues with the current filter, the same page size that checkVenuesItems
	 * compares against.
	 */
	public void loadMore() {
        activity.loadVenues(10, activity.current_filter);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister in onDetach, so bus events reach the fragment only while it
        // is attached.
        registerEventBus();
        LogUtils.LOGD(TAG, "onAttach");
    }

    @Override
    public void onDetach() {
        unregisterEventBus();
        super.onDetach();
        LogUtils.LOGD(TAG, "onDetach");
    }
    
    
    @Override 
	public void onResume(){
    	super.onResume();
    	// Rows are redrawn on return so they reflect any changes made to the activity's list while
    	// the fragment was paused.
    	if(adapter != null ){
    		adapter.notifyDataSetChanged();
    	}
	}
	
	@Override 
	public void onPause(){
		super.onPause();
	}


    @Override
	public void onDestroy(){
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
	}

    @Override
    public void onVenueSelected(int position) {
        activity.gotoVenueDetails(position);
    }

    @Override
    public void onVenueFavourite(int position, boolean isFavourite) {
        // Posts the position and new state for other subscribers, then sends the change using the
        // venue id and like count read from the list at that position.
        LogUtils.LOGD("udpate club", "------ SEND EVENT");
        EventBus.getDefault().post(new UpdateVenueEventBus(position, isFavourite, false));
        addRemoveFavouriteVenue(position, getListData().get(position).getId_venue(), isFavourite, getListData().get(position).getTotalLikes());
    }
    
    public void addRemoveFavouriteVenue(final int pos, String id, boolean isAdd, int totalLikes){
        
        // The server is called only when the activity reports a connection, but the local update
        // below runs in both cases.
        if(activity.checkInternet()){
            VenuesRequest request = new VenuesRequest();
            request.setVenueID(id);
            request.setPositionList(pos);
            // The session token read here becomes the Authorization header of the POST.
            request.setToken(SharedPreferenceUtils.getActiveTokenSession(activity));
            callServiceFavourite(Constants.getDomainWithUrl(activity, "/mobile-api/favourite-venue"), request, isAdd);
        }
        
        updateFavVenues(id, isAdd, totalLikes);
    }
    
    private void updateFavVenues(String id, boolean isLike, int totalLikes){
    	LogUtils.LOGD("updating", "updating venue");
    	// A null id returns before anything is stored.
    	if(id == null){
    		return;
    	}
    	StoreRequest request = new StoreRequest();
    	if(isLike){
    		// The favourite flag is stored as 1 for a like and 0 for an unlike.
    		request.setUpdateFAvourite(1);
    	}
    	else{
    		request.setUpdateFAvourite(0);
    	}
    	request.setVenueID(id);
    	// Offline the change is kept for the sync that runs when the connection comes back.
    	request.setNeedToUpdate(activity.checkInternet() ? 0 : 1);
    	request.setUpdateVenues(true);
    	request.setUpdateTotalFvourites(totalLikes);
        StoreDataUtils.updateDatabase(request, activity.getApplicationContext(),activity.getDatasource());
    }
    
    public void callServiceFavourite(String url, final VenuesRequest request, final boolean isAdd) {
        // isAdd maps to the action "add" or "delete", sent with the venue id and the locale's
        // language as POST parameters.
        String action = "add";
        if(!isAdd){
            action = "delete";
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("venueId", request.getVenueID());
        params.put("action", action);
        params.put("language", VolleyRequest.getLocaleParameter());	
        LogUtils.LOGD("params", params.toString());
        JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.POST,
                url, params, favouriteSuccessListener(getListData().get(request.getPositionList()), isAdd), favouriteErrorListener(request.getPositionList(), isAdd)) 
        {
        	@Override
        	public Map<String, String> getHeaders() throws AuthFailureError {
            		HashMap<String, String> headers = new HashMap<String, String>();
                    // The header value is the text "token " followed by the session token.
                    headers.put("Authorization", "token " + request.getToken());
                    LogUtils.LOGD("headers", headers.toString());
                    return headers;
                }
        };
        // Caching is turned off so each favourite toggle is sent to the server rather than
        // answered from Volley's cache.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "request_favourite");
        
    }

    /**
     * The venue is the one at the tapped position when the request is sent; its type and name are
     * tracked, whatever the list holds when the answer comes.
     */
    private Response.Listener<String> favouriteSuccessListener(final Venue venue, final boolean isAdd) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD("respo", response.toString());
                // Analytics are tracked only for additions, not removals.
                if(isAdd){
                    DbiAnalytics.trackRecommendVenue(venue.getType(), venue.getName());
                }
                ParserActionUtils.ResponseAction mResponseAction = ParserActionUtils.parseAction(response);
    			// Feedback is posted only when a medal was earned and at least one medal came
    			// back.
    			if(mResponseAction.isMedalEarned() && mResponseAction.getMedals() != null && mResponseAction.getMedals().size() > 0){
    				showFeedback(mResponseAction);
    			}
            }
        };
    }

    private Response.ErrorListener favouriteErrorListener(final int position, final boolean isAdd) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }
    
    /**
     * Posts a FeedbackBus event, which this fragment's own onEventMainThread also receives and
     * answers with a list refresh.
     */
    public void showFeedback(ParserActionUtils.ResponseAction mResponseAction){
		EventBus.getDefault().post(new FeedbackBus(mResponseAction));
	}
    
 // EVENT BUS
 	private void registerEventBus(){
 		EventBus.getDefault().register(this);
 	}
 	
 	private void unregisterEventBus(){
 		EventBus.getDefault().unregister(this);
 	}
 	
 	public void onEvent(AMapLocationEvent event){
 		updateLocationUser(event.getAmapLocation());
 	}
 	
 	/**
 	 * A filter change resets the loading flag and refreshes the list and its empty tip.
 	 */
 	public void onEvent(UpdateFilterEventBus event){
 		updateList();
 		LogUtils.LOGD(TAG, "onUpdateFilterEvent");
 	}
 	
	/**
	 * calculateLineDistance gives metres, divided by 1000 for kilometres: 2500 m becomes 2.5.
	 * Every venue is updated before a single adapter refresh.
	 */
	private void updateLocationUser(Location location) {
		ArrayList<Venue>  venues = getListData();
		LogUtils.LOGD(TAG, "Update venue distance!"+venues);
		for (Venue venue : venues) {
			LatLng latLngVenue = new LatLng(venue.getLatitude(),venue.getLongitude());
			LatLng latlongUser = new LatLng(location.getLatitude(), location.getLongitude());
			float distance = (AMapUtils.calculateLineDistance(latLngVenue, latlongUser))/1000f;
			venue.setDistance(distance);
		}
		adapter.notifyDataSetChanged();
	}


}
