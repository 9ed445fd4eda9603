/*
 * Plays queued texts one at a time on a single line. addText adds a text to the queue and starts
 * playback when idle. showNext takes the head of the queue and calls itself again after a slide
 * animation or a fixed delay. The showing flag links the two, and when the queue runs out the view
 * is hidden.
 */
package com.l99.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * The hall's news line: texts shown one after another, each sliding across once when the hall
 * animation is on, else shown in place for a while.
 */
public class NewMarqueeView extends TextView {

    /**
     * How long each text stays: the slide's duration, or the delay when there is no animation.
     */
    private static final long SHOW_MS = 4000;
    private final LinkedList<CharSequence> pending = new LinkedList<>();
    private boolean hallMarqueeAnim;
    /**
     * True from the first showNext until the queue is empty; it keeps addText from starting a
     * second chain.
     */
    private boolean showing;

    public NewMarqueeView(Context context) {
        this(context, null);
    }

    public NewMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setHallMarquessAnim(boolean anim) {
        hallMarqueeAnim = anim;
    }

    public boolean isHallMarquessAnim() {
        return hallMarqueeAnim;
    }

    /** Queues a text; it shows after the ones before it. */
    public void addText(CharSequence text) {
        // Null or empty texts are dropped.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        pending.add(text);
        if (!showing) {
            showNext();
        }
    }

    private void showNext() {
        CharSequence next = pending.poll();
        if (next == null) {
            showing = false;
            setVisibility(View.INVISIBLE);
            return;
        }
        showing = true;
        setVisibility(View.VISIBLE);
        setText(next);
        if (hallMarqueeAnim) {
            // Before layout the width is 0, so the screen width is used instead.
            int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            // Slides from one width right of the text's place to one width left of it, so the text
            // enters at the right edge and leaves past the left; e.g. w 1080 moves from +1080 to
            // -1080 over 4 s.
            TranslateAnimation anim = new TranslateAnimation(w, -w, 0, 0);
            anim.setDuration(SHOW_MS);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showNext();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(anim);
        } else {
            // Without animation the text stays for SHOW_MS and then the next one is shown. The
            // flag is read per text, so changing it affects the next text.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNext();
                }
            }, SHOW_MS);
        }
    }
}
