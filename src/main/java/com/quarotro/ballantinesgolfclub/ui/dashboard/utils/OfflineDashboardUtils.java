/*
 * Loads dashboard data from local storage on a worker thread and hands it back through listener
 * callbacks. getStoredVenues starts a task that picks a venue query from a filter string and a
 * type id. getStoredCards starts a task that reads every stored card and pairs it with at most the
 * first three of the venues it is given. Each task reports on the UI thread in onPostExecute,
 * choosing success or error only by whether its background result is null. The two tasks share no
 * state; each gets its Context and DataSource from its caller.
 */
package com.quarotro.ballantinesgolfclub.ui.dashboard.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.quarotro.ballantinesgolfclub.model.Card;
import com.quarotro.ballantinesgolfclub.model.DAO.VenueDAO;
import com.quarotro.ballantinesgolfclub.model.DashboardData;
import com.quarotro.ballantinesgolfclub.model.Venue;
import com.quarotro.ballantinesgolfclub.sql.DataSource;

import java.util.ArrayList;

public class OfflineDashboardUtils {

    /**
     * Callback for getStoredCards; the error case carries no detail about what failed.
     */
    public interface GetStoredCardsListener{
        public void ongetStoredCardsSuccess(DashboardData data_dashboard);
        public void ongetStoredCardsError();
    }

    /**
     * On success the caller gets back the type_to_filter string it passed in, unchanged, next to
     * the venue list.
     */
    public interface GetStoredVenuesListener{
        public void ongetStoredVenuesSuccess(ArrayList<Venue> venues,String type);
        public void ongetStoredVenuesError();
    }

    /**
     * A new task is created for every call; AsyncTask.execute must be called from the UI thread.
     * _type_id is read only when type_to_filter is non-null.
     */
    public static void getStoredVenues(Context _ctx,GetStoredVenuesListener _listener,DataSource _dataSource,String type_to_filter,Integer _type_id){
        GetStoredVenuesTask getVenuesTask = new GetStoredVenuesTask(_ctx,_listener,_dataSource,type_to_filter,_type_id);
        getVenuesTask.execute();
    }

    /**
     * _venues may be null or empty; the dashboard then gets an empty nearby list rather than an
     * error.
     */
    public static void getStoredCards(Context _ctx,GetStoredCardsListener _listener,DataSource _dataSource,ArrayList<Venue> _venues){
        GetStoredCardsTask getCardsTask = new GetStoredCardsTask(_ctx,_listener,_dataSource,_venues);
        getCardsTask.execute();
    }

    /**
     * The cards are read on the worker thread; the listener is called in onPostExecute, on the UI
     * thread.
     */
    private static class GetStoredCardsTask extends AsyncTask<String,Void,DashboardData>{
        GetStoredCardsListener listener;
        Context ctx;
        DataSource dataSource;
        ArrayList<Venue> venues;

        public GetStoredCardsTask(Context _ctx,GetStoredCardsListener _listener,DataSource _dataSource,ArrayList<Venue> _venues){
            ctx = _ctx;
            listener = _listener;
            dataSource = _dataSource;
            venues = _venues;
        }

        @Override
        protected DashboardData doInBackground(String... strings) {
            // A null card list is the only failure: the task returns null and onPostExecute turns
            // that into the error callback. An empty list still counts as success.
            ArrayList<Card> cardslist = dataSource.getAllCards(ctx);
            if(cardslist!=null){
                ArrayList<Venue> nearby_venues = new ArrayList<>();
                if(venues!=null && venues.size() > 0){
                    // Copies at most the first three venues in their given order; with two venues,
                    // i = 2 fails the size check and nearby_venues holds two.
                    for(int i=0;i<3;i++){
                        if(venues.size()>i){
                            nearby_venues.add(venues.get(i));
                        }
                    }
                }

                return new DashboardData(cardslist, nearby_venues);
            }
            return null;
        }

        @Override
        protected void onPostExecute(DashboardData dataDashboard) {
            if(dataDashboard!=null){
                listener.ongetStoredCardsSuccess(dataDashboard);
            }else{
                listener.ongetStoredCardsError();
            }
        }
    }


    /**
     * Runs one venue query on a worker thread and reports the list, along with the filter string,
     * to the listener on the UI thread.
     */
    private static class GetStoredVenuesTask extends AsyncTask<String,Void,ArrayList<Venue>>{
        GetStoredVenuesListener listener;
        Context ctx;
        DataSource dataSource;
        String filter_type;
        Integer type_id;

        public GetStoredVenuesTask(Context _ctx,GetStoredVenuesListener _listener,DataSource _dataSource,String _type_to_filter,Integer _type_id){
            ctx = _ctx;
            listener = _listener;
            dataSource = _dataSource;
            filter_type = _type_to_filter;
            type_id = _type_id;
        }

        @Override
        protected ArrayList<Venue> doInBackground(String... strings) {
            ArrayList<Venue> venues;
            // With no filter string the type id is ignored and every stored venue is returned.
            if(filter_type == null){
                venues = dataSource.getAllVenues(ctx);
            }else{
                // type_id is an Integer, so == 0 unboxes it; a null type_id with a non-null filter
                // string throws NullPointerException here.
                if(type_id==0){
                    venues = dataSource.getAllVenues(ctx);
                }else if(type_id==VenueDAO.TYPE_CHECKED_IN){
                    venues = dataSource.getAllVenuesCheckedIn(ctx);
                }else{
                    // Any other id is passed as its decimal text, so 7 is sent as "7".
                    venues = dataSource.getAllVenuesFilter(ctx, Integer.toString(type_id));
                }
            }
            return venues;
        }

        @Override
        protected void onPostExecute(ArrayList<Venue> venues) {
            // Only a null list from the DataSource means error; an empty list is reported as
            // success.
            if(venues!=null){
                listener.ongetStoredVenuesSuccess(venues,filter_type);
            }else{
                listener.ongetStoredVenuesError();
            }
        }
    }

}
