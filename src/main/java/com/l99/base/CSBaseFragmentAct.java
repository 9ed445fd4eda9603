/*
 * Activity base without a title bar. It shows the subclass's own layout, or, when getLayoutId
 * returns 0, a shared base layout whose header goes to initHeader and whose layout_base_act
 * container gets the fragment from createContentFragment. It reports resume and pause to Umeng
 * analytics and closes with a slide-out animation on back.
 */
package com.l99.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Window;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.widget.HeaderBackTopView;
import com.umeng.analytics.MobclickAgent;

public abstract class CSBaseFragmentAct extends Activity {

    protected DoveboxApp app;
    protected AppSessionState userManager;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature( Window.FEATURE_NO_TITLE);
        app = DoveboxApp.getInstance();
        userManager = AppSessionState.getInstance();
        if ( 0 != getLayoutId() ) {
            setContentView( getLayoutId() );
        } else {
            setContentView( R.layout.base_act_layout );
            HeaderBackTopView header = ( HeaderBackTopView ) findViewById( R.id.id_top );
            initHeader( header );
            // On recreation the fragment manager restores the earlier fragment, so adding only on
            // a first start avoids two copies in the container.
            if ( savedInstanceState == null ) {
                getFragmentManager().beginTransaction().add( R.id.layout_base_act, createContentFragment() ).commit();
            }
        }
    }

    @Override
    protected void onResume ( ) {
        super.onResume();
        MobclickAgent.onResume( this );
    }

    @Override
    protected void onPause ( ) {
        super.onPause();
        MobclickAgent.onPause( this );
    }

    @Override
    public void onBackPressed ( ) {
        finish();
        overridePendingTransition( com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right );
    }

    protected abstract int getLayoutId ( );

    protected abstract void initHeader ( HeaderBackTopView header );

    protected abstract Fragment createContentFragment ( );
}
