/*
 * Holds one flag saying whether to follow or unfollow a room.
 */
package xyz.zaldazo.mix.data.model;

public class SendFollowModel {
    private boolean follow;

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public boolean getFollow() {
        return follow;
    }
}
