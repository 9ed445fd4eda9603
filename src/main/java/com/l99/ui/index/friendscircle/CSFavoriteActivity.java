/*
 * Hosts one CSFocusFragment in the base activity's container and passes it, through its arguments,
 * whether to show the liked list or the normal timeline. The two static starters differ only in
 * whether the boolean extra is set. When the extra is absent, onCreate passes false.
 */
package com.l99.ui.index.friendscircle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.widget.HeaderBackTopView;

public class CSFavoriteActivity extends BaseAct {

    public static String EXTRA_FROM_FAVORITE = "FROM_FAVORITE";

    @Override
    protected View getContainerView() {
        return null;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView mHeader) {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        CSFocusFragment secondFragment = new CSFocusFragment();
        final Bundle args = new Bundle();
        // The extra is copied into the fragment's own arguments because the fragment reads its
        // mode from getArguments, not from the activity's intent.
        args.putBoolean(EXTRA_FROM_FAVORITE,
                intent.getBooleanExtra(EXTRA_FROM_FAVORITE, false));
        secondFragment.setArguments(args);

        // After recreation the fragment manager restores the fragment it already holds, so adding
        // here again would stack a second copy over it.
        if (savedInstanceState == null)
            mFragmentManager.beginTransaction().add(R.id.layout_base_act, secondFragment)
                    .commit();
    }

    public static void startWithFavorites(Context context) {
        Intent intent = new Intent(context, CSFavoriteActivity.class);
        intent.putExtra(EXTRA_FROM_FAVORITE, true);
        context.startActivity(intent);
    }

    public static void startNormal(Context context) {
        context.startActivity(new Intent(context, CSFavoriteActivity.class));
    }
}
