/*
 * Activity base that keeps the most recently resumed instance in a static weak reference and
 * forwards permission results to PermissionHelper.
 */
package com.l99.base;

import android.app.Activity;

import com.l99.bedutils.PermissionHelper;

import java.lang.ref.WeakReference;

public abstract class SimpeBaseAct extends Activity {

    /**
     * Static, so all subclasses share it; weak, so a finished activity can still be collected,
     * after which the getter returns null.
     */
    private static WeakReference<Activity> mCurrentRunningAct;

    public Activity getCurrentRunningAct ( ) {
        return mCurrentRunningAct != null ? mCurrentRunningAct.get() : null;
    }

    /** Hands the answers to PermissionHelper's requests back to it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume ( ) {
        super.onResume();
        mCurrentRunningAct = new WeakReference<>( this );
    }
}
