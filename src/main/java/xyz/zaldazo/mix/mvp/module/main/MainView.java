/*
 * Screen callbacks through which MainPresenter delivers the trimmed channel list and error text.
 */
package xyz.zaldazo.mix.mvp.module.main;

import java.util.List;

import xyz.zaldazo.mix.data.entity.ChannelEntity;
import xyz.zaldazo.mix.mvp.base.BaseView;

public interface MainView extends BaseView<MainPresenter> {

    void updateChannelList(List<ChannelEntity> channelList);

    void onError(String msg);

}
