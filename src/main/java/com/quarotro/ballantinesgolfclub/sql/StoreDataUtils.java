/*
 * Moves data between server responses, the local content provider and the backend that records
 * favourites, doing each database step inside an AsyncTask so that callers on the main thread are
 * not blocked. storeDatabase replaces a cached list, or upserts medals, keeping at most the first
 * ten entries. updateDatabase writes a single favourite change or a venue's full details.
 * syncStoredData collects the ids of rows still waiting for sync and posts them as one
 * comma-joined Volley request. The reply's per-id statuses then start one UpdateDatabaseSyncTask
 * per id, which clears the flags or rewrites the favourite column. clearAllDB empties all seven
 * tables, and every read and write goes through DataSource with BGCContentProvider URIs.
 */
package com.quarotro.ballantinesgolfclub.sql;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.constants.Constants;
import com.quarotro.ballantinesgolfclub.model.DAO.CardDAO;
import com.quarotro.ballantinesgolfclub.model.DAO.MedalDAO;
import com.quarotro.ballantinesgolfclub.model.DAO.TipDAO;
import com.quarotro.ballantinesgolfclub.model.DAO.UserActionsDAO;
import com.quarotro.ballantinesgolfclub.model.DAO.VenueCarouselRelationDAO;
import com.quarotro.ballantinesgolfclub.model.DAO.VenueDAO;
import com.quarotro.ballantinesgolfclub.model.DAO.VenueUsersRecommendedRelationDAO;
import com.quarotro.ballantinesgolfclub.model.request.StoreRequest;
import com.quarotro.ballantinesgolfclub.model.request.TipRequest;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;
import com.quarotro.ballantinesgolfclub.volley.JsonUTF8Request;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDataUtils {
    /**
     * Type codes that SyncStoredDataTask and UpdateDatabaseSyncTask branch on: 0 and 1 select tips
     * and cards, 4 and 5 select venues. Any other value sends no request and writes nothing.
     */
    public static final int TYPE_FAV_TIPS = 0;
    public static final int TYPE_NO_FAV_TIPS = 1;

    public static final int TYPE_FAV_VENUES=4;
    public static final int TYPE_NO_FAV_VENUES=5;

    /**
     * Compared with TextUtils.equals against each per-id status in the sync reply.
     */
    static String ok_response="OK";
    String fail_response="Fail";

    /**
     * Returns at once; the work runs on a background thread and the caller gets no completion
     * callback.
     */
    public static void storeDatabase(StoreRequest request, Context ctx, DataSource dataSource){
        StoreTask task = new StoreTask(ctx,request,dataSource);
        task.execute();
    }

    /**
     * Returns at once and gives no completion signal; the request's flags choose which single
     * update runs.
     */
    public static void updateDatabase(StoreRequest request,Context ctx,DataSource dataSource){
        UpdateFavouritesTask task= new UpdateFavouritesTask(ctx,request,dataSource);
        task.execute();
    }

    /**
     * Sync for favourites
     */
    public static void syncStoredData(Context ctx, DataSource dataSource, boolean fav, int type){
        // fav decides whether the task collects rows pending an add or a removal, and it is also
        // sent to the backend as the action.
        SyncStoredDataTask task = new SyncStoredDataTask(ctx,dataSource,type,fav);
        task.execute();
    }

    /**
     * Sync for favourites
     */
    private static void callServiceToSync(String url, String tag,final TipRequest request,int type,final Context ctx,final DataSource dataSource){
        // The backend action follows the request's favourite flag: true sends "add", false sends
        // "delete".
        String action="add";
        if(!request.isFavourites()){
            action="delete";
        }
        LogUtils.LOGD("url",url);
        Map<String, String> params = new HashMap<String, String>();
        // tipId carries the comma-joined id string built by SyncStoredDataTask, and the venue
        // endpoints receive their ids under the same key.
        params.put("tipId",""+request.getTipIDs());
        params.put("action",action);
        params.put("language",VolleyRequest.getLocaleParameter());

        LogUtils.LOGD("params",params.toString());

        // making fresh volley request and getting json
        JsonUTF8Request strReq = new JsonUTF8Request(Request.Method.POST,
                url, params,syncSuccessListener(ctx,dataSource,type,request.isFavourites()), syncErrorListener()) {

            // The session token is sent in the header as "token <value>" rather than as a form
            // parameter.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers= new HashMap<String, String>();
                headers.put("Authorization", "token "+request.getToken());
                return headers;
            }
        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // The tag groups the request in the shared queue, so requests under the same tag can be
        // cancelled together.
        AppController.getInstance().addToRequestQueue(strReq, tag);
    }

    /**
     * Sync for Fav
     */
    private static Response.Listener<String> syncSuccessListener(final Context ctx, final DataSource dataSource, final int type, final boolean add) {
        // Runs on the main thread after Volley delivers the reply; each id in it is then handed to
        // its own background task.
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String string_statuses = jsonObject.getString("statuses");
                    // Both "statuses" and "errors" must be present: if either is missing,
                    // getString throws, the outer catch swallows it and no row is updated.
                    String string_errors = jsonObject.getString("errors");

                    // getString on a nested object returns its JSON text, so the text is parsed
                    // again. Example: {"statuses":{"12":"OK","15":"Fail"},"errors":{}} gives key
                    // 12 with "OK" and key 15 with "Fail".
                    JSONObject statusObject = new JSONObject(string_statuses);
                    LogUtils.LOGD("string_statuses", "" + string_statuses);
                    LogUtils.LOGD("string_errors",""+string_errors);
                    Iterator<String> iter = statusObject.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        try {
                            int key_id=Integer.parseInt(key);
                            String result_value=statusObject.getString(key);
                            // Starts one UpdateDatabaseSyncTask per id; the order in which those
                            // tasks finish is not controlled here.
                            StoreDataUtils.updateDatabaseSync(ctx,dataSource,key_id,type,result_value,add);
                        } catch (JSONException e) {
                            // Something went wrong!
                        }
                    }
                } catch (JSONException e) {
                    // Couldn't properly decode data to string
                }
            }
        };
    }

    /**
     * Sync for favourites
     */
    private static Response.ErrorListener syncErrorListener() {
        // Network and HTTP errors are ignored, so the local rows keep their current values.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }

    /**
     * Sync for favourites
     */
    public static void updateDatabaseSync(Context ctx,DataSource datasource,int id, int type, String result_value,boolean tryToAdd){
        // Passes the backend's status for one id to a background task that updates the matching
        // local rows.
        UpdateDatabaseSyncTask task = new UpdateDatabaseSyncTask(ctx,datasource,id,type, result_value,tryToAdd);
        task.execute();
    }

    /**
     * Clear all db
     */
    public static void clearAllDB(final Context ctx,final DataSource _dataSource){
        // Runs in the background; the caller is not told when the tables are empty.
        ClearDBTask task =new ClearDBTask(ctx,_dataSource);
        task.execute();
    }

    /**
     * Clear All Db in background
     */
    private static class ClearDBTask extends AsyncTask<String, Void, Boolean> {
        Context ctx;
        DataSource datasource;

        private ClearDBTask (final Context _ctx,final DataSource _datasource){
            ctx=_ctx;
            datasource=_datasource;
        }

        /**
         * A null selection deletes every row, and each of the seven tables is cleared in turn. The
         * schema declares no foreign keys, so the order of the deletes has no effect.
         */
        protected Boolean doInBackground(String... uri) {
            datasource.deleteDataBase(ctx, BGCContentProvider.CONTENT_URI_CARDS, null, null);
            datasource.deleteDataBase(ctx, BGCContentProvider.CONTENT_URI_MEDALS, null, null);
            datasource.deleteDataBase(ctx, BGCContentProvider.CONTENT_URI_TIPS, null, null);
            datasource.deleteDataBase(ctx, BGCContentProvider.CONTENT_URI_VENUE_USER_RECOMMENDED_RELATIONS, null, null);
            datasource.deleteDataBase(ctx, BGCContentProvider.CONTENT_URI_VENUES, null,null);
            datasource.deleteDataBase(ctx, BGCContentProvider.CONTENT_URI_ACTIONS, null,null);
            datasource.deleteDataBase(ctx, BGCContentProvider.CONTENT_URI_VENUE_CAROUSEL_RELATIONS,null,null);
            return true;
        }
    }

    /**
     * Private Task for updating the after fav sync
     */
    private static class UpdateDatabaseSyncTask extends AsyncTask<String, Void, Boolean> {
        Context ctx;
        int type;
        int id;
        DataSource datasource;
        String result_value;
        boolean tryToAdd;

        private UpdateDatabaseSyncTask (final Context _ctx,final DataSource _datasource,final int _id,final int _type,final String _result_value,final boolean action){
            ctx=_ctx;
            type=_type;
            id=_id;
            datasource=_datasource;
            result_value=_result_value;
            tryToAdd=action;
        }

        /**
         * Chooses the rows to update by type: tip types update both the tips and cards tables
         * under the same id_card, and venue types update the venues table.
         */
        protected Boolean doInBackground(String... uri) {
            String  mSelectionClause;
            String[]  mSelectionArgs;
            Uri uriContent;
            ContentValues values;

            if(type==TYPE_FAV_TIPS||type==TYPE_NO_FAV_TIPS){

                //Should update info for tips
                mSelectionClause ="id_card = ?";
                mSelectionArgs= new String[]{""+id};
                uriContent=BGCContentProvider.CONTENT_URI_TIPS;

                // Only an add that the backend answers with "OK" just clears need_to_sync.
                // Anything else, including every removal, rewrites the favourite column to
                // tryToAdd. Example: type 0 with "Fail" and tryToAdd true writes favourite 1, and
                // type 1 with "OK" and tryToAdd false writes favourite 0.
                if(type==TYPE_FAV_TIPS&&TextUtils.equals(result_value,ok_response)) {
                    //Need to set to sync the need_to_sync
                    values=TipDAO.generateContentValueNeedUpdate(0);
                }else{
                    int fav=0;
                    if(tryToAdd){
                        fav=1;
                    }
                    //Need to set is favourite
                    values=TipDAO.generateContentValueFavourite(fav,0);
                }

                if(values!=null&&uriContent!=null){
                    datasource.updateDataBase(ctx,values,uriContent,mSelectionClause,mSelectionArgs);
                }

                //Should update info for cards
                mSelectionClause ="id_card = ?";
                mSelectionArgs= new String[]{""+id};
                uriContent=BGCContentProvider.CONTENT_URI_CARDS;
                if(type==TYPE_FAV_TIPS&&TextUtils.equals(result_value,ok_response)) {
                    //Need to set to sync the need_to_sync
                    values=CardDAO.generateContentValueNeedUpdate(0);
                }else{
                    //Need to set is favourite, as on the tip row
                    values=CardDAO.generateContentValueFavourite(tryToAdd?1:0,0);
                }

                if(values!=null&&uriContent!=null) {
                    datasource.updateDataBase(ctx, values, uriContent, mSelectionClause, mSelectionArgs);
                }
            }else if(type==TYPE_NO_FAV_VENUES||type==TYPE_FAV_VENUES){
                //Should update info for venues
                mSelectionClause ="id_venue = ?";
                mSelectionArgs= new String[]{""+id};
                uriContent=BGCContentProvider.CONTENT_URI_VENUES;
                values=VenueDAO.generateContentValueNeedUpdate(0);
                if(values!=null&&uriContent!=null){
                    datasource.updateDataBase(ctx,values,uriContent,mSelectionClause,mSelectionArgs);
                }
            }
            return true;
        }
    }

    /**
     * Private Task for syncing the Stored tips
     */
    private static class SyncStoredDataTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask runs these steps one after
         * the other, so the finished string is visible on the main thread.
         */
        StringBuilder ids=new StringBuilder();
        Context ctx;
        int type;
        DataSource dataSource;
        String url=null;
        String tag=null;
        boolean fav;

        private SyncStoredDataTask (final Context _ctx,final DataSource _dataSource,final int _type,final boolean _fav){
            ctx=_ctx;
            type=_type;
            dataSource=_dataSource;
            fav=_fav;
        }

        protected Boolean doInBackground(String... uri) {
            ArrayList<String> list_ids= new ArrayList<String>();
            // Tip ids and card ids go to the same endpoint, so the two lists are merged into one
            // request.
            if(type==TYPE_FAV_TIPS){
                url="/mobile-api/favourite-tip";
                tag="request_add_tip";

                list_ids.addAll(dataSource.getTipsToSync(ctx,fav));
                ArrayList<String> cards= dataSource.getCardsToSync(ctx,fav);
                for(int i=0;i<cards.size();i++){
                    // Skips card ids already collected from tips. Example: tips ["3","5"] and
                    // cards ["5","8"] give ["3","5","8"].
                    if(!list_ids.contains(cards.get(i))){
                        list_ids.add(cards.get(i));
                    }
                }

            }else if(type==TYPE_NO_FAV_TIPS){
                url="/mobile-api/favourite-tip";
                tag="request_unlike_tip";

                list_ids.addAll(dataSource.getTipsToSync(ctx,fav));
                ArrayList<String> cards= dataSource.getCardsToSync(ctx,fav);
                for(int i=0;i<cards.size();i++){
                    if(!list_ids.contains(cards.get(i))){
                        list_ids.add(cards.get(i));
                    }
                }

            }else if(type==TYPE_FAV_VENUES){
                // Both venue types use the same endpoint and tag; only fav changes which rows are
                // collected.
                url="/mobile-api/favourite-venue";
                tag="request_favourite";

                list_ids.addAll(dataSource.getVenuesToSync(ctx, fav));
            }else if(type==TYPE_NO_FAV_VENUES){
                url="/mobile-api/favourite-venue";
                tag="request_favourite";

                list_ids.addAll(dataSource.getVenuesToSync(ctx, fav));
            }

            // An unknown type leaves url null, and an empty list means there is nothing to send;
            // in either case the result is false.
            if(list_ids!=null&&list_ids.size()>0&&url!=null){

                // Joins the ids with commas and no trailing comma. Example: ["3","5","8"] becomes
                // "3,5,8".
                for(int i=0;i<list_ids.size();i++){
                    LogUtils.LOGD("id","id found"+list_ids.get(i));
                    ids.append(""+list_ids.get(i));
                    if(i<list_ids.size()-1){
                        ids.append(",");
                    }
                }
                return true;
            }else{
                return false;
            }
        }

        /**
         * Runs on the main thread; the request is sent only when doInBackground found ids.
         */
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            if(result){

                TipRequest request= new TipRequest();
                request.setTipIDs(ids.toString());
                request.setFavourites(fav);
                // The token is read when the request is sent, so it comes from whichever session
                // is active at that moment.
                request.setToken(SharedPreferenceUtils.getActiveTokenSession(ctx));
                LogUtils.LOGD("sync","type: "+type);
                //Sync on the backend
                callServiceToSync(Constants.getDomainWithUrl(ctx,url),tag,request,type,ctx,dataSource);
            }
        }
    }

    /**
     * Private Task for updating the data
     */
    private static class UpdateFavouritesTask extends AsyncTask<String, Void, Boolean> {

        Context ctx;
        StoreRequest request;
        DataSource dataSource;

        private UpdateFavouritesTask (final Context _ctx,final StoreRequest _request,final DataSource _dataSource){
            ctx=_ctx;
            request=_request;
            dataSource=_dataSource;
        }

        /**
         * Only the first flag that is set is acted on, checked in this order: venue details, venue
         * favourite, tip favourite, card favourite.
         */
        protected Boolean doInBackground(String... uri) {
            String mSelectionClause=null;
            String[] mSelectionArgs=null;
            Uri uriContent=null;
            ContentValues values=null;

            if(request.isUpdateDetailsVenues()){
                // Updating the details of the Venue
                mSelectionClause = "id_venue = ?";
                mSelectionArgs = new String[] {request.getVenueToUpdate().getId_venue()};
                uriContent=BGCContentProvider.CONTENT_URI_VENUES;
                // Writes every column from the venue object, with need_to_sync set to the
                // request's value.
                values = VenueDAO.generateContentValue(request.getVenueToUpdate(),request.getNeedToUpdate());

            }else if(request.isUpdateVenues()){

                // Updating Favourite
                mSelectionClause = "id_venue = ?";
                mSelectionArgs = new String[] {request.getVenueID()};
                uriContent=BGCContentProvider.CONTENT_URI_VENUES;
                // Writes the favourite flag, the total likes count and need_to_sync together for
                // one venue.
                values = VenueDAO.generateContentValueFavourite(request.getUpdateFAvourite(), request.getUpdateTotalFvourites(), request.getNeedToUpdate());

            }else if(request.isUpdateTips()){

                // Updating Favourite
                mSelectionClause = "id_card = ?";
                mSelectionArgs = new String[] {request.getCardID()};
                uriContent=BGCContentProvider.CONTENT_URI_TIPS;
                values = TipDAO.generateContentValueFavourite(request.getUpdateFAvourite(),request.getNeedToUpdate());

            }else if(request.isUpdateCards()){

                // Updating Favourite
                mSelectionClause = "id_card = ?";
                mSelectionArgs = new String[] {request.getCardID()};
                uriContent=BGCContentProvider.CONTENT_URI_CARDS;
                values = CardDAO.generateContentValueFavourite(request.getUpdateFAvourite(),request.getNeedToUpdate());

            }

            // When no flag is set, values stays null and nothing is written.
            if(values!=null&&uriContent!=null) {
                dataSource.updateDataBase(ctx, values, uriContent, mSelectionClause, mSelectionArgs);

                // The relation rows are replaced only after the venue row is written, by deleting
                // this venue's rows and inserting one per array entry.
                if(request.isUpdateDetailsVenues()){
                    // Replacing the relations of the Venue

                    mSelectionClause = "id_venue = ?";
                    mSelectionArgs = new String[] {request.getVenueToUpdate().getId_venue()};
                    dataSource.deleteDataBase(ctx, BGCContentProvider.CONTENT_URI_VENUE_USER_RECOMMENDED_RELATIONS, mSelectionClause,mSelectionArgs);

                    mSelectionClause = "id_venue = ?";
                    // The selection args built just above are reused, so both relation tables are
                    // cleared for the same venue id.
                    dataSource.deleteDataBase(ctx, BGCContentProvider.CONTENT_URI_VENUE_CAROUSEL_RELATIONS,mSelectionClause,mSelectionArgs);


                    // A null or empty carousel leaves the venue with no carousel rows after the
                    // delete.
                    if(request.getVenueToUpdate().getCarousel()!=null&&request.getVenueToUpdate().getCarousel().length>0){
                        for(int j=0;j<request.getVenueToUpdate().getCarousel().length;j++){
                            dataSource.addDataBase(ctx, VenueCarouselRelationDAO.generateContentValueCarousel(request.getVenueToUpdate().getId_venue(),request.getVenueToUpdate().getCarousel()[j]), BGCContentProvider.CONTENT_URI_VENUE_CAROUSEL_RELATIONS);
                        }
                    }
                    // One relation row is inserted for each entry in the venue's liked-users
                    // array.
                    if(request.getVenueToUpdate().getUsers_liked()!=null&&request.getVenueToUpdate().getUsers_liked().length>0){
                        for(int j=0;j<request.getVenueToUpdate().getUsers_liked().length;j++){
                            dataSource.addDataBase(ctx, VenueUsersRecommendedRelationDAO.generateContentValueUserRecommended(request.getVenueToUpdate().getId_venue(),request.getVenueToUpdate().getUsers_liked()[j]), BGCContentProvider.CONTENT_URI_VENUE_USER_RECOMMENDED_RELATIONS);
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Private Task for the storing the lists
     */
    private static class StoreTask extends AsyncTask<String, Void, Boolean> {
        Context ctx;
        StoreRequest request;
        DataSource dataSource;

        private StoreTask (final Context _ctx,final StoreRequest _request,final DataSource _dataSource){
            ctx=_ctx;
            request=_request;
            dataSource=_dataSource;
        }

        /**
         * Venues, cards, tips and actions are deleted and reinserted as a whole, while medals are
         * upserted and never deleted.
         */
        protected Boolean doInBackground(String... uri) {
            if(request.isStoreVenues()){
                // Delete all venues
                dataSource.deleteDataBase(ctx, BGCContentProvider.CONTENT_URI_VENUES, null, null);
                // The break at index 9 stops after ten positions, and null entries still use up a
                // position. Example: 15 venues with index 2 null insert nine rows.
                for(int i=0;i<request.getVenues().size();i++){
                    if(request.getVenues().get(i)!=null){
                        dataSource.addDataBase(ctx, VenueDAO.generateContentValue(request.getVenues().get(i),0), BGCContentProvider.CONTENT_URI_VENUES);
                        LogUtils.LOGD("Added", "venue Added:" + request.getVenues().get(i).getName());
                    }
                    if(i==9){
                        break;
                    }
                }
            }else if(request.isStoreCards()){
                // Delete all cards
                dataSource.deleteDataBase(ctx, BGCContentProvider.CONTENT_URI_CARDS, null, null);
                for(int i=0;i<request.getCards().size();i++){
                    if(request.getCards().get(i)!=null) {
                        dataSource.addDataBase(ctx, CardDAO.generateContentValue(request.getCards().get(i), 0), BGCContentProvider.CONTENT_URI_CARDS);
                        LogUtils.LOGD("Added", "card Added:" + request.getCards().get(i).getMessage());
                    }
                    if(i==9){
                        break;
                    }
                }
            }else if(request.isStoreTips()){
                // Delete all tips
                dataSource.deleteDataBase(ctx, BGCContentProvider.CONTENT_URI_TIPS, null, null);
                // Tips are read from the card list in the request and written to the tips table.
                for(int i=0;i<request.getCards().size();i++){
                    if(request.getCards().get(i)!=null) {
                        dataSource.addDataBase(ctx, TipDAO.generateContentValue(request.getCards().get(i), 0), BGCContentProvider.CONTENT_URI_TIPS);
                        LogUtils.LOGD("Added", "tips Added:" + request.getCards().get(i).getMessage());
                    }
                    if(i==9){
                        break;
                    }
                }
            }else if(request.isStoreMedals()){
                // Insert new medals, update the existing ones
               for(int i=0;i<request.getUserMedals().getMedals().size();i++){

                   // Medals in the table that are missing from this response are left as they are.
                   if(request.getUserMedals().getMedals().get(i)!=null) {
                        String mSelectionClause = "id_medal = ?";
                        String[] mSelectionArgs = {Integer.toString(request.getUserMedals().getMedals().get(i).getId())};
                        // A count of 0 for this id_medal means the medal is new and is inserted;
                        // otherwise its existing row is overwritten with the same values.
                        if(dataSource.checkIfExist(ctx, BGCContentProvider.CONTENT_URI_MEDALS, MedalDAO.allColumns,mSelectionClause,mSelectionArgs)==0){
                            // The user's achieved count is stored on every medal row.
                            dataSource.addDataBase(ctx, MedalDAO.generateContentValue(request.getUserMedals().getMedals().get(i), request.getUserMedals().getAchieved_count()),BGCContentProvider.CONTENT_URI_MEDALS);
                        }else{
                            dataSource.updateDataBase(ctx, MedalDAO.generateContentValue(request.getUserMedals().getMedals().get(i), request.getUserMedals().getAchieved_count()), BGCContentProvider.CONTENT_URI_MEDALS,mSelectionClause,mSelectionArgs);
                        }
                        LogUtils.LOGD("Added", "medal Added:" + request.getUserMedals().getMedals().get(i).getName());
                    }
                   if(i==9){
                       break;
                   }
                }
            }else if(request.isStoreActions()){
                // Delete all actions
                dataSource.deleteDataBase(ctx, BGCContentProvider.CONTENT_URI_ACTIONS, null, null);
                // Like the other lists, only the first ten positions are read.
                for(int i=0;i<request.getUserActions().getYards_actions().size();i++){
                    if(request.getUserActions().getYards_actions().get(i)!=null) {
                        // The user's total yards is stored on every action row.
                        dataSource.addDataBase(ctx, UserActionsDAO.generateContentValue(request.getUserActions().getYards_actions().get(i), request.getUserActions().getTotal_yards()),BGCContentProvider.CONTENT_URI_ACTIONS);
                        LogUtils.LOGD("Added", "action Added:" + request.getUserActions().getYards_actions().get(i).getActionId());
                    }
                    if(i==9){
                        break;
                    }
                }
            }
            return true;
        }

        /**
         * Nothing is done with the result; callers learn of new data only through their own reads.
         */
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
        }
    }
}
