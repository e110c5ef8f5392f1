/*
 * Serializable post-style content with author name, time text, avatar, body and a list of image
 * addresses, each field set and read through plain accessors. It can be passed between screens in
 * an Intent or Bundle.
 */
package net.calralix.wisdomcampus.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CommonContent implements Serializable {

    /**
     * Changing it breaks deserialization of copies written before.
     */
    private static final long serialVersionUID = 4085983222912895L;

    private String name;
    /**
     * Time is kept as text, so no date parsing happens here.
     */
    private String time;
    private String avatar;
    private String content;
    /**
     * Declared as ArrayList rather than List, so the getter returns the same list the setter
     * received.
     */
    private ArrayList<String> imgs;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<String> imgs) {
        this.imgs = imgs;
    }
}
