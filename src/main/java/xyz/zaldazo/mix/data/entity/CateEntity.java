/*
 * A category from the API reply, filled by Gson from keys matching the field names.
 */
package xyz.zaldazo.mix.data.entity;

public class CateEntity {
    private String cate_name;
    private String short_name;

    public String getCate_name() {
        return cate_name;
    }

    public String getShort_name() {
        return short_name;
    }
}
