/*
 * Stand-in for DanmakuFlameMaster (no registry here serves it): only the members that the app
 * calls. DanmakuView keeps the danmaku added to it and draws their text scrolling right to left.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {
    private final List<BaseDanmaku> mDanmakus = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback mCallback;
    private DanmakuContext mContext;
    private long mStartTime = -1;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    /**
     * Reports prepared to the callback on the main thread.
     */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        // The parser is never read here, unlike the library, which loads danmaku from it while
        // preparing; only the callback's prepared is ever called.
        mContext = context;
        post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.prepared();
                }
            }
        });
    }

    public void start() {
        mStartTime = SystemClock.uptimeMillis();
    }

    public long getCurrentTime() {
        // Counted from start() on the uptime clock and 0 before it; updateTimer, danmakuShown and
        // drawingFinished are never called, unlike the library.
        return mStartTime < 0 ? 0 : SystemClock.uptimeMillis() - mStartTime;
    }

    public synchronized void addDanmaku(BaseDanmaku danmaku) {
        mDanmakus.add(danmaku);
        postInvalidate();
    }

    /**
     * The danmaku whose time on screen has not ended yet.
     */
    public synchronized List<BaseDanmaku> getCurrentVisibleDanmakus() {
        long now = getCurrentTime();
        List<BaseDanmaku> visible = new ArrayList<>();
        for (BaseDanmaku d : mDanmakus) {
            if (now < d.getTime() + d.getDuration().getValue()) {
                visible.add(d);
            }
        }
        return visible;
    }

    public synchronized void clear() {
        mDanmakus.clear();
        invalidate();
    }

    public void release() {
        clear();
        mCallback = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = getCurrentTime();
        List<BaseDanmaku> visible = getCurrentVisibleDanmakus();
        float y = 0;
        for (BaseDanmaku d : visible) {
            float scale = mContext == null ? 1 : mContext.scaleTextSize;
            mPaint.setTextSize(d.textSize * scale);
            mPaint.setColor(d.textColor);
            String text = d.text.toString();
            float width = mPaint.measureText(text);
            float progress = Math.max(0, now - d.getTime()) / (float) d.getDuration().getValue();
            y += mPaint.getTextSize() + d.padding;
            if (y > getHeight()) {
                y = mPaint.getTextSize() + d.padding;
            }
            canvas.drawText(text, getWidth() - progress * (getWidth() + width), y, mPaint);
        }
        mDanmakus.retainAll(visible);
        if (!visible.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
