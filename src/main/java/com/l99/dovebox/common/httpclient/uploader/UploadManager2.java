/*
 * Starts the Uploader service for the post held in DoveboxApp's publishDump and reports the
 * outcome with toasts. startUpload copies the dump into an intent on a TaskExecutor thread, starts
 * the service and binds to it, so that onServiceConnected can register this object as the binder's
 * callback. The service later calls onSuccess or onFailure. Each of these unbinds first and then
 * shows a toast; success also clears the dump and posts a PublishDoneEvent. The single instance
 * and the last Context passed in are static, and every caller shares them.
 */
package com.l99.dovebox.common.httpclient.uploader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.notify.counter.NamedTimestamp;
import com.l99.notify.counter.PublishDoneEvent;
import com.l99.widget.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class UploadManager2 implements Uploader.UploadCallback {

    private static UploadManager2 instance;

    /**
     * Replaced on every getInstance call. Toasts, the service start and the binding all use the
     * most recent Context.
     */
    private static Context context;

    /**
     * Created on first use and then reused, so each upload overwrites the extras on the same
     * Intent.
     */
    private Intent intent;

    /**
     * Set only when bindService succeeds and cleared before unbinding, so unbindService runs at
     * most once per successful bind.
     */
    private volatile boolean bound;

    protected int identity = hashCode();

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((Uploader.UploadBinder) service).setCallback(UploadManager2.this);
        }
    };

    private UploadManager2() {
    }

    /**
     * get manager instance
     */
    public static synchronized UploadManager2 getInstance(Context context2) {
        // The context is replaced even when the instance already exists.
        context = context2;
        if (instance == null)
            instance = new UploadManager2();
        return instance;
    }

    @Override
    public void onSuccess(long dashboardId, long resultDashboardId) {
        // Unbinding before the toast releases the binding, so the started service can stop once
        // its intents are handled.
        unbind();
        showToast(context.getString(R.string.msg_sent));
        // With the dump cleared, a later startUpload returns without sending until a new dump is
        // set.
        DoveboxApp.getInstance().publishDump = null;
        EventBus.getDefault().post(new PublishDoneEvent());
    }

    private void showToast(String str) {
        ToastUtil.show(str);
    }

    private synchronized void unbind() {
        if (bound) {
            bound = false;
            context.getApplicationContext().unbindService(serviceConnection);
        }
    }

    @Override
    public void onFailure(long dashboardId, Response response) {
        unbind();
        // A danger-flagged response shows the server message and posts a NamedTimestamp with time
        // 0. Otherwise a non-empty server message is shown, and a null response or empty message
        // falls back to the generic failure string.
        if (response != null && response.isDangerUser()) {
            ToastUtil.show(response.getMsg());
            EventBus.getDefault().post(new NamedTimestamp(response.getMsg(), 0L));
        } else {
            showToast(response != null && !TextUtils.isEmpty(response.getMsg()) ? response.getMsg() : context.getString(R.string.msg_sent_failed));
        }
    }

    public void startUpload() {
        // When no executor is available, nothing is started.
        if (TaskExecutor.getInstance() != null) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (DoveboxApp.getInstance().publishDump == null)
                        return;

                    if (DoveboxApp.getInstance().publishDump != null) {
                        if (intent == null)
                            intent = new Intent(context, Uploader.class);
                        // These extra names must match the ones Uploader reads: dashboard_id, the
                        // files list and the save parameter list.
                        intent.putExtra("dashboard_id", DoveboxApp.getInstance().publishDump.dashboardId);
                        intent.putStringArrayListExtra("com.l99.dovebox.business.uploader.files",
                                DoveboxApp.getInstance().publishDump.tags);
                        intent.putExtra("com.l99.dovebox.business.uploader.params.photo.upload",
                                DoveboxApp.getInstance().publishDump.images);
                        intent.putExtra("com.l99.dovebox.business.uploader.params.photo.save",
                                DoveboxApp.getInstance().publishDump.videos);
                        // Starting the service as well as binding to it keeps the service alive
                        // after unbind until its queued intent has been handled.
                        context.startService(intent);
                        // Takes the same lock as unbind, so the bound flag and the binding change
                        // together.
                        synchronized (UploadManager2.this) {
                            if (context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE))
                                bound = true;
                        }
                        // This toast is shown once the start and bind have been requested, before
                        // any result arrives.
                        showToast(context.getString(R.string.sending));
                    }
                }
            });
        }
    }

}
