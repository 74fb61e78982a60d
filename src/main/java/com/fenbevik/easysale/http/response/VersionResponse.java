package com.fenbevik.easysale.http.response;

import com.fenbevik.easysale.dto.TNlmAndroidVersion;

/**
 * 获取安卓版本的返回
 */
public class VersionResponse extends BaseResponse<TNlmAndroidVersion> {
}
