/*
 * Shows live-room system messages one at a time in a banner, queuing whatever arrives while one is
 * on screen. enqueueMsg adds to msgQueue and, when nothing is showing, posts the first poll to the
 * main thread; setSysMsgInfo then builds the text, colours the sender's name and plays either the
 * VIP slide-in or the plain fade-in. Each exit animation ends by clearing sending and polling the
 * next message, so the queue drains as a chain of animations. Every write to sending happens under
 * the view's own monitor, and keywordIndex carries the name position from findKeywordIndex to the
 * span methods.
 */
package com.l99.liveshow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.entity.SenderInfo;
import com.l99.im_mqtt.utils.SmileUtils;
import com.calmeto.mqttsdk.dao.ChatMsg;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class CSLiveShowSysMsgView extends FrameLayout {

    /**
     * Two alternative banners, the VIP one for VIP senders other than the anchor and the plain one
     * for everyone else; each branch of setSysMsgInfo hides one and shows the other.
     */
    private TextView nameAndTextView, vipNameAndTextView;

    private Context context;
    /**
     * Created without a capacity, so it is bounded only by Integer.MAX_VALUE; it is drained by the
     * post in enqueueMsg and by the end of each exit animation.
     */
    private LinkedBlockingQueue<ChatMsg> msgQueue = new LinkedBlockingQueue<>();
    /**
     * Start of the first occurrence of the sender name in the current text, or -1;
     * findKeywordIndex rewrites it for each message before the span methods read it.
     */
    private int keywordIndex;
    /**
     * Created lazily, only when the SmileUtils conversion fails.
     */
    private Spannable.Factory spannableFactory;
    /**
     * True while a message is on screen or a first show has been posted; new messages then only
     * queue.
     */
    private boolean sending;

    public CSLiveShowSysMsgView(Context context) {
        super(context);
        initView(context);
    }

    public CSLiveShowSysMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CSLiveShowSysMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CSLiveShowSysMsgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.liveshow_sysmsg_view, this);
        nameAndTextView = (TextView) view.findViewById(R.id.nameAndText);
        vipNameAndTextView = (TextView) view.findViewById(R.id.vipNameAndText);
    }

    public synchronized void enqueueMsg(ChatMsg msg) {
        try {
            // offer with a timeout only waits when the queue is full; sending is set before
            // posting, so later calls only queue until the chain of animations frees it.
            msgQueue.offer(msg, 2, TimeUnit.SECONDS);
            if (!msgQueue.isEmpty() && !sending) {
                sending = true;
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, where the banner views and animators are
                        // touched.
                        ChatMsg msg = msgQueue.poll();
                        setSysMsgInfo(msg);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private synchronized void setSysMsgInfo(ChatMsg msg) {
        // A null message releases the flag and retries with the next queued one, so a null head
        // does not stall the queue.
        if (msg == null) {
            sending = false;
            if (msgQueue.isEmpty())
                return;
            ChatMsg nextMsg = msgQueue.poll();
            setSysMsgInfo(nextMsg);
            return;
        }

        ChatMsgExt chatMsgExt;
        String name, text, account_id;
        chatMsgExt = null;
        name = text = "";
        int vipFlag;
        // Without sender info the name stays empty, vipFlag is 0 and account_id is empty, which
        // later disables highlighting and selects the plain banner.
        if (msg != null) {
            chatMsgExt = new ChatMsgExt(msg);
            text = chatMsgExt.getBody();
            SenderInfo senderInfo = chatMsgExt.getSenderInfo();
            if (senderInfo != null) {
                name = senderInfo.getName();
                vipFlag = senderInfo.getVip_flag();
                account_id = senderInfo.getUid() + "";
            } else {
                vipFlag = 0;
                account_id = "";
            }
        } else {
            vipFlag = 0;
            account_id = "";
        }
        // Marks the banner busy both for the posted first call and for the recursive calls made
        // from animation ends.
        sending = true;
        nameAndTextView.setText("");

        // shorten long names when the text after the name can be kept
        if (!TextUtils.isEmpty(name) && name.length() > 15) {
            // Example: a 20-character name inside a 27-character text "<name> joined" is split on
            // the quoted name, so regex characters in names match literally; the part after the
            // first occurrence becomes textName, and the new text is the first 12 name characters
            // plus "..." followed by that part. Text before the name is dropped, and a name at the
            // very end leaves no second part, so nothing changes.
            if (!TextUtils.isEmpty(text) && text.length() > 24) {
                String textName = "";
                if (text.contains(name)) {
                    String[] parts = text.split(Pattern.quote(name));
                    if (parts.length > 1)
                        textName = parts[1];
                }
                if (!TextUtils.isEmpty(textName)) {
                    name = name.substring(0, 12) + "...";
                    text = name + textName;
                }
            }
        }

        // Must run after the shortening above, since name and text may both have changed.
        findKeywordIndex(name, text);

        SpannableString smiledText;
        try {
            // SmileUtils builds the displayed spannable; if it throws, or returns something other
            // than a SpannableString, a plain spannable of the same text is used instead.
            smiledText = (SpannableString) SmileUtils.getSmiledText(context, text, 1.0f);
        } catch (Exception e) {
            if (spannableFactory == null)
                spannableFactory = Spannable.Factory.getInstance();

            smiledText = (SpannableString) spannableFactory.newSpannable(text);
        }
        // vipFlag doubles as the level that picks the name colour.
        highlightSpans(vipFlag, text, name, smiledText);

        // 设置系统消息的文本
        if (!account_id.equals(AppSessionState.getInstance().getLiveAnchorId() + "") && vipFlag != 0) {
            nameAndTextView.setVisibility(View.GONE);
            vipNameAndTextView.setVisibility(View.VISIBLE);
            vipNameAndTextView.setText(smiledText, TextView.BufferType.NORMAL);
            vipNameAndTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the VIP centre needs an Activity, so a click from any other context
                    // does nothing.
                    if (context instanceof Activity)
                        SchemeRouter.openVipCenter((Activity) context);
                }
            });
            animateVipIn();
        } else {
            vipNameAndTextView.setVisibility(View.GONE);
            nameAndTextView.setVisibility(View.VISIBLE);

            nameAndTextView.setText(smiledText, TextView.BufferType.NORMAL);
            animateNormalIn();
        }
    }

    private void findKeywordIndex(String name, String text) {
        keywordIndex = -1;
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(text))
            return;
        keywordIndex = text.indexOf(name);
    }

    /**
     * vip系统消息动画
     */
    private void animateVipIn() {
        // 系统消息进入屏幕
        AnimatorSet sysMsgIn = new AnimatorSet();
        // Slides in from one screen width to the right over 500 ms, then after a 3000 ms hold
        // rotates away over 250 ms, about 3.75 s per VIP message.
        Animator sysMsgTransInAnim = ObjectAnimator.ofFloat(vipNameAndTextView, "translationX",
                DoveboxApp.screenWidth, 0);
        sysMsgIn.play(sysMsgTransInAnim);
        sysMsgIn.setDuration(500);
        sysMsgIn.setInterpolator(new AccelerateDecelerateInterpolator());
        sysMsgIn.start();
        sysMsgIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // 系统消息旋转消失
                AnimatorSet sysMsgOut = new AnimatorSet();
                Animator rotateX90Out = ObjectAnimator.ofFloat(vipNameAndTextView, "rotationX", 0, 90);
                sysMsgOut.play(rotateX90Out);
                sysMsgOut.setInterpolator(new AccelerateInterpolator());
                sysMsgOut.setDuration(250);
                sysMsgOut.setStartDelay(3000);
                sysMsgOut.start();
                sysMsgOut.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Zero-length animators put the rotation back to 0 and park the view one
                        // screen width to the right, where the next slide-in starts.
                        vipNameAndTextView.setVisibility(View.GONE);
                        ObjectAnimator.ofFloat(vipNameAndTextView, "rotationX", 90, 0).setDuration(0).start();
                        ObjectAnimator.ofFloat(vipNameAndTextView, "translationX", 0, DoveboxApp.screenWidth).setDuration(0).start();
                        // Clearing sending and checking the queue happen under the same lock as
                        // enqueueMsg, so a message offered during this hand-off is either polled
                        // here or triggers its own post.
                        synchronized (CSLiveShowSysMsgView.this) {
                            sending = false;
                            if (!msgQueue.isEmpty()) {
                                setSysMsgInfo(msgQueue.poll());
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * 正常等级系统消息动画
     */
    private void animateNormalIn() {
        // 系统消息进入屏幕
        final AnimatorSet sysMsgIn = new AnimatorSet();
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(nameAndTextView, "alpha", 0, 1);
        // Rises from 37 dp below its current offset, which the previous exit reset to 0, while
        // fading in over 250 ms; with the 2000 ms hold and the 250 ms exit, a plain message lasts
        // about 2.5 s.
        ObjectAnimator alphaMoveIn = ObjectAnimator.ofFloat(nameAndTextView, "translationY",
                nameAndTextView.getTranslationY() + com.l99.bedutils.text.CommonUtils.dpToPx(37), 0);

        sysMsgIn.playTogether(alphaIn, alphaMoveIn);
        sysMsgIn.setDuration(250);
        sysMsgIn.setInterpolator(new DecelerateInterpolator());
        sysMsgIn.start();
        sysMsgIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // 系统消息旋转消失
                final AnimatorSet sysMsgOut = new AnimatorSet();
                ObjectAnimator alphaOut = ObjectAnimator.ofFloat(nameAndTextView, "alpha", 1, 0);
                ObjectAnimator rotateX90Out = ObjectAnimator.ofFloat(nameAndTextView, "rotationX", 0, 90);
                sysMsgOut.playTogether(alphaOut, rotateX90Out);
                sysMsgOut.setDuration(250);
                sysMsgOut.setStartDelay(2000);
                sysMsgOut.start();
                sysMsgOut.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        nameAndTextView.setVisibility(View.GONE);
                        ObjectAnimator.ofFloat(nameAndTextView, "rotationX", 90, 0).setDuration(0).start();
                        // Restores rotation and resets the vertical offset, ready for the next
                        // entry.
                        ObjectAnimator.ofFloat(nameAndTextView, "translationY", nameAndTextView.getTranslationY(), 0).setDuration(0).start();
                        // Same hand-off as the VIP exit: the flag is cleared and the next message
                        // taken under the view's lock.
                        synchronized (CSLiveShowSysMsgView.this) {
                            sending = false;
                            if (!msgQueue.isEmpty()) {
                                setSysMsgInfo(msgQueue.poll());
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * roomLevel is the sender's vipFlag; nothing is coloured unless both strings are non-empty and
     * findKeywordIndex found the name.
     */
    private void highlightSpans(int roomLevel, String sysMsg, String name, Spannable spannableText) {
        if (TextUtils.isEmpty(sysMsg))
            return;
        if (TextUtils.isEmpty(name))
            return;
        if (keywordIndex == -1)
            return;
        setSpanAtKeyword(spannableText, roomLevel, name);
        setSpanAfterKeyword(spannableText, sysMsg, name);
    }

    /**
     * Colours everything after the name, e.g. "Amy joined" with name "Amy" at index 0 gets the
     * range [3, 10); bounds are measured on sysMsg, the string the spannable was built from.
     */
    private void setSpanAfterKeyword(Spannable spannableText, String sysMsg, final String name) {
        if (keywordIndex + name.length() == -1)
            return;
        if (keywordIndex + name.length() > sysMsg.length())
            return;
        // The ClickableSpan is used only for its drawing hook; its onClick does nothing and the
        // underline is turned off.
        spannableText.setSpan(new ClickableSpan() {
                                  @Override
                                  public void updateDrawState(TextPaint ds) {
                                      super.updateDrawState(ds);
                                      ds.setColor(Color.parseColor("#ffffff"));
                                      ds.setUnderlineText(false);
                                  }

                                  @Override
                                  public void onClick(View widget) {

                                  }
                              }, keywordIndex + name.length(), sysMsg.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void setSpanAtKeyword(Spannable spannableText, final int roomLevel, final String name) {
        if (keywordIndex != -1) {
            // Skips when the name would run past the spannable's end; otherwise the range
            // [keywordIndex, keywordIndex + name length) gets #ffe84b for level 0 and #ff3355 for
            // any other level.
            if (keywordIndex + name.length() > spannableText.toString().length())
                return;
            spannableText.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor(roomLevel == 0 ? "#ffe84b" : "#ff3355"));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }
            }, keywordIndex, keywordIndex + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

}
