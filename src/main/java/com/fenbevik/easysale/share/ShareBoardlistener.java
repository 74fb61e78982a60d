/*
 * Callback for ShareBoard taps; platform repeats snsPlatform.platform.
 */
package com.fenbevik.easysale.share;

/**
 * 分享面板的点击回调：选中的平台项与平台名。
 */
public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, String platform);
}
