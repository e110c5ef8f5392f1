// Stand-in for okhttputils (com.zhy.http.okhttp): the request callback.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /**
     * Runs on OkHttp's thread for a 2xx answer.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /**
     * Runs on the main thread.
     */
    public abstract void onError(Call call, Exception e, int id);

    /**
     * Runs on the main thread with what parseNetworkResponse returned.
     */
    public abstract void onResponse(T response, int id);
}
