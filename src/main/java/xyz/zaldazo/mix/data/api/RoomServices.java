/*
 * Retrofit declarations for one room: its details, its HLS address and its stream address, each
 * delivered as an Observable.
 */
package xyz.zaldazo.mix.data.api;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;
import xyz.zaldazo.mix.data.entity.RoomInfoEntity;
import xyz.zaldazo.mix.data.entity.LiveInfoEntity;
import xyz.zaldazo.mix.data.entity.TempLiveEntity;

public interface RoomServices {
    /**
     * Returns RoomInfoEntity, whose RoomEntity fields and server, CDN and rate lists come from the
     * same reply; all four query values are passed through as strings.
     */
    @GET("api/v1/room_info/{room_id}")
    Observable<RoomInfoEntity> getRoomInfo(@Path("room_id") String roomid, @Query("cdn") String cdn, @Query("full") String full,
                                           @Query("tt") String tt, @Query("sign") String sign);

    /**
     * The HLS address of the room, used by the temporary line.
     */
    @GET("api/v1/hls/{room_id}")
    Observable<TempLiveEntity> getTempLiveInfo(@Path("room_id") String roomid);

    /**
     * Every query value is a String, passed through as given; the reply gives rtmp_url and the
     * rate paths of LiveInfoEntity.
     */
    @GET("api/v1/room/{room_id}")
    Observable<LiveInfoEntity> getLiveInfo(@Path("room_id") String roomid, @Query("aid") String aid, @Query("cdn") String cdn,
                                            @Query("client_sys") String client_sys, @Query("time") String time, @Query("auth") String auth);
}
