// Stand-in for OkHttpUtils 2.x (com.zhy:okhttputils, not served): the callback answering a request's body as a String on the main thread.
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;

/**
 * Unlike OkHttpUtils, this stub has no Callback base class and does not parse the response body.
 */
public abstract class StringCallback {
    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(String response);
}
