// Stand-in for the Baidu map SDK (com.baidu.mapapi): a place's details, which the stand-in is
// never asked for.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    public PoiDetailResult(ERRORNO error) {
        super(error);
    }
}
