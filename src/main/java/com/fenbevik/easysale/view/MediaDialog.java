package com.fenbevik.easysale.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbevik.easysale.R;
import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.application.MyApplication;
import com.fenbevik.easysale.utils.FileUtils;
import com.fenbevik.easysale.utils.StringUtils;

import java.io.File;

public class MediaDialog {
    private PopupWindow popupWindow;
    private LinearLayout popupWindowView;
    private WebViewActivity activity;
    private TextView cameraBtn;
    private TextView picBtn;

    /**
     * Request codes for activity results; the camera button uses CAMERA_REQUEST.
     */
    private final int PICK_REQUEST = 0x1001;
    private final int CAMERA_REQUEST = 0x2001;
    private final int VIDEO_REQUEST = 0x3001;
    private TextView videoBtn;
    /**
     * Fixed when the dialog is constructed, so every capture from one dialog writes to the same
     * timestamped file.
     */
    private String capturePath = FileUtils.getStorageDirectory() + "/" + System.currentTimeMillis() + ".jpg";
    /**
     * Passed with the camera and storage permission request, so the activity's permission result
     * callback receives this code.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 1002;

    public MediaDialog(WebViewActivity a) {
        activity = a;
    }

    /**
     * Builds and shows the popup in one call. position is "left", "right", "top" or "bottom", and
     * an empty value behaves like "left"; any other value builds the window without showing it.
     * The percent strings are whole numbers of screen size, or empty for wrap content, and
     * fileType must not be null.
     */
    public void initPopupWindow(String position, String heightPercent, String widthPercent, String fileType) {
        popupWindowView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.media_pop, null);
        cameraBtn = popupWindowView.findViewById(R.id.btn_camera);
        picBtn = popupWindowView.findViewById(R.id.btn_pic);
        videoBtn = popupWindowView.findViewById(R.id.btn_video);
        if (fileType.equals("image/*")) {
            cameraBtn.setVisibility(View.VISIBLE);
            picBtn.setVisibility(View.VISIBLE);
        } else {
            videoBtn.setVisibility(View.VISIBLE);
        }
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
                    //拍照权限已经申请，直接拍照
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        //调动相机
                        Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The authority is the package name plus ".fileprovider" and has to match
                        // the app's declared provider, or getUriForFile throws.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", new File(capturePath)));

                        activity.startActivityForResult(intent, CAMERA_REQUEST);
                    } else {
                        Toast.makeText(MyApplication.getIns(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // After this request, the user has to tap the camera button again; capture
                    // does not resume here once permission is granted.
                    ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSIONS_REQUEST_CODE);
                }
            }
        });

        // Bottom popups span the width and wrap their height, while all others wrap their width
        // and fill the height; both dimensions are then always overwritten below.
        if ("bottom".equals(position)) {
            this.popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        } else {
            this.popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
        }

        if (StringUtils.isEmpty(position) || "left".equals(position)) {
            this.popupWindow.setAnimationStyle(R.style.AnimationLeftFade);
        }
        if ("right".equals(position)) {
            this.popupWindow.setAnimationStyle(R.style.AnimationRightFade);
        }
        if ("top".equals(position)) {
            this.popupWindow.setAnimationStyle(R.style.AnimationTopFade);
        }
        if ("bottom".equals(position)) {
            this.popupWindow.setAnimationStyle(R.style.AnimationBottomFade);
        }
        // 用于点击模态popupWindow之外的区域时关 闭模态popupWindow
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        // 设置模态popupWindow的背景 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的其他背景
        this.popupWindow.setBackgroundDrawable(dw);
        WindowManager manager = activity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;

        if (StringUtils.isEmpty(widthPercent)) {
            this.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // Percent of screen width: "50" on a 1080 px screen gives 0.5 × 1080 = 540 px; a
            // non-numeric string throws NumberFormatException.
            double widthDouble = Integer.valueOf(widthPercent).intValue() * 0.01 * width;
            this.popupWindow.setWidth((int) widthDouble);
        }

        if (StringUtils.isEmpty(heightPercent)) {
            this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            double heightDouble = Integer.valueOf(heightPercent).intValue() * 0.01 * height;
            this.popupWindow.setHeight((int) heightDouble);
        }
        // 设置好参数之后再show
        if (StringUtils.isEmpty(position) || "left".equals(position)) {
            // Left and right popups sit at the side with a 500 px y offset; top and bottom popups
            // are centered horizontally with no offset.
            this.popupWindow.showAtLocation(activity.getLayoutInflater().inflate(R.layout.layout, null),
                    Gravity.LEFT, 0, 500);
        }
        if ("right".equals(position)) {
            this.popupWindow.showAtLocation(activity.getLayoutInflater().inflate(R.layout.layout, null),
                    Gravity.RIGHT, 0, 500);
        }
        if ("top".equals(position)) {
            this.popupWindow.showAtLocation(activity.getLayoutInflater().inflate(R.layout.layout, null),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        if ("bottom".equals(position)) {
            this.popupWindow.showAtLocation(activity.getLayoutInflater().inflate(R.layout.layout, null),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        // Dims the whole activity window to half opacity; popupDismissListener sets it back to 1
        // when the popup closes.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new popupDismissListener());
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Changes the alpha of the activity's own window, so all of its content fades, not just a
     * backdrop behind the popup.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    class popupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }
}
