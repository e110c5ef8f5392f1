// Stand-in for the Baidu map SDK (com.baidu.mapapi): an indoor search answer, which the stand-in
// is never asked for.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {

    public PoiIndoorResult(ERRORNO error) {
        super(error);
    }
}
