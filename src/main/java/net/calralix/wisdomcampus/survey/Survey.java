/*
 * Holds one survey's name, page path and add time, readable through getters only, since the class
 * itself never assigns them.
 */
package net.calralix.wisdomcampus.survey;

/**
 * 调查问卷
 */
public class Survey {

    // 问卷名称
    private String surveyName;
    // 问卷页面地址
    private String htmlPath;
    private String addTime;

    public String getSurveyName() {
        return surveyName;
    }

    public String getHtmlPath() {
        return htmlPath;
    }

    public String getAddTime() {
        return addTime;
    }
}
