/*
 * Produces blurred or mosaicked copies of bitmaps, and owns a singleton with a task queue, a fixed
 * thread pool, a looper thread and an LRU bitmap cache. applyEffect picks one of the two static
 * effects by mode. On each message, the looper thread removes a task from the queue in FIFO or
 * LIFO order and hands it to the pool. It then takes one of threadCount permits, so it blocks in
 * handleMessage once all permits are taken. The looper thread holds handlerReady from its start
 * until looperHandler is assigned.
 */
package com.l99.ui.userdomain.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.image2.Logger;
import com.l99.widget.blur.StackBlur;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class ImageBlurLoader {


    /**
     * Decides which end of taskQueue nextTask removes from.
     */
    public static enum TaskOrder {
        FIFO,//先进先出 
        LIFO//后进先出
    }

    private LinkedList<Runnable> taskQueue;
    private ExecutorService threadPool;
    private Thread looperThread;
    /**
     * Created with threadCount permits; each handled message takes one after dispatching its task.
     */
    private volatile Semaphore taskPermits;
    private LruCache<String, Bitmap> memoryCache;
    private TaskOrder queueOrder = TaskOrder.LIFO;
    private Handler looperHandler;
    /**
     * Starts with one permit, which the looper thread takes before building looperHandler and
     * returns afterwards.
     */
    private volatile Semaphore handlerReady = new Semaphore(1);
    /**
     * Values for applyEffect's mode argument; any other value makes applyEffect return null.
     */
    public static int MODE_BLUR = 0;
    public static int MODE_MOSAIC = 1;

    private static ImageBlurLoader instance;

    /**
     * Lazy creation with a double check under the class lock, using three pool threads and LIFO
     * order, so the most recently queued task is taken first.
     */
    public static ImageBlurLoader getInstance() {

        if (instance == null) {
            synchronized (ImageBlurLoader.class) {
                if (instance == null) {
                    instance = new ImageBlurLoader(3, TaskOrder.LIFO);
                }
            }
        }
        return instance;

    }

    private ImageBlurLoader(int threadCount, TaskOrder queueOrder) {
        this.initialize(threadCount, queueOrder);
    }

    private void initialize(int threadCount, TaskOrder queueOrder) {
        looperThread = new Thread() {
            @Override
            public void run() {
                try {
                    handlerReady.acquire();
                } catch (InterruptedException e) {
                }
                // Looper.prepare must run on this thread before the Handler is built, so that the
                // no-argument Handler binds to this thread's message queue.
                Looper.prepare();
                looperHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Dispatches one queued task per message, then blocks on taskPermits when
                        // none remain, which holds back every later message on this looper.
                        threadPool.execute(nextTask());
                        try {
                            taskPermits.acquire();
                        } catch (InterruptedException e) {
                        }
                    }
                };
                handlerReady.release();
                Looper.loop();
            }
        };
        looperThread.start();
        // One eighth of the VM's maximum heap, in bytes, because sizeOf counts bytes; a 256 MB
        // limit gives a 32 MB cache.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                // Bytes per row times rows, the memory held by the bitmap's pixels.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        threadPool = Executors.newFixedThreadPool(threadCount);
        taskPermits = new Semaphore(threadCount);
        taskQueue = new LinkedList<Runnable>();
        // A null order falls back to LIFO.
        this.queueOrder = (queueOrder == null ? TaskOrder.LIFO : queueOrder);
    }

    public Bitmap applyEffect(String fullUrl, SimpleDraweeView iv, Bitmap defaultBitmap, int mode) {
        Bitmap processedImage = null;
        // Blur uses the view's measured size and its left and top as offsets; a view not yet
        // measured reports 0, which blurBitmap replaces with 250.
        if (mode == MODE_BLUR) {
            processedImage = blurBitmap(defaultBitmap, iv.getMeasuredWidth(), iv.getMeasuredHeight(), iv.getLeft(), iv.getTop());

        } else if (mode == MODE_MOSAIC) {
            // Mosaics the middle of the bitmap with a 1/8 margin on each side. An 800x800 bitmap gives
            // Rect(100, 100, 700, 700), with 10-pixel blocks.
            processedImage = makeMosaic(defaultBitmap, new Rect(defaultBitmap.getWidth() / 8,
                    defaultBitmap.getHeight() / 8, defaultBitmap.getWidth() / 8 * 7, defaultBitmap.getHeight() / 8 * 7), 10);

        }

        return processedImage;
    }

    /**
     * Synchronized on the loader so that concurrent callers can't remove from the LinkedList at
     * once; an empty queue makes removeFirst or removeLast throw NoSuchElementException.
     */
    private synchronized Runnable nextTask() {
        Runnable task = null;
        if (this.queueOrder == TaskOrder.FIFO) {
            task = taskQueue.removeFirst();
        } else if (this.queueOrder == TaskOrder.LIFO) {
            task = taskQueue.removeLast();
        }
        return task;
    }


    /**
     * Uses the default ratio of 50: a 500x300 view yields a 10x6 overlay before blurring.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int width, int height, int offsetX, int offsetY) {
        return blurBitmap(bitmap, width, height, offsetX, offsetY, 50f);
    }

    /**
     * A zero width or height becomes 250 pixels. The overlay is width/ratio by height/ratio, so
     * 250/50 gives 5 pixels. A side smaller than ratio gives 0, which Bitmap.createBitmap rejects.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int width, int height, int offsetX, int offsetY, float ratio) {

        if (width == 0) {
            width = 250;
            Logger.info("blurBitmap","viewWidth == 0");
        }

        if (height == 0) {
            height = 250;
            Logger.info("blurBitmap","viewHeight == 0");
        }
        float viewWidth = width;
        float viewHeight = height;
        int bitmapWidth = (int) (viewWidth / ratio);
        int bitmapHeight = (int) (viewHeight / ratio);
        Bitmap overlay = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // The matrix stretches the source to view size, then the canvas shrinks it by ratio and
        // shifts it by the offsets in the shrunken space. A 500x500 view with ratio 50 draws into
        // a 10x10 overlay.
        canvas.translate(-offsetX / ratio, -offsetY / ratio);
        canvas.scale(1 / ratio, 1 / ratio);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        Matrix matrix = new Matrix();
        matrix.setScale(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());
        canvas.drawBitmap(bitmap, matrix, paint);
        int searchRadius = (int) 2f;
        // If StackBlur throws, the downscaled overlay is returned unblurred.
        try {
            overlay = StackBlur.blur(overlay, searchRadius, true);
        } catch (Exception e) {

        }
        return overlay;


    }


    /**
     * 对图片做马赛克处理 (如果是裁剪过的图片请裁剪后再调用做马赛克的方法)
     *
     * @param bitmap    原始图片
     * @param outRect   目标图片显示(显示在原始图片的rect数值 null 则显示原始图片)
     * @param blockSize 马赛克矩形块的大小，单位像素
     * @return 返回结果图片
     * @throws OutOfMemoryError
     */
    public static Bitmap makeMosaic(Bitmap bitmap, Rect outRect, int blockSize)
            throws OutOfMemoryError {
        // Null, zero-sized or recycled input throws a RuntimeException instead of returning.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0
                || bitmap.isRecycled()) {
            throw new RuntimeException("bad bitmap to add mosaic");
        }

        // Blocks smaller than 4 pixels are raised to 4.
        if (blockSize < 4) {
            blockSize = 4;
        }

        // A null rect becomes an empty Rect and so mosaics the whole bitmap; an empty rect passed
        // in is itself overwritten by rect.set below.
        Rect rect = (outRect == null) ? new Rect() : outRect;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int rectWidth = 0;
        int rectHeight = 0;
        if (rect.isEmpty()) { // 如果rect为空则 马赛克整个图片
            rect.set(0, 0, bitmapWidth, bitmapHeight);
            rectWidth = bitmapWidth;
            rectHeight = bitmapHeight;
        } else {
            rectWidth = rect.width();
            rectHeight = rect.height();
        }

        Logger.info("makeMosaic","left" + rect.left + " top" + rect.top + " rectW:"+rectWidth+" rectH"+rectHeight);
        // Works on a copy of every pixel in row-major order, with index y * width + x, so the
        // input bitmap is left unchanged.
        int[] pixArr = new int[bitmapWidth * bitmapHeight];
        // 获取全部图片
        bitmap.getPixels(pixArr, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        // Rounds up so a partial block at the edge is still covered: a 600-pixel span with
        // 10-pixel blocks gives 60 rows, and 605 gives 61.
        int rowCount = (int) Math.ceil(rectHeight / (float) blockSize);
        int columnCount = (int) Math.ceil(rectWidth / (float) blockSize);
        Logger.info("makeMosaic","rowCount:" + rowCount+" columnCount"+columnCount);
        int fillTop = 0;
        int fillLeft = 0;
        // 图像进行横向分块，一次一个字块
        for (int row = 0; row < rowCount; row++) {

            for (int column = 0; column < columnCount; column++) {
                // fillMosaicBlock takes 1-based coordinates, hence the +1: the first block with
                // rect.left 100 starts at x 101, which is array column 100.
                fillLeft = rect.left + column * blockSize + 1;

                fillTop = rect.top + row * blockSize + 1;

                fillMosaicBlock(pixArr, fillLeft, fillTop, blockSize, bitmapWidth, bitmapHeight);
            }
        }
        Bitmap mosaicBitmap;
        mosaicBitmap = Bitmap.createBitmap(pixArr, bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        return mosaicBitmap;
    }


    /**
     * Paints one square with the color of the pixel near its centre. Coordinates are 1-based and
     * inclusive, and are clamped to width and height. For fillLeft 101, fillTop 101 and blockSize
     * 10, it samples x 106, y 106 (index 105 * width + 105) and fills x and y 101 through 110.
     */
    private static void fillMosaicBlock(int[] pixArr, int fillLeft, int fillTop, int blockSize, int bitmapWidth, int bitmapHeight) {

        int fillRight = (fillLeft + blockSize - 1);
        if (fillRight > bitmapWidth) {
            fillRight = bitmapWidth;
        }
        int fillBottom = (fillTop + blockSize - 1);
        if (fillBottom > bitmapHeight) {
            fillBottom = bitmapHeight;
        }

        int pointX = fillLeft + blockSize / 2;
        if (pointX > bitmapWidth) {
            pointX = bitmapWidth;
        }
        int pointY = fillTop + blockSize / 2;
        if (pointY > bitmapHeight) {
            pointY = bitmapHeight;
        }
        int fillColor = pixArr[(pointY - 1) * bitmapWidth + pointX - 1];
        for (int j = fillTop; j <= fillBottom; j++) {
            // j - 1 turns the 1-based row into a 0-based array row.
            int lineOffset = (j - 1) * bitmapWidth;
            for (int i = fillLeft; i <= fillRight; i++) {
                pixArr[lineOffset + i - 1] = fillColor;
            }
        }
    }

}
