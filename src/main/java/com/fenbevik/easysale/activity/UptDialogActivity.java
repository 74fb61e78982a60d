/*
 * Update prompt that shows the version and release notes passed in its intent. Update hands
 * downUrl to DownloadIntentService, Ignore stores the version under ignoreVersion, and either
 * button closes the dialog.
 */
package com.fenbevik.easysale.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenbevik.easysale.R;
import com.fenbevik.easysale.service.DownloadIntentService;
import com.fenbevik.easysale.utils.SharedPreferencesUtil;

/**
 * 版本更新对话框：更新则后台下载安装，忽略则不再提示该版本
 */
public class UptDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upt_dialog);
        // Taps outside the window do not close it, so the user has to pick one of the two buttons.
        setFinishOnTouchOutside(false);
        // Declared final so the click listeners below can still read these extras after onCreate
        // returns.
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_upt_version)).setText(getString(R.string.upt_version, intent.getStringExtra("apkVersion")));
        ((TextView) findViewById(R.id.tv_upt_content)).setText(intent.getStringExtra("apkContent"));
        findViewById(R.id.btn_upt_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", intent.getStringExtra("downUrl"));
                DownloadIntentService.startUpdateService(UptDialogActivity.this, bundle);
                finish();
            }
        });
        findViewById(R.id.btn_upt_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the apkVersion extra as given under the ignoreVersion key; this path
                // starts no download.
                SharedPreferencesUtil.saveObject("ignoreVersion", intent.getStringExtra("apkVersion"));
                finish();
            }
        });
    }
}
