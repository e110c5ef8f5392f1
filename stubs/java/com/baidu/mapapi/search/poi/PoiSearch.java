// Stand-in for the Baidu map SDK (com.baidu.mapapi): finds no place unless a test set places with
// setTestPois; then a search answers those whose name holds the keyword, a page at a time.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private static List<PoiInfo> testPois;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    /** Test hook: the places searches look through; null for none. */
    public static synchronized void setTestPois(List<PoiInfo> pois) {
        testPois = pois == null ? null : new ArrayList<>(pois);
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null || option.keyword == null) {
            return false;
        }
        List<PoiInfo> matches = new ArrayList<>();
        synchronized (PoiSearch.class) {
            if (testPois != null) {
                for (PoiInfo poi : testPois) {
                    if (poi.name != null && poi.name.contains(option.keyword)) {
                        matches.add(poi);
                    }
                }
            }
        }
        int capacity = option.pageCapacity > 0 ? option.pageCapacity : 10;
        // pages count from 1, as LocationActivity asks for them (0 is the first page too)
        int from = Math.max(option.pageNum - 1, 0) * capacity;
        final PoiResult result;
        if (from >= matches.size()) {
            result = new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            result = new PoiResult(SearchResult.ERRORNO.NO_ERROR,
                    new ArrayList<>(matches.subList(from, Math.min(from + capacity, matches.size()))));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
