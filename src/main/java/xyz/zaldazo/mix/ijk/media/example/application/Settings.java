/*
 * Static player switches shared by the whole process.
 */
package xyz.zaldazo.mix.ijk.media.example.application;

/**
 * Player options, read each time a player is made.
 */
public class Settings {
    /**
     * Read by IjkVideoView.setVideoURI when it builds a player, so a change affects only players
     * made afterwards.
     */
    private static boolean sUsingMediaCodec = false;
    /**
     * Passed as the player option mediacodec-handle-resolution-change, 1 or 0.
     */
    private static boolean sMediaCodecHandleResolutionChange = false;

    public static void setUsingMediaCodec(boolean usingMediaCodec) {
        sUsingMediaCodec = usingMediaCodec;
    }

    public static boolean getUsingMediaCodec() {
        return sUsingMediaCodec;
    }

    public static void setMediaCodecHandleResolutionChange(boolean handle) {
        sMediaCodecHandleResolutionChange = handle;
    }

    public static boolean getMediaCodecHandleResolutionChange() {
        return sMediaCodecHandleResolutionChange;
    }
}
