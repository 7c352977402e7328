/*
 * Builds the rewards screen: onCreateView inflates the layout, gives the pager a PrizesAdapter on
 * the child fragment manager and ties the tab strip to that pager, with this fragment as the
 * strip's page change listener. On each page selection it asks the hosting DashboardActivity to
 * move its more button, so that activity must be the host.
 */
package com.quarotro.ballantinesgolfclub.ui.rewards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.adapter.viewpager.PrizesAdapter;
import com.quarotro.ballantinesgolfclub.ui.dashboard.DashboardActivity;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.widgets.PagerSlidingTabStrip;

/**
 * Hosts the available and collected rewards pages in a ViewPager with a sliding tab strip.
 */
public class RewardsFragment extends Fragment implements
        ViewPager.OnPageChangeListener {

    /**
     * Replaced by buildAdapter each time the view is created.
     */
    PrizesAdapter adapter;
    public static final String tag="RewardsFragment";


    /**
     * Set by a cast in onCreateView, which throws ClassCastException under any other host;
     * onPageSelected needs it set before the first page change.
     */
    DashboardActivity activity;


    /**
     * Takes no arguments, so nothing is stored in a bundle.
     */
    public static RewardsFragment newInstance() {
        RewardsFragment fragment=new RewardsFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View result=inflater.inflate(R.layout.fragment_rewards, container,
                false);
        ViewPager pager=(ViewPager)result.findViewById(R.id.pager_rewards);

        PagerSlidingTabStrip pagerstrip =(PagerSlidingTabStrip)result.findViewById(R.id.pagerstrip_rewards);

        activity=(DashboardActivity)getActivity();

        pager.setAdapter(buildAdapter());
        pagerstrip.setViewPager(pager);

        pagerstrip.setOnPageChangeListener(this);


        return result;

    }

    private PagerAdapter buildAdapter() {
        // Uses the child fragment manager, so the page fragments are owned by this fragment rather
        // than by the activity.
        adapter=new PrizesAdapter(getActivity(),getChildFragmentManager());
        return adapter;
    }

    /**
     * Scroll offsets and state changes are ignored; only the selected page matters here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Called on every page change.
        activity.moveMoreButton(false);

        LogUtils.LOGD("position","position = "+position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
