/*
 * Loads the channel list and checks a stored login token for the main screen, handing results to
 * its MainView. Both methods send Retrofit requests on the io scheduler and deliver replies on the
 * Android main thread. getChannels registers its request through BasePresenter's addSubscription,
 * while checkLogin subscribes without it.
 */
package xyz.zaldazo.mix.mvp.module.main;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import xyz.zaldazo.mix.Utils.UserUtils;
import xyz.zaldazo.mix.data.api.ApiException;
import xyz.zaldazo.mix.data.api.ChannelService;
import xyz.zaldazo.mix.data.api.UserService;
import xyz.zaldazo.mix.data.entity.ChannelEntity;
import xyz.zaldazo.mix.data.entity.UserInfoEntity;
import xyz.zaldazo.mix.helper.PreferenceHelper;
import xyz.zaldazo.mix.helper.RetrofitHelper;
import xyz.zaldazo.mix.mvp.base.BasePresenter;

public class MainPresenter extends BasePresenter<MainView> {

    /**
     * Retrofit proxy built once in the constructor from RetrofitHelper's default builder and
     * reused by every getChannels call.
     */
    private ChannelService channelService;

    public MainPresenter(MainView view) {
        super(view);

        channelService = RetrofitHelper.getBuilder().create(ChannelService.class);
    }

    public void getChannels() {
        // Fetches the channels, trims them and passes the result to the view; onError and
        // onCompleted do nothing, so the view is called only when a list arrives.
        addSubscription(channelService.getChannels().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<ChannelEntity>, List<ChannelEntity>>() {
                    @Override
                    public List<ChannelEntity> call(List<ChannelEntity> channelEntityList) {
                        // Keeps at most the first 20 entries: 35 channels become indexes 0 to 19,
                        // 8 stay whole, and an empty list reaches the view empty; subList returns
                        // a view over the received list, not a copy.
                        return channelEntityList.subList(0, Math.min(20, channelEntityList.size()));
                    }
                })
                .subscribe(new Subscriber<List<ChannelEntity>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<ChannelEntity> channelEntityList) {
                        mView.updateChannelList(channelEntityList);
                    }
                })
        );
    }

    public void checkLogin() {
        // A null default means no token was saved, and then no request is made at all.
        String token = PreferenceHelper.getString(PreferenceHelper.USER_TOKEN, null);
        if (token != null) {
            // A service is built on each call against its own base address, not the default one
            // used for channels.
            UserService userService = RetrofitHelper.getBuilder("https://capi.douyucdn.cn/")
                        .create(UserService.class);
            userService.getMyInfo(token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserInfoEntity>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                // Error code 902 clears the saved user info; an error that is not
                                // an ApiException throws ClassCastException on this cast, which is
                                // printed and passed over so the view is still told below.
                                if (((ApiException) e).getErrorCode() == 902) {
                                    UserUtils.clearUserInfo();
                                }
                            } catch (ClassCastException cce) {
                                cce.printStackTrace();
                            }

                            // Reached for every error, including 902 after the cleanup, so the
                            // view always gets the message.
                            mView.onError(e.getMessage());
                        }

                        @Override
                        public void onNext(UserInfoEntity userInfoEntity) {
                        }
                    });
        }
    }

}
