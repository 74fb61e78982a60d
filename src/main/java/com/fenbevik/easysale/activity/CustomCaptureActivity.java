/*
 * Runs a camera barcode scanner and hands the first non-empty decoded text back to the calling
 * screen under the "result" extra with RESULT_OK. Instead of scanning, the user can type a code
 * into a bottom popup, and it is returned the same way. The CaptureManager is set up from the
 * launching intent, and this activity forwards its resume, pause, destroy, save-state and
 * permission callbacks to it. When the stored preference "ScanQRType" is "1", the manual-input
 * button and the title are hidden. Scan results are ignored while the input popup is showing.
 */
package com.fenbevik.easysale.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.fenbevik.easysale.R;
import com.fenbevik.easysale.utils.SharedPreferencesUtil;
import com.fenbevik.easysale.view.ConfirmIf;
import com.fenbevik.easysale.view.PopInputCode;

import java.util.List;

/**
 * 扫描
 */

public class CustomCaptureActivity extends AppCompatActivity {

    //跳转码
    private static final int FINALCODE_LOGIN = 1000;
    public static final int FINALCODE_SCAN = 1001;        //输入码


    private DecoratedBarcodeView barcodeScannerView;
    private CaptureManager capture;
    private ImageButton ibInput;  //输入码按钮
    private TextView tv_title;
    /**
     * Holds the last decoded text. finishResult returns this value, and so does onActivityResult
     * through finishResult, so it is null until a scan has arrived.
     */
    private String resultString;
    private BarcodeResult barcoderesult;
    private PopInputCode popInputCode;  //输入拼团码的底部弹出


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_capture);
        //软键盘弹出时平移布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //输入code
        ibInput = (ImageButton) findViewById(R.id.ib_input_code);
        tv_title = (TextView) findViewById(R.id.tv_title);
        barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.dbv_custom);
        // The manager drives the dbv_custom view. initializeFromIntent must run before decode so
        // that the scan options from the launching intent are applied.
        capture = new CaptureManager(this, barcodeScannerView);//这里是要调用的dbv_custom
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        //开始扫码
        capture.decode();
        //判断是在哪个界面进行的扫码跳转
        if (((String) SharedPreferencesUtil.getObject(CustomCaptureActivity.this, "ScanQRType")).equals("1")) {
            ibInput.setVisibility(View.GONE);
            tv_title.setVisibility(View.GONE);
        }
        //连续扫描会调用回调函数，但是不会保存图片
        barcodeScannerView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                //如果当前输入拼团码窗口已经show 不响应扫码事件  防止bug
                if (popInputCode.isShowing()) {
                    return;
                }
                barcoderesult = result;
                // 每次往这里返回扫描结果，最终需要的结果，是其中的一次。
                resultString = result.getText();
                // An empty decode shows a toast and closes without calling setResult, so the
                // caller receives Android's default RESULT_CANCELED with no data.
                if (resultString.equals("")) {
                    Toast.makeText(CustomCaptureActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    finishResult();
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        });

        //输入拼团码的方法
        popInputCode = new PopInputCode(CustomCaptureActivity.this);
        ibInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popInputCode.show(R.id.rl_code, "");
            }
        });
        //输入拼团码的确定按钮
        popInputCode.Confirm(new ConfirmIf() {
            @Override
            public void confirm(String code) {
                //finish自带隐藏当前的input
                InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before finish so the popup's soft input does not remain
                // on screen.
                if (systemService != null) {
                    systemService.hideSoftInputFromWindow(ibInput.getWindowToken(), 0);
                }
                // The typed code is stored under the same "result" key as a scanned one, so the
                // caller cannot tell whether a code was scanned or typed.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("result", code);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // 获取到振动服务
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
    }

    /**
     * Assigned at the end of onCreate. finishResult and onStop use it.
     */
    private Vibrator vibrator;

    /**
     * Gives a short vibration, then returns resultString as the "result" extra with RESULT_OK and
     * closes the activity.
     */
    private void finishResult() {
        //震动
        long[] pattern = {0, 100, 0, 0};
        // The pattern alternates off and on durations in milliseconds: 0 off, 100 on, 0 off, 0 on.
        // A repeat index of -1 plays it once.
        vibrator.vibrate(pattern, -1);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", resultString);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1000 (FINALCODE_LOGIN) with RESULT_OK returns the last scan. Every other
        // request or result closes the screen without setting a result.
        if (requestCode == FINALCODE_LOGIN && resultCode == RESULT_OK) {
            finishResult();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera preview resumes and pauses with the activity through the manager.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onStop() {
        // Stopping the activity cancels any vibration still in progress.
        super.onStop();
        // 当前activity退出时震动停止
        vibrator.cancel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);//dbv_custom的保留
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission result goes only to the manager, so it can react once camera access is
        // granted or denied.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view handles the key first. The default activity handling runs only when the
        // view returns false.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

}
