/*
 * Base Retrofit callback that dismisses an optional loading dialog when a call finishes, and shows
 * toasts for an empty body and, when NetworkUtils.isDebug() is true, for failures. Callers chain
 * setLoadingDialogEnable to show the dialog before the call is made; onResponse and onFailure each
 * hide it first.
 */
package com.l99.api;

import android.app.FragmentManager;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.dialog_frag.LoadingDialogFragment;
import com.l99.bedutils.media.NetworkUtils;
import com.l99.prefs.SpHelper;
import com.l99.widget.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseApiCallback<T> implements Callback<T> {
    private LoadingDialogFragment mLoadingDialogFragment;
    private final DoveboxApp mContext = DoveboxApp.getInstance();

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        hideLoading();
        // A null body, which Retrofit gives for non-2xx responses, shows the server error toast;
        // subclasses that override this hide the dialog only if they call super.
        if (null == response.body()) {
            ToastUtil.showToast(DoveboxApp.getInstance().getString(R.string.server_internal_error));
            return;
        }
    }

    private void hideLoading() {
        // Checking the fragment manager skips dismissing a dialog that is not attached.
        if (mLoadingDialogFragment != null && mLoadingDialogFragment.getFragmentManager() != null) {
            mLoadingDialogFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        hideLoading();
        if (NetworkUtils.isDebug()) {
            handleException(t);
            if (null != t)
                t.printStackTrace();
            // Stores false in preferences under the request host's name.
            String resUrl = call.request().url().host();
            SpHelper.putBoolean(resUrl, false);
        }
    }

    private void handleException(Throwable t) {
        if (t == null || t.getMessage() == null)
            return;
        // Matches lowercase substrings in order, and the first hit wins: "timeout" and "Failed to
        // connect" both hit "out" or "failed" before "network" or "unknownhost" are checked.
        String msg = t.getMessage().toLowerCase();
        if (msg.contains("failed") || msg.contains("out")) {
            ToastUtil.showToast(mContext.getResources().getString(
                    R.string.timeout_internet_connection));
        } else if (msg.contains("server")) {
            ToastUtil.showToast(mContext.getResources().getString(
                    R.string.server_response_error));
        } else if (msg.contains("auth")) {
            ToastUtil.showToast(mContext.getResources().getString(
                    R.string.auth_indentify_error));
        } else if (msg.contains("network")) {
            ToastUtil.showToast(mContext.getResources()
                    .getString(R.string.internet_error));
        } else if (msg.contains("unknownhost")){
            ToastUtil.showToast(mContext.getResources()
                    .getString(R.string.no_address_associated_with_hostname));

        }
    }


    public BaseApiCallback<T> setLoadingDialogEnable(FragmentManager fm) {
        // A null manager leaves the dialog unset, so hideLoading does nothing; it returns this so
        // the call can be chained.
        if (fm != null) (mLoadingDialogFragment = new LoadingDialogFragment()).show(fm, "loading");
        return this;
    }
}
