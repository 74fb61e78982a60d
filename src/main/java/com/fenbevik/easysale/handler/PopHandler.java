/*
 * Shows a web page in a popup that slides in from one side of the screen. The payload gives the
 * url, animate, height, width and tag. initPopupWindow normalises the side, sizes the popup as a
 * percentage of the screen, dims the activity window and restores it on dismiss, then loads the
 * url into a pooled BridgeWebView placed inside the inflated pop layout. Each call builds a new
 * popup and overwrites the previous fields.
 */
package com.fenbevik.easysale.handler;

import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.easysale.R;
import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.BridgeWebView;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.utils.MapUtil;
import com.fenbevik.easysale.utils.StringUtils;
import com.fenbevik.easysale.utils.WebViewPool;

import java.util.HashMap;
import java.util.Map;

public class PopHandler implements BridgeHandler {
    private WebViewActivity activity;

    public PopHandler(WebViewActivity activity, BridgeWebView webView) {
        this.activity = activity;
    }

    private LinearLayout popupWindowView;
    private PopupWindow popupWindow;
    private BridgeWebView popWebView;
    private String url;
    private String tag;


    @Override
    public void handler(String data, CallBackFunction function) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<String, String>();
        try {
            params = gson.fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {

        }


        // url and tag are kept in fields. The size and animation values are passed straight to
        // initPopupWindow.
        url = MapUtil.getStringMapValue(params, "url");
        String animate = MapUtil.getStringMapValue(params, "animate");
        String height = MapUtil.getStringMapValue(params, "height");
        String width = MapUtil.getStringMapValue(params, "width");
        tag = MapUtil.getStringMapValue(params, "tag");



        initPopupWindow(url, animate, height, width);
        function.onCallBack("1");
    }


    private void initPopupWindow(final String url, String animate, String height, String width) {
        // Any animate value other than right, top or bottom, including null or "fade", falls back
        // to "left".
        if (!"right".equals(animate) && !"top".equals(animate) && !"bottom".equals(animate)) animate = "left"; // 其他值按默认从左边弹出
        popupWindowView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.pop, null);
        // The sizes given here are always replaced by the setWidth and setHeight calls below. The
        // final true makes the popup focusable.
        if ("bottom".equals(animate)) {
            // 创建PopupWindow实例
            popupWindow = new PopupWindow(popupWindowView,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
        } else {
            popupWindow = new PopupWindow(popupWindowView,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);
        }
        // 动画效果，默认从左边弹出
        if ("left".equals(animate))
            popupWindow.setAnimationStyle(R.style.AnimationLeftFade);
        if ("right".equals(animate))
            popupWindow.setAnimationStyle(R.style.AnimationRightFade);
        if ("top".equals(animate))
            popupWindow.setAnimationStyle(R.style.AnimationTopFade);
        if ("bottom".equals(animate))
            popupWindow.setAnimationStyle(R.style.AnimationBottomFade);
        // 白色背景
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        // A white background is set on the popup itself. The dimming applies to the activity
        // window underneath.
        popupWindow.setBackgroundDrawable(dw);
        //屏幕宽高
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;


        // An empty width fills the screen. Otherwise it is a percentage: "80%" on a 1080 px wide
        // screen gives 80 × 0.01 × 1080 = 864 px. Text that is not numeric throws
        // NumberFormatException.
        if (StringUtils.isEmpty(width)) {
            popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            double dwidth = Double.valueOf(width.replace("%", "")) * 0.01 * screenWidth;
            popupWindow.setWidth((int) dwidth);
        }
        // Height follows the same rule as width. For example, "50" on a 1920 px tall screen gives
        // 960 px.
        if (StringUtils.isEmpty(height)) {
            popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            double dheight = Double.valueOf(height.replace("%", "")) * 0.01 * screenHeight;
            popupWindow.setHeight((int) dheight);
        }
        // 默认显示在左边
        if ("left".equals(animate))
            popupWindow.showAtLocation(activity.getLayoutInflater().inflate(R.layout.layout, null),
                    Gravity.LEFT, 0, 500);
        if ("right".equals(animate))
            popupWindow.showAtLocation(activity.getLayoutInflater().inflate(R.layout.layout, null),
                    Gravity.RIGHT, 0, 500);
        if ("top".equals(animate))
            popupWindow.showAtLocation(activity.getLayoutInflater().inflate(R.layout.layout, null),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        if ("bottom".equals(animate))
            popupWindow.showAtLocation(activity.getLayoutInflater().inflate(R.layout.layout, null),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);


        // 设置背景颜色变暗
        backgroundAlpha(0.5f);

        popupWindow.setOnDismissListener(new popupDismissListener());
        // 设置popview的触摸监听，
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touches unconsumed, so they pass on to the views inside
                // the popup.
                return false;
            }
        });

        // A web view is taken from the pool, its chrome client is cleared, and it starts loading
        // before it is attached.
        popWebView = WebViewPool.getInstance().getWebView(activity);
        popWebView.setWebChromeClient(null);
        popWebView.loadUrl(url);
        // Clears whatever children the pop layout inflated, so the web view becomes the only
        // content.
        popupWindowView.removeAllViews();
        popupWindowView.addView(popWebView);
    }

    // 监听处理及退出方法
    class popupDismissListener implements PopupWindow.OnDismissListener {

        /**
         * Runs however the popup closes, showing a short toast and undoing the dimming.
         */
        @Override
        public void onDismiss() {
            // 关闭dismiss则取消背景变暗效果
            Toast.makeText(activity, "pop关闭", Toast.LENGTH_SHORT).show();
            backgroundAlpha(1f);
        }
    }

    // 设置屏幕背景的透明度
    public void backgroundAlpha(float alpha) {
        // Changes the activity window's alpha from 0 (transparent) to 1 (opaque). It affects the
        // whole activity, not just the popup.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
