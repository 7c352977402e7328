/*
 * Provides two invite pages that share one fragment class and differ only by the network constant
 * passed to newInstance: email at position 0, Weibo at position 1. Unlike the other pager
 * adapters, it overrides no page title.
 */
package com.quarotro.ballantinesgolfclub.adapter.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quarotro.ballantinesgolfclub.ui.invite.InviteFriendActivity;
import com.quarotro.ballantinesgolfclub.ui.invite.InviteFriendFragment;

public class ViewPagerFriendsAdapter extends FragmentPagerAdapter {

    Context ctxt = null;

    public ViewPagerFriendsAdapter(Context ctxt, FragmentManager mgr) {
        super(mgr);

        this.ctxt = ctxt;
    }

    @Override
    public int getCount() {
        return (2);
    }

    @Override
    public Fragment getItem(int position) {
        // Every branch, the fallback included, builds an InviteFriendFragment, so the returned
        // page is always of that type.
        InviteFriendFragment fragment;
        switch (position) {
            case 0:
                fragment = InviteFriendFragment.newInstance(InviteFriendActivity.NETWORK_NAME_EMAIL);
                break;
            case 1:
                fragment = InviteFriendFragment.newInstance(InviteFriendActivity.NETWORK_NAME_WEIBO);
                break;
            default:
                fragment = InviteFriendFragment.newInstance(InviteFriendActivity.NETWORK_NAME_EMAIL);
                break;
        }
        return fragment;
    }
}
