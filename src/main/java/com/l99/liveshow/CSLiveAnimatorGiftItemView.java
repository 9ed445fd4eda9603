/*
 * Shows one gift notice in a live room: the sender's avatar and name, the gift's name and icon,
 * and a combo count drawn as up to three digit images after a multiply sign. A caller uses
 * showGift for a combo update, which redraws the digits and replays a short scale-and-fade
 * animation, or resetAndShowGift for a new gift with the count hidden. Both paths post the text
 * and image update to the UI queue and queue a delayed message. Two seconds later, MessageHandler
 * passes the sender and gift names back through GiftCallback.removeGiftMessage. showGift drops
 * pending dismissals first, so repeated combos keep the item on screen.
 */
package com.l99.liveshow;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;
import com.l99.model.ExtMessage;
import com.l99.smallfeature.ImageLoader;

import java.lang.ref.WeakReference;

/**
 * 直播间礼物Item
 */
public class CSLiveAnimatorGiftItemView extends FrameLayout {
    private final String tag = "LiveGift";
    private Context context;

    private SimpleDraweeView avatarView;
    private TextView userNameView;
    private TextView giftNameView;
    private SimpleDraweeView giftIconView;
    private ImageView multiplyIconView;
    private ImageView firstNumView;
    private ImageView secondNumView;
    private ImageView thirdNumView;
    /**
     * Indexed by a single digit value. setRepeatNumUI only computes indexes from 0 to 9, because
     * it clamps counts to 999 and splits them with /10 and %10.
     */
    private int[] numberDrawables = new int[]{
            R.drawable.number_0,
            R.drawable.number_1,
            R.drawable.number_2,
            R.drawable.number_3,
            R.drawable.number_4,
            R.drawable.number_5,
            R.drawable.number_6,
            R.drawable.number_7,
            R.drawable.number_8,
            R.drawable.number_9,
    };

    private ExtMessage currentMessage;
    /**
     * Replaced on every showGift or resetAndShowGift call. The dismiss message reads this field
     * when it fires, so the latest callback receives the removal even for a message scheduled
     * earlier.
     */
    private GiftCallback callback;

    public CSLiveAnimatorGiftItemView(Context context) {
        super(context);
        setupContext(context);
    }

    public CSLiveAnimatorGiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupContext(context);
    }

    public CSLiveAnimatorGiftItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupContext(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CSLiveAnimatorGiftItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupContext(context);
    }

    /**
     * All four constructors end here, so the layout is inflated once whichever constructor runs.
     * The context must be stored before initViews, which reads it.
     */
    private void setupContext(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children to this FrameLayout. The
        // returned view is this view, so the lookups below search those children.
        View view = inflater.inflate(R.layout.animator_items, this);
        avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
        userNameView = (TextView) view.findViewById(R.id.userName);
        giftNameView = (TextView) view.findViewById(R.id.giftName);
        giftIconView = (SimpleDraweeView) view.findViewById(R.id.icon_gift);
        multiplyIconView = (ImageView) view.findViewById(R.id.icon_x);
        firstNumView = (ImageView) view.findViewById(R.id.first_num);
        secondNumView = (ImageView) view.findViewById(R.id.second_num);
        thirdNumView = (ImageView) view.findViewById(R.id.third_num);
    }

    /**
     * 展示礼物
     *
     * @param message 礼物消息
     */
    public void showGift(final ExtMessage message, final GiftCallback callback) {
        this.callback = callback;
        setCurrentMessage(message);
        // Clears every pending dismissal before scheduling a new one, so the two-second timer
        // restarts from this combo. Without this, an earlier combo's message would remove the item
        // early.
        handler.removeCallbacksAndMessages(null);
        scheduleDismiss(message);

        int repeatNum = message.getGift().getRepeatSend();
        // Runs before startRepeatAnimations, because that method decides which digit views to
        // animate from the visibility set here.
        setRepeatNumUI(repeatNum);
        // One AnimationSet instance is started on every visible digit view, so they scale and fade
        // together.
        final AnimationSet animation = createAnimationSet();
        // The content update is posted, so it runs after the animations below have started.
        setGiftAndUserContent(message);
        startRepeatAnimations(animation);
    }

    private void startRepeatAnimations(AnimationSet animation) {
        startAnimation(multiplyIconView, animation);
        startAnimation(firstNumView, animation);
        // Only digits made visible by setRepeatNumUI are animated. For counts under 10, only the
        // first digit and the multiply sign move.
        if (secondNumView.getVisibility() == View.VISIBLE) {
            startAnimation(secondNumView, animation);
        }
        if (thirdNumView.getVisibility() == View.VISIBLE) {
            startAnimation(thirdNumView, animation);
        }
    }

    /**
     * 启动动画
     */
    private void startAnimation(View view, AnimationSet animation) {
        // Cancels an animation still running from the previous combo, so a rapid repeat starts
        // again from full size.
        if (view.getAnimation() != null) {
            view.getAnimation().cancel();
        }
        view.startAnimation(animation);
    }

    /**
     * 设置当前展示消息
     *
     * @param message 礼物消息
     */
    private void setCurrentMessage(ExtMessage message) {
        this.currentMessage = message;
    }

    /**
     * 实例化动画
     *
     * @return 连击动画
     */
    @NonNull
    private AnimationSet createAnimationSet() {
        // Passing true makes the set's interpolator apply to both children. Scale goes from 1.5x
        // to 1x around the centre while alpha goes from 0.5 to 1, over 50 ms, accelerating with
        // factor 2.
        AnimationSet animation = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alpha = new AlphaAnimation(0.5f, 1f);
        animation.setDuration(50);
        AccelerateInterpolator ac = new AccelerateInterpolator(2);
        animation.addAnimation(scale);
        animation.addAnimation(alpha);
        animation.setInterpolator(ac);
        return animation;
    }

    /**
     * 设置连击次数UI
     *
     * @param repeatNum 连击数
     */
    private void setRepeatNumUI(int repeatNum) {
        // A repeatNum of 1 or less matches no branch, so every digit view and the multiply sign
        // keep whatever state they had before.
        int firstNum = -1;
        int secondNum = -1;
        int thirdNum = -1;
        if (repeatNum > 1 && repeatNum < 10) {
            //只有一位
            multiplyIconView.setVisibility(View.VISIBLE);
            firstNum = repeatNum;
            firstNumView.setImageResource(numberDrawables[firstNum]);
            firstNumView.setVisibility(VISIBLE);
            secondNumView.setVisibility(GONE);
            thirdNumView.setVisibility(GONE);
        } else if (repeatNum >= 10 && repeatNum < 100) {
            //两位
            multiplyIconView.setVisibility(View.VISIBLE);
            // Two digits: 47 gives first = 4 and second = 7.
            firstNum = repeatNum / 10;
            secondNum = repeatNum % 10;

            firstNumView.setImageResource(numberDrawables[firstNum]);
            secondNumView.setImageResource(numberDrawables[secondNum]);

            firstNumView.setVisibility(VISIBLE);
            secondNumView.setVisibility(VISIBLE);
            thirdNumView.setVisibility(GONE);
        } else if (repeatNum >= 100) {
            multiplyIconView.setVisibility(View.VISIBLE);


            // Counts above 999 are clamped so three digits suffice: 1234 shows as 9, 9, 9, and 305
            // gives first = 3, second = 0, third = 5.
            repeatNum = Math.min(repeatNum, 999);
            firstNum = repeatNum / 100;
            secondNum = (repeatNum / 10) % 10;
            thirdNum = repeatNum % 10;


            firstNumView.setImageResource(numberDrawables[firstNum]);
            secondNumView.setImageResource(numberDrawables[secondNum]);
            thirdNumView.setImageResource(numberDrawables[thirdNum]);

            firstNumView.setVisibility(VISIBLE);
            secondNumView.setVisibility(VISIBLE);
            thirdNumView.setVisibility(VISIBLE);

        }

    }

    /**
     * 重置并且展示礼物
     */
    public void resetAndShowGift(final ExtMessage message, final GiftCallback callback) {
        // Hides the count and plays no animation. Unlike showGift, it leaves earlier pending
        // dismissals queued, so they still fire alongside the new one.
        this.callback = callback;
        multiplyIconView.setVisibility(View.GONE);
        firstNumView.setVisibility(View.GONE);
        secondNumView.setVisibility(View.GONE);
        thirdNumView.setVisibility(View.GONE);
        setGiftAndUserContent(message);
        scheduleDismiss(message);

    }

    /**
     * 设置礼物和用户信息内容
     */
    private void setGiftAndUserContent(final ExtMessage message) {
        // Posted through avatarView, so the update runs later on the UI thread rather than inside
        // the caller's call.
        avatarView.post(new Runnable() {
            @Override
            public void run() {
                boolean existedUser = false;
                boolean existedGift = false;
                CharSequence tempUser = userNameView.getText();
                // Compares the text already on screen with the incoming names. Images and text
                // reload only when the user name or the gift name differs, so a repeated combo
                // from the same sender and gift leaves the images alone.
                if (tempUser != null && tempUser.toString().equals(message.getUserInfo().getName())) {
                    existedUser = true;
                }
                CharSequence tempGift = giftNameView.getText();
                if (tempGift != null && tempGift.toString().equals(message.getGift().getName())) {
                    existedGift = true;
                }
                if (!existedUser || !existedGift) {
                    String url = message.getUserInfo().getPhotoPath();
                    ImageLoader.displayServerImage(avatarView, url);
                    String iconUrl = message.getGift().getIcon();
                    // An empty icon URL skips loading, leaving the previous gift icon in place.
                    if (!TextUtils.isEmpty(iconUrl)) {
                        ImageLoader.displayGiftImage(giftIconView, iconUrl);
                    }
                    setCurrentMessage(message);
                    userNameView.setText(message.getUserInfo().getName());
                    giftNameView.setText(message.getGift().getName());
                }
            }
        });


    }

    /**
     * Handler's no-argument constructor binds to the looper of the thread that builds this view.
     * MessageHandler holds the view weakly, so delayed messages do not keep it alive.
     */
    private final Handler handler = new MessageHandler(this);

    private static class MessageHandler extends Handler {

        private WeakReference<CSLiveAnimatorGiftItemView> viewRef;

        public MessageHandler(CSLiveAnimatorGiftItemView view) {
            viewRef = new WeakReference<CSLiveAnimatorGiftItemView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the view has been collected, the message is dropped and no callback runs.
            CSLiveAnimatorGiftItemView liveShowGiftItemView = viewRef.get();
            if (liveShowGiftItemView != null) {
                switch (msg.what) {
                    // Code 0 is the only one handled: the dismissal sent by scheduleDismiss.
                    case 0:
                        Bundle data = msg.getData();
                        if (data != null) {
                            // Missing keys read as empty strings rather than null.
                            String username = data.getString("username", "");
                            String giftname = data.getString("giftname", "");
                            if (liveShowGiftItemView.callback != null) {
                                liveShowGiftItemView.callback.removeGiftMessage(username, giftname);
                            }
                        }
                        break;
                }
            }

        }
    }

    /**
     * 延迟两秒钟清除当前显示的消息
     */
    private void scheduleDismiss(ExtMessage message) {
        if (handler != null) {
            Message msg = handler.obtainMessage(0);
            Bundle data = new Bundle();
            // The names are copied into the Bundle now, so the callback later receives this
            // message's names even if the view shows another gift by then.
            data.putString("username", message.getUserInfo().getName());
            data.putString("giftname", message.getGift().getName());
            msg.setData(data);
            // Fires after 2000 ms unless a later showGift call removes it first.
            handler.sendMessageDelayed(msg, 2000);
        }
    }
}
