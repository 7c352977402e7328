/*
 * Turns action responses from JSON into ResponseAction values carrying a user id, a medal flag, a
 * medal list, yards earned and an animation code. The String overload first unwraps an "earnings"
 * object when one is present and non-null. Both overloads then read the same five optional fields
 * with the same defaults: null user id, false, an empty medal list, 0 yards and animation code -1.
 * The medals array is decoded with Gson into Medal objects, and a JSONException makes either
 * overload return null rather than a partial result.
 */
package com.quarotro.ballantinesgolfclub.utils;

import com.quarotro.ballantinesgolfclub.model.Medal;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserActionUtils {

    /**
     * Integer codes 0 to 7 for action kinds; the parse default of -1 matches none of them.
     */
    public static final int ANIMATION_TYPE_VENUE_CHECKIN =0;
    public static final int ANIMATION_TYPE_RECOMMEND_VENUE =1;
    public static final int ANIMATION_TYPE_AUTHOR_TIP =2;
    public static final int ANIMATION_TYPE_LIKE_TIP = 3;
    public static final int ANIMATION_TYPE_USER_TIP_LIKED =4;
    public static final int ANIMATION_TYPE_FRIEND_INVITED =5;
    public static final int ANIMATION_TYPE_FRIEND_JOINED =6;
    public static final int ANIMATION_TYPE_USER_JOINED_FROM_INVITE =7;
    /**
     * Parses an action response. The fields may be wrapped in an "earnings" object
     * or sit at the top level of the response.
     */
    public static ResponseAction parseAction(String response) {
        ResponseAction action = null;
        try {
            // Parsed only to test for "earnings"; a response that is not a JSON object throws
            // here, and the method returns null.
            JSONObject jsonObjectCheck = new JSONObject(response);

            Gson gson = new Gson();
            int yards_earned =0;
            int animationType =-1;
            boolean medalEarned = false;
            Medal[] medals_array=null;
            String userId=null;

            JSONObject jsonObject;
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // sends parsing to the top level.
            if(!jsonObjectCheck.isNull("earnings")) {
                // getString yields the nested object's JSON text, which is parsed again; if
                // "earnings" holds something other than an object, this constructor throws and
                // null is returned.
                jsonObject = new JSONObject(jsonObjectCheck.getString("earnings"));
            }else{
                // Re-parses the same text, giving an object with the same content as
                // jsonObjectCheck.
                jsonObject = new JSONObject(response);
            }

            if (!jsonObject.isNull("yards_earned")) {
                yards_earned = jsonObject.getInt("yards_earned");
            }

            if (!jsonObject.isNull("userId")) {
                userId = jsonObject.getString("userId");
            }

            if (!jsonObject.isNull("medalEarned")) {
                medalEarned = jsonObject.getBoolean("medalEarned");
            }
            if (!jsonObject.isNull("medals")) {
                String array_medals = jsonObject.getString("medals");
                // getString returns the array's JSON text, which Gson maps onto Medal fields.
                medals_array = gson.fromJson(array_medals, Medal[].class);
            }
            if (!jsonObject.isNull("animationType")) {
                animationType = jsonObject.getInt("animationType");
            }

            // A missing medals key yields an empty list rather than null, so callers can iterate
            // directly. Example: {"yards_earned":50} gives user id null, false, [], 50, -1.
            ArrayList<Medal> medals = medals_array == null ? new ArrayList<Medal>() : new ArrayList<Medal>(Arrays.asList(medals_array));
            action = new ResponseAction(userId,medalEarned,medals,yards_earned,animationType);

        } catch (JSONException e) {
        }
        // Null only when a JSONException was caught.
        return action;
    }

    /**
     * Reads the fields the same way as the String overload but skips the "earnings" unwrapping, so
     * the caller passes the object that holds the fields directly.
     */
    public static ResponseAction parseAction(JSONObject jsonObject) {
        ResponseAction action = null;
        try {
            Gson gson = new Gson();
            int yards_earned =0;
            int animationType =-1;
            String userId=null;
            boolean medalEarned = false;
            Medal[] medals_array=null;

            if (!jsonObject.isNull("yards_earned")) {
                yards_earned = jsonObject.getInt("yards_earned");
            }

            if (!jsonObject.isNull("userId")) {
                userId = jsonObject.getString("userId");
            }

            if (!jsonObject.isNull("medalEarned")) {
                medalEarned = jsonObject.getBoolean("medalEarned");
            }
            if (!jsonObject.isNull("medals")) {
                String array_medals = jsonObject.getString("medals");
                medals_array = gson.fromJson(array_medals, Medal[].class);
            }
            if (!jsonObject.isNull("animationType")) {
                animationType = jsonObject.getInt("animationType");
            }

            ArrayList<Medal> medals = medals_array == null ? new ArrayList<Medal>() : new ArrayList<Medal>(Arrays.asList(medals_array));
            action = new ResponseAction(userId,medalEarned,medals,yards_earned,animationType);

        } catch (JSONException e) {
        }
        return action;
    }

    /**
     * Plain carrier for one parsed action; because the medals list is serialized along with it,
     * serialization succeeds only if Medal is serializable too.
     */
    public static class ResponseAction implements Serializable {
        String userId;
        boolean medalEarned = false;
        ArrayList<Medal> medals;
        int yards_earned;
        int animationType;

        public ResponseAction(String userId, boolean medalEarned, ArrayList<Medal> medals, int yards_earned, int animationType) {
            this.userId = userId;
            this.medalEarned = medalEarned;
            this.medals = medals;
            this.yards_earned = yards_earned;
            this.animationType = animationType;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public boolean isMedalEarned() {
            return medalEarned;
        }

        public void setMedalEarned(boolean medalEarned) {
            this.medalEarned = medalEarned;
        }

        public ArrayList<Medal> getMedals() {
            return medals;
        }

        public void setMedals(ArrayList<Medal> medals) {
            this.medals = medals;
        }

        public int getYards_earned() {
            return yards_earned;
        }

        public void setYards_earned(int yards_earned) {
            this.yards_earned = yards_earned;
        }

        public int getAnimationType() {
            return animationType;
        }

        public void setAnimationType(int animationType) {
            this.animationType = animationType;
        }
    }

}
