/*
 * A slide from the API: a title, a picture address and the room it opens.
 */
package xyz.zaldazo.mix.data.entity;

public class SliderEntity {
    private String title;
    private String pic_url;
    private String room_id;

    public String getTitle() {
        return title;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getRoom_id() {
        return room_id;
    }
}
