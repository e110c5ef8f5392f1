// Stand-in for okhttputils (com.zhy.http.okhttp): POST of a string body.
package com.zhy.http.okhttp.builder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private String content;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    protected void fillMethod(Request.Builder builder) {
        // A null content posts an empty body; okhttputils throws instead.
        builder.post(RequestBody.create(TEXT_PLAIN, content != null ? content : ""));
    }
}
