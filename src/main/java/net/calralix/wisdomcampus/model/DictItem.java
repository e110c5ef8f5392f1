/*
 * Serializable data-dictionary entry: its id, the code of the dictionary it belongs to, its own
 * code, the text shown to users and a sort order. Both constructors exist, and every field also
 * has a setter.
 */
package net.calralix.wisdomcampus.model;

import java.io.Serializable;

/**
 * 数据字典项
 */
public class DictItem implements Serializable {

    /**
     * A new value stops copies written with this one from deserializing.
     */
    private static final long serialVersionUID = 5177346309231407760L;

    //字典项id
    private long id;

    //所属字典编码
    private String dictCode;

    //编码
    private String code;

    //描述（显示名称）
    private String description;

    //排序
    private int sequence;

    /**
     * Assigns all five fields in declaration order, so callers must pass arguments in that same
     * order.
     */
    public DictItem(long id, String dictCode, String code, String description, int sequence) {
        this.id = id;
        this.dictCode = dictCode;
        this.code = code;
        this.description = description;
        this.sequence = sequence;
    }

    /**
     * Leaves id and sequence at 0 and the strings null until setters run.
     */
    public DictItem() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDictCode() {
        return dictCode;
    }

    public void setDictCode(String dictCode) {
        this.dictCode = dictCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
