/*
 * Search reply: the matching rooms under the key room, each with all RoomEntity fields.
 */
package xyz.zaldazo.mix.data.entity;

import java.util.List;

public class SearchEntity {
    private List<RoomBean> room;

    public List<RoomBean> getRoom() {
        return room;
    }

    /**
     * Adds nothing to RoomEntity; it only names the element type of the room list.
     */
    public static class RoomBean extends RoomEntity {
    }
}
