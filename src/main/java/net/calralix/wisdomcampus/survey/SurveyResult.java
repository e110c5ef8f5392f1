/*
 * Wraps one page of surveys. getPageData returns the held list, which is null unless filled from
 * outside.
 */
package net.calralix.wisdomcampus.survey;

import java.util.List;

/**
 * 调查问卷列表（分页）
 */
public class SurveyResult {

    private List<Survey> pageData;

    public List<Survey> getPageData() {
        return pageData;
    }
}
