/*
 * Immutable description of one server call: the path appended to server_url, the form fields to
 * POST, and the class Gson builds from the reply.
 */
package com.fenbevik.easysale.http.request;

import java.util.Map;

/**
 * 通用请求：服务器地址之后的路径、表单参数、返回的实体类
 */
public class CommonRequest<T> {
    private String path;
    private Map<String, String> params;
    private Class<T> responseClass;

    public CommonRequest(String path, Map<String, String> params, Class<T> responseClass) {
        this.path = path;
        this.params = params;
        this.responseClass = responseClass;
    }

    public String getPath() {
        return path;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Class<T> getResponseClass() {
        return responseClass;
    }
}
