/*
 * Sound-only playback for PlayBackService: one player that each setUri resets and prepares again.
 */
package xyz.zaldazo.mix.service.playback;

import android.content.Context;
import android.net.Uri;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Sound-only playback for PlayBackService: one player that each setUri resets and prepares.
 */
public class IjkPlayBack {
    /**
     * Made once and reused for every address.
     */
    private final IjkMediaPlayer mMediaPlayer = new IjkMediaPlayer();

    public IjkPlayBack(Context context) {
        // Native libraries are loaded once per process whatever the number of instances.
        IjkMediaPlayer.loadLibrariesOnce(null);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mMediaPlayer.setOnPreparedListener(listener);
    }

    public void setUri(Uri uri) {
        // reset returns the player to idle, the only state in which a new data source may be set.
        mMediaPlayer.reset();
        mMediaPlayer.setDataSource(uri.toString());
        // start belongs in the prepared listener; before that the player isn't ready.
        mMediaPlayer.prepareAsync();
    }

    public void start() {
        mMediaPlayer.start();
    }

    public void stop() {
        mMediaPlayer.stop();
    }

    public void release(boolean clearTargetState) {
        // The player can't be used after this, and setUri can't revive it.
        mMediaPlayer.release();
    }
}
