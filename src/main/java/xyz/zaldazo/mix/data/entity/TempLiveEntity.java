/*
 * Reply of the temporary line: only the room's HLS address.
 */
package xyz.zaldazo.mix.data.entity;

public class TempLiveEntity {
    private String hls_url;

    public String getHls_url() {
        return hls_url;
    }
}
