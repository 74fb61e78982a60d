/*
 * Starts and stops gyroscope updates for the page. Type "1" registers this object as the listener,
 * "-1" unregisters it, and any other value only gets the "1" reply. Each reading is turned into a
 * JSON object with x, y and z, which the inner Handler forwards to the page's gyroscopeRes.
 */
package com.fenbevik.easysale.handler;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.BridgeWebView;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.utils.MapUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 陀螺仪：type 1 开始，每次读数的x、y、z通过gyroscopeRes发给页面；type -1 停止
 */
public class GyroscopeHandler implements BridgeHandler, SensorEventListener {
    private BridgeWebView webView;
    private SensorManager sensorManager;

    public GyroscopeHandler(WebViewActivity activity, BridgeWebView webView) {
        this.webView = webView;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            params = new Gson().fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {

        }
        String type = MapUtil.getStringMapValue(params, "type");
        if ("1".equals(type)) {
            // Uses the normal delay rate; readings keep arriving in onSensorChanged until type -1
            // is sent.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
        } else if ("-1".equals(type)) {
            // Removes this listener from every sensor it was registered on.
            sensorManager.unregisterListener(this);
        }
        function.onCallBack("1");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Map<String, Float> map = new HashMap<String, Float>();
        // Under the Android sensor API, values 0 to 2 are the angular speeds around the device x,
        // y and z axes in radians per second.
        map.put("x", event.values[0]);
        map.put("y", event.values[1]);
        map.put("z", event.values[2]);
        // Readings go through the Handler instead of calling the web view directly, so the bridge
        // call runs on the Handler's looper thread.
        Message msg = handler.obtainMessage();
        msg.obj = new Gson().toJson(map);
        handler.sendMessage(msg);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs
     * this object, and handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The page's reply to each reading is ignored.
            webView.callHandler("gyroscopeRes", (String) msg.obj, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }
    };
}
