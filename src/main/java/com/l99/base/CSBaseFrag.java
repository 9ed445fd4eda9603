/*
 * Fragment base that fetches the app and session singletons in onCreate, inflates the subclass's
 * layout and hands its id_top header to initHeader. It reports page start and end to Umeng
 * analytics under the class's simple name and gives itself to the leak watcher when destroyed. A
 * layout id of 0 falls back to the platform's default view creation.
 */
package com.l99.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.widget.HeaderBackTopView;
import com.squareup.leakcanary.RefWatcher;
import com.umeng.analytics.MobclickAgent;

public abstract class CSBaseFrag extends Fragment {

    protected DoveboxApp app;
    protected AppSessionState userManager;
    /**
     * Evaluated per instance, so it holds the concrete subclass's name; a subclass named NewsFrag
     * reports as NewsFrag.
     */
    protected String pageName = this.getClass().getSimpleName();

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        app = DoveboxApp.getInstance();
        userManager = AppSessionState.getInstance();
    }

    @Override
    public void onDestroyView ( ) {
        super.onDestroyView();
    }

    @Override
    public void onDestroy ( ) {
        super.onDestroy();
        // Watches this fragment for leaks once it is destroyed. The watcher can be null, so it is
        // checked first.
        RefWatcher refWatcher = DoveboxApp.getRefWatcher();
        if ( null != refWatcher ) {
            refWatcher.watch( this );
        }
    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View rootView;

        int layoutId = getLayoutId();
        if ( 0 != layoutId ) {
            // Inflated with no parent, so the root's layout_ attributes from XML are not applied
            // against the container.
            rootView = inflater.inflate( getLayoutId(), null );
            HeaderBackTopView header = ( HeaderBackTopView ) rootView.findViewById( R.id.id_top );
            // Layouts without an id_top view skip initHeader.
            if ( null != header ) {
                initHeader( header );
            }
        } else {
            rootView = super.onCreateView( inflater, container, savedInstanceState );
        }

        return rootView;
    }

    @Override
    public void onResume ( ) {
        super.onResume();
        // Start in onResume and end in onPause keep each page start paired with an end.
        MobclickAgent.onPageStart( pageName );
    }

    @Override
    public void onPause ( ) {
        super.onPause();
        MobclickAgent.onPageEnd( pageName );
    }

    protected abstract int getLayoutId ( );

    protected abstract void initHeader ( HeaderBackTopView header );
}
