/*
 * Coordinates two gift frames fed from a queue of gift messages. enqueueGift adds a message to
 * pendingQueue and starts a 100 ms interval timer whose ticks arrive on the main thread. On each
 * tick the head message goes to dispatchGift, which either appends its repeat count to a frame
 * already showing the same sender and icon, starts it on a free frame, or leaves it for a later
 * tick. The timer shuts itself down when a tick finds the queue empty, and startTimer builds it
 * again on the next enqueue. Frames read getDataSize to decide whether to skip their number
 * animation.
 */
package com.l99.liveshow.normal_gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.l99.diyview.BitmapTextItem;
import com.l99.image2.Logger;
import com.l99.liveshow.LiveShowChatRoomView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 礼物容器 分时轮询式
 */

public class GiftNormalContainer extends LinearLayout {
    /**
     * Non-null while polling; the tick that finds the queue empty sets it back to null under the
     * container monitor.
     */
    private Observable<Long> timer;
    public Disposable disposable;
    /**
     * Messages waiting for a frame; the head is removed only when a frame takes it.
     */
    final LinkedBlockingQueue<LiveShowChatRoomView.GiftMessage> pendingQueue = new LinkedBlockingQueue();
    private int slot = 1;
    private GiftFrameLayout leftFrame;
    private GiftFrameLayout rightFrame;


    public GiftNormalContainer(Context context) {
        super(context);
        initFrames(context);
    }

    public GiftNormalContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFrames(context);
    }

    public GiftNormalContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFrames(context);
    }


    public int getDataSize() {
        return pendingQueue.size();
    }

    /**
     * Captures only the right frame's drawing cache, together with its on-screen position.
     */
    public BitmapTextItem getGiftAnimViewSnapshot() {

        rightFrame.setDrawingCacheEnabled(true);
        rightFrame.setDrawingCacheEnabled(true);
        int[] location = new int[2];
        rightFrame.getLocationOnScreen(location);

        return new BitmapTextItem(rightFrame.getDrawingCache(),location[0], location[1]);
    }

    /**
     * The right frame is flagged firstLayout, so it checks for its exit at 1.9 s against 2.0 s for
     * the left frame; the left frame is added as the first child.
     */
    private void initFrames(Context context) {
        leftFrame = new GiftFrameLayout(context);
        leftFrame.setContanerView(this);
        leftFrame.setFirstLayout(false);
        rightFrame = new GiftFrameLayout(context);
        rightFrame.setContanerView(this);
        rightFrame.setFirstLayout(true);
        addFrame(leftFrame);
        addFrame(rightFrame);
    }

    /**
     * Frames start invisible and unfocusable, so isShown is false and both report available before
     * any gift arrives.
     */
    private void addFrame(View frame) {
        addView(frame);
        frame.setVisibility(View.INVISIBLE);
        frame.setFocusable(false);
    }

    // 异步队列
    public void enqueueGift(LiveShowChatRoomView.GiftMessage what) {
        try{
            //进入对列尾部
            pendingQueue.offer(what);
            startTimer();
        }catch(Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * The tick's teardown and this method share the container monitor, so a call made during a
     * teardown waits, then finds timer null and builds a new one.
     */
    public synchronized void startTimer() {
        if (pendingQueue.isEmpty()) return;
        if (timer == null) {
            // The interval runs on the io scheduler, and its ticks are delivered on the main
            // thread where the frames are touched.
            timer = Observable.interval(100, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            timer.subscribe(new Observer<Long>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposable =d;
                }

                @Override
                public void onNext(Long aLong) {
                    onTick(aLong);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }

                public void onTick(Long value) {
                    // peek leaves the gift at the head until a frame takes it, so a gift no frame
                    // accepts is retried every 100 ms and holds back those behind it.
                    LiveShowChatRoomView.GiftMessage gift = pendingQueue.peek();
                    if (gift != null) {
                        Logger.debug("onNextGif: ", "处理一条动画");
                        dispatchGift(gift);
                    } else {
                        //如果发现没有礼物，就取消订阅，等待下次触发
                        synchronized (GiftNormalContainer.this) {
                            // The check is repeated under the lock so that a gift offered between
                            // the peek and this point is not stranded without a timer.
                            if (pendingQueue.isEmpty()) {
                                disposable.dispose();
                                timer=null;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Example: if the right frame is free and the left frame is showing the same sender and icon,
     * the count is appended on the left; if not, the gift starts on the right. If both frames are
     * busy, it is appended to whichever one matches, right first, or else it waits.
     */
    private void dispatchGift(LiveShowChatRoomView.GiftMessage gift) {
        GiftFrameLayout showingFrame = null;
        if (rightFrame.isAvailable() || leftFrame.isAvailable()) {
            // 至少有一个通道空闲;
            if (rightFrame.isAvailable()) {
                // 右侧空闲，检查是否和左侧活跃动画相同;
                if (canShowGift(leftFrame, gift)) {
                    showingFrame = leftFrame;
                } else {
                    //Queue rightFrame
                    showQueuedOnFrame(rightFrame);
                    return;
                }
            } else if (leftFrame.isAvailable()) {
                if (canShowGift(rightFrame, gift)) {
                    showingFrame = rightFrame;
                } else {
                    // Queue leftFrame
                    showQueuedOnFrame(leftFrame);
                    return;
                }
            } else {
                return;
            }
        } else {
            // 双通道都不可用;
            if (canShowGift(rightFrame, gift)) {
                showingFrame = rightFrame;
            } else if (canShowGift(leftFrame, gift)) {
                showingFrame = leftFrame;
            } else {
                return;
            }
        }

        showNextOnFrame(showingFrame);
    }

    /**
     * The poll runs on the calling thread, and only the count reaches the frame; the frame's model
     * stays the earlier message.
     */
    private void showNextOnFrame(final GiftFrameLayout frame) {
        Observable.fromCallable(new Callable<LiveShowChatRoomView.GiftMessage>() {
            @Override
            public LiveShowChatRoomView.GiftMessage call() throws Exception {
                return pendingQueue.poll();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LiveShowChatRoomView.GiftMessage>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(LiveShowChatRoomView.GiftMessage value) {
                        onGift(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void onGift(LiveShowChatRoomView.GiftMessage what) {
                        frame.addRepeat(what.repeat_send);
                    }
                });
    }

    /**
     * Availability is checked again, and then the head message starts a new show cycle on this
     * frame.
     */
    private void showQueuedOnFrame(final GiftFrameLayout frame) {
        if (frame.isAvailable()) {
            Observable.fromCallable(new Callable<LiveShowChatRoomView.GiftMessage>() {
                @Override
                public LiveShowChatRoomView.GiftMessage call() throws Exception {
                    return pendingQueue.poll();
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<LiveShowChatRoomView.GiftMessage>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(LiveShowChatRoomView.GiftMessage value) {
                            onGift(value);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }

                        public void onGift(LiveShowChatRoomView.GiftMessage what) {
                            showGift(frame, what);
                        }
                    });
        }
    }

    private void showGift(GiftFrameLayout layout, LiveShowChatRoomView.GiftMessage gift) {
        // setModel fills the views before startAnimation flies them in and switches the frame to
        // busy.
        layout.setModel(gift);
        AnimatorSet startAnima = layout.startAnimation(gift.repeat_send);
        if (startAnima.getListeners() == null || startAnima.getListeners().size() == 0) {
            startAnima.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    startTimer();
                }
            });
        }
    }

    private boolean canShowGift(GiftFrameLayout layout, LiveShowChatRoomView.GiftMessage giftMessage) {
        // True only while the frame holds the same sender and icon, still accepts appends, and is
        // visible on screen.
        return layout.isSameGift(giftMessage) && layout.isShown();
    }

}
