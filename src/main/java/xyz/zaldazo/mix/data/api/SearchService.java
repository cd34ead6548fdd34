/*
 * Retrofit declaration for a paged room search by keyword, with limit and offset sent as query
 * values.
 */
package xyz.zaldazo.mix.data.api;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;
import xyz.zaldazo.mix.data.entity.SearchEntity;

public interface SearchService {
    @GET("api/v1/search")
    Observable<SearchEntity> search(@Query("key") String key, @Query("limit") int limit, @Query("offset") int offset);
}
