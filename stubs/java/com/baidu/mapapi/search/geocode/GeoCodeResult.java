// Stand-in for the Baidu map SDK (com.baidu.mapapi): the answer to an address lookup, which the
// stand-in is never asked for.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    public GeoCodeResult(ERRORNO error) {
        super(error);
    }
}
