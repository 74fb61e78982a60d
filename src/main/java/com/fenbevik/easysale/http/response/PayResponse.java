package com.fenbevik.easysale.http.response;

import java.util.Map;

/**
 * 预支付的返回，data 中的 payInfo 为支付信息
 */
public class PayResponse extends BaseResponse<Map<String, Object>> {
}
