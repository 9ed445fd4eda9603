/*
 * Hosts `FriendListFragmentV2` in the base layout and passes it the intent extras as its
 * arguments. Two static starters build those extras: a plain start and a start-for-result from
 * web. Two finish methods end the activity with the chosen friend under result code 999 (id and
 * "at" name) or result code 1 (id, name and photo).
 */
package com.l99.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.prefs.ActivityNav;
import com.l99.ui.newmessage.fragment.FriendListFragmentV2;
import com.l99.widget.HeaderBackTopView;

/**
 * 好友列表界面
 */
public class CSGoodFriendsAct extends BaseAct {

    /**
     * With `withBundle` false the activity starts without extras, so the fragment gets null
     * arguments.
     */
    public static void start(Activity from, boolean withBundle) {
        Bundle bundle = null;
        if (withBundle) {
            bundle = new Bundle();
            bundle.putString("type", "tag_follows");
        }
        ActivityNav.startActivity(from, CSGoodFriendsAct.class, bundle
                , com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }

    public static void startForResult(Activity from, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "tag_follows");
        // Marks the list as opened from web; the caller gets back one of the two result codes
        // below.
        bundle.putBoolean("from_web", true);
        ActivityNav.startActivity(from, CSGoodFriendsAct.class, bundle, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FriendListFragmentV2 tagFriendsFragment = new FriendListFragmentV2();
            tagFriendsFragment.setArguments(bundle);
            mFragmentManager.beginTransaction().add(R.id.layout_base_act, tagFriendsFragment).commit();
        }
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
    }

    @Override
    protected View getContainerView() {
        return null;
    }

    /**
     * Result code 999 carries the id plus an "at" name; callers tell this result apart from
     * `finishWithUser` by the code.
     */
    public void finishWithAtName(long account_id, String name) {
        Intent intent = new Intent();
        intent.putExtra("account_id", account_id);
        intent.putExtra("atName", name);
        setResult(999, intent);
        finish();
    }

    /**
     * Result code 1 carries the id, display name and photo.
     */
    public void finishWithUser(long account_id, String name, String photo) {
        Intent intent = new Intent();
        intent.putExtra("account_id", account_id);
        intent.putExtra("name", name);
        intent.putExtra("photo", photo);
        setResult(1, intent);
        finish();
    }
}
