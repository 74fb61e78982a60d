// Stand-in for OkHttpUtils 2.x (com.zhy:okhttputils, not served): get()/post() builders handing on to okhttp 2.7.5,
// answers delivered on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    public static class RequestBuilder {
        private final boolean post;
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();

        RequestBuilder(boolean post) {
            this.post = post;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestCall build() {
            HttpUrl.Builder query = HttpUrl.parse(url).newBuilder();
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (post) form.add(e.getKey(), e.getValue());
                else query.addQueryParameter(e.getKey(), e.getValue());
            }
            Request.Builder builder = new Request.Builder().url(query.build());
            return new RequestCall(post ? builder.post(form.build()).build() : builder.build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * Only onResponse or onError is called, each posted to the main thread; the library's own
         * execute also calls the callback's onBefore before the request and onAfter once it ends,
         * which this stub never does.
         */
        public void execute(final StringCallback callback) {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request req, IOException e) {
                    fail(e);
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        if (!response.isSuccessful()) throw new IOException("request failed, response's code is : " + response.code());
                        final String body = response.body().string();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(body);
                            }
                        });
                    } catch (IOException e) {
                        fail(e);
                    }
                }

                private void fail(final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(request, e);
                        }
                    });
                }
            });
        }
    }
}
