/*
 * Activity base that hosts one fragment, whose class the subclass supplies through
 * getFragmentClass, in the id_content container of a simple layout with its header hidden.
 * initView reuses a fragment already registered under the activity's simple class name and shows
 * it, or else creates one by reflection and adds it under that tag.
 */
package com.l99.base;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;

import com.l99.bedchat.R;
import com.l99.widget.HeaderBackTopView;

public abstract class CSBaseActWrapFragment extends CSBaseAct {

    @Override
    protected int getLayoutId ( ) {
        return R.layout.act_simple_base;
    }

    @Override
    protected void initHeader ( HeaderBackTopView header ) {
        header.setVisibility( View.GONE );
    }

    @Override
    protected void initView ( ) {
        Class cls = getFragmentClass();
        String tag = getClass().getSimpleName();
        // The tag is the concrete activity's simple name, so each subclass looks up only its own
        // fragment, including one the fragment manager restored.
        Fragment frag = mFragmentManager.findFragmentByTag( tag );
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        if ( null == frag ) {
            try {
                // newInstance needs a public no-argument constructor on the fragment class.
                frag = ( Fragment ) cls.newInstance();
            } catch ( InstantiationException e ) {
                e.printStackTrace();
            } catch ( IllegalAccessException e ) {
                e.printStackTrace();
            }

            ft.add( R.id.id_content, frag, tag);
        } else {
            ft.show( frag );
        }

        // commitAllowingStateLoss lets the transaction go through even after the activity's state
        // has been saved, where commit would throw.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void initData ( ) {

    }

    @Override
    protected void initListener ( ) {

    }

    protected abstract Class getFragmentClass ( );
}
