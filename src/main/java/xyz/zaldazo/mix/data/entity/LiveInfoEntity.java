/*
 * Gson fills these private fields by reflection from JSON keys of the same names, so renaming a
 * field breaks parsing; there are no setters.
 */
package xyz.zaldazo.mix.data.entity;

/**
 * Stream address of a room: rtmp_url plus the path of a rate.
 */
public class LiveInfoEntity {
    private String rtmp_url;
    private String rtmp_live;
    /**
     * Nested object; null when the reply has no rtmp_multi_bitrate key.
     */
    private RtmpMultiBitrateBean rtmp_multi_bitrate;

    public String getRtmp_url() {
        return rtmp_url;
    }

    public String getRtmp_live() {
        return rtmp_live;
    }

    public RtmpMultiBitrateBean getRtmp_multi_bitrate() {
        return rtmp_multi_bitrate;
    }

    /**
     * Two rate paths; either is null when its key is missing.
     */
    public static class RtmpMultiBitrateBean {
        private String middle;
        private String middle2;

        public String getMiddle() {
            return middle;
        }

        public String getMiddle2() {
            return middle2;
        }
    }
}
