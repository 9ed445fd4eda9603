/*
 * Downloads sticker zip packs through one serial FileDownloader queue and unpacks each finished
 * zip into a folder named after its label, next to the zip. It records each step's status in the
 * sticker's JSON row in the MQTT database. addTask registers a DownCallBack and queues the URL
 * with queueTarget as the listener. queueTarget turns each downloader event into a status write
 * and a call on every registered callback. The callback list is shared between callers and the
 * listener and is guarded by the class-level lock.
 */
package com.l99.im_mqtt.sticker;

import com.l99.DoveboxApp;
import com.l99.api.javabean.BeanImStickerList;
import com.l99.image2.ZipUtils;
import com.l99.im_mqtt.event.UpdateEmojiBoardEvent;
import com.l99.im_mqtt.utils.JsonUtils;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StickerDownloadHelper {

    /**
     * Created on the first getInstance call; the null check is repeated inside the class lock so
     * two racing first calls build only one helper.
     */
    private static StickerDownloadHelper mInstance;
    private final String TAG = getClass().getSimpleName();
    /**
     * Callbacks from addTask that have not finished yet. Every download event goes to all of them,
     * and a callback is dropped once completed or error fires for its own label. Reads and writes
     * hold the StickerDownloadHelper.class lock.
     */
    private final List<DownCallBack> list = new ArrayList<>();

    private StickerDownloadHelper() {
    }


    public static StickerDownloadHelper getInstance() {
        if (mInstance == null) {
            synchronized (StickerDownloadHelper.class) {
                if (mInstance == null) {
                    mInstance = new StickerDownloadHelper();
                }
            }
        }
        return mInstance;
    }

    // the label is the part of the task name before ".zip"
    private String getLabelFromTask(BaseDownloadTask task) {
        String url = task.getFilename(); // "<label>.zip", as addTask names it
        int indexOf = url.indexOf(".zip");
        // A file name without ".zip" yields null, and each listener method then ignores the event.
        if (indexOf == -1) {
            return null;
        }
        String lowerCase = url.substring(0, indexOf);
        return lowerCase;
    }

    private FileDownloadListener queueTarget = new FileDownloadListener() {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            String lable = getLabelFromTask(task);
            if (lable == null) return;
            // Pending only marks the row as wanting a download; no callback is told.
            saveStickerDownloadStatus(lable, ViewStickerDownloadStatus.STICKER_WANT_TO_DOWNLOAD);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            String lable = getLabelFromTask(task);
            if (lable == null) return;
            int status;
            String sourcePath = task.getPath();
            File task_file = new File(sourcePath);
            if (task_file.exists()) {
                // For a zip at files/abc.zip the target folder is files/abc.
                String destPath = task_file.getParentFile().getAbsolutePath() + "/" + lable;
                File dest_file = new File(destPath);
                // already extracted
                if (dest_file.isDirectory() && dest_file.exists() && dest_file.listFiles().length > 1) {
                    // A directory with more than one entry counts as already unpacked, so unzip is
                    // skipped and success is stored.
                    status = ViewStickerDownloadStatus.STICKER_SUCCESS;
                    saveStickerDownloadStatus(lable, status);
                } else {
                    try {
                        ZipUtils.unzip(sourcePath, destPath);
                        status = ViewStickerDownloadStatus.STICKER_SUCCESS;
                        saveStickerDownloadStatus(lable, status);
                    } catch (Exception e) {
                        e.printStackTrace();
                        status = ViewStickerDownloadStatus.STICKER_FAIL;
                        saveStickerDownloadStatus(lable, status);
                    } finally {
                        // The zip is removed once unpacking has been attempted.
                        task_file.delete();
                    }
                }
            } else {
                // The zip is missing, so callbacks are told this failed and the failure is stored.
                status = ViewStickerDownloadStatus.STICKER_FAIL;
                saveStickerDownloadStatus(lable, status);
            }
            // Drops the downloader's record for this task id and path once the result is stored.
            FileDownloader.getImpl().clear(task.getId(), task.getPath());


            // Every callback hears about every label and must filter by label itself; only
            // callbacks whose mLabel equals this label are removed. Example: with callbacks for
            // "a" and "b" registered, finishing "a" calls completed("a") on both and removes only
            // the first.
            synchronized (StickerDownloadHelper.class) {
                if (list.size() > 0) {
                    for (Iterator<DownCallBack> iterator = list.iterator(); iterator.hasNext(); ) {
                        DownCallBack next = iterator.next();
                        if (status == ViewStickerDownloadStatus.STICKER_SUCCESS) {
                            next.completed(lable);
                        } else {
                            next.error(lable);
                        }
                        if (next.mLabel.equals(lable))
                            iterator.remove();
                    }
                }
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            String lable = getLabelFromTask(task);
            if (lable == null) return;
            int status;
            File file = new File(task.getPath());
            // The partial file is only scheduled for deletion at VM exit, not removed here.
            file.deleteOnExit();
            FileDownloader.getImpl().clear(task.getId(), task.getPath());
            status = ViewStickerDownloadStatus.STICKER_FAIL;
            saveStickerDownloadStatus(lable, status);
            synchronized (StickerDownloadHelper.class) {
                if (list.size() > 0) {
                    for (Iterator<DownCallBack> iterator = list.iterator(); iterator.hasNext(); ) {
                        DownCallBack next = iterator.next();
                        next.error(lable);
                        if (next.mLabel.equals(lable))
                            iterator.remove();
                    }
                }
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            String lable = getLabelFromTask(task);
            if (lable == null) return;
            // Example: 512 of 2048 bytes gives 25.0, passed on as 25. Only the LOADING status is
            // stored; the percent reaches callbacks alone.
            float percent = (float) soFarBytes / totalBytes * 100;
            StickerDownloadHelper.this.saveStickerDownloadStatus(lable, ViewStickerDownloadStatus.STICKER_LOADING);

            synchronized (StickerDownloadHelper.class) {
                if (list.size() > 0) {
                    for (DownCallBack next : list) {
                        next.progress(lable, (int) percent);
                    }
                }
            }
        }
    };

    /**
     * Registers the callback and queues the download at <files dir>/<label>.zip, the name
     * getLabelFromTask later splits to get the label back. A null callback queues nothing. Passing
     * true to start runs the queue serially, one sticker at a time. A callback added twice is told
     * of each event twice until its label finishes.
     */
    synchronized void addTask(String netPath, DownCallBack callback) {
        if (callback == null) return;
        synchronized (StickerDownloadHelper.class) {
            list.add(callback);
        }
        FileDownloader downloader = FileDownloader.getImpl();
        downloader.create(netPath)
                .setPath(DoveboxApp.instance.getFilesDir().getAbsolutePath() + "/" + callback.mLabel + ".zip")
                .setListener(queueTarget).asInQueueTask().enqueue();
        downloader.start(queueTarget, true);
    }

    /**
     * Returns null when the database has no row for the label; otherwise parses the stored JSON.
     */
    BeanImStickerList.DataBean.ExpressionGifsBean  getSingleStickerFromDb(String lable) {
        BeanImStickerList.DataBean.ExpressionGifsBean gifsBean = null;
        String  stickerFromDb = MQTTDbOperation.getInstance().getSingleSticker(lable);
        if (stickerFromDb != null) {
             gifsBean = JsonUtils.fromJson(stickerFromDb, BeanImStickerList.DataBean.ExpressionGifsBean.class);
        }
        return gifsBean;
    }


    /**
     * Returns null when the database holds no stickers, but an empty list when rows exist and none
     * has finished downloading; the list is ordered by the bean's own comparison.
     */
    public List<BeanImStickerList.DataBean.ExpressionGifsBean> getStickersFromDb() {
        List<String>  stickers = MQTTDbOperation.getInstance().getStickers();
        List<BeanImStickerList.DataBean.ExpressionGifsBean> data = new ArrayList<>();
        if (stickers != null && stickers.size() > 0) {
            for (String sticker :stickers) {
                BeanImStickerList.DataBean.ExpressionGifsBean gifsBean = JsonUtils.fromJson(sticker, BeanImStickerList.DataBean.ExpressionGifsBean.class);
                if (gifsBean.download_status == ViewStickerDownloadStatus.STICKER_SUCCESS) {
                    data.add(gifsBean);
                }
            }
            Collections.sort(data);
            return data;
        }

        return null;
    }


    /**
     * Reads the row, overwrites only download_status and writes the JSON back, so the label must
     * already have a row (ViewStickerDownloadStatus inserts one before queuing). Only a success
     * posts UpdateEmojiBoardEvent with the updated bean.
     */
    private void saveStickerDownloadStatus(String  lable ,  int status) {
        BeanImStickerList.DataBean.ExpressionGifsBean singleStickerFromDb = getSingleStickerFromDb(lable);
        singleStickerFromDb.download_status = status;
        MQTTDbOperation.getInstance().updateSticker(lable, JsonUtils.toJson(singleStickerFromDb));
        if (status == ViewStickerDownloadStatus.STICKER_SUCCESS) {
            EventBus.getDefault().post(new UpdateEmojiBoardEvent(singleStickerFromDb, 0));
        }
    }

    /**
     * Per-download listener. mLabel ties it to one download and decides when it leaves the list,
     * while each method's label argument names the download the event is about.
     */
    abstract static class DownCallBack {
        final String mLabel;

         DownCallBack(String lable) {
            mLabel = lable;
        }

        abstract void progress(String lable ,int progress);

        abstract  void completed(String lable);

        abstract void error(String lable);
    }
}
