/*
 * Shows a paged list of venues, ten per request, and returns the one the user taps to the caller.
 * Coordinates come from saved state or intent extras and are sent with each GET. The scroll
 * listener calls loadmore, which advances offset and calls getVenues; each response is appended to
 * _venues, the list behind the adapter. If the device is offline at start, a no-internet view is
 * shown. A later ConnectionEventBus event passes through mHandler to handleMessage, which starts
 * the first load once. Tapping a venue ends the screen with its id, name and type as RESULT_OK
 * extras.
 */
package com.quarotro.ballantinesgolfclub.ui.tip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.delegates.SelectVenueAdapterDelegate;
import com.quarotro.ballantinesgolfclub.adapter.list.SelectVenueAdapter;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.bus.ConnectionEventBus;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.model.Venue;
import com.quarotro.ballantinesgolfclub.model.request.VenuesRequest;
import com.quarotro.ballantinesgolfclub.ui.main.MainActivity;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.utils.VolleyUtils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.quarotro.ballantinesgolfclub.widgets.TextViewPlusRegularCondensed;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectVenueWriteTipActivity extends MainActivity implements
		View.OnClickListener, SelectVenueAdapterDelegate {
	/**
	 * Extra keys for the result intent built in finishSelected.
	 */
	public final static String ID_VENUES_SELECTED = "id_selected";
	public final static String NAME_VENUES_SELECTED = "name_selected";
	public final static String TYPE_VENUES_SELECTED = "type_selected";
	/**
	 * Application context, used for connectivity checks and for resources inside the network
	 * callbacks.
	 */
	Context ctx;
	SelectVenueAdapter adapter;
	/**
	 * Becomes true on the first scroll state change. Until then, onScroll calls made while the
	 * list is laid out never trigger paging.
	 */
	boolean didScrolled = false;
	/**
	 * Marks that the first load has started, so a later connectivity event does not start it
	 * again.
	 */
	boolean loaded_start = false;
	RelativeLayout container_view;
	double longitude, latitude;
	public static final String VENUE_LONG = "venueLong";
	public static final String VENUE_LAT = "venueLat";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes precedence over the intent when the activity is recreated. Missing
		// extras leave both coordinates at 0, which getVenues treats as no location.
		if (savedInstanceState != null) {
			longitude = savedInstanceState.getDouble(VENUE_LONG);
			latitude = savedInstanceState.getDouble(VENUE_LAT);
		} else {
			if (getIntent() != null && getIntent().getExtras() != null) {
				longitude = getIntent().getExtras().getDouble(VENUE_LONG, 0);
				latitude = getIntent().getExtras().getDouble(VENUE_LAT, 0);
			}
		}
		setContentView(R.layout.activity_select_venue_write_tip);

		ctx = this.getApplicationContext();
		container_view = (RelativeLayout) findViewById(R.id.container_view);

		TextViewPlusRegularCondensed title = (TextViewPlusRegularCondensed) findViewById(R.id.venue_title_actionbar);
		title.setText(this.getResources().getString(
				R.string.venues_you_have_visited));
		title.setVisibility(View.VISIBLE);

		ImageView back = (ImageView) findViewById(R.id.back_button);
		back.setVisibility(View.GONE);

		ImageView close = (ImageView) findViewById(R.id.action_close);
		close.setVisibility(View.VISIBLE);

		ListView list_venues = (ListView) findViewById(R.id.list_select_venues);

		_venues = new ArrayList<Venue>();
		adapter = new SelectVenueAdapter(this, _venues, this);

		list_venues.setAdapter(adapter);

		list_venues.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				didScrolled = true;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// _lastItem is one past the last visible row. Example: with 10 venues loaded and
				// rows 4–9 visible, it is 10, equal to the list size, so a page is requested.
				// lastItem then holds 10, so further onScroll calls at that position send no
				// request until the list grows.
				int _lastItem = firstVisibleItem + visibleItemCount;
				if (_lastItem > 0) {
					if (totalItemCount > 0) {
						if (_venues != null) {
							int size_list = _venues.size();
							if (_lastItem == size_list && !endOfList) {
								if (lastItem != _lastItem && didScrolled) {
									if (Utils.isConnected(ctx)) {
										lastItem = _lastItem;
										LogUtils.LOGD("more", "load more CALL service");
										loadmore();
									}
								}
							}
						}
					}
				}
			}
		});
		// When offline, the no-internet view is shown and the first load waits for a connectivity
		// event.
		if (checkInternet()) {
			loaded_start = true;
			showLoading();
			getVenues();
		} else {
			addNoInternet(this, container_view);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putDouble(VENUE_LAT, latitude);
		savedInstanceState.putDouble(VENUE_LONG, longitude);
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		// connectivity change
		case CHECK_CONNECTION:
			boolean connected = (Boolean) message.obj;
			if (connected) {
				removeNoInternet(this, container_view);
				// Only the first load is retried here. Once loaded_start is set, reconnecting just
				// removes the no-internet view.
				if (!loaded_start) {
					if (checkInternet()) {
						loaded_start = true;
						showLoading();
						getVenues();
					}
				}
			}
			break;
		}
		return super.handleMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_close:
			finish();
			break;
		}

	}

	ArrayList<Venue> _venues;
	/**
	 * endOfList is set once a page returns fewer than ten venues. lastItem holds the list end at
	 * which the last page was requested, and offset is the index of the next page's first venue.
	 */
	private boolean endOfList = false;
	private int lastItem = 0;
	int offset = 0;

	public void loadmore() {
		// Advances by the page size set in getVenues, so pages start at 0, 10, 20 and so on.
		offset += 10;
		getVenues();
	}

	public void getVenues() {
		VenuesRequest request = new VenuesRequest();
		// Location is set only when both coordinates are non-zero, so a coordinate of exactly 0
		// counts as absent.
		if (longitude != 0 && latitude != 0) {
			request.setLoocation_lat(latitude);
			request.setLoocation_long(longitude);
		}

		request.setOffset(offset);
		request.setLimit(10);

		request.setToken(SharedPreferenceUtils.getActiveTokenSession(this));
		callServiceGetVenues(Constants.getDomainWithUrl(
				SelectVenueWriteTipActivity.this, "/mobile-api/venues"), request);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so connectivity events reach onEvent only
		// while the screen is in the foreground.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(ConnectionEventBus event) {
		// The event becomes a CHECK_CONNECTION message, so handleMessage does the view and loading
		// work through mHandler.
		Message msg = new Message();
		msg.obj = event.isConnection();
		msg.what = CHECK_CONNECTION;
		mHandler.sendMessage(msg);
	}

	public void callServiceGetVenues(String url, VenuesRequest request) {
		// The query always carries both coordinate parameters, even when getVenues set none, along
		// with the limit, the offset, checked_in=1 and the language.
		String _url = "?locationLat=" + request.getLoocation_lat()
				+ "&locationLong=" + request.getLoocation_long() + "&limit="
				+ request.getLimit() + "&offset=" + request.getOffset()
				+ "&checked_in=1&language="
				+ VolleyRequest.getLocaleParameter();
		url += _url;

		LogUtils.LOGD("url", url);

		JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.GET, url, null,
				getGeoVenuesSuccessListener(request.getFilter_selected()),
				getGeoVenuesErrorListener(request.getFilter_selected())) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The token comes from the captured request object; getVenues read it from the
				// active session when it built the request.
				headers.put("Authorization", "token " + request.getToken());
				LogUtils.LOGD("headers", headers.toString());
				return headers;
			}
		};
		strReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(strReq,
				"request_get_venues");
	}

	private Response.Listener<String> getGeoVenuesSuccessListener(String filter) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.LOGD("success", response);
				try {
					JSONObject json = new JSONObject(response);
					String array_venues = json.getString("venues");
					Gson gson = new Gson();
					Venue[] venues = gson.fromJson(array_venues, Venue[].class);
					// A page shorter than the limit of 10 marks the end of the list. Example:
					// pages of 10, 10 and 4 set endOfList after the third, and no further loadmore
					// call is made.
					if (venues != null)
						if (venues.length < 10)
							endOfList = true;
					_venues.addAll(new ArrayList<Venue>(Arrays.asList(venues)));
					dismissLoading();
					// An empty page shows the empty-state message instead of refreshing the
					// adapter.
					if (venues.length == 0) {
						addNoVenuesOrTips(ctx, container_view, ctx
								.getResources().getString(
										R.string.no_venues_write_tip));
					} else {
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {

				}
			}
		};

	}

	private Response.ErrorListener getGeoVenuesErrorListener(String filter) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
				LogUtils.LOGD("onErrorResponse", error.toString());
				// VolleyUtils maps the error to a title and message. When it returns null, a
				// fallback dialog shows the raw error message.
				ErrorMessage error_message = GetMessageResponse(error);
				if (error_message != null) {
					showMessageDialog(error_message.getTitle(),
							error_message.getMessage());
				} else {
					showMessageDialog("error", "dont know" + error.getMessage());
				}

			}
		};
	}

	public ErrorMessage GetMessageResponse(VolleyError error) {
		LogUtils.LOGD("onErrorResponse", error.toString());
		return VolleyUtils.getErrorMessageResponse(error, ctx);
	}

	@Override
	public void onVenueSelected(int position) {
		finishSelected(position);
	}

	public void finishSelected(int pos) {
		Intent intent = new Intent();
		// pos indexes _venues, the same list the adapter displays.
		intent.putExtra(ID_VENUES_SELECTED, _venues.get(pos).getId_venue());
		intent.putExtra(NAME_VENUES_SELECTED, _venues.get(pos).getName());
		intent.putExtra(TYPE_VENUES_SELECTED, _venues.get(pos).getType());
		setResult(RESULT_OK, intent);
		finish();// finishing activity
	}

}
