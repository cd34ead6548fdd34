/*
 * Retrofit declarations for sign-in, account info and following rooms; every call after login
 * passes the account token as a query value.
 */
package xyz.zaldazo.mix.data.api;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;
import xyz.zaldazo.mix.data.entity.RoomEntity;
import xyz.zaldazo.mix.data.entity.UserInfoEntity;

public interface UserService {
    /**
     * Form-encoded POST, so account and password travel in the request body rather than the URL.
     */
    @FormUrlEncoded
    @POST("api/v1/login")
    Observable<UserInfoEntity> login(@Field("account") String account, @Field("password") String password);

    /**
     * A token the server no longer knows is answered with error code 902.
     */
    @GET("api/v1/my_info")
    Observable<UserInfoEntity> getMyInfo(@Query("token") String token);

    /**
     * live 1: only followed rooms that are on air; 0: all of them.
     */
    @GET("api/v1/follows")
    Observable<List<RoomEntity>> getFollowRooms(@Query("token") String token, @Query("limit") int limit, @Query("offset") int offset, @Query("live") int live);

    /**
     * 1 when the account follows the room, else 0.
     */
    @GET("api/v1/follow/check")
    Observable<Integer> checkFollow(@Query("room_id") String roomid, @Query("token") String token);

    /**
     * Follows the room with the given token; the reply is read as a String.
     */
    @GET("api/v1/follow/add")
    Observable<String> addFollow(@Query("room_id") String roomid, @Query("token") String token);

    /**
     * Unfollows the room; the reply is read as a String.
     */
    @GET("api/v1/follow/del")
    Observable<String> delFollow(@Query("room_id") String roomid, @Query("token") String token);
}
