package xyz.zaldazo.mix.data.entity;

import java.util.List;

public class RoomInfoEntity {
    private String room_id;
    private String room_name;
    private String room_src;
    private String game_name;
    private int online;
    private String nickname;
    private String owner_avatar;
    private int show_status;
    private String show_details;
    private List<CdnsWithNameBean> cdnsWithName;
    private List<MultiratesBean> multirates;
    private List<ServersBean> servers;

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

    public String getOwner_avatar() {
        return owner_avatar;
    }

    public int getShow_status() {
        return show_status;
    }

    public String getShow_details() {
        return show_details;
    }

    public List<CdnsWithNameBean> getCdnsWithName() {
        return cdnsWithName;
    }

    public List<MultiratesBean> getMultirates() {
        return multirates;
    }

    public List<ServersBean> getServers() {
        return servers;
    }

    public static class CdnsWithNameBean {
        private String name;
        private String cdn;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCdn() {
            return cdn;
        }

        public void setCdn(String cdn) {
            this.cdn = cdn;
        }
    }

    public static class MultiratesBean {
        private String name;
        private int type;

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }
    }

    public static class ServersBean {
        private String ip;
        private String port;

        public String getIp() {
            return ip;
        }

        public String getPort() {
            return port;
        }
    }
}
