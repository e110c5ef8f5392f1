// Stand-in for the Baidu map SDK (com.baidu.mapapi): one page of places found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    private final List<PoiInfo> allPoi;

    public PoiResult(ERRORNO error, List<PoiInfo> allPoi) {
        super(error);
        this.allPoi = allPoi;
    }

    /** The places on this page, or null when none were found. */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
