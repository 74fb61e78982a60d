/*
 * Bridges a web page's third-party login request to the JShare SDK and reports the outcome back to
 * the page. The page sends JSON with a "platform" key. If that platform is not yet authorized,
 * authorization starts; if it is, the authorization is removed first, and the removal callback
 * then authorizes again. A completed authorization leads to a user-info request. The user info, an
 * error or a cancel becomes a JSON string with a "success" code that is pushed to the page's
 * "thirdLoginRes" handler. SDK callbacks return to the thread that built this object through three
 * Handler fields, and all of them read the shared platform field.
 */
package com.fenbevik.easysale.handler;

import android.os.Handler;
import android.os.Message;

import cn.jiguang.share.android.api.AuthListener;
import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.model.BaseResponseInfo;
import cn.jiguang.share.android.model.UserInfo;
import cn.jiguang.share.android.utils.Logger;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.BridgeWebView;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.utils.MapUtil;

import java.util.HashMap;
import java.util.Map;

public class ThirdLoginHandler implements BridgeHandler {

    private BridgeWebView webView;
    /**
     * Set on every bridge call and read later by the Handler callbacks, so each step of the flow
     * acts on the platform named in the most recent request.
     */
    private String platform;

    public ThirdLoginHandler(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void handler(String data, CallBackFunction function) {

        Map map = JSONObject.parseObject(data,Map.class);
        platform = MapUtil.getStringMapValue(map,"platform");

        // Removing an existing authorization leads to ACTION_REMOVE_AUTHORIZING, where
        // reAuthHandler calls authorize. Either way the page goes through a fresh authorization.
        if(!JShareInterface.isAuthorize(platform)){
            JShareInterface.authorize(platform, mAuthListener);
        }else {
            JShareInterface.removeAuthorize(platform, mAuthListener);
        }

        // Replies "1" at once as an acknowledgement only. The login result arrives later and
        // separately through "thirdLoginRes".
        function.onCallBack("1");

    }

    /**
     * The same listener is passed to authorize, removeAuthorize and getUserInfo. It tells the
     * steps apart by the action code.
     */
    AuthListener mAuthListener = new AuthListener() {
        @Override
        public void onComplete(Platform platform, int action, BaseResponseInfo baseResponseInfo) {
            Logger.dd("Constraints", "onComplete:" + platform + ",action:" + action + ",data:" + baseResponseInfo);
            switch (action) {
                // authorized: fetch the user info
                case Platform.ACTION_AUTHORIZING:
                    if (userHandler != null) {
                        // Posting to userHandler makes the getUserInfo call run on that Handler's
                        // thread rather than inside this SDK callback. The receiving Handler does
                        // not read the what value 1.
                        Message message = userHandler.obtainMessage(1);
                        message.obj = null;
                        message.sendToTarget();
                    }
                    break;
                // authorization removed: authorize again
                case Platform.ACTION_REMOVE_AUTHORIZING:
                    if (reAuthHandler != null) {
                        Message message = reAuthHandler.obtainMessage(1);
                        message.obj = "reAuth";
                        message.sendToTarget();
                    }
                    break;
                // user info received
                case Platform.ACTION_USER_INFO:
                    if (baseResponseInfo instanceof UserInfo) {
                        UserInfo info = (UserInfo) baseResponseInfo;
                        String headerUrl = info.getImageUrl();

                        // The unionid is read from the platform's raw JSON payload rather than
                        // from a typed UserInfo getter.
                        Map map = JSONObject.parseObject(info.getOriginData(),Map.class);
                        String unionId = MapUtil.getStringMapValue(map, "unionid");

                        Map retMap = new HashMap<>();
                        retMap.put("success","1");
                        retMap.put("unionId",unionId);
                        retMap.put("wxHeaderUrl", headerUrl);
                        String retData = new Gson().toJson(retMap);
                        if (handler != null) {
                            Message message = handler.obtainMessage(1);
                            message.obj = retData;
                            message.sendToTarget();
                        }

                    }
                    break;
            }
        }

        @Override
        public void onError(Platform platform, int action, int errorCode, Throwable throwable) {
            // The error code and throwable are not forwarded. The page only learns that the
            // attempt failed.
            Map retMap = new HashMap<>();
            retMap.put("success","2");
            String retData = new Gson().toJson(retMap);
            if (handler != null) {
                Message message = handler.obtainMessage(1);
                message.obj = retData;
                message.sendToTarget();
            }

        }

        @Override
        public void onCancel(Platform platform, int action) {
            Map retMap = new HashMap<>();
            retMap.put("success","3");
            String retData = new Gson().toJson(retMap);
            if (handler != null) {
                Message message = handler.obtainMessage(1);
                message.obj = retData;
                message.sendToTarget();
            }
        }
    };

    /**
     * Delivers every final result string to the page. It then removes the authorization, so the
     * next login request starts from the unauthorized branch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String value = (String) msg.obj;
            webView.callHandler("thirdLoginRes", value, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });

            // No listener is passed, so this removal does not come back into mAuthListener and set
            // off another authorize through reAuthHandler.
            JShareInterface.removeAuthorize(platform, null);

        }
    };

    /**
     * Second step after a completed authorization. Its ACTION_USER_INFO callback produces the
     * success result.
     */
    private Handler userHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JShareInterface.getUserInfo(platform, mAuthListener);

        }
    };

    /**
     * Runs after a removal requested by the bridge call. It restarts authorization so that an
     * already-authorized platform still goes through the full flow.
     */
    private Handler reAuthHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JShareInterface.authorize(platform, mAuthListener);
        }
    };
}
