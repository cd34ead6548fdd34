package xyz.zaldazo.mix.data.model;

public class DanmuModel {
    private String nickName; //弹幕用户的昵称
    private String txt; //弹幕内容
    /**
     * Set this before DanmuHelper.inflate, which calls equals on it and throws on null.
     */
    private String uid;
    /**
     * Stays 1 unless setRg is called.
     */
    private int rg = 1;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public void setRg(int rg) {
        this.rg = rg;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTxt() {
        return txt;
    }

    public int getRg() {
        return rg;
    }

    public String getUid() {
        return uid;
    }
}
