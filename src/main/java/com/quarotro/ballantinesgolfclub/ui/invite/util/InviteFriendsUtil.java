/*
 * Reads email contacts from the device into FriendUser rows and sends invitation requests to the
 * server through Volley. getContacts queries the contacts provider for every non-empty email
 * address, sorted and deduplicated by lower-cased address. callServiceInviteFriends builds a JSON
 * body holding the locale and the invited emails or Weibo ids, sends it with a token Authorization
 * header, and reports the parsed reply or a failure through InviteFriendListener. The Weibo
 * listener methods have empty bodies.
 */
package com.quarotro.ballantinesgolfclub.ui.invite.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.quarotro.ballantinesgolfclub.app.AppController;
import com.quarotro.ballantinesgolfclub.model.FriendUser;
import com.quarotro.ballantinesgolfclub.model.request.InviteRequest;
import com.quarotro.ballantinesgolfclub.ui.invite.InviteFriendActivity;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.ParserActionUtils;
import com.quarotro.ballantinesgolfclub.volley.VolleyRequest;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.util.WeiboUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsUtil implements WeiboUtils.WeiboFriendsListener {


    /**
     * Returns a new list, empty when the query yields no rows.
     */
    public static ArrayList<FriendUser> getContacts(Context context){
        ArrayList<FriendUser> friends = new ArrayList<>();
        // Lower-cased addresses already added, used to drop repeats that differ only in letter
        // case.
        HashSet<String> emlRecsHS = new HashSet<>();


        ContentResolver cr= context.getContentResolver();
        // Get all email addresses in contacts database.
        String []PROJECTION = {
                ContactsContract.CommonDataKinds.Email._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.PHOTO_ID,
                ContactsContract.CommonDataKinds.Email.DATA1,
                ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI,
        };
        String order = "CASE WHEN "
                + ContactsContract.Contacts.DISPLAY_NAME
                + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
                + ContactsContract.Contacts.DISPLAY_NAME
                + ", "
                + ContactsContract.CommonDataKinds.Email.DATA
                + " COLLATE NOCASE";
        // Excludes rows whose address is an empty string.
        String filter = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";

// Filter out garbage
        Cursor  cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,PROJECTION,filter,null, order);

       // moveToFirst returns false on an empty result, so the do-while body runs only when there
       // is at least one row.
       if(cur.moveToFirst()){
           do {
               String name = cur.getString(1);
               LogUtils.LOGD("name", "name: " + name);
               String emlAddr = cur.getString(3);
               LogUtils.LOGD("email","email: " + emlAddr);

               // add friend to friendlist after having removed duplicates

               if(emlRecsHS.add(emlAddr.toLowerCase()) ){
                   if (emlAddr != null) {
                       FriendUser user = new FriendUser();
                       user.setName(name);
                       user.setEmail(emlAddr);


                       friends.add(user);
                   }
               }
           } while ( cur.moveToNext());
       }
        cur.close();
        LogUtils.LOGD("", "friends:" + friends.size());
        return friends;
    }

    @Override
    public void onFetchWeiboFriends(List<FriendUser> weiboFriends) {

    }

    @Override
    public void onWeiboException(WeiboException exception) {
    }


    /**
     * Queues the invite request only if the body was built; a JSONException leaves params null,
     * and then nothing is sent and the listener is not called.
     */
    public static void callServiceInviteFriends(String url, final InviteRequest request , InviteFriendListener _listener) {
        final InviteFriendListener listener = _listener;
        LogUtils.LOGD("url",url);

        JSONObject params = new JSONObject();

        try{
            // The locale is always sent, even when there are no invitees or the type is neither
            // email nor Weibo.
            params.put("language", VolleyRequest.getLocaleParameter());

            if(request.getInvitedFriends() != null)
            {
                if(TextUtils.equals(request.getType(),InviteFriendActivity.NETWORK_NAME_EMAIL))
                {
                    if(request.getInvitedFriends().getEmail() != null && request.getInvitedFriends().getEmail().size() > 0)
                    {
                        JSONArray json_array = new JSONArray();
                        for(String invited: request.getInvitedFriends().getEmail().keySet())
                        {
                            json_array.put(invited);
                        }
                        params.put("emails",json_array);
                    }
                }
                else if(TextUtils.equals(request.getType(),InviteFriendActivity.NETWORK_NAME_WEIBO))
                {
                    // Same as the email branch, but the keys go into a "weibo_ids" array.
                    if(request.getInvitedFriends().getWeibo_ids() != null && request.getInvitedFriends().getWeibo_ids().size() > 0)
                    {
                        JSONArray json_array = new JSONArray();

                        for(String invited: request.getInvitedFriends().getWeibo_ids().keySet())
                        {
                            json_array.put(invited);
                        }
                        params.put("weibo_ids",json_array);
                    }
                }
            }

            LogUtils.LOGD("params",params.toString());

        }catch (JSONException e)
        {
            params = null;
        }

        JsonObjectRequest strReq = new JsonObjectRequest(url, params ,
                        inviteFriendsSuccessListener(listener), inviteFriendsErrorListener(listener) ) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The server expects the word "token", a space, then the request's token.
                headers.put("Authorization", "token " + request.getToken());

                return headers;
            }
        };

        if(params != null) {
            // Caching is turned off so a repeated invite goes to the server rather than being
            // answered from a stored reply.
            strReq.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(strReq, VolleyRequest.TAG_REQUEST_INVITE_FRIENDS);
        }
    }

    private static Response.Listener<JSONObject> inviteFriendsSuccessListener(final InviteFriendListener listener)
    {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                LogUtils.LOGD("success", response.toString());
                // The listener receives the reply already parsed into a ResponseAction.
                ParserActionUtils.ResponseAction resp = ParserActionUtils.parseAction(response);
                listener.onInviteFriendsSuccess(resp);

            }
        };
    }

    private static Response.ErrorListener inviteFriendsErrorListener(final InviteFriendListener listener)
    {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The listener learns only that the call failed; the VolleyError is not passed on.
                listener.onInviteFriendsError();

            }
        };
    }

    /**
     * Callback that receives the result of callServiceInviteFriends.
     */
    public interface  InviteFriendListener{
        void onInviteFriendsSuccess(ParserActionUtils.ResponseAction response);
        void onInviteFriendsError();
    }

}
