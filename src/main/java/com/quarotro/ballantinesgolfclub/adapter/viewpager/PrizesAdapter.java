/*
 * Supplies a two-page rewards pager. Position 0 builds the available-rewards fragment and position
 * 1 the collected-rewards fragment, each given its position. getPageTitle maps the same positions
 * to localized titles read through the stored context.
 */
package com.quarotro.ballantinesgolfclub.adapter.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.ui.rewards.AvailableRewardsFragment;
import com.quarotro.ballantinesgolfclub.ui.rewards.CollectedRewardsFragment;

public class PrizesAdapter extends FragmentPagerAdapter {

    /**
     * getPageTitle reads its string resources through this context, so it must be non-null before
     * any title is requested.
     */
    Context ctxt = null;

    public PrizesAdapter(Context ctxt, FragmentManager mgr) {
        super(mgr);

        this.ctxt = ctxt;
    }

    @Override
    public int getCount() {
        // Must agree with the cases in getItem and getPageTitle; raising it without adding cases
        // sends the new pages into the default branches.
        return (2);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = AvailableRewardsFragment.newInstance(position);
                break;
            case 1:
                fragment = CollectedRewardsFragment.newInstance(position);
                break;
            // Positions other than 0 and 1 fall back to the available-rewards page, so no branch
            // returns a null fragment.
            default:
                fragment = AvailableRewardsFragment.newInstance(position);
                break;
        }
        return fragment;
    }

    @Override
    public String getPageTitle(int position) {
        String title;
        switch (position) {
            case 0:
                title = ctxt.getResources().getString(R.string.available_prizes);
                break;
            case 1:
                title = ctxt.getResources().getString(R.string.collected_prizes);
                break;
            default:
                title = ctxt.getResources().getString(R.string.available_prizes);
                break;
        }
        return title;
    }
}
