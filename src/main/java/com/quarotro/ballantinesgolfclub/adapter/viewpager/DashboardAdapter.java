package com.quarotro.ballantinesgolfclub.adapter.viewpager;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quarotro.ballantinesgolfclub.model.Card;
import com.quarotro.ballantinesgolfclub.ui.dashboard.CardFragment;

import java.util.ArrayList;

/**
 * The club cards pager: one CardFragment per card. setData then notifyDataSetChanged rebuilds
 * the pages, since getItemPosition answers POSITION_NONE.
 */
public class DashboardAdapter extends FragmentStatePagerAdapter {

    Context ctxt = null;

    ArrayList<Card> cards = null;

    public DashboardAdapter(Context ctxt, FragmentManager mgr) {
        super(mgr);

        this.ctxt = ctxt;
    }

    /**
     * A null list empties the pager.
     */
    public void setData(ArrayList<Card> cards) {
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return (cards != null) ? cards.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return CardFragment.newInstance(cards.get(position), false);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * The adapter outlives the club's pager: a pager made again for the kept ClubFragment goes on
     * with the pages the adapter holds, not with those its saved state names, which a rebuild
     * after that save has removed.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
