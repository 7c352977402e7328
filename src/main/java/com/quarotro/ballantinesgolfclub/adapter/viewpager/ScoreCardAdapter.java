/*
 * Drives a two-tab scorecard pager. Position 0 is the yards fragment and position 1 the medals
 * fragment, each created with its position. getPageTitle returns the matching localized tab label
 * through the stored context.
 */
package com.quarotro.ballantinesgolfclub.adapter.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.ui.scorecard.MyMedalsFragment;
import com.quarotro.ballantinesgolfclub.ui.scorecard.MyYardsFragment;

public class ScoreCardAdapter extends FragmentPagerAdapter {

    /**
     * getPageTitle uses this only for resource lookups, and a null context there throws.
     */
    Context ctxt = null;

    public ScoreCardAdapter(Context ctxt, FragmentManager mgr) {
        super(mgr);

        this.ctxt = ctxt;
    }

    @Override
    public int getCount() {
        // Two pages, matching the two explicit cases in getItem and getPageTitle.
        return (2);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = MyYardsFragment.newInstance(position);
                break;
            case 1:
                fragment = MyMedalsFragment.newInstance(position);
                break;
            default:
                fragment = MyYardsFragment.newInstance(position);
                break;
        }
        return fragment;
    }

    @Override
    public String getPageTitle(int position) {
        String title;
        switch (position) {
            case 0:
                title = ctxt.getResources().getString(R.string.my_yards);
                break;
            case 1:
                title = ctxt.getResources().getString(R.string.my_medals);
                break;
            // Out-of-range positions get the yards title, mirroring the fallback fragment chosen
            // in getItem.
            default:
                title = ctxt.getResources().getString(R.string.my_yards);
                break;
        }
        return title;
    }
}
