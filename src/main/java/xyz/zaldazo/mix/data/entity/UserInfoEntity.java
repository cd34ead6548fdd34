/*
 * Gson fills these fields from keys of the same names; a key missing from the reply leaves null.
 */
package xyz.zaldazo.mix.data.entity;

/**
 * The account values of a sign-in or user-info reply.
 */
public class UserInfoEntity {
    /**
     * Passed as the token query value of the account calls in UserService.
     */
    private String token;
    private String uid;
    private String nickname;
    /**
     * ltkid, stk, biz, ct, uid and devid are the credentials that DanmuService's signed-in
     * constructor sends in its login message.
     */
    private String ltkid;
    private String stk;
    private String biz;
    private String ct;
    private String devid;

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLtkid() {
        return ltkid;
    }

    public String getStk() {
        return stk;
    }

    public String getBiz() {
        return biz;
    }

    public String getCt() {
        return ct;
    }

    public String getDevid() {
        return devid;
    }
}
