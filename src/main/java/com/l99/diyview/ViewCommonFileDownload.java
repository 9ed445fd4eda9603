/*
 * Downloads a file with the FileDownloader library in two ways. startDownload asks for permission
 * through PermissionHelper, shows this view and feeds byte progress into the inflated
 * CircleProgressView as a percentage. download is static and starts a task with no view or
 * permission step. Both report only the end state through FileDownloadCallback: onCompleted when
 * the task completes, and onError after clearing the task on error; other listener events are
 * ignored.
 */
package com.l99.diyview;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.l99.bedchat.R;
import com.l99.bedutils.PermissionHelper;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

/**
 *
 * 封装下载文件控件(图片等) 包括 - Progress无Progress下载方式
 */
public class ViewCommonFileDownload extends FrameLayout {
    private CircleProgressView progressView;

    public ViewCommonFileDownload(@NonNull Context context) {
        this(context, null);
    }

    public ViewCommonFileDownload(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot true puts common_circle_progress inside this frame, and findViewById then
        // searches this frame for the ring.
        View itemView = inflater.inflate(R.layout.common_circle_progress, this, true);
        progressView = (CircleProgressView) itemView.findViewById(R.id.progress);
        // Turns on the percentage text inside the ring.
        progressView.setHasTextProgress(true);
    }

    /**
     *  带Progress下载方式
     */
    public void startDownload(final String fileUrl, final String filePath, final FileDownloadCallback callback) {

        Runnable downloadRunnable = new Runnable() {
            @Override
            public void run() {
                // The view becomes visible only when the permission step runs the download, not
                // when startDownload is called.
                ViewCommonFileDownload.this.setVisibility(VISIBLE);
                FileDownloader.getImpl().create(fileUrl)
                        .setPath(filePath)
                        .setListener(new FileDownloadListener() {
                            @Override
                            protected void blockComplete(BaseDownloadTask task) {
                            }

                            @Override
                            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                            }

                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                // The truncated percent of bytes received so far: 512 of 2048
                                // bytes gives 25.
                                int progress = (int) ((((float) soFarBytes) / ((float) totalBytes)) * 100f);
                                setProgress(progress);
                            }

                            @Override
                            protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            }

                            @Override
                            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                // Clears the downloader's stored state for this task id and path
                                // before reporting failure.
                                FileDownloader.getImpl().clear(task.getId(), task.getPath());
                                callback.onError();
                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                callback.onCompleted();
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {
                            }
                        }).start();
            }
        };
        // getContext() must be an Activity, since it is cast for the permission request.
        PermissionHelper.runWithPermission((Activity) getContext(), downloadRunnable);
    }

    /**
     * 无Progress下载方式
     */
    public static void download(
            final Activity context,
            final String fileUrl,
            final String filePath,
            final FileDownloadCallback callback) {

        // Exceptions thrown while building or starting the task are printed and swallowed, and the
        // callback is not called for them.
        try {
            startPlainDownload(fileUrl, filePath, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This listener does no progress work, so only completion and error reach the callback.
     */
    private static void startPlainDownload(String fileUrl, String filePath, final FileDownloadCallback callback) {
        FileDownloadListener downloadListener = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {}

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {}

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {}

            @Override
            protected void blockComplete(BaseDownloadTask task) {}

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {}

            @Override
            protected void completed(BaseDownloadTask task) {
                callback.onCompleted();
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {}

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                FileDownloader.getImpl().clear(task.getId(), task.getPath());
                callback.onError();
            }

            @Override
            protected void warn(BaseDownloadTask task) {}
        };

        BaseDownloadTask task = FileDownloader.getImpl().create(fileUrl)
                .setPath(filePath)
                .setListener(downloadListener);

        task.start();
    }

    /**
     * Goes through postInvalidate, so progress events need not arrive on the UI thread; without an
     * inflated ring it does nothing.
     */
    private void setProgress(int progress) {
        if (null != progressView) {
            progressView.setProgressNotInUiThread(progress);
        }
    }

    /**
     * Both methods are called from inside the download listener.
     */
    public interface FileDownloadCallback {
        void onCompleted();
        void onError();
    }
}
