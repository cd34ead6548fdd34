/*
 * Stand-in for DanmakuFlameMaster (no registry here serves it): only the members that the app
 * calls. DanmakuView keeps the danmaku added to it and draws their text scrolling right to left.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {
    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }
}
