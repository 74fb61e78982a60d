/*
 * Immutable share target. platform identifies it to the listener, and ShareBoard resolves showWord
 * and image as resource names.
 */
package com.fenbevik.easysale.share;

/**
 * 分享面板中的一个平台项。showWord、image 为资源名（不是资源时按原文显示 / 无图标）。
 */
public class SnsPlatform {
    public final String showWord;
    public final String platform;
    public final String image;

    public SnsPlatform(String showWord, String platform, String image) {
        this.showWord = showWord;
        this.platform = platform;
        this.image = image;
    }
}
