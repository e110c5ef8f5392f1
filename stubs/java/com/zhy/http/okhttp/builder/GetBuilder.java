// Stand-in for okhttputils (com.zhy.http.okhttp): GET request builder.
package com.zhy.http.okhttp.builder;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    private final Map<String, String> params = new LinkedHashMap<>();

    public GetBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    /**
     * The params are appended to the url's query.
     */
    @Override
    protected String buildUrl() {
        String base = super.buildUrl();
        if (params.isEmpty()) {
            return base;
        }
        Uri.Builder builder = Uri.parse(base).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    @Override
    protected void fillMethod(Request.Builder builder) {
        builder.get();
    }
}
