/*
 * Room details that extend RoomEntity; Gson also fills the inherited fields from the same reply
 * object, so one reply gives both the list fields and the details.
 */
package xyz.zaldazo.mix.data.entity;

import java.util.List;

public class RoomInfoEntity extends RoomEntity {
    private String owner_avatar;
    private String show_details;
    /**
     * Named CDNs of the room; the list is null when the key is missing.
     */
    private List<CdnsWithNameBean> cdnsWithName;
    private List<MultiratesBean> multirates;
    private List<ServersBean> servers;

    public String getOwner_avatar() {
        return owner_avatar;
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

    /**
     * Unlike the other beans this one has setters, so callers can build or change entries.
     */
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

    /**
     * A rate with its name and an int type.
     */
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
        /**
         * The port is parsed as a String; a caller that needs a number converts it.
         */
        private String port;

        public String getIp() {
            return ip;
        }

        public String getPort() {
            return port;
        }
    }
}
