/*
 * Receives slider items, the first page of rooms via updateRooms, and later pages via appendRooms.
 */
package xyz.zaldazo.mix.mvp.module.channel;

import java.util.List;

import xyz.zaldazo.mix.data.entity.SliderEntity;
import xyz.zaldazo.mix.data.model.RoomModel;
import xyz.zaldazo.mix.mvp.base.BaseView;

public interface ChannelView extends BaseView<ChannelPresenter>
{
    void updateSlider(List<SliderEntity> sliderEntities);

    void updateRooms(List<RoomModel> roomModelList);

    void appendRooms(List<RoomModel> roomModelList);
}
