// Stand-in for okhttputils (com.zhy.http.okhttp): the shared part of the request builders.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Map<String, String> headers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addHeader(String key, String val) {
        headers.put(key, val);
        return (T) this;
    }

    /**
     * Builds the OkHttp request now; the call is made by RequestCall.execute.
     */
    public RequestCall build() {
        Request.Builder builder = new Request.Builder().url(buildUrl());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        fillMethod(builder);
        return new RequestCall(builder.build());
    }

    protected String buildUrl() {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        return url;
    }

    protected abstract void fillMethod(Request.Builder builder);
}
