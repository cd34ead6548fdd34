/*
 * Stand-in for DanmakuFlameMaster (no registry here serves it): only the members that the app
 * calls. DanmakuView keeps the danmaku added to it and draws their text scrolling right to left.
 */
package master.flame.danmaku.danmaku.model;

public class Duration {
    private final long mInitialDuration;
    private float mFactor = 1;

    public Duration(long initialDuration) {
        mInitialDuration = initialDuration;
    }

    public void setFactor(float factor) {
        mFactor = factor;
    }

    public long getValue() {
        return (long) (mInitialDuration * mFactor);
    }
}
