/*
 * A channel from the API reply, filled by Gson from keys matching the field names.
 */
package xyz.zaldazo.mix.data.entity;

public class ChannelEntity {
    private String cate_id;
    private String game_name;

    public String getCate_id() {
        return cate_id;
    }

    public String getGame_name() {
        return game_name;
    }
}
