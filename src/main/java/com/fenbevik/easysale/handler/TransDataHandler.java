/*
 * Two bridge handlers that forward a "data" string from one web page to another. Each one parses
 * the incoming JSON into a string map and takes "data". It then posts that value through a Handler
 * bound to the constructing thread, and the target page's JS handler is called when the message
 * runs. The caller always gets "1" back at once, whether or not a target page was found. The slide
 * variant sends to a pooled web view keyed "slidePopWebView" under "transSlideDataRes". The normal
 * variant searches the open activities for a matching page name and sends under "transDataRes".
 */
package com.fenbevik.easysale.handler;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.application.MyApplication;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.BridgeWebView;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.utils.MapUtil;
import com.fenbevik.easysale.utils.WebViewPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own. Both handlers are non-static inner classes, so creating one needs an
 * instance of this outer class.
 */
public class TransDataHandler {

    public class TransSlideDataHandler implements BridgeHandler {

        @Override
        public void handler(String data, CallBackFunction function) {
            Gson gson = new Gson();
            Map<String, String> map = new HashMap<>();
            try{
                // Gson reads number and boolean values as text here. Malformed JSON, or an object
                // or array where a string is expected, throws JsonSyntaxException and leaves the
                // empty map.
                map = gson.fromJson(data, new TypeToken<Map<String, String>>(){}.getType());
            }catch (JsonSyntaxException e){
                // malformed input: fall back to the empty map
            }

            String respData = MapUtil.getStringMapValue(map, "data");

            if(handler != null){
                Message msg = handler.obtainMessage();
                msg.obj = respData;
                handler.sendMessage(msg);
            }

            // Acknowledges receipt only. The value may still be dropped later if no pooled view
            // exists.
            function.onCallBack("1");

        }

        private Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String transData = (String) msg.obj;
                // The pool lookup happens when the message is handled, not when the data arrives.
                // If no view is registered then, the data is dropped silently.
                BridgeWebView toWebView = WebViewPool.getInstance().getPreWebView("slidePopWebView");
                if(toWebView == null){
                    return;
                }
                toWebView.callHandler("transSlideDataRes", transData, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }
        };

    }

    public class TransNormalDataHandler implements BridgeHandler{

        @Override
        public void handler(String data, CallBackFunction function) {

            Gson gson = new Gson();
            Map<String, String> map = new HashMap<>();
            try{
                map = gson.fromJson(data, new TypeToken<Map<String, String>>(){}.getType());
            }catch (JsonSyntaxException e){
                // malformed input: fall back to the empty map
            }

            String respData = MapUtil.getStringMapValue(map, "data");
            // Names the target activity. It must equal a WebViewActivity's getPageName() exactly.
            String pageName = MapUtil.getStringMapValue(map, "pageName");

            // The first matching activity in the list wins; the loop stops there. If nothing
            // matches, no message is posted and the data is discarded.
            for(WebViewActivity act : MyApplication.actList){
                System.out.println("for:"+act.getPageName());
                if(act.getPageName().equals(pageName)){
                    System.out.println(act.getPageName());
                    // Kept in a field because the Handler reads it only when the posted message
                    // runs.
                    toWebView = act.getWebView();
                    if(handler != null){
                        Message msg = handler.obtainMessage();
                        msg.obj = respData;
                        handler.sendMessage(msg);
                    }
                    break;
                }
            }

            // Sent whether or not a matching page was found, so the caller cannot tell the cases
            // apart.
            function.onCallBack("1");


        }

        /**
         * Null until the first successful page-name match. It is written only inside the matching
         * branch, before a message is posted.
         */
        BridgeWebView toWebView;
        private Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String transData = (String) msg.obj;
                toWebView.callHandler("transDataRes", transData, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }
        };

    }
}
