/*
 * Holds one category's code and name; TypeAdapter shows the name and also uses it as the key for
 * badge counts.
 */
package net.calralix.wisdomcampus.supermarket.bean;

/**
 * 店铺页左侧的商品分类
 */
public class TypeBean {

    private int code;
    private String name;

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
