/*
 * Receives followed rooms per live value: the first page via updateRooms, later pages via
 * appendRooms.
 */
package xyz.zaldazo.mix.mvp.module.follow;

import java.util.List;

import xyz.zaldazo.mix.data.model.RoomModel;
import xyz.zaldazo.mix.mvp.base.BaseView;

public interface FollowView extends BaseView<FollowPresenter>
{
    void updateRooms(int live, List<RoomModel> roomModels);

    void appendRooms(int live, List<RoomModel> roomModels);
}
