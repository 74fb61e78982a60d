/*
 * Sends a CommonRequest as a form POST to the stored server_url joined with the request path,
 * using one shared OkHttpClient. It parses the response body with Gson into the request's response
 * class. The call blocks, so it has to run off the UI thread, as it does in GetPermissionService.
 */
package com.fenbevik.easysale.http.api;

import com.fenbevik.easysale.http.request.CommonRequest;
import com.fenbevik.easysale.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

/**
 * 访问服务器的客户端：以表单 POST 请求参数到 server_url + 路径，用 Gson 读出返回的 JSON
 */
public class DefaultHttpApiClient {
    private static final DefaultHttpApiClient client = new DefaultHttpApiClient();
    private final OkHttpClient okHttpClient = new OkHttpClient();

    public static DefaultHttpApiClient getDefaulRestApiClient() {
        return client;
    }

    public <T> T execute(CommonRequest<T> request) throws Exception {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (Map.Entry<String, String> param : request.getParams().entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        // This is plain string concatenation, so the slash between the host part and the path has
        // to come from either server_url or the path.
        String url = String.valueOf(SharedPreferencesUtil.getObject("server_url")) + request.getPath();
        Response response = okHttpClient.newCall(new Request.Builder().url(url).post(form.build()).build()).execute();
        if (!response.isSuccessful()) {
            // Closes the body before throwing, so the connection is released when the status is
            // not 2xx.
            response.body().close();
            throw new IOException("服务器返回 " + response.code() + "：" + url);
        }
        return new Gson().fromJson(response.body().string(), request.getResponseClass());
    }
}
