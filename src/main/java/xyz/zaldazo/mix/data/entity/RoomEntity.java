/*
 * One live room as the list APIs return it; Gson fills the fields from keys of the same names, and
 * a missing key leaves null or 0.
 */
package xyz.zaldazo.mix.data.entity;

public class RoomEntity {
    private String room_id;
    private String room_name;
    private String room_src;
    private String game_name;
    /**
     * An int, so a missing or null online leaves 0.
     */
    private int online;
    private String nickname;
    private int show_status;

    public String getRoom_id() {
        return room_id;
    }

    public String getRoom_name() {
        return room_name;
    }

    public String getRoom_src() {
        return room_src;
    }

    public String getGame_name() {
        return game_name;
    }

    public int getOnline() {
        return online;
    }

    public String getNickname() {
        return nickname;
    }

    public int getShow_status() {
        return show_status;
    }
}
