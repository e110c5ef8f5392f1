/*
 * Read-only upload response: a status code, a message and the list of uploaded pictures, which is
 * null if the response lacks it.
 */
package net.calralix.wisdomcampus.model;

import java.util.List;

/**
 * 图片上传的返回：{"status":…,"msg":…,"pics":[…]}
 */
public class PicServer {

    private int status;
    private String msg;
    private List<Picture> pics;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<Picture> getPics() {
        return pics;
    }
}
