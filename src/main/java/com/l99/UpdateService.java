/*
 * Downloads an APK update in the background and shows its progress in a custom notification, then
 * opens the system installer when the download is done. The static start method checks the network
 * and starts the service with the URL, and onStartCommand builds the notification and the handler
 * before it starts the download thread. The worker thread writes the file and posts progress,
 * error or finish messages to UpdateHandler, which runs on the looper that created it. The
 * progress field is shared: the thread writes it, and the handler reads it from the field rather
 * than from the message.
 */
package com.l99;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.l99.bedutils.media.NetworkUtils;
import com.l99.widget.ToastUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class UpdateService extends Service {
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;
    /**
     * One id is used for every notify and cancel call, so each progress update replaces the same
     * notification and a single cancel removes it.
     */
    private final int notificationId = 1234;
    private UpdateHandler handler;
    /**下载成功*/
    private final int msgFinish = 2;
    /**更新进度*/
    private final int msgProgress = 3;
    /**下载失败*/
    private final int msgError = 4;
    /**下载下来的文件*/
    private File downloadFile;
    /**
     * Last reported percentage, from 0 to 100; it sets the 5% step for new updates and is reset to
     * 0 on success.
     */
    private int progress;
    /**
     * Checked once per buffer by the download loop; when set, the loop stops and the partial file
     * is deleted instead of installed.
     */
    private boolean cancelled;

    /**
     * Returns at once with a toast when there is no network, so the service never starts for an
     * offline request.
     */
    public static void start(Context context,String url){
        if(!NetworkUtils.isNetworkAvailable()){
            ToastUtil.showToast("网络不可用,请检查");
            return;
        }
        Intent intent=new Intent(context, UpdateService.class);
        intent.putExtra("url",url);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent !=null){
            String url = intent.getStringExtra("url");
            // Without a URL there is nothing to download, so the service stops itself straight
            // away.
            if(url==null) {
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }
            int lastIndex=url.lastIndexOf("/")+1;
            int index=url.lastIndexOf(".apk");
            String fileName = "";
            if (lastIndex<index) {
                fileName = url.substring(lastIndex, index);
            }
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notification = new Notification.Builder(DoveboxApp.getInstance()).getNotification();
            notification.icon = android.R.drawable.stat_sys_download;
            // An empty name falls back to the app name followed by the update label.
            if (TextUtils.isEmpty(fileName)) {
                notification.tickerText = getString(R.string.app_name) + getString(com.l99.bedchat.R.string.soft_update_update);
            }else{
                notification.tickerText = fileName;
            }
            notification.when = System.currentTimeMillis();
            notification.defaults = Notification.DEFAULT_LIGHTS;
            remoteViews = new RemoteViews(getPackageName(), com.l99.bedchat.R.layout.app_upgrade);
            notification.contentView = remoteViews;
            notificationManager.notify(notificationId, notification);
            // The handler is bound to the calling thread's looper, so notification updates and the
            // install step run there and not on the download thread.
            handler = new UpdateHandler(Looper.myLooper(), this);
            // Posts an initial update so the notification shows the progress bar at the current
            // progress value before any bytes arrive.
            Message message=handler.obtainMessage(msgProgress,0);
            handler.sendMessage(message);
            download(intent.getStringExtra("url"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Turns messages from the download thread into notification updates, toasts, the install step
     * and stopSelf on the service.
     */
    class UpdateHandler extends Handler {
        private Context context;

        public UpdateHandler(Looper looper, Context context) {
            super(looper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message == null)
                return;
            switch (message.what) {
                // What 0 shows as a toast is the message object's text; no shown code sends this
                // message.
                case 0:
                    ToastUtil.showToast(message.obj.toString());
                    break;
                case msgProgress:
                    //更新进度
                    String text =  context.getString(com.l99.bedchat.R.string.already_download, progress);
                    remoteViews.setTextViewText(com.l99.bedchat.R.id.tvProcess, text);
                    remoteViews.setProgressBar(com.l99.bedchat.R.id.pbDownload, 100, progress, false);
                    notification.contentView = remoteViews;
                    notificationManager.notify(notificationId, notification);
                    break;
                case msgError:
                    //下载失败
                    notificationManager.cancel(notificationId);
                    ToastUtil.showToast(message.obj.toString());
                    UpdateService.this.stopSelf();
                    break;
                case msgFinish:
                    //下载成功
                    progress = 0;
                    notificationManager.cancel(notificationId);
                    installApk((File) message.obj,context);
                    UpdateService.this.stopSelf();
                    break;
            }
        }

    }

    /**
     * Runs the HTTP GET on a new thread and reports back only through handler messages, which must
     * already exist when this is called.
     */
    private void download(final String url){
        new Thread(){
            @Override
            public void run() {
                HttpURLConnection httpURLConnection = null;
                BufferedInputStream bufferedInputStream = null;
                BufferedOutputStream outputStream = null;
                try {
                    URL httpUrl = new URL(url);
                    httpURLConnection = (HttpURLConnection) httpUrl.openConnection();
                    httpURLConnection.setReadTimeout(10 * 1000);
                    httpURLConnection.setConnectTimeout(15 * 1000);
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.connect();
                    // Content length is -1 when the server sends none; the percentage is then
                    // negative and no progress message is posted.
                    long bytesSum = httpURLConnection.getContentLength();
                    InputStream inputStream = httpURLConnection.getInputStream();
                    if (inputStream != null){
                    	 File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    	 if (!file.exists() && !file.isDirectory()){
                             file.mkdir();
                         }
                        // The local name is everything after the last slash, and any existing file
                        // with that name is replaced.
                        downloadFile = new File(file,url.substring(url.lastIndexOf("/")+1));
                         if (downloadFile.exists()) {
                        	 downloadFile.delete();
                         }
                         downloadFile.createNewFile();
                         bufferedInputStream = new BufferedInputStream(inputStream);
                         FileOutputStream fileOutputStream = new FileOutputStream(downloadFile);
                         outputStream = new BufferedOutputStream(fileOutputStream);
                         byte[] buffer = new byte[1024];
                         long bytesRead = 0L;
                         int actual;
                         Message msg;
                         while ((actual = bufferedInputStream.read(buffer)) != -1) {
                        	 if(cancelled){
                        		 break;
                        	 }
                             outputStream.write(buffer, 0, actual);
                             bytesRead += actual;
                             //计算百分比
                             int p = (int) (((double) bytesRead / (double) bytesSum) * 100d);
                             // Posts an update only when progress has grown by at least 5 points,
                             // which limits how often the notification is redrawn.
                             if (p - progress >= 5) {
                                 progress = p;
                                 msg = handler.obtainMessage(msgProgress, progress);
                                 handler.sendMessage(msg);
                             }
                         }
                         outputStream.flush();
                         outputStream.close();
                         fileOutputStream.flush();
                         fileOutputStream.close();
                         inputStream.close();
                         bufferedInputStream.close();
                    }
                    Message msg;
                    // Only a finished, uncancelled download is handed to the installer; a
                    // cancelled one is deleted.
                    if(!cancelled){
                    	msg = handler.obtainMessage(msgFinish, downloadFile);
                    	handler.sendMessage(msg);
                    }else{
                    	downloadFile.delete();
                    }
                } catch (IOException e){
                    Message msg = handler.obtainMessage(msgError, getString(com.l99.bedchat.R.string.download_update_fail));
                    handler.sendMessage(msg);
                }catch (Exception e) {
                    Message msg = handler.obtainMessage(msgError, getString(com.l99.bedchat.R.string.download_update_fail));
                    handler.sendMessage(msg);
                } finally {
                    try {
                        if (outputStream != null) outputStream.close();
                    } catch (IOException ignored) {
                    }
                    try {
                        if (bufferedInputStream != null) bufferedInputStream.close();
                    } catch (IOException ignored) {
                    }
                    if (httpURLConnection != null) httpURLConnection.disconnect();
                }

            }
        }.start();
    }
    /**
     * 安装apk
     */
    private void installApk(File apkFile, Context context) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // A new task is needed because the activity is started from a service context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // On API 24 and up the file goes out as a FileProvider content URI, using the authority
        // from the provider string; older versions get a plain file URI.
        Uri data = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context,context.getString(com.l99.bedchat.R.string.provider),apkFile) : Uri.fromFile(apkFile);
        // Lets the installer read the content URI, which it could not open without this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(data,"application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
