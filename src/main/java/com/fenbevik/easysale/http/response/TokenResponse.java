package com.fenbevik.easysale.http.response;

import java.util.Map;

/**
 * 刷新token的返回，data 中的 newToken 为新token
 */
public class TokenResponse extends BaseResponse<Map<String, String>> {
}
