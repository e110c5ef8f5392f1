// Stand-in for the Baidu map SDK (com.baidu.mapapi): places suggested for a keyword.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

    public static class SuggestionInfo {
        public String key;
        public String city;
        public String district;
        public LatLng pt;
    }

    private final List<SuggestionInfo> allSuggestions;

    public SuggestionResult(ERRORNO error, List<SuggestionInfo> allSuggestions) {
        super(error);
        this.allSuggestions = allSuggestions;
    }

    /** The suggestions, or null when there are none. */
    public List<SuggestionInfo> getAllSuggestions() {
        return allSuggestions;
    }
}
