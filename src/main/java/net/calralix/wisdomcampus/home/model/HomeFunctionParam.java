/*
 * Holds one home-page service category: its ordering position, title and the AppFunction list
 * under it, all set once through the constructor. Position has no getter and is not read in this
 * class.
 */
package net.calralix.wisdomcampus.home.model;

import java.util.List;

import net.calralix.wisdomcampus.model.service.AppFunction;

/**
 * 首页一个服务分类：序号、分类名称及其下的功能
 */
public class HomeFunctionParam {

    private int position;
    private String title;
    private List<AppFunction> functionList;

    public HomeFunctionParam(int position, String title, List<AppFunction> functionList) {
        this.position = position;
        this.title = title;
        this.functionList = functionList;
    }

    public String getTitle() {
        return title;
    }

    public List<AppFunction> getFunctionList() {
        return functionList;
    }
}
