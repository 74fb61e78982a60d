/*
 * Read-only reply holder with no setters or constructor arguments, so its fields can only be
 * filled reflectively, for example by Gson matching result, data and version by name.
 */
package com.fenbevik.easysale.dto;

/**
 * 皮肤测试仪版本信息：result 为1时 data.version 为最新版本
 */
public class PcVersion {
    private int result;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String version;

        public String getVersion() {
            return version;
        }
    }
}
