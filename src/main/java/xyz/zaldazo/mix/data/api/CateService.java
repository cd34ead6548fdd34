/*
 * Retrofit declarations for the category list and for the tags of one category, each delivered as
 * an Observable.
 */
package xyz.zaldazo.mix.data.api;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;
import xyz.zaldazo.mix.data.entity.CateEntity;
import xyz.zaldazo.mix.data.entity.TagEntity;

public interface CateService {
    @GET("api/v1/cates")
    Observable<List<CateEntity>> getCateList();

    /**
     * Retrofit URL-encodes the short name into the path.
     */
    @GET("api/v1/cates/{short_name}/tags")
    Observable<List<TagEntity>> getTagList(@Path("short_name") String shortname);
}
