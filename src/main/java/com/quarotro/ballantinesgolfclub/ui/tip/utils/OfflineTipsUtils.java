/*
 * Loads stored tip cards on a background thread and reports them to a GetStoredTipsListener.
 * getStoredTips builds a GetStoredTipsTask and executes it at once. The task reads either every
 * tip or only those of one type from the DataSource, then calls the listener. The listener is
 * called from doInBackground, so its callbacks run on the worker thread, not the main thread.
 */
package com.quarotro.ballantinesgolfclub.ui.tip.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.quarotro.ballantinesgolfclub.model.Card;
import com.quarotro.ballantinesgolfclub.sql.DataSource;

import java.util.ArrayList;

public class OfflineTipsUtils {

    public static void getStoredTips(Context _ctx, OfflineTipsUtils.GetStoredTipsListener _listener, DataSource _dataSource, String type_to_filter) {
        OfflineTipsUtils.GetStoredTipsTask getTipsTask = new OfflineTipsUtils.GetStoredTipsTask(_ctx, _listener, _dataSource, type_to_filter);
        getTipsTask.execute();
    }



    private static class GetStoredTipsTask extends AsyncTask<String, Void, Void> {
        OfflineTipsUtils.GetStoredTipsListener listener;
        Context ctx;
        String filter_type;
        DataSource dataSource;

        public GetStoredTipsTask(Context _ctx, OfflineTipsUtils.GetStoredTipsListener _listener, DataSource _dataSource, String _type_to_filter) {
            ctx = _ctx;
            listener = _listener;
            dataSource = _dataSource;
            filter_type = _type_to_filter;
        }


        @Override
        protected Void doInBackground(String... strings) {
            ArrayList<Card> tips;

            // A null filter selects getAllTips; any non-null type goes to getTipsFiltered.
            if (filter_type == null) {
                tips = dataSource.getAllTips(ctx);
            }
            else {
                tips = dataSource.getTipsFiltered(ctx, filter_type);
            }

            // Only a null list counts as an error; an empty list is still a success. The filter is
            // passed back so the listener can tell which query answered.
            if (tips != null)
                listener.ongetStoredTipsSuccess(tips, filter_type);
            else
                listener.ongetStoredTipsError();
            return null;
        }
    }


    public interface GetStoredTipsListener {
        void ongetStoredTipsError();
        void ongetStoredTipsSuccess(ArrayList<Card> result, String type);
    }
}
