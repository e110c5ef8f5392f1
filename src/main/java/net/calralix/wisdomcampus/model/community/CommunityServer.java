/*
 * Read-only server community record with getters only.
 */
package net.calralix.wisdomcampus.model.community;

/**
 * 服务端社团
 */
public class CommunityServer {

    private int id;
    private String code;
    private String logo;
    private String name;
    private String description;
    /**
     * type is an int here, while Community keeps it as a String, so the value needs conversion
     * when copied across.
     */
    private int type;
    /**
     * Exposed as is through getBelongApartment; Community has a separate affiliation field.
     */
    private String belongApartment;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public String getBelongApartment() {
        return belongApartment;
    }
}
