/*
 * Loads the signed-in user's followed rooms into a FollowView, paged separately for each live
 * value. Both methods read the stored user token first and do nothing when it is absent. Otherwise
 * they request a page with that token, convert each RoomEntity to a RoomModel, and hand the list
 * to the view together with the live value. getFollowRooms starts a list at offset 0,
 * getMoreFollowRooms continues it, and mOffset keeps one offset per live value.
 */
package xyz.zaldazo.mix.mvp.module.follow;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import xyz.zaldazo.mix.data.api.UserService;
import xyz.zaldazo.mix.data.convertor.RoomConvertor;
import xyz.zaldazo.mix.data.entity.RoomEntity;
import xyz.zaldazo.mix.data.model.RoomModel;
import xyz.zaldazo.mix.helper.PreferenceHelper;
import xyz.zaldazo.mix.helper.RetrofitHelper;
import xyz.zaldazo.mix.mvp.base.BasePresenter;

public class FollowPresenter extends BasePresenter<FollowView>
{

    /**
     * The next offset of each live value's list, 0 until its first page has loaded.
     */
    private SparseIntArray mOffset = new SparseIntArray();
    /**
     * Page size and offset step.
     */
    private int mLimit = 20;

    public FollowPresenter(FollowView view)
    {
        super(view);
    }

    /**
     * Loads the first page (offset 0) and resets live's offset to one page. live is final because
     * the subscriber captures it and hands it back to the view.
     */
    public void getFollowRooms(final int live)
    {
        // Read on every call, so a token stored or removed between calls takes effect on the next
        // one.
        String token = PreferenceHelper.getString(PreferenceHelper.USER_TOKEN, null);

        if (token != null) // 已经登录
        {
            // A new service is built per request against a fixed https host.
            UserService userService =
                    RetrofitHelper.getBuilder("https://capi.douyucdn.cn/").create(UserService.class);
            // The first page is always requested from offset 0, whatever mOffset holds for live.
            addSubscription(
                    userService.getFollowRooms(token, mLimit, 0, live)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<List<RoomEntity>, List<RoomModel>>()
                    {
                        @Override
                        public List<RoomModel> call(List<RoomEntity> roomEntityList)
                        {
                            // Runs on the main thread, since map follows observeOn.
                            List<RoomModel> list = new ArrayList<>();
                            for (RoomEntity r : roomEntityList)
                            {
                                list.add(RoomConvertor.getRoomModel(r));
                            }
                            return list;
                        }
                    })
                    .subscribe(new Subscriber<List<RoomModel>>()
                    {
                        @Override
                        public void onCompleted()
                        {

                        }

                        @Override
                        public void onError(Throwable e)
                        {

                        }

                        @Override
                        public void onNext(List<RoomModel> roomModels)
                        {
                            mView.updateRooms(live, roomModels);

                            // Set to 20, replacing any deeper offset, so paging for this live
                            // value starts over after a refresh.
                            mOffset.put(live, mLimit);
                        }
                    })
            );


        }

    }


    /**
     * Continues from live's offset, which only advances in onNext. With no token nothing is
     * requested and the offset stays where it was.
     */
    public void getMoreFollowRooms(int live)
    {
        String token = PreferenceHelper.getString(PreferenceHelper.USER_TOKEN, null);

        if (token != null) // 已经登录
        {
            UserService userService =
                    RetrofitHelper.getBuilder("https://capi.douyucdn.cn/").create(UserService.class);

            // SparseIntArray.get returns 0 for a key never put, so calling this before
            // getFollowRooms for a live value asks for offset 0.
            addSubscription(
                    userService.getFollowRooms(token, mLimit, mOffset.get(live), live)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<List<RoomEntity>, List<RoomModel>>()
                    {
                        @Override
                        public List<RoomModel> call(List<RoomEntity> roomEntityList)
                        {
                            List<RoomModel> list = new ArrayList<>();
                            for (RoomEntity r : roomEntityList)
                            {
                                list.add(RoomConvertor.getRoomModel(r));
                            }
                            return list;
                        }
                    })
                    .subscribe(new Subscriber<List<RoomModel>>()
                    {
                        @Override
                        public void onCompleted()
                        {

                        }

                        @Override
                        public void onError(Throwable e)
                        {

                        }

                        @Override
                        public void onNext(List<RoomModel> roomModels)
                        {
                            // The parameter live is effectively final, so the subscriber may
                            // capture it.
                            mView.appendRooms(live, roomModels);

                            // Example: with live 1 loaded once, the offset is 20; a page here
                            // requests offset 20 and stores 40. Other live values keep their own
                            // offsets.
                            mOffset.put(live, mOffset.get(live) + mLimit);
                        }
                    })
            );


        }

    }
}
