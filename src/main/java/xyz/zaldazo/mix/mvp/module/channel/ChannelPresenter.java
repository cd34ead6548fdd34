/*
 * Loads the slider items and pages of rooms for a category into a ChannelView. Room requests share
 * a page size of 20 and a single offset counter. getRooms fetches offset 0 and sets the counter to
 * one page, and getMoreRooms fetches from the counter and advances it, so getRooms must run before
 * getMoreRooms for a category. Each page of RoomEntity is turned into RoomModel before it reaches
 * the view.
 */
package xyz.zaldazo.mix.mvp.module.channel;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import xyz.zaldazo.mix.data.api.ChannelService;
import xyz.zaldazo.mix.data.api.SliderService;
import xyz.zaldazo.mix.data.convertor.RoomConvertor;
import xyz.zaldazo.mix.data.entity.RoomEntity;
import xyz.zaldazo.mix.data.entity.SliderEntity;
import xyz.zaldazo.mix.data.model.RoomModel;
import xyz.zaldazo.mix.helper.RetrofitHelper;
import xyz.zaldazo.mix.mvp.base.BasePresenter;

public class ChannelPresenter extends BasePresenter<ChannelView>
{

    /**
     * Offset for the next getMoreRooms call. It is one counter for all categories, moves only on a
     * successful page, and is reset by getRooms.
     */
    private int mOffset = 0;
    /**
     * Page size, and the step added to mOffset per loaded page.
     */
    private int mLimit = 20;

    private ChannelService channelService;

    public ChannelPresenter(ChannelView view)
    {
        super(view);
        // Uses the helper's default host, unlike the slider request below.
        channelService = RetrofitHelper.getBuilder().create(ChannelService.class);
    }

    public void getSlider()
    {
        // Created on each call against a different fixed host, so it is not kept in a field.
        SliderService sliderService =
                RetrofitHelper.getBuilder("http://www.douyutv.com/").create(SliderService.class);

        addSubscription(sliderService.getSliders()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SliderEntity>>()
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
                    public void onNext(List<SliderEntity> sliderEntities)
                    {
                        mView.updateSlider(sliderEntities);
                    }
                })
        );
    }

    /**
     * Always asks for offset 0, whatever mOffset holds.
     */
    public void getRooms(String cate_id)
    {
        addSubscription(
                channelService.getRooms(cate_id, mLimit, 0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<List<RoomEntity>, List<RoomModel>>()
                        {
                            // map sits after observeOn, so this conversion runs on the main
                            // thread, one RoomConvertor call per entity; an empty response gives
                            // an empty list.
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
                            public void onNext(List<RoomModel> roomModelList)
                            {

                                mView.updateRooms(roomModelList);

                                // Set, not added: after a first page the next request starts at 20
                                // regardless of earlier paging.
                                mOffset = mLimit;
                            }
                        })
        );
    }

    public void getMoreRooms(String cate_id)
    {
        addSubscription(
                channelService.getRooms(cate_id, mLimit, mOffset)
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
                            public void onNext(List<RoomModel> roomModelList)
                            {
                                // Adds to the rooms that updateRooms showed.
                                mView.appendRooms(roomModelList);

                                // Example: the offset is 20 after getRooms, 40 after one more page
                                // and 60 after two. It moves only when a page arrives, so a later
                                // call after a failed one asks for the same offset again.
                                mOffset += mLimit;
                            }
                        })
        );
    }

    /**
     * True only for the exact string "0". A null cate_id throws NullPointerException.
     */
    public static boolean isIndex(String cate_id)
    {
        return cate_id.equals("0");
    }
}
