// Stand-in for Album 1.x (com.yanzhenjie:album, not served): Album.album(activity)...start() opens AlbumActivity, parseResult reads its answer.
package com.yanzhenjie.album;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class Album {
    static final String KEY_REQUEST_CODE = "requestCode", KEY_STATUS_BAR_COLOR = "statusBarColor",
            KEY_TOOLBAR_COLOR = "toolBarColor", KEY_TITLE = "title", KEY_CAMERA = "camera",
            KEY_COLUMN_COUNT = "columnCount", KEY_SELECT_COUNT = "selectCount", KEY_RESULT = "albumResult";

    public static Builder album(Activity activity) {
        return new Builder(activity);
    }

    //选中图片的路径；没有结果时为空
    public static ArrayList<String> parseResult(Intent data) {
        return data == null ? new ArrayList<String>() : data.getStringArrayListExtra(KEY_RESULT);
    }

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
            intent.putExtra(KEY_REQUEST_CODE, requestCode);
            return this;
        }

        public Builder statusBarColor(int color) {
            intent.putExtra(KEY_STATUS_BAR_COLOR, color);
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
            intent.putExtra(KEY_CAMERA, camera);
            return this;
        }

        public Builder columnCount(int count) {
            intent.putExtra(KEY_COLUMN_COUNT, count);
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
