/*
 * Keeps a queue of gift names and plays at most one at a time. play adds a name and starts
 * playNext when idle. playNext takes the next name, loads its frames and steps through them every
 * FRAME_MS with postDelayed. After the last frame the image fades out over FADE_MS, and the end of
 * the fade calls playNext again, so the chain runs until the queue is empty; that sets playing to
 * false and hides the image. Names whose folder holds no image frames are skipped.
 */
package com.l99.diyview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.l99.api.nyx.data.BroadcastInfoData;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.widget.NewMarqueeView;

import java.io.File;
import java.util.LinkedList;

/**
 * Plays gift animations one after another. An animation is a folder of frames (image files) in the
 * app's animation folder, named by the gift; its frames are shown in turn and faded out. A gift
 * effect also puts "from sends to the gift" on the marquee. With clearFrontTasks set, a new
 * animation drops the ones still waiting.
 */
public class ViewDynamicAnimation extends FrameLayout {

    /**
     * At 80 ms per frame, a 25-frame gift shows for 2 s before its 0.4 s fade.
     */
    private static final long FRAME_MS = 80;
    private static final long FADE_MS = 400;

    private final ImageView frameView;
    private final LinkedList<String> queue = new LinkedList<>();
    private NewMarqueeView marqueeView;
    private boolean clearFrontTasks;
    /**
     * True from the first frame of an animation until playNext finds the queue empty; play starts
     * the chain only when it is false.
     */
    private boolean playing;

    public ViewDynamicAnimation(Context context) {
        this(context, null);
    }

    public ViewDynamicAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameView = new ImageView(context);
        addView(frameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        frameView.setVisibility(View.GONE);
    }

    public void setMarqueeView(NewMarqueeView marqueeView) {
        this.marqueeView = marqueeView;
    }

    public boolean isClearFrontTasks() {
        return clearFrontTasks;
    }

    public void setClearFrontTasks(boolean clearFrontTasks) {
        this.clearFrontTasks = clearFrontTasks;
    }

    public void playEffect(String name, BroadcastInfoData.Effect effect) {
        if (effect != null && marqueeView != null) {
            // A missing sender or receiver leaves that name empty in the marquee text.
            String from = effect.from != null ? String.valueOf(effect.from.name) : "";
            String to = effect.to != null ? String.valueOf(effect.to.name) : "";
            // Example: from A to B with present Rose and number 3 gives "A 送给 B Rose x3"; a number
            // of 1 or less adds no count.
            marqueeView.addText(from + " 送给 " + to + " " + (effect.presentName == null ? "" : effect.presentName)
                    + (effect.number > 1 ? " x" + effect.number : ""));
        }
        play(name);
    }

    public void play(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Only names still waiting are dropped; the animation already playing runs to its end.
        if (clearFrontTasks) {
            queue.clear();
        }
        queue.add(name);
        // While an animation runs, the new name waits; the fade end of the current animation picks
        // it up.
        if (!playing) {
            playNext();
        }
    }

    public int getPendingCount() {
        return queue.size();
    }

    private void playNext() {
        final String name = queue.poll();
        if (name == null) {
            playing = false;
            frameView.setVisibility(View.GONE);
            return;
        }
        File dir = new File(PathUtil.getInstance().getLottieDirPath(), name);
        File[] frames = frameFiles(dir);
        // A gift with no frames is skipped at once by recursing to the next name.
        if (frames.length == 0) {
            playNext();
            return;
        }
        playing = true;
        // Alpha is reset because the previous animation ended faded to 0.
        frameView.setAlpha(1f);
        frameView.setVisibility(View.VISIBLE);
        showFrame(frames, 0);
    }

    private static File[] frameFiles(File dir) {
        File images = new File(dir, "images");
        // Frames come from an images subfolder when there is one, otherwise from the gift folder
        // itself. listFiles gives null for a missing folder, which yields no frames.
        File[] files = (images.isDirectory() ? images : dir).listFiles();
        if (files == null) {
            return new File[0];
        }
        java.util.List<File> list = new java.util.ArrayList<>();
        for (File f : files) {
            String n = f.getName().toLowerCase();
            if (f.isFile() && (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".webp"))) {
                list.add(f);
            }
        }
        // Frames play in the text order of their paths, so img_01, img_02 … img_10 run in
        // sequence.
        java.util.Collections.sort(list);
        return list.toArray(new File[0]);
    }

    private void showFrame(final File[] frames, final int index) {
        if (index >= frames.length) {
            frameView.animate().alpha(0f).setDuration(FADE_MS).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The listener is cleared so that later animate() calls on this view do not
                    // run playNext again.
                    frameView.animate().setListener(null);
                    playNext();
                }
            });
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(frames[index].getAbsolutePath());
        // A frame that fails to decode leaves the previous bitmap showing for its slot.
        if (bitmap != null) {
            frameView.setImageBitmap(bitmap);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showFrame(frames, index + 1);
            }
        }, FRAME_MS);
    }
}
