/*
 * Holds three bridge handlers as inner classes: photo capture, video capture and QR scanning. They
 * share the outer activity and the photo path. Each one checks or requests runtime permissions,
 * launches an activity for result and answers the page with "1" straight away. Results return to
 * the activity through the request codes declared here, not through the bridge callback.
 */
package com.fenbevik.easysale.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.fenbevik.easysale.activity.CustomCaptureActivity;
import com.fenbevik.easysale.application.MyApplication;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.utils.FileUtils;
import com.fenbevik.easysale.utils.LogUtils;
import com.fenbevik.easysale.utils.MapUtil;
import com.fenbevik.easysale.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MediaHandler {
    private Activity activity;

    public MediaHandler(Activity activity){
        this.activity = activity;
    }


    /**
     * Image and video capture both use this code for their permission requests, so the permission
     * result alone cannot tell which handler asked.
     */
    public final static int PERMISSIONS_REQUEST_CODE=1002;
    public final static int PERMISSIONS_PHONE_REQUEST_CODE=1003;

    /**
     * 拍照请求
     */
    public final static int REQUEST_CODE_PHOTOGRAPH = 1;
    /**
     * 相册请求
     */
    public final static int REQUEST_CODE_ALBUM = 1000;
    /**
     * 相册请求返回码
     */
    public final static int RESULT_CODE_ALBUM = 1001;

    /**
     * 拍摄照片文件路径
     */
    private  String capturePath = FileUtils.getStorageDirectory()
            + "/" + System.currentTimeMillis()+".jpg";

    /**
     * Launches the system camera so that it writes the full-size photo to capturePath.
     */
    public class ImageCaptureHandler implements BridgeHandler {

        @Override
        public void handler(String data, CallBackFunction function) {
            // Shows the raw bridge payload as a toast before any checks run.
            Toast.makeText(activity, data, Toast.LENGTH_LONG).show();
            // 检查相机和存储权限
            boolean cameraPermission = ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ;
            boolean writePermission = ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ;
            // Both permissions are required. If either is missing, both are requested and the
            // camera is not launched, so the page has to call again after the user grants them.
            if(cameraPermission  && writePermission ){
                String storageState = Environment.getExternalStorageState();
                if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                    Intent video = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The authority is the package name plus ".fileprovider". It has to match a
                    // provider declared for the app, or getUriForFile throws
                    // IllegalArgumentException.
                    video.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(activity ,
                                    activity.getApplicationContext().getPackageName() + ".fileprovider" ,
                                    new File(capturePath)));
                    video.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    activity.startActivityForResult(video, REQUEST_CODE_PHOTOGRAPH);
                } else {
                    Toast.makeText(MyApplication.getIns(), "请确认已经插入SD卡",
                            Toast.LENGTH_LONG).show();
                }
            }else{
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, MediaHandler.PERMISSIONS_REQUEST_CODE);
            }
            // "1" is sent whether the camera was launched, permissions were requested or no SD
            // card was found.
            function.onCallBack("1");
        }
    }


    /**
     * Records video through the system recorder. It uses request code 5, which is a literal and
     * not one of the constants above.
     */
    public class VideoCaptureHandler implements BridgeHandler{
        @Override
        public void handler(String data, CallBackFunction function) {
            //声明了相机权限却未授予时，系统拒绝启动录像（SecurityException），先申请
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, MediaHandler.PERMISSIONS_REQUEST_CODE);
            } else {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                activity.startActivityForResult(intent, 5);
            }
            // As with photos, "1" means only that the request was handled, not that a video was
            // recorded.
            function.onCallBack("1");
        }
    }

    /**
     * 扫描二维码
     */
    public class ScanQRCodeHandler implements BridgeHandler {

        /**
         * Starts a barcode scan with the custom capture screen. The scan result arrives later
         * through the activity's result callback.
         */
        @Override
        public void handler(String data, CallBackFunction function) {
            LogUtils.getInstance().e(data);
            Gson gson = new Gson();
            Map<String, String> params = new HashMap<String, String>();
            try {
                params = gson.fromJson(data, new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (JsonSyntaxException e) {

            }
            String type = MapUtil.getStringMapValue(params, "type");
            // The requested "type" is persisted under "ScanQRType" because the scan result comes
            // back outside this call and cannot carry it along.
            SharedPreferencesUtil.saveObject(activity,"ScanQRType",type);

            IntentIntegrator intentIntegrator = new IntentIntegrator(activity);
            intentIntegrator.setCaptureActivity(CustomCaptureActivity.class);
            // Accepts every barcode format the scanner library supports, not only QR codes.
            intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            intentIntegrator.setPrompt("请对准二维码");//底部的提示文字
            intentIntegrator.setCameraId(0);            //前置或者后置摄像头
            intentIntegrator.setBeepEnabled(true);      //启动声音
            // Asks the scanner to include an image of the decoded barcode in its result.
            intentIntegrator.setBarcodeImageEnabled(true);
            intentIntegrator.initiateScan();
            function.onCallBack("1");
        }

    }

}
