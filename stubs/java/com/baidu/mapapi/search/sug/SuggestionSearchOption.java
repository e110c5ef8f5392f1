// Stand-in for the Baidu map SDK (com.baidu.mapapi): a keyword to suggest places for.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {

    String city;
    boolean cityLimit;
    String keyword;

    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }

    /** True keeps only suggestions in the city. */
    public SuggestionSearchOption citylimit(Boolean cityLimit) {
        this.cityLimit = cityLimit != null && cityLimit;
        return this;
    }

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }
}
