package com.quarotro.ballantinesgolfclub.ui.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarotro.ballantinesgolfclub.R;

/**
 * The "+" overlay with its four actions: leave a tip, invite friends, recommend a venue and visit
 * a venue. The buttons call the host's onClick from the layout (android:onClick), where
 * DashboardActivity handles them.
 */
public class MoreFragment extends Fragment {

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    public MoreFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_more, container, false);
    }
}
