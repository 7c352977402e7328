/*
 * Wraps the rewards web endpoints and the download of reward media. Each of the three Volley
 * requests (available, redeemed, redeem) builds its URL with Constants.getDomainWithUrl. Each adds
 * a "token" Authorization header from its request object, turns caching off and is queued through
 * AppController. Paired factory methods build the success and error listeners, which parse the
 * JSON and call back the caller's listener interface. Downloads go through AsyncHttpClient into a
 * file, then StoreFileTask copies it on a background thread into a public Movies or Pictures
 * subfolder and reports through DownloadFileRewardListener, with type 0 meaning video and 1 image.
 */
package com.quarotro.ballantinesgolfclub.ui.rewards.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.model.ErrorMessage;
import com.quarotro.ballantinesgolfclub.model.Reward;
import com.quarotro.ballantinesgolfclub.model.request.LoadRequest;
import com.quarotro.ballantinesgolfclub.model.request.RewardRequest;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.utils.TestJsonUtils;
import com.quarotro.ballantinesgolfclub.utils.Utils;
import com.quarotro.ballantinesgolfclub.utils.VolleyUtils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so calls share no state here beyond what AppController's queue and
 * shared preferences keep.
 */
public class RewardsUtil {

    /**
     * Passes straight through to TestJsonUtils.getRewards with the same context, file name and
     * listener.
     */
    public static void getRewards(Context ctx,String namefile,TestJsonUtils.JsonRewardsUtilsListener listener){
        TestJsonUtils.getRewards(ctx,namefile,listener);
    }

    /** GET AVAILABLE **/
    public static void getAvailableRewards(Context ctx, LoadRequest request, GetAvailablesRewardListener listener) {
        // Relative path, which Constants.getDomainWithUrl joins to the domain for ctx before the
        // request is built.
        String url = "/mobile-api/rewards/all";
        callServiceGetAvailableRewards(Constants.getDomainWithUrl(ctx, url), request, listener);
    }

    private static void callServiceGetAvailableRewards(String url,final LoadRequest request,final GetAvailablesRewardListener listener) {
        // Paging and locale travel as query parameters, e.g. limit 10 and offset 20 give
        // ...?limit=10&offset=20&language= followed by the locale value.
        String url_request = url+"?limit="+request.getLimit()+"&offset="+request.getOffset()+"&language="+VolleyRequest.getLocaleParameter();
        LogUtils.LOGD("url", url_request);
        // The body is null for this GET. The refresh flag is captured now and handed back
        // unchanged in the success callback.
        JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.GET,
                url_request, null,
                getAvailableRewardsSuccessListener(listener, request.isRefresh()), getAvailableRewardsErrorListener(listener)){
            // Builds a new map each time Volley asks, holding only the Authorization header read
            // from request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "token " + request.getToken());
                return headers;
            }
        };
        // With caching off, each call goes to the server rather than reusing a stored response for
        // the same URL.
        strReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "request_get_available_rewards");
    }

    private static Response.Listener<String> getAvailableRewardsSuccessListener(final GetAvailablesRewardListener listener, final boolean refresh) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD("success", response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    Gson gson = new Gson();
                    // total_yards is required. If it is missing, getInt throws and the caller gets
                    // the generic error instead of any rewards.
                    int total = jsonObject.getInt("total_yards");
                    // Saved before "rewards" is read, so the total is kept even if reading the
                    // rewards afterwards throws.
                    SharedPreferenceUtils.saveToSharedPreference(AppController.getInstance().getApplicationContext(), "total_user_yards", total);
                    String array_rewards = jsonObject.getString("rewards");
                    // Gson maps the array text straight into Reward objects, and an empty array
                    // gives an empty list.
                    Reward[] rewards_array = gson.fromJson(array_rewards, Reward[].class);
                    listener.onGetAvailablesRewardSuccess(new ArrayList<Reward>(Arrays.asList(rewards_array)), refresh, total);
                } catch (JSONException e) {
                    // Any JSON problem becomes an ErrorMessage built only from the application
                    // context, not from the server's reply.
                    listener.onGetAvailablesRewardError(new ErrorMessage(AppController.getInstance().getApplicationContext()));
                }
            }
        };
    }

    private static Response.ErrorListener getAvailableRewardsErrorListener(final GetAvailablesRewardListener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // VolleyUtils turns the Volley error into the message passed on, and no partial
                // list is ever delivered.
                ErrorMessage error_message = VolleyUtils.getErrorMessageResponse(error, AppController.getInstance().getApplicationContext());
                listener.onGetAvailablesRewardError(error_message);
            }
        };
    }

    /** REDEEMS **/
    public static void redeemReward(Context ctx, int position, RedeemRewardListener listener, RewardRequest request) {
        // Relative path joined to the domain for ctx, sent as a POST together with the parameters
        // built below.
        String url = "/mobile-api/rewards/redeem";
        callRedeemAvailableRewards(ctx, position,Constants.getDomainWithUrl(ctx, url), request, listener);
    }

    private static void callRedeemAvailableRewards(Context ctx, int position, String url,final RewardRequest request,final RedeemRewardListener listener) {
        LogUtils.LOGD("url", url);
        // These entries become the POST parameters, with reward_id always present.
        Map<String, String> params = new HashMap<String, String>();
        params.put("reward_id", Integer.toString(request.getReward_id()));
        // Only reward type 0 carries an address. Other types send only reward_id, terms and
        // language.
        if(request.getReward_type() == 0){ //send the delivery address as params
            // A null field is left out rather than sent empty.
            if (request.getAddress_1()!= null) {
                params.put("address_1", request.getAddress_1());
            }
            // address_2 is also dropped when it is blank after trimming, e.g. "  ". A non-blank
            // value is sent untrimmed.
            if (request.getAddress_2()!= null && !TextUtils.isEmpty(request.getAddress_2().trim())) {
                params.put("address_2", request.getAddress_2());
            }
            if (request.getTown()!= null) {
                params.put("town", request.getTown());
            }
            if (request.getPostcode()!= null) {
                params.put("postcode", request.getPostcode());
            }
            if (request.getCountry()!= null) {
                params.put("country", request.getCountry());
            }
            if (request.getPhone()!= null) {
                params.put("phone", request.getPhone());
            }
        }
        // terms is always sent as "1", whatever the reward type.
        params.put("terms","1");
        params.put("language", VolleyRequest.getLocaleParameter());
        LogUtils.LOGD("params", params.toString());
        // position is not sent to the server. It is captured here and passed back to
        // OnRedeemRewardSuccess.
        JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.POST,
                url, params,
                redeemRewardsSuccessListener(listener, position), redeemRewardsErrorListener(listener,ctx)){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "token " + request.getToken());
                return headers;
            }
        };
        strReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "request_redeem_rewards");
    }

    private static Response.Listener<String> redeemRewardsSuccessListener(final RedeemRewardListener listener, final int position) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD("success", response);
                JSONObject jsonObject = null;
                // email stays null unless both "reward" and its "email_user" are present and not
                // JSON null.
                String email = null;
                try {
                    jsonObject = new JSONObject(response);
                    if(!jsonObject.isNull("reward")) {
                        // "reward" is read as text and parsed again, so it must hold a JSON object
                        // for email_user to be found.
                        String object_reward = jsonObject.getString("reward");
                        JSONObject rewardObject = new JSONObject(object_reward);
                        if(!rewardObject.isNull("email_user")) {
                            email = rewardObject.getString("email_user");
                        }
                    }
                } catch (JSONException e) {

                }
                // Runs for every response, even one that cannot be parsed. A JSONException only
                // leaves email null, so success is still reported.
                listener.OnRedeemRewardSuccess(position,email);
            }
        };
    }

    private static Response.ErrorListener redeemRewardsErrorListener(final RedeemRewardListener listener, final Context ctx) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorMessage error_message = null;
                // A null error skips the lookup, and OnRedeemRewardError then receives null.
                // Otherwise the ctx given to redeemReward builds the message.
                if(error != null) {
                    LogUtils.LOGD("onErrorResponse",error.toString());
                    error_message = VolleyUtils.getErrorMessageResponse(error, ctx);
                }
                listener.OnRedeemRewardError(error_message);
            }
        };
    }

    /**
     * Callbacks for redeemReward. position is the value given to redeemReward, and email may be
     * null.
     */
    public static interface RedeemRewardListener{
        public void OnRedeemRewardSuccess(int position, String email);
        public void OnRedeemRewardError(ErrorMessage message);
    }

    /** GET COLLECTED REWARDS **/
    public static void getCollectedRewards(Context ctx,LoadRequest request, GetCollectedRewardListener listener) {
        // Relative path joined to the domain for ctx. The call follows the same GET pattern as the
        // available rewards.
        String url = "/mobile-api/rewards/redeemed";
        callServiceGetCollectedRewards(Constants.getDomainWithUrl(ctx, url), request, listener);
    }

    private static void callServiceGetCollectedRewards(String url,final LoadRequest request,final GetCollectedRewardListener listener) {
        // Same query shape as the available list: limit, offset and the locale from VolleyRequest.
        String url_request = url+"?limit="+request.getLimit()+"&offset="+request.getOffset()+"&language="+VolleyRequest.getLocaleParameter();
        LogUtils.LOGD("url", url_request);
        JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.GET,
                url_request, null,
                getCollectedRewardsSuccessListener(listener, request.isRefresh()), getCollectedRewardsErrorListener(listener)){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "token " + request.getToken());
                return headers;
            }
        };
        strReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "request_get_redeemed_rewards");
    }

    private static Response.Listener<String> getCollectedRewardsSuccessListener(final GetCollectedRewardListener listener, final boolean refresh) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD("success", response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    Gson gson = new Gson();
                    // "rewards" is read as text and parsed again as a JSONArray, each element of
                    // which must contain a "prize" object.
                    String array_rewards = jsonObject.getString("rewards");
                    JSONArray arrayObject = new JSONArray(array_rewards);
                    ArrayList<Reward> rewards = new ArrayList<>();
                    // An empty array gives an empty list, and success is still reported.
                    for(int i=0; i<arrayObject.length(); i++){
                        // Only the nested prize object becomes the Reward, and other fields of
                        // each element are ignored.
                        String prize_object = arrayObject.getJSONObject(i).getString("prize");
                        Reward reward = gson.fromJson(prize_object, Reward.class);
                        // Every collected reward is flagged with setFinishdownloaded(true) before
                        // it is returned.
                        reward.setFinishdownloaded(true);
                        rewards.add(reward);
                    }
                    listener.onGetCollectedRewardSuccess(rewards,refresh);
                } catch (JSONException e) {
                    // A missing "prize" in any element fails the whole page with a generic error,
                    // and no partial list is returned.
                    ErrorMessage error_message = new ErrorMessage(AppController.getInstance().getApplicationContext());
                    listener.onGetCollectedRewardError(error_message);
                }
            }
        };
    }

    private static Response.ErrorListener getCollectedRewardsErrorListener(final GetCollectedRewardListener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorMessage error_message = VolleyUtils.getErrorMessageResponse(error, AppController.getInstance().getApplicationContext());
                listener.onGetCollectedRewardError(error_message);
            }
        };
    }

    /**
     * Callbacks for getAvailableRewards. total is the same total_yards value saved to shared
     * preferences.
     */
    public static interface GetAvailablesRewardListener{
        public void onGetAvailablesRewardSuccess(ArrayList<Reward> rewards,boolean refresh,int total);
        public void onGetAvailablesRewardError(ErrorMessage error);
    }

    /**
     * Callbacks for getCollectedRewards. refresh is the flag from the LoadRequest, passed back
     * unchanged.
     */
    public static interface GetCollectedRewardListener{
        public void onGetCollectedRewardSuccess(ArrayList<Reward> rewards,boolean refresh);
        public void onGetCollectedRewardError(ErrorMessage message);
    }


    /** DOWNLOAD FILES **/
    public static void downloadFile(final Context ctx,final int position, String url, final String filename, final int type, final DownloadFileRewardListener listener) {
        // The response file and the stored copy are separate, so filename only names the copy made
        // later.
        LogUtils.LOGD("DOWNLOADing","url"+url);
        LogUtils.LOGD("DOWNLOADing","filename"+filename);
        // A new client is made for each download, and the handler writes the body into a file it
        // creates using ctx.
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new FileAsyncHttpResponseHandler(ctx) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {

                LogUtils.LOGD("DOWNLOAD","success");
                // The file goes to storeFile, which copies it off the calling thread. The listener
                // hears of success only after that copy.
                RewardsUtil.storeFile(ctx,position,response, filename,type,listener);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                LogUtils.LOGD("DOWNLOAD","onFailure");
                // Types other than 0 and 1 get no error callback.
                if(type == 0){
                    listener.onDownloadVideoRewardError();
                }else if (type == 1){
                    listener.onDownloadImageRewardError();
                }
            }

            @Override
            public void onCancel() {
                // Cancel and finish are only logged and never reach the listener.
                super.onCancel();
                LogUtils.LOGD("DOWNLOAD","onCancel");

            }

            @Override
            public void onFinish() {
                super.onFinish();
                LogUtils.LOGD("DOWNLOAD","onFinish");

            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                int progressPercentage;

                // past three quarters, derive the percentage from the remaining bytes
                if (totalSize/4 * 3 < bytesWritten) {
                    // Example: totalSize 1000 and bytesWritten 800 give 1000/4*3 = 750 < 800, so
                    // 100 - 200*100/1000 = 80. With 400 written, the other branch gives
                    // 400*100/1000 = 40. The long cast stops bytes*100 overflowing int once a
                    // count passes about 21 million.
                    progressPercentage = 100 - (int) ((long) (totalSize - bytesWritten) * 100 / totalSize);
                } else {
                    progressPercentage = (int) ((long) bytesWritten * 100 / totalSize);
                }
                // position is passed back unchanged with each percentage.
                listener.onDownloadProgress(position,progressPercentage);

            }
        });
    }

    public static void storeFile(Context ctx,int position, File reponseFile,String filename,int type,DownloadFileRewardListener listener) {
        // Runs the copy as an AsyncTask, so file I/O leaves the calling thread and the result
        // arrives later through the listener.
        StoreFileTask task = new StoreFileTask(ctx,position,reponseFile,filename,type,listener);
        task.execute();
    }

    public static boolean storeRewardFile(Context ctx,File reponseFile,String filename, int type){
        boolean result = true;
        File folder = null;
        if(type == 0){ //video
            // Looks for the substring anywhere, e.g. "clip" becomes "clip.mp4" while "mp4clip" is
            // kept as is. Only this local copy of filename changes, so the caller keeps the name
            // it passed.
            if(!filename.contains("mp4")){
                filename = filename +".mp4";
            }
            // Videos go to the public Movies directory, and images go to public Pictures below.
            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        }else if(type == 1){ //image
            if(!filename.contains("jpg")){
                filename = filename +".jpg";
            }
            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        if(folder!= null) {
            // Files go under a subfolder named by the app_name string resource, and that path is
            // passed to Utils.dirChecker before writing.
            String filePath = folder.getAbsolutePath() +"/"+ctx.getResources().getString(R.string.app_name);
            Utils.dirChecker(filePath);
            Utils.dirChecker(filePath);
            LogUtils.LOGD("DOWNLOAD"," FILE name "+reponseFile.getName());
            LogUtils.LOGD("DOWNLOAD"," MOVED FILE PATH "+filePath);
            try {
                InputStream in = new FileInputStream(reponseFile);
                // Opening the output creates filePath/filename, or overwrites it if it already
                // exists.
                OutputStream out = new FileOutputStream(filePath+"/"+filename);

                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop. Each pass writes only the
                // len bytes actually read.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                result= true;
                in.close();
                out.close();
            } catch (FileNotFoundException ex) {
                // Either failure is logged and makes the result false, which StoreFileTask reports
                // as a download error.
                LogUtils.LOGD("error",ex.getMessage().toString());
                result = false;
            } catch (IOException e2) {
                LogUtils.LOGD("error",e2.getMessage().toString());
                result = false;
            }

        }else{
            // Types other than 0 and 1 have no folder and always fail.
            result= false;
        }
        return result;
    }

    /**
     * Copies on a background thread and then reports back. The String arguments to execute are
     * unused, because all data comes from the constructor.
     */
    private static class StoreFileTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Everything the copy and the later callback need, captured once at construction.
         */
        Context ctx;
        File reponseFile;
        String filename;
        int type;
        DownloadFileRewardListener listener;
        int pos;

        public StoreFileTask(Context context, int position,File responseFile, String fileName, int type,DownloadFileRewardListener rewardListener) {
            this.ctx = context;
            this.reponseFile = responseFile;
            this.filename = fileName;
            this.type = type;
            this.listener = rewardListener;
            this.pos = position;
        }

        /**
         * Runs off the main thread, so the blocking copy does not stall the UI.
         */
        @Override
        protected Boolean doInBackground(String...strings) {
            boolean succes = storeRewardFile(ctx,reponseFile,filename, type);
            LogUtils.LOGD("DOWNLOAD", "succes MOVED FILE"+succes);
            return succes;
        }

        /**
         * Runs on the main thread, so listener callbacks arrive there. Video success gets pos back
         * but image success does not. filename is the name as passed, without any extension
         * storeRewardFile added. Types other than 0 and 1 get no callback.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(result){
                if(type == 0){
                    listener.onDownloadVideoRewardSuccess(pos,filename,type);
                }else if (type == 1){
                    listener.onDownloadImageRewardSuccess(filename, type);
                }
            }else{
                if(type == 0){
                    listener.onDownloadVideoRewardError();
                }else if (type == 1){
                    listener.onDownloadImageRewardError();
                }
            }
        }
    }

    /**
     * Download callbacks. The two error methods take no details, and progress reports a percentage
     * from 0 to 100 for the given position.
     */
    public static interface DownloadFileRewardListener{
        public void onDownloadImageRewardSuccess(String filepath,int type);
        public void onDownloadImageRewardError();
        public void onDownloadVideoRewardSuccess(int position,String videopath,int type);
        public void onDownloadVideoRewardError();
        public void onDownloadProgress(int position,int percentage);
    }


}
