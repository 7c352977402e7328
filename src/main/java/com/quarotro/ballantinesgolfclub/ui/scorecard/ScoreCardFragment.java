/*
 * Shows the scorecard screen as a ViewPager whose pages come from ScoreCardAdapter, linked to a
 * PagerSlidingTabStrip, and records an analytics event for each page the user selects.
 */
package com.quarotro.ballantinesgolfclub.ui.scorecard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.viewpager.ScoreCardAdapter;
import com.quarotro.ballantinesgolfclub.analytics.DbiAnalytics;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.widgets.PagerSlidingTabStrip;

public class ScoreCardFragment extends Fragment implements
        ViewPager.OnPageChangeListener {

    ScoreCardAdapter adapter;
    public static final String tag="ScoreCardFragment";


    DashboardActivity activity;


    public static ScoreCardFragment newInstance() {
        ScoreCardFragment fragment=new ScoreCardFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View result=inflater.inflate(R.layout.fragment_scorecard, container,
                false);
        ViewPager pager=(ViewPager)result.findViewById(R.id.pager_score);

        PagerSlidingTabStrip pagerstrip =(PagerSlidingTabStrip)result.findViewById(R.id.pagerstrip_score);

        activity=(DashboardActivity)getActivity();

        pager.setAdapter(buildAdapter());
        pagerstrip.setViewPager(pager);

        // Page changes are received through the strip, which is linked to the pager on the line
        // above.
        pagerstrip.setOnPageChangeListener(this);

        Log.d("onCreateView", "onCreateView");


        return result;

    }

    private PagerAdapter buildAdapter() {
        // Uses the child fragment manager, so the pages are nested fragments tied to this
        // fragment's lifecycle.
        adapter=new ScoreCardAdapter(getActivity(),getChildFragmentManager());
        return adapter;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Called on every page change, before the event is tracked.
        activity.moveMoreButton(false);

        LogUtils.LOGD("position","position = "+position);


        // Page 0 counts as My Yards; every other index is tracked as My Medals.
        if (position==0) {
            DbiAnalytics.trackAction("ballantinesapp.MyYardsClicked");
        } else {
            DbiAnalytics.trackAction("ballantinesapp.MyMedalsClicked");
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
