/*
 * Name and path of one uploaded picture; neither field has an accessor in this class.
 */
package net.calralix.wisdomcampus.model;

/**
 * 上传后的一张图片：文件名及其地址
 */
public class Picture {

    private String name;
    private String path;
}
