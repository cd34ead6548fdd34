/*
 * Stand-in for DanmakuFlameMaster (no registry here serves it): only the members that the app
 * calls. DanmakuView keeps the danmaku added to it and draws their text scrolling right to left.
 */
package master.flame.danmaku.danmaku.model;

/**
 * Concrete here, while DanmakuFlameMaster's BaseDanmaku is abstract with a subclass per type.
 */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;

    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int borderColor;
    private long mTime;
    private Duration mDuration;

    public void setTime(long time) {
        mTime = time;
    }

    public long getTime() {
        return mTime;
    }

    public void setDuration(Duration duration) {
        mDuration = duration;
    }

    public Duration getDuration() {
        return mDuration;
    }
}
