/*
 * Mutable pair of a section title and its list of AppFunction entries. The setter stores the list
 * reference itself, so later changes to that list show through getFunctions.
 */
package net.calralix.wisdomcampus.model.service;

import java.util.List;

/**
 * 服务列表中的一组宫格：标题及其功能
 */
public class ServiceListItemGrids {

    private String title;
    private List<AppFunction> functions;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<AppFunction> getFunctions() {
        return functions;
    }

    public void setFunctions(List<AppFunction> functions) {
        this.functions = functions;
    }
}
