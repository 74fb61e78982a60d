/*
 * Launch screen that opens WebViewActivity on the home page and then finishes, so it never stays
 * on the back stack.
 */
package com.fenbevik.easysale.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动页：打开H5首页后关闭自己。
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, WebViewActivity.class);
        // Copies every extra of the launching intent first, so the url and pageName set next
        // override any extras with the same names.
        intent.putExtras(getIntent());
        intent.putExtra("url", "https://store.example/es-app/homePage");
        intent.putExtra("pageName", "homePage");
        startActivity(intent);
        finish();
    }
}
