/*
 * Runs one gift banner slot: it fills in the sender's avatar, name, gift text and icon, flies them
 * in, and then shows each queued repeat count in turn. addRepeat offers counts to pendingGifts,
 * and pollNext takes them one at a time into playGift, which is chained either from the number
 * animator's end listener or by a direct call. FrameHandler sets the timing: message 1 closes the
 * frame to further appends, and message 0 later checks the queue and, when it is empty, starts the
 * exit AnimatorSet. When the set's second animation ends, canShow and canAcceptGift are reopened
 * 50 ms later. The owning container routes gifts through isAvailable and isSameGift, and it calls
 * setModel before startAnimation.
 */
package com.l99.liveshow.normal_gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.text.CommonUtils;
import com.l99.bedutils.text.SpanHelper;
import com.l99.im_mqtt.entity.SenderInfo;
import com.l99.liveshow.LiveShowChatRoomView;
import com.l99.smallfeature.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;

public class GiftFrameLayout extends FrameLayout {
    public ObjectAnimator animator;
    /**
     * Repeat counts waiting to be displayed, in arrival order; the exit set empties it when it
     * ends.
     */
    final LinkedBlockingQueue<Integer> pendingGifts = new LinkedBlockingQueue<>();
    int repeatCount = 0;
    private LayoutInflater inflater;

    private final Context context;
    SimpleDraweeView giftImage;
    SimpleDraweeView userHeader;
    RelativeLayout container;
    TextView nicknameView;
    TextView signView;
    TextView numView;

    private LiveShowChatRoomView.GiftMessage model;
    /**
     * Holds this frame only through a WeakReference, so delayed messages that are still queued do
     * nothing once the frame has been collected.
     */
    private final FrameHandler handler = new FrameHandler(this);
    /**
     * Built lazily by the first playGift of a show cycle and set back to null when playNext starts
     * it, so each cycle gets a new set.
     */
    private AnimatorSet animatorSet = null;
    private GiftNormalContainer containerView;
    private boolean firstLayout;
    /**
     * False from startAnimation until resetRunnable runs after the exit; while false, isAvailable
     * reports the frame busy.
     */
    private boolean canShow = true;
    /**
     * Turned off by message 1, 1.5 s after the latest playGift, and turned on again only by
     * resetRunnable.
     */
    private boolean canAcceptGift = true;

    private static class FrameHandler extends Handler {

        private WeakReference<GiftFrameLayout> frameRef;

        public FrameHandler(GiftFrameLayout layout) {
            this.frameRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            GiftFrameLayout frameLayout = frameRef.get();
            if (frameLayout != null) {
                switch (msg.what) {
                    case 0:
                        // after show animation complete, to determine whether play next gift;
                        frameLayout.playNext();
                        break;
                    case 1:
                        // stop appending gifts to this frame after the delay
                        frameLayout.canAcceptGift = false;
                        return;
                }
            }
        }
    }

    /**
     * isShown is true only when this view and all its ancestors are visible, so a frame hidden by
     * the exit animation counts as free once canShow is true again.
     */
    public boolean isAvailable() {
        return canShow && !isShown();
    }

    public GiftFrameLayout(Context context) {
        this(context, null);
    }

    public GiftFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        initViews();
    }

    public void setContanerView(GiftNormalContainer target) {
        containerView = target;
    }

    /**
     * Matches on the same sender uid and the same gift_icon while appends are still open; after
     * the exit set clears model, this always returns false.
     */
    public boolean isSameGift(LiveShowChatRoomView.GiftMessage what) {
        if (what == null || model == null || TextUtils.isEmpty(what.gift_icon)) {
            return false;
        }
        if (!canAcceptGift) {
            // appending is closed for this frame
            return false;
        }
        SenderInfo myself = what.getSenderInfo();
        SenderInfo myHistory = model.getSenderInfo();
        if (model != null && myself != null && myHistory != null) {
            return myself.getUid() == myHistory.getUid() && what.gift_icon.equals(model.gift_icon);
        }
        return false;
    }

    public void addRepeat(int repeat) {
        // offer on an unbounded LinkedBlockingQueue succeeds, and polling starts at once only when
        // no count animation is running; otherwise the running animator's end listener picks this
        // count up.
        if (pendingGifts.offer(repeat)) {
            if (animator == null || !animator.isStarted())
                pollNext();
        }
    }

    public void setFirstLayout(boolean firstLayout) {
        this.firstLayout = firstLayout;
    }

    private void initViews() {
        // Inflated with attachToRoot false and then added explicitly, so the layout is the single
        // child of this frame.
        View view = inflater.inflate(R.layout.item_liveshow_normal_gift, this, false);
        container = (RelativeLayout) view.findViewById(R.id.animation_person_rl);
        giftImage = (SimpleDraweeView) view.findViewById(R.id.animation_gift);
        numView = (TextView) view.findViewById(R.id.animation_num);

        userHeader = (SimpleDraweeView) view.findViewById(R.id.gift_userheader_iv);
        nicknameView = (TextView) view.findViewById(R.id.gift_usernickname_tv);
        signView = (TextView) view.findViewById(R.id.gift_usersign_tv);
        addView(view);
    }

    /**
     * repeat_send overwrites repeatCount only when it is non-zero. An empty sender name leaves the
     * previous nickname text in place, and a vip_flag of 1 selects the VIP name color.
     */
    public void setModel(LiveShowChatRoomView.GiftMessage msg) {
        model = msg;
        int r = msg.repeat_send;
        if (r != 0) repeatCount = r;
        SenderInfo send = msg.getSenderInfo();
        String username = send != null ? send.getName() : "";
        if (!TextUtils.isEmpty(username)) {
            TextView date = nicknameView;
            if (send != null && send.getVip_flag() == 1) {
                date.setTextColor(ActivityCompat.getColor(context, R.color.vip_name_color));
            } else {
                date.setTextColor(ActivityCompat.getColor(context, R.color.white));
            }
            date.setText(username);
        }
        String userPhoto = send != null ? send.getPhotopath() : "";
        ImageLoader.displayServerImage(userHeader, userPhoto);
        String giftName = msg.gift_name;
        if (!TextUtils.isEmpty(giftName)) {
            SpannableString drawLine = SpannableString.valueOf("送了" + giftName);
            ForegroundColorSpan foreground = new ForegroundColorSpan(Color.WHITE);
            // The white span covers only the two-character prefix; the gift name keeps the
            // TextView's own color.
            drawLine.setSpan(foreground, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            signView.setText(drawLine);
        }
        String giftIcon = msg.gift_icon;
        if (!TextUtils.isEmpty(giftIcon)) {
            ImageLoader.displayGiftImage(giftImage, giftIcon);
        }

    }

    /**
     * Marks the frame busy, then flies the person block and the gift icon in from -getWidth() to
     * 10 dp over 400 ms with overshoot. The start listener makes the frame visible and opaque and
     * clears any old count before the first count plays.
     */
    public AnimatorSet startAnimation(int repeat) {
        canShow = false;
        ObjectAnimator personAnimator = com.l99.liveshow.normal_gift.AnimatorUtils.createFlyInAnimator(container, -getWidth(), CommonUtils.dpToPx(10), 400, new OvershootInterpolator());
        personAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                GiftFrameLayout.this.setVisibility(VISIBLE);
                GiftFrameLayout.this.setAlpha(1);
                numView.setVisibility(GONE);
                numView.setText("");
            }
        });
        ObjectAnimator v = com.l99.liveshow.normal_gift.AnimatorUtils.createFlyInAnimator(giftImage, -getWidth(), CommonUtils.dpToPx(10), 400, new OvershootInterpolator());
        personAnimator.start();
        v.start();
        return playGift(repeat);
    }

    /**
     * Two paths: with 5 or more counts queued here and 5 or more gifts waiting in the container,
     * the count is set directly and the next one is polled at once, recursively, so the backlog
     * drains in one pass. Otherwise a 250 ms number animation plays and its listener chains to the
     * next count.
     */
    private AnimatorSet playGift(int repeat) {
        if (animatorSet == null) {
            animatorSet = getAnimatorSet();
        }
        // both queues are long: show the count without the number animation
        if (pendingGifts.size() >= 5 && containerView.getDataSize() >= 5) {
            setRepeatCount2UI(repeat);
            if (!pendingGifts.isEmpty()) {
                pollNext();
            }
        } else {
            final ObjectAnimator numberAnimator = com.l99.liveshow.normal_gift.AnimatorUtils.createNumberAnimator(numView);
            numberAnimator.addListener(createRepeatListener(repeat));
            numberAnimator.setDuration(250);
            // Kept so addRepeat can tell whether a count animation is still in progress.
            animator = numberAnimator;
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    numberAnimator.start();
                }
            });
        }
        // Each call cancels and reschedules both timers, so the deadlines run from the latest
        // count shown; counts at 0 s and 1.0 s close appends at 2.5 s and check for exit at 3.0 s.
        handler.removeMessages(0);
        handler.removeMessages(1);
        // The frame flagged firstLayout checks for its exit 100 ms earlier than the other one.
        if (firstLayout) {
            handler.sendEmptyMessageDelayed(0, 1900);
        } else {
            handler.sendEmptyMessageDelayed(0, 2000);
        }
        // Appends close 400–500 ms before message 0 checks the queue, so from then on no new
        // counts are routed here.
        handler.sendEmptyMessageDelayed(1, 1500);
        return animatorSet;
    }

    @NonNull
    private AnimatorListenerAdapter createRepeatListener(final int repeat) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setRepeatCount2UI(repeat);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!pendingGifts.isEmpty()) {
                    pollNext();
                }
            }
        };
    }

    private void setRepeatCount2UI(final int repeat) {
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A count of 1 hides the number entirely; any other value is formatted by
                // SpanHelper and shown.
                if (repeat == 1) {
                    numView.setText("");
                    numView.setVisibility(View.GONE);
                } else {
                    numView.setVisibility(View.VISIBLE);
                    Spannable count = SpanHelper.numberSpannable(repeat);
                    numView.setText(count, TextView.BufferType.SPANNABLE);
                }
            }
        });
    }

    /**
     * When counts are still queued, the frame keeps playing; when the queue is empty, the exit set
     * starts once and is set to null, and a later call with no set does nothing.
     */
    private void playNext() {
        if (!pendingGifts.isEmpty()) {
            pollNext();
        } else {
            if (animatorSet != null) {
                animatorSet.start();
                animatorSet = null;
            }
        }
    }

    private void pollNext() {
        if (!pendingGifts.isEmpty()) {
            Integer next = pendingGifts.poll();
            // A null or non-positive count is dropped without being played.
            if (next != null && next > 0) {
                playGift(next);
            }
        }
    }

    /**
     * Posted 50 ms after the exit set's second animation ends, and this reopens the frame for both
     * new gifts and appends.
     */
    final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            canShow = true;
            canAcceptGift = true;
        }
    };

    @NonNull
    private AnimatorSet getAnimatorSet() {
        ObjectAnimator viewout = com.l99.liveshow.normal_gift.AnimatorUtils.createTranslationAnimator(this, 0, -100, 300, 0);
        viewout.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(INVISIBLE);
            }
        });
        ObjectAnimator viewin = com.l99.liveshow.normal_gift.AnimatorUtils.createTranslationAnimator(this, 100, 0, 0, 0);
        viewin.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                MainThreadHandler.getInstance().postDelayed(resetRunnable, 50);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.play(viewout).before(viewin); //out, then in;
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pendingGifts.clear();
                model = null;
            }
        });
        return set;
    }

}
