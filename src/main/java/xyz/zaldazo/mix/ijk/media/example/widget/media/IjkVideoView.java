/*
 * A frame layout that owns at most one IjkMediaPlayer at a time and toggles an attached media
 * controller on tap. setVideoURI frees the old player, builds a new one with the options from
 * Settings, and prepares it asynchronously; the prepared listener fires when it is ready. release
 * frees the player; stopPlayback stops it but keeps it.
 */
package xyz.zaldazo.mix.ijk.media.example.widget.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import xyz.zaldazo.mix.ijk.media.example.application.Settings;

/**
 * Plays one URI through an IjkMediaPlayer made with the current Settings. A tap shows or hides
 * the media controller.
 */
public class IjkVideoView extends FrameLayout {
    private IjkMediaPlayer mMediaPlayer;
    private IMediaController mMediaController;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taps do nothing until setMediaController has been called.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaController != null) {
                    if (mMediaController.isShowing()) {
                        mMediaController.hide();
                    } else {
                        mMediaController.show();
                    }
                }
            }
        });
    }

    public void setMediaController(IMediaController controller) {
        mMediaController = controller;
    }

    /**
     * Copied onto the player only inside setVideoURI, so it must be set before that call.
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setVideoURI(Uri uri) {
        // Frees the previous player first, so two players never exist at once.
        release(false);
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", Settings.getUsingMediaCodec() ? 1 : 0);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change",
                Settings.getMediaCodecHandleResolutionChange() ? 1 : 0);
        mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mMediaPlayer.setDataSource(uri.toString());
        // Returns at once; the prepared listener runs when the stream is ready.
        mMediaPlayer.prepareAsync();
    }

    /**
     * Does nothing when there is no player, e.g. before setVideoURI or after release.
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            // Nulling the field afterwards makes later calls to stopPlayback, isPlaying and
            // release harmless.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }
}
