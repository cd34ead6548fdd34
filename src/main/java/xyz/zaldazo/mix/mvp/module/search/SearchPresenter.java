/*
 * Runs a room search for a keyword and hands the found rooms to its SearchView. The request goes
 * out on the io scheduler, and each reply is turned into RoomModel items on the main thread. The
 * subscription is registered through BasePresenter's addSubscription.
 */
package xyz.zaldazo.mix.mvp.module.search;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import xyz.zaldazo.mix.data.api.SearchService;
import xyz.zaldazo.mix.data.convertor.RoomConvertor;
import xyz.zaldazo.mix.data.entity.SearchEntity;
import xyz.zaldazo.mix.data.model.RoomModel;
import xyz.zaldazo.mix.helper.RetrofitHelper;
import xyz.zaldazo.mix.mvp.base.BasePresenter;

public class SearchPresenter extends BasePresenter<SearchView> {

    public SearchPresenter(SearchView view) {
        super(view);
    }

    public void search(String key) {
        // Each call builds a fresh service and sends the key with the fixed values 20 and 0;
        // onError and onCompleted do nothing, so the view hears only of a successful search.
        addSubscription(RetrofitHelper.getBuilder("http://capi.douyucdn.cn/")
                .create(SearchService.class).search(key, 20, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<SearchEntity, List<RoomModel>>() {
                    @Override
                    public List<RoomModel> call(SearchEntity searchEntity) {
                        // Converts each room entry with RoomConvertor in reply order; this map
                        // sits after observeOn, so it runs on the main thread.
                        List<RoomModel> list = new ArrayList<RoomModel>();
                        for (SearchEntity.RoomBean room : searchEntity.getRoom()) {
                            list.add(RoomConvertor.getRoomModel(room));
                        }
                        return list;
                    }
                })
                .subscribe(new Subscriber<List<RoomModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<RoomModel> roomModels) {
                        // Receives the converted list, empty when the reply holds no rooms.
                        mView.onSearch(roomModels);
                    }
                })
        );
    }

}
