// Stand-in for Album 1.x (com.yanzhenjie:album, not served): Album.album(activity)...start() opens AlbumActivity, parseResult reads its answer.
package com.yanzhenjie.album;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class Album {
    static final String KEY_TOOLBAR_COLOR = "toolBarColor", KEY_TITLE = "title", KEY_SELECT_COUNT = "selectCount",
            KEY_RESULT = "albumResult";

    public static Builder album(Activity activity) {
        return new Builder(activity);
    }

    //选中图片的路径；没有结果时为空
    public static ArrayList<String> parseResult(Intent data) {
        return data == null ? new ArrayList<String>() : data.getStringArrayListExtra(KEY_RESULT);
    }

    //状态栏颜色、拍照、列数：这里的选择页是简单列表，不用它们
    public static class Builder {
        private Activity activity;
        private Intent intent;
        private int requestCode;

        Builder(Activity activity) {
            this.activity = activity;
            intent = new Intent(activity, AlbumActivity.class);
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder statusBarColor(int color) {
            return this;
        }

        public Builder toolBarColor(int color) {
            intent.putExtra(KEY_TOOLBAR_COLOR, color);
            return this;
        }

        public Builder title(String title) {
            intent.putExtra(KEY_TITLE, title);
            return this;
        }

        public Builder camera(boolean camera) {
            return this;
        }

        public Builder columnCount(int count) {
            return this;
        }

        public Builder selectCount(int count) {
            intent.putExtra(KEY_SELECT_COUNT, count);
            return this;
        }

        public void start() {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
