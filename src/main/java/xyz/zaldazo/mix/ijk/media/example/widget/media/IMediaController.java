/*
 * Sets out what a playback control bar offers: binding a player and an anchor view, enabling it,
 * and showing or hiding it, with or without a timeout.
 */
package xyz.zaldazo.mix.ijk.media.example.widget.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {
    // interfaces for construct
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void show(int timeout);

    void show();

    boolean isShowing();

    void hide();

    // special interfaces
    void showOnce(View view);
}
