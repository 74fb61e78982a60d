/*
 * Reply holding code, message and a nested skinToken, all filled reflectively; data stays null
 * when the JSON lacks it, so check code before reading it.
 */
package com.fenbevik.easysale.dto;

/**
 * 皮肤测试仪token：code 为200时 data.skinToken 为token
 */
public class TesterToken {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String skinToken;

        public String getSkinToken() {
            return skinToken;
        }
    }
}
