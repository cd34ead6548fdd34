/*
 * Stand-in for ijkplayer's IjkMediaPlayer (no registry here serves ijkplayer). A player is a
 * device, so this one decodes nothing and loads no native code: it keeps its data source and
 * options, reports prepared on the main thread after prepareAsync, and tracks whether it plays.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Map<String, Long> mOptions = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mDataSource;
    private boolean mPlaying;
    private OnPreparedListener mOnPreparedListener;

    /**
     * Empty here; the real method loads ijkplayer's native libraries.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public void setOption(int category, String name, long value) {
        mOptions.put(category + ":" + name, value);
    }

    public Long getOption(int category, String name) {
        return mOptions.get(category + ":" + name);
    }

    @Override
    public void setDataSource(String path) {
        mDataSource = path;
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    @Override
    public void prepareAsync() {
        // Prepared is posted to the main looper without opening the source, so any URL prepares;
        // the real player connects to the stream first.
        if (mDataSource == null) {
            throw new IllegalStateException("no data source");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() {
        mPlaying = true;
    }

    @Override
    public void stop() {
        mPlaying = false;
    }

    @Override
    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        mPlaying = false;
        mDataSource = null;
    }

    @Override
    public void release() {
        reset();
        mOnPreparedListener = null;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }
}
