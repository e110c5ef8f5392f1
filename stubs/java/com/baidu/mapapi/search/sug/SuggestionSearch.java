// Stand-in for the Baidu map SDK (com.baidu.mapapi): suggests nothing unless a test set
// suggestions with setTestSuggestions; then it answers those whose key holds the keyword.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

    private static List<SuggestionResult.SuggestionInfo> testSuggestions;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    /** Test hook: the suggestions searches look through; null for none. */
    public static synchronized void setTestSuggestions(List<SuggestionResult.SuggestionInfo> suggestions) {
        testSuggestions = suggestions == null ? null : new ArrayList<>(suggestions);
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /**
     * Matches come only from the test list, by a plain substring test on each key, and cityLimit
     * drops entries whose city differs; the SDK instead sends the keyword to Baidu's online
     * suggestion service.
     */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option == null || option.keyword == null) {
            return false;
        }
        List<SuggestionResult.SuggestionInfo> matches = new ArrayList<>();
        synchronized (SuggestionSearch.class) {
            if (testSuggestions != null) {
                for (SuggestionResult.SuggestionInfo info : testSuggestions) {
                    if (info.key == null || !info.key.contains(option.keyword)) {
                        continue;
                    }
                    if (option.cityLimit && option.city != null && !option.city.equals(info.city)) {
                        continue;
                    }
                    matches.add(info);
                }
            }
        }
        final SuggestionResult result = matches.isEmpty()
                ? new SuggestionResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                : new SuggestionResult(SearchResult.ERRORNO.NO_ERROR, matches);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
