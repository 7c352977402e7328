/*
 * Loads JSON files from the app's assets on background AsyncTasks and turns them into model lists:
 * country name/code pairs, rewards, yard actions and medals. Each public get* method starts a task
 * with the asset file name. The task reads the file through loadJSONFromAsset, parses it, and
 * hands the list to the caller's listener. Listeners are called from doInBackground, so they run
 * on the background thread, not the main thread. They are not called at all when the file can't be
 * read or when a JSONException ends the task before the callback.
 */
package com.quarotro.ballantinesgolfclub.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.quarotro.ballantinesgolfclub.model.CountryAndCode;
import com.quarotro.ballantinesgolfclub.model.Medal;
import com.quarotro.ballantinesgolfclub.model.Reward;
import com.quarotro.ballantinesgolfclub.model.YardActions;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestJsonUtils {


    /**
     * Expects an array of objects whose keys are country names and whose string values are codes,
     * and emits one CountryAndCode per key. Example: [{"Spain":"ES"},{"France":"FR","Italy":"IT"}]
     * gives three entries. A JSONException stops the loop and returns what was collected so far;
     * an empty array returns an empty list.
     */
    public static ArrayList<CountryAndCode> parseList(JSONArray mJsonArray) {
        ArrayList<CountryAndCode> countries = new ArrayList<>();

        try {
            for (int i = 0; i < mJsonArray.length(); i++) {
                // obj and json are parsed from the same element text, so every key taken from json
                // is found in obj.
                JSONObject obj = new JSONObject(mJsonArray.getString(i));
                JSONObject json = new JSONObject(mJsonArray.getString(i));
                Iterator<String> iterator = json.keys();

                while (iterator.hasNext()) {
                    String country = iterator.next();
                    String code = obj.getString(country);
                    CountryAndCode countryAndCode = new CountryAndCode(country, code);
                    countries.add(countryAndCode);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return countries;
    }

    /**
     * Returns at once; the results arrive later through listener.OnJsonUtilsListener, or never if
     * loading fails.
     */
    public static void getCountries(Context ctx, String namefile, JsonUtilsListener listener) {
        GetCountriesTask getCountriesTask = new GetCountriesTask(ctx, listener);
        getCountriesTask.execute(namefile);
    }

    /**
     * Sizes the buffer from available(), fills it with a single read, then decodes the bytes as
     * UTF-8. Returns null when the asset can't be opened or read, and each of the four tasks below
     * checks for that before parsing.
     */
    public static String loadJSONFromAsset(Context ctx, String namefile) {
        String json = null;
        try {
            InputStream is = ctx.getAssets().open(namefile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public static void getRewards(Context ctx, String namefile, JsonRewardsUtilsListener listener) {
        GetRewardsTask getRewardsTask = new GetRewardsTask(ctx, listener);
        getRewardsTask.execute(namefile);
    }

    public static void getYards(Context ctx, String namefile, JsonYardsUtilsListener listener) {
        GetYardsTask getYardsTask = new GetYardsTask(ctx, listener);
        getYardsTask.execute(namefile);
    }

    public static void getMedals(Context ctx, String namefile, JsonMedalsUtilsListener listener) {
        GetMedalsTask getMedalsTask = new GetMedalsTask(ctx, listener);
        getMedalsTask.execute(namefile);
    }


    public interface JsonUtilsListener {
        void OnJsonUtilsListener(ArrayList<CountryAndCode> countries, String[] countryNames);
    }

    public interface JsonRewardsUtilsListener {
        void OnJsonRewardsUtilsListener(ArrayList<Reward> rewards);
    }

    public interface JsonYardsUtilsListener {
        void OnJsonYardsUtilsListener(ArrayList<YardActions> yardActions);
    }

    public interface JsonMedalsUtilsListener {
        void OnJsonMedalsUtilsListener(ArrayList<Medal> medals);
    }

    /**
     * A JSONArray is returned but onPostExecute only calls super, so the countries reach the
     * caller only through the listener call inside doInBackground.
     */
    private static class GetCountriesTask extends AsyncTask<String, Void, JSONArray> {
        Context ctx;
        JsonUtilsListener listener;

        public GetCountriesTask(Context ctx, JsonUtilsListener listener) {
            this.ctx = ctx;
            this.listener = listener;
        }

        @Override
        protected JSONArray doInBackground(String... strings) {
            JSONArray jsonArray = null;
            try {
                // strings[0] is the asset file name that getCountries passed to execute; a null
                // load ends the task with no callback.
                String json = loadJSONFromAsset(ctx, strings[0]);
                if (json == null) {
                    return null;
                }
                jsonArray = new JSONArray(json);
                ArrayList<CountryAndCode> countries = parseList(jsonArray);
                // countryNames holds only the names, in the same order as countries, so
                // countryNames[i] names countries.get(i).
                String[] countryNames = new String[countries.size()];
                for (int i = 0; i < countries.size(); i++) {
                    countryNames[i] = countries.get(i).getCountry();
                }
                listener.OnJsonUtilsListener(countries, countryNames);
            } catch (JSONException e) {
                // Only new JSONArray can throw here, because parseList catches its own
                // JSONException, so jsonArray is still null when this returns.
                return jsonArray;
            }
            return jsonArray;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);
        }


    }

    private static class GetRewardsTask extends AsyncTask<String, Void, Void> {
        Context ctx;
        JsonRewardsUtilsListener listener;

        public GetRewardsTask(Context ctx, JsonRewardsUtilsListener listener) {
            this.ctx = ctx;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                String json = loadJSONFromAsset(ctx, strings[0]);
                if (json == null) {
                    return null;
                }
                JSONObject jsonObject = new JSONObject(json);
                Gson gson = new Gson();
                // Expects a top-level object whose "rewards" key holds an array; getString returns
                // that array's JSON text, which Gson maps into Reward objects. Example:
                // {"rewards":[{...},{...}]} yields a two-element list.
                String array_rewards = jsonObject.getString("rewards");
                Reward[] rewards_array = gson.fromJson(array_rewards, Reward[].class);
                // Arrays.asList is wrapped in a new ArrayList so the listener gets a resizable
                // list.
                listener.OnJsonRewardsUtilsListener(new ArrayList<>(Arrays.asList(rewards_array)));

            } catch (JSONException e) {
                // Reached when the text isn't a JSON object or has no "rewards" key; the listener
                // is then not called.
                return null;
            }
            return null;
        }

    }

    private static class GetYardsTask extends AsyncTask<String, Void, Void> {
        Context ctx;
        JsonYardsUtilsListener listener;

        public GetYardsTask(Context ctx, JsonYardsUtilsListener listener) {
            this.ctx = ctx;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                String json = loadJSONFromAsset(ctx, strings[0]);
                if (json == null) {
                    return null;
                }
                JSONObject jsonObject = new JSONObject(json);
                Gson gson = new Gson();
                // Same flow as GetRewardsTask, reading the "actions" array into YardActions.
                String array_actions = jsonObject.getString("actions");
                YardActions[] yards_array = gson.fromJson(array_actions, YardActions[].class);
                listener.OnJsonYardsUtilsListener(new ArrayList<>(Arrays.asList(yards_array)));

            } catch (JSONException e) {
                return null;
            }
            return null;
        }

    }

    private static class GetMedalsTask extends AsyncTask<String, Void, Void> {
        Context ctx;
        JsonMedalsUtilsListener listener;

        public GetMedalsTask(Context ctx, JsonMedalsUtilsListener listener) {
            this.ctx = ctx;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                String json = loadJSONFromAsset(ctx, strings[0]);
                if (json == null) {
                    return null;
                }
                JSONObject jsonObject = new JSONObject(json);
                Gson gson = new Gson();
                // Same flow as GetRewardsTask, reading the "medals" array into Medal objects; a
                // missing "medals" key ends the task without a callback.
                String array_medals = jsonObject.getString("medals");
                Medal[] medals_array = gson.fromJson(array_medals, Medal[].class);
                listener.OnJsonMedalsUtilsListener(new ArrayList<>(Arrays.asList(medals_array)));

            } catch (JSONException e) {
                return null;
            }
            return null;
        }

    }


}
