/*
 * Lists the screen operations LivePresenter drives: room details, CDN and rate choices, stream
 * URLs, follow state, danmu appearance, decoder choice, full-screen mode and network alerts. The
 * presenter calls them from the main thread, except where it observes results on io.
 */
package xyz.zaldazo.mix.mvp.module.live;

import java.util.List;

import xyz.zaldazo.mix.data.entity.RoomInfoEntity;
import xyz.zaldazo.mix.data.model.DanmuModel;
import xyz.zaldazo.mix.mvp.base.BaseView;

public interface LiveView extends BaseView<LivePresenter> {

    void onError(String msg);

    void addDanmu(DanmuModel danmu);

    void showHint();
    void hideHint();

    void clearDanmu();

    void updateRoomTitle(String title);

    void updateRoomSubTitle(String subTitle);

    void updateCDNandRateInfo(List<RoomInfoEntity.CdnsWithNameBean> cdnList, List<RoomInfoEntity.MultiratesBean> rateList);
    void updateCDN(RoomInfoEntity.CdnsWithNameBean cdn);

    /**
     * Called after CDN and rate info load, after a CDN or rate change, and after network changes.
     */
    void preparePlay();

    void updateRate(RoomInfoEntity.MultiratesBean rate);
    void updateHLSUrl(String url);

    void updateFollowInfo(boolean followed);

    void setDanmuTransparency(int lucency);
    void setDanmuSize(int size);
    void setDanmuSpeed(int speed);
    void setDanmuPosition(int position);
    void showDanmu();
    void hideDanmu();

    void setMediaCodec(boolean usingMediaCodec);

    void enterFullScreen();
    void quitFullScreen();

    void showWifiDisConnectAlert();

    void stopPlay();

    void showLoading();
    void hideLoading();
}
