/*
 * Retrofit declaration for the slider list, delivered as an Observable.
 */
package xyz.zaldazo.mix.data.api;

import java.util.List;

import retrofit2.http.GET;
import rx.Observable;
import xyz.zaldazo.mix.data.entity.SliderEntity;

public interface SliderService {
    @GET("api/v1/slides")
    Observable<List<SliderEntity>> getSliders();
}
