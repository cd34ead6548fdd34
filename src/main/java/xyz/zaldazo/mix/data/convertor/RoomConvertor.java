/*
 * Turns each of three room-data shapes into one RoomModel, so callers can treat list, detail and
 * search results alike. Each overload makes a new model and copies fields one by one. Only the
 * RoomInfoEntity overload also fills the owner avatar and show details. A null argument throws
 * NullPointerException at its first getter call.
 */
package xyz.zaldazo.mix.data.convertor;

import xyz.zaldazo.mix.data.entity.RoomEntity;
import xyz.zaldazo.mix.data.entity.RoomInfoEntity;
import xyz.zaldazo.mix.data.entity.SearchEntity;
import xyz.zaldazo.mix.data.model.RoomModel;

public class RoomConvertor {
    /**
     * Copies the seven fields shared by every source. Owner avatar and show details are left as a
     * fresh RoomModel holds them.
     */
    public static RoomModel getRoomModel(RoomEntity roomEntity) {
        RoomModel roomModel = new RoomModel();
        roomModel.setRoomID(roomEntity.getRoom_id());
        roomModel.setRoomName(roomEntity.getRoom_name());
        roomModel.setRoomSrc(roomEntity.getRoom_src());
        roomModel.setGameName(roomEntity.getGame_name());
        roomModel.setOnline(roomEntity.getOnline());
        roomModel.setOwnerNickName(roomEntity.getNickname());
        roomModel.setShowStatus(roomEntity.getShow_status());
        return roomModel;
    }

    /**
     * The detail shape carries two more fields, so this overload sets nine values instead of
     * seven.
     */
    public static RoomModel getRoomModel(RoomInfoEntity roomInfoEntity) {
        RoomModel roomModel = new RoomModel();
        roomModel.setRoomID(roomInfoEntity.getRoom_id());
        roomModel.setRoomName(roomInfoEntity.getRoom_name());
        roomModel.setRoomSrc(roomInfoEntity.getRoom_src());
        roomModel.setGameName(roomInfoEntity.getGame_name());
        roomModel.setOnline(roomInfoEntity.getOnline());
        roomModel.setOwnerNickName(roomInfoEntity.getNickname());
        roomModel.setOwnerAvatar(roomInfoEntity.getOwner_avatar());
        roomModel.setShowStatus(roomInfoEntity.getShow_status());
        roomModel.setShowDetails(roomInfoEntity.getShow_details());
        return roomModel;
    }

    /**
     * Copies the same seven fields as the RoomEntity overload, taking them from a room entry
     * nested in a search result.
     */
    public static RoomModel getRoomModel(SearchEntity.RoomBean roomBean) {
        RoomModel roomModel = new RoomModel();
        roomModel.setRoomID(roomBean.getRoom_id());
        roomModel.setRoomName(roomBean.getRoom_name());
        roomModel.setRoomSrc(roomBean.getRoom_src());
        roomModel.setGameName(roomBean.getGame_name());
        roomModel.setOnline(roomBean.getOnline());
        roomModel.setOwnerNickName(roomBean.getNickname());
        roomModel.setShowStatus(roomBean.getShow_status());
        return roomModel;
    }
}
