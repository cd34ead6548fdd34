/*
 * Mutable room values for display, set one by one through setters; the fields mirror RoomEntity
 * plus owner avatar and show details from RoomInfoEntity.
 */
package xyz.zaldazo.mix.data.model;

public class RoomModel {
    /**
     * Kept as a String like room_id in the API entities, so no number parsing is needed.
     */
    private String roomID;
    private String roomName;
    private String roomSrc;
    private String gameName;
    /**
     * An int like RoomEntity's online; 0 until set.
     */
    private int online;
    private String ownerNickName;
    private String ownerAvatar;
    /**
     * An int like RoomEntity's show_status; 0 until set.
     */
    private int showStatus;
    /**
     * Corresponds to show_details of RoomInfoEntity; null until set.
     */
    private String showDetails;

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomSrc() {
        return roomSrc;
    }

    public void setRoomSrc(String roomSrc) {
        this.roomSrc = roomSrc;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getOwnerNickName() {
        return ownerNickName;
    }

    public void setOwnerNickName(String ownerNickName) {
        this.ownerNickName = ownerNickName;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public int getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }

    public String getShowDetails() {
        return showDetails;
    }

    public void setShowDetails(String showDetails) {
        this.showDetails = showDetails;
    }
}
