package com.l99.ui.newmessage.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;

import com.l99.ui.newmessage.fragment.CSLikeEachOtherFrag;
import com.l99.ui.newmessage.fragment.likeme.CSRecommonedLikeMeFrag;

/**
 * The three pages of CSRecommendFavoriteAct: 0 mutual friends (record type 3), 1 my favourites
 * (record type 1), 2 "likes me" cards; when the screen is not in friends mode (the "new follows"
 * entry) page 2 lists the new follows (record type 2) instead.
 */
public class FragViewPagerAdapter extends FragmentPagerAdapter {

    private final boolean isFriendsMode;

    public FragViewPagerAdapter(FragmentManager fm, boolean isFriendsMode) {
        super(fm);
        this.isFriendsMode = isFriendsMode;
    }

    /** The record type a list page loads, or -1 for the "likes me" page. */
    int recordType(int position) {
        switch (position) {
            case 0:
                return 3;
            case 1:
                return 1; // whom I follow, as the following list (FriendFocusFragment) loads it
            default:
                return isFriendsMode ? -1 : 2; // who follows me, as the fans list (FriendFansFragment) loads it
        }
    }

    @Override
    public Fragment getItem(int position) {
        int type = recordType(position);
        if (type < 0) {
            return new CSRecommonedLikeMeFrag();
        }
        CSLikeEachOtherFrag frag = new CSLikeEachOtherFrag();
        Bundle args = new Bundle();
        args.putInt("type", type);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
