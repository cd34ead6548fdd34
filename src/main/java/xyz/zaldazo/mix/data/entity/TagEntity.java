/*
 * A tag of a category, with its id and display name.
 */
package xyz.zaldazo.mix.data.entity;

public class TagEntity {
    private String tag_id;
    private String tag_name;

    public String getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }
}
