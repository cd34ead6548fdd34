/*
 * Holds the text of a chat message the user is about to send.
 */
package xyz.zaldazo.mix.data.model;

public class SendDanmuModel {
    String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
