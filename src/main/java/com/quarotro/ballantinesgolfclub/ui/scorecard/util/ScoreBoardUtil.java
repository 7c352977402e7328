/*
 * Fetches a user's yard actions and medals from the mobile API, turns the JSON replies into model
 * objects, saves them to the local database, and reads the saved copies back. A network fetch runs
 * as a GET request built from a LoadRequest for paging, locale and token. The request goes on the
 * AppController queue, and its reply reaches a Collect…Listener through a paired success and error
 * listener. Saving hands a flagged StoreRequest to StoreDataUtils, and reading the saved copies
 * runs a DataSource query in an AsyncTask. The overloads that take a file name only pass it on to
 * TestJsonUtils.
 */
package com.quarotro.ballantinesgolfclub.ui.scorecard.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.model.Medal;
import com.quarotro.ballantinesgolfclub.model.UserMedals;
import com.quarotro.ballantinesgolfclub.model.UserYardActions;
import com.quarotro.ballantinesgolfclub.model.YardActions;
import com.quarotro.ballantinesgolfclub.model.request.LoadRequest;
import com.quarotro.ballantinesgolfclub.model.request.StoreRequest;
import com.quarotro.ballantinesgolfclub.sql.DataSource;
import com.quarotro.ballantinesgolfclub.sql.StoreDataUtils;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.TestJsonUtils;
import com.quarotro.ballantinesgolfclub.utils.VolleyUtils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreBoardUtil {

    /**
     * Hands the file name and listener to TestJsonUtils, so no network request is made here.
     */
    public static void getYards(Context _ctx, final String namefile, final TestJsonUtils.JsonYardsUtilsListener _listener) {
        TestJsonUtils.getYards(_ctx, namefile, _listener);
    }

    /**
     * Callbacks for the network fetch of yard actions; refresh carries back the
     * LoadRequest.isRefresh value captured when the request was built.
     */
    public interface CollectYardsListener {
        void OnCollectYardsSuccess(UserYardActions _actions, boolean refresh);

        void OnCollectYardsError(ErrorMessage _error);

    }

    /**
     * Callbacks for reading saved yard actions; GetStoredYardsTask always passes refresh as true
     * and reports an error only when the DataSource returns null.
     */
    public interface CollectStoredYardsListener {
        void OnCollectStoredYardsSuccess(UserYardActions _actions, boolean refresh);

        void OnCollectStoredYardsError();

    }

    /**
     * Prefixes the endpoint path with the domain from Constants, then builds and queues the
     * request.
     */
    public static void collectYards(Context _ctx, final LoadRequest _request, final CollectYardsListener _listener) {

        String url = Constants.getDomainWithUrl(_ctx, "/mobile-api/user-actions");
        //call service
        callServicegetYards(url, _request, _listener);

    }


    private static void callServicegetYards(final String _url, final LoadRequest _request, CollectYardsListener _listener) {

        final CollectYardsListener listener = _listener;


        // Paging and locale go in the query string, e.g. limit 20 and offset 40 give
        // "?limit=20&offset=40&language=" followed by the locale parameter.
        String url = _url + "?limit=" + _request.getLimit() + "&offset=" + _request.getOffset() + "&language="
                + VolleyRequest.getLocaleParameter();
        LogUtils.LOGD("url", url);


        // The refresh flag is read from the request now and fixed inside the success listener, so
        // later changes to the LoadRequest do not reach the callback.
        JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.GET, url, null, getActionsSuccessListener(listener, _request.isRefresh()), getActionsErrorListener(listener)) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "token " + _request.getToken());
                LogUtils.LOGD("headers", headers.keySet().toString());
                return headers;
            }
        };
        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "request_get_actions");

    }


    private static Response.Listener<String> getActionsSuccessListener(final CollectYardsListener listener, final boolean refresh) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                LogUtils.LOGD("success", response);
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    Gson gson = new Gson();

                    // The body must be an object with an int "total_yards" and an "actions" array;
                    // the array is read as text and parsed by Gson, e.g.
                    // {"total_yards":120,"actions":[{…},{…}]} gives UserYardActions(120, two
                    // entries).
                    int total = jsonObject.getInt("total_yards");
                    String array_actions = jsonObject.getString("actions");

                    YardActions[] yards_array = gson.fromJson(array_actions, YardActions[].class);
                    // Arrays.asList has a fixed size, so the entries are copied into an ArrayList
                    // that callers can change.
                    UserYardActions actions = new UserYardActions(total, new ArrayList<YardActions>(Arrays.asList(yards_array)));

                    listener.OnCollectYardsSuccess(actions, refresh);

                } catch (JSONException e) {

                    // A missing key, a non-numeric total or a malformed body ends here with a
                    // generic ErrorMessage built from the application context.
                    listener.OnCollectYardsError(new ErrorMessage(AppController.getInstance().getApplicationContext()));

                }
            }
        };
    }

    private static Response.ErrorListener getActionsErrorListener(final CollectYardsListener listener) {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // VolleyUtils turns the network or HTTP failure into the ErrorMessage passed to
                // the caller.
                ErrorMessage error_message = VolleyUtils.getErrorMessageResponse(error, AppController.getInstance().getApplicationContext());

                listener.OnCollectYardsError(error_message);


            }
        };
    }


    /**
     * Does nothing when actions or its list is null; an empty list still goes to StoreDataUtils.
     * The StoreRequest is flagged for actions only.
     */
    public static void storeActions(final Context ctx, final DataSource datasrouce, final UserYardActions actions) {
        if (actions != null && actions.getYards_actions() != null) {
            LogUtils.LOGD("storing", "storing actions sze:" + actions.getYards_actions().size());
            StoreRequest request = new StoreRequest();
            request.setStoreActions(true);
            request.setUserActions(actions);
            StoreDataUtils.storeDatabase(request, ctx, datasrouce);
        }
    }


    /**
     * Returns at once; the saved actions or the error arrive later through the listener.
     */
    public static void getStoredUserActions(final Context _ctx, final CollectStoredYardsListener _listener, final DataSource _dataSource) {
        Log.d("on getting stores", "on stored 1");
        GetStoredYardsTask getActionsTask = new GetStoredYardsTask(_ctx, _listener, _dataSource);
        getActionsTask.execute();
    }

    /**
     * Holds the context, listener and DataSource given at construction for the one background run.
     */
    private static class GetStoredYardsTask extends AsyncTask<String, Void, Void> {

        Context ctx;
        CollectStoredYardsListener listener;
        DataSource dataSource;

        public GetStoredYardsTask(Context _ctx, CollectStoredYardsListener _listener, DataSource _dataSource) {
            ctx = _ctx;
            listener = _listener;
            dataSource = _dataSource;
        }

        @Override
        protected Void doInBackground(String... strings) {


            // A null result from getAllActions is the only case that leads to
            // OnCollectStoredYardsError.
            UserYardActions actions = dataSource.getAllActions(ctx);
            Log.d("on getting stores", "on stored 2");
            if (actions != null) {

                Log.d("on getting stores", "on stored 4");
                listener.OnCollectStoredYardsSuccess(actions, true);
            } else {
                listener.OnCollectStoredYardsError();
            }

            return null;
        }

    }

    /**
     * Callbacks for the network fetch of medals; refresh carries back LoadRequest.isRefresh.
     */
    public interface CollectMedalsListener {
        void OnCollectMedalsSuccess(UserMedals _medals, boolean refresh);

        void OnCollectMedalsError(ErrorMessage _error);

    }

    /**
     * Callbacks for reading saved medals; refresh is always true and the error comes only on a
     * null result.
     */
    public interface CollectStoredMedalsListener {
        void OnCollectStoredMedalsSuccess(UserMedals _medals, boolean refresh);

        void OnCollectStoredMedalsError();

    }

    /**
     * Hands the file name to TestJsonUtils, like the yards overload.
     */
    public static void getMedals(Context _ctx, final String namefile, final TestJsonUtils.JsonMedalsUtilsListener _listener) {
        TestJsonUtils.getMedals(_ctx, namefile, _listener);
    }

    /**
     * Follows the same path as collectYards, but against the medals endpoint.
     */
    public static void getMedals(Context _ctx, final LoadRequest _request, final CollectMedalsListener _listener) {

        String url = Constants.getDomainWithUrl(_ctx, "/mobile-api/medals");
        //call service
        callServicegetMedals(url, _request, _listener);

    }


    /**
     * Builds the same paged, localized, token-authorized GET as callServicegetYards, with its own
     * tag and listeners.
     */
    private static void callServicegetMedals(final String _url, final LoadRequest _request, CollectMedalsListener _listener) {

        final CollectMedalsListener listener = _listener;


        String url = _url + "?limit=" + _request.getLimit() + "&offset=" + _request.getOffset() + "&language="
                + VolleyRequest.getLocaleParameter();
        LogUtils.LOGD("url", url);


        JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.GET, url, null, getMedalsSuccessListener(listener, _request.isRefresh()), getMedalsErrorListener(listener)) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "token " + _request.getToken());
                LogUtils.LOGD("headers", headers.keySet().toString());
                return headers;
            }
        };
        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "request_get_medals");

    }


    private static Response.Listener<String> getMedalsSuccessListener(final CollectMedalsListener listener, final boolean refresh) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                LogUtils.LOGD("success", response);
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    Gson gson = new Gson();

                    // The total comes from "achieved_count" and not from the array length, e.g.
                    // achieved_count 3 with ten medals gives UserMedals(3, ten entries).
                    int total = jsonObject.getInt("achieved_count");
                    String array_medals = jsonObject.getString("medals");

                    Medal[] medals_array = gson.fromJson(array_medals, Medal[].class);
                    UserMedals medals = new UserMedals(total, new ArrayList<Medal>(Arrays.asList(medals_array)));

                    listener.OnCollectMedalsSuccess(medals, refresh);

                } catch (JSONException e) {

                    // JSON errors end here with a generic ErrorMessage, as in the yards listener.
                    listener.OnCollectMedalsError(new ErrorMessage(AppController.getInstance().getApplicationContext()));

                }
            }
        };
    }

    private static Response.ErrorListener getMedalsErrorListener(final CollectMedalsListener listener) {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                ErrorMessage error_message = VolleyUtils.getErrorMessageResponse(error, AppController.getInstance().getApplicationContext());

                listener.OnCollectMedalsError(error_message);


            }
        };
    }


    /**
     * Does nothing when the medals object or its list is null; otherwise it sends a StoreRequest
     * flagged for medals only.
     */
    public static void storeMedals(final Context ctx, final DataSource datasrouce, final UserMedals user_medals) {
        if (user_medals != null && user_medals.getMedals() != null) {
            LogUtils.LOGD("storing", "storing medals sze:" + user_medals.getMedals().size());
            StoreRequest request = new StoreRequest();
            request.setStoreMedals(true);
            request.setUserMedals(user_medals);
            StoreDataUtils.storeDatabase(request, ctx, datasrouce);
        }
    }


    /**
     * Returns at once; the result comes later through the listener.
     */
    public static void getStoredMedals(final Context _ctx, final CollectStoredMedalsListener _listener, final DataSource _dataSource) {

        GetStoredMedalsTask getMedalsTask = new GetStoredMedalsTask(_ctx, _listener, _dataSource);
        getMedalsTask.execute();
    }

    private static class GetStoredMedalsTask extends AsyncTask<String, Void, Void> {

        Context ctx;
        CollectStoredMedalsListener listener;
        DataSource dataSource;

        public GetStoredMedalsTask(Context _ctx, CollectStoredMedalsListener _listener, DataSource _dataSource) {
            ctx = _ctx;
            listener = _listener;
            dataSource = _dataSource;
        }

        @Override
        protected Void doInBackground(String... strings) {

            UserMedals medals_user_stored = dataSource.getAllMedals(ctx);
            if (medals_user_stored != null) {

                listener.OnCollectStoredMedalsSuccess(medals_user_stored, true);
            } else {
                listener.OnCollectStoredMedalsError();
            }

            return null;
        }

    }

}
