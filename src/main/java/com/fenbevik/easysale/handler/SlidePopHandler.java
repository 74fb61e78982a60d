/*
 * Opens a popup at the left of the activity that holds the pooled WebView named "slidePopWebView".
 * The payload's "width" and "height" are percentages of the screen, and an empty value means full
 * size. The window behind is dimmed to half opacity while the popup is up. Each call builds a new
 * PopupWindow and moves the pooled WebView into it; dismissing restores full opacity and empties
 * the popup layout. The JS side is answered "1" once the popup is shown.
 */
package com.fenbevik.easysale.handler;

import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * js调用
 * 侧滑pop页面,
 * 参数high,width:20,40... height ,width为空的时候为全屏
 */
public class SlidePopHandler implements BridgeHandler {

    private WebViewActivity activity;

    /**
     * Overwritten on every call, so the dismiss listener clears whichever layout was built last.
     */
    private LinearLayout popupWindowView;
    private BridgeWebView popWebView;
    private PopupWindow popupWindow;

    public SlidePopHandler(WebViewActivity activity, BridgeWebView webView) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction callBackFunction) {
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        try {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            map = gson.fromJson(data, type);
        } catch (JsonSyntaxException e) {

        }

        String height = MapUtil.getStringMapValue(map, "height");
        String width = MapUtil.getStringMapValue(map, "width");


        initPopupWindow(height, width);
        callBackFunction.onCallBack("1");
    }

    private void initPopupWindow(String height, String width) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        popupWindowView = (LinearLayout) layoutInflater.inflate(R.layout.pop, null);
        // Starts as wrap_content by match_parent and focusable; both sizes are replaced below from
        // the payload.
        popupWindow = new PopupWindow(popupWindowView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        // 设置弹出窗体动画效果
        popupWindow.setAnimationStyle(R.style.AnimationLeftFade);

        //设置背景,点击空白处消失需要设置这句话
        ColorDrawable colorDrawable = new ColorDrawable(0xffffffff);
        popupWindow.setBackgroundDrawable(colorDrawable);

        WindowManager wm = activity.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // "20%" and "20" both work, because the percent sign is stripped before scaling. For
        // example, 20 on a 1080 px wide screen gives 20 × 0.01 × 1080 = 216 px. A non-numeric
        // value makes Double.valueOf throw NumberFormatException.
        if (StringUtils.isEmpty(width)) {
            popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            double w = Double.valueOf(width.replace("%", "")) * 0.01 * screenWidth;
            popupWindow.setWidth((int) w);
        }

        if (StringUtils.isEmpty(height)) {
            popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            double h = Double.valueOf(height.replace("%", "")) * 0.01 * screenHeight;
            popupWindow.setHeight((int) h);
        }
        // Places the popup at the left edge, 500 px down, using a view inflated from
        // R.layout.layout as the parent.
        popupWindow.showAtLocation(layoutInflater.inflate(R.layout.layout, null), Gravity.LEFT, 0, 500);
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new popupDismissListener());
        // Returning false leaves each touch unconsumed, so it goes on to the normal handling.
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popWebView = WebViewPool.getInstance().getPreWebView("slidePopWebView");
        // Empties the popup, then detaches the pooled WebView from any current parent before
        // adding it, since a view can have only one parent.
        popupWindowView.removeAllViews();
        if (popWebView.getParent() != null) ((ViewGroup) popWebView.getParent()).removeView(popWebView); // 侧滑页可能在页面的抽屉里
        popupWindowView.addView(popWebView);
    }

    /**
     * Sets the alpha of the activity's window attributes, where 0 is transparent and 1 is opaque.
     */
    public void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        activity.getWindow().setAttributes(layoutParams);
    }

    /**
     * Shows a toast, undoes the dimming and empties the popup layout, which releases the pooled
     * WebView.
     */
    class popupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            Toast.makeText(activity, "pop关闭", Toast.LENGTH_SHORT).show();
            backgroundAlpha(1f);
            popupWindowView.removeAllViews();
        }
    }
}
