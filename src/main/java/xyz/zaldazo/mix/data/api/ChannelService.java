/*
 * Retrofit declarations for the channel list and for pages of live rooms in a category; limit and
 * offset go into the query, e.g. limit 20 and offset 40 produce limit=20&offset=40.
 */
package xyz.zaldazo.mix.data.api;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;
import xyz.zaldazo.mix.data.entity.ChannelEntity;
import xyz.zaldazo.mix.data.entity.RoomEntity;

public interface ChannelService {
    @GET("api/v1/channels")
    Observable<List<ChannelEntity>> getChannels();

    /**
     * cate_id "0" is the home list of all rooms.
     */
    @GET("api/v1/live/{cate_id}")
    Observable<List<RoomEntity>> getRooms(@Path("cate_id") String cate_id, @Query("limit") int limit, @Query("offset") int offset);
}
