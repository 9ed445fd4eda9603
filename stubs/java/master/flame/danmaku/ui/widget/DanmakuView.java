// Stand-in for DanmakuFlameMaster (com.github.ctiao, not served on Maven Central): a view that, once prepared and started, flies each added danmaku from right to left, one
// line per row up to the context's maximum lines, over its duration.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DanmakuView extends View {
    private static final long DEFAULT_DURATION = 3800L;

    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private DanmakuContext danmakuContext;
    private boolean drawingCache;
    private boolean prepared;
    private long startTime = -1;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only prepared and danmakuShown are ever called here; updateTimer and drawingFinished never
     * are, unlike the library, which reports its timer as it plays.
     */
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * The flag is only kept; unlike DanmakuFlameMaster, no drawing cache is used.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCache = enable;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        danmakuContext = config;
        if (parser != null) {
            // The parsed danmakus are dropped, so only those passed to addDanmaku appear, whereas
            // DanmakuFlameMaster shows what the parser gives.
            parser.getDanmakus();
        }
        prepared = true;
        if (callback != null) {
            callback.prepared();
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public long getCurrentTime() {
        return startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime;
    }

    public synchronized void addDanmaku(BaseDanmaku item) {
        if (danmakuContext != null && danmakuContext.cacheStufferProxy != null) {
            danmakuContext.cacheStufferProxy.prepareDrawing(item, false);
        }
        danmakus.add(item);
        postInvalidate();
    }

    public void invalidateDanmaku(BaseDanmaku item, boolean remeasure) {
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startTime < 0) {
            return;
        }
        long now = getCurrentTime();
        float scale = danmakuContext == null ? 1f : danmakuContext.scaleTextSize;
        int maxLines = Integer.MAX_VALUE;
        if (danmakuContext != null && danmakuContext.maximumLines != null) {
            Integer lines = danmakuContext.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL);
            if (lines != null) {
                maxLines = lines;
            }
        }
        // Rows follow list order, so a danmaku moves up a row when one drawn above it expires; the
        // library keeps each on its own row and honours the overlapping and scroll-speed settings,
        // which this stub ignores.
        int row = 0;
        for (Iterator<BaseDanmaku> it = danmakus.iterator(); it.hasNext(); ) {
            BaseDanmaku item = it.next();
            long duration = item.duration == null ? DEFAULT_DURATION : item.duration.value;
            long elapsed = now - item.getTime();
            if (elapsed > duration) {
                it.remove();
                if (danmakuContext != null && danmakuContext.cacheStufferProxy != null) {
                    danmakuContext.cacheStufferProxy.releaseResource(item);
                }
                continue;
            }
            if (elapsed < 0 || item.text == null || row >= maxLines) {
                continue;
            }
            paint.setTextSize((item.textSize > 0 ? item.textSize : 25f) * scale);
            paint.setColor(item.textColor);
            String text = item.text.toString();
            float width = paint.measureText(text);
            float x = getWidth() - (getWidth() + width) * elapsed / (float) duration;
            float y = (row + 1) * (paint.getTextSize() + item.padding * 2);
            canvas.drawText(text, x, y, paint);
            if (callback != null && elapsed < 17) {
                callback.danmakuShown(item);
            }
            row++;
        }
        if (!danmakus.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
