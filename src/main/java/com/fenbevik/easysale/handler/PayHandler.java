/*
 * Starts a payment for an order. The page sends type (0 for WeChat, 1 for Alipay), businessType (0
 * for logistics cost, 1 for card) and orderId. A worker thread posts the prepay request with the
 * stored app token, saves the reply in the shared response field and signals myhandler. For
 * WeChat, myhandler builds a PayReq and sends it through the application's msgApi. For Alipay, it
 * loads the returned payInfo into the pooled Alipay web view.
 */
package com.fenbevik.easysale.handler;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.application.MyApplication;
import com.fenbevik.easysale.http.api.DefaultHttpApiClient;
import com.fenbevik.easysale.http.request.CommonRequest;
import com.fenbevik.easysale.http.response.PayResponse;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.utils.MapUtil;
import com.fenbevik.easysale.utils.SPUtils;
import com.fenbevik.easysale.utils.StringUtils;
import com.fenbevik.easysale.utils.WebViewPool;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

public class PayHandler implements BridgeHandler {


    /**
     * Written by the worker threads and read by myhandler once their message arrives.
     */
    private PayResponse response = new PayResponse();
    private WebViewActivity activity;

    public PayHandler(WebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * The endpoint is set on the calling thread before the worker starts. If businessType is
     * neither 0 nor 1, it keeps its previous value, which is null on the first call.
     */
    private String url = null;
    @Override
    public void handler(String data, CallBackFunction function) {
        // fastjson parsing throws on malformed JSON. Numeric fields come back as numbers, which
        // MapUtil converts for type and businessType.
        Map<String, Object> map = JSONObject.parseObject(data, Map.class);
        Integer type = MapUtil.getIntegerMapValue(map, "type");
        Integer businessType = MapUtil.getIntegerMapValue(map,"businessType");
        String orderId = MapUtil.getStringMapValue(map, "orderId");
        // The token is read from preferences under "__ES_APP_TOKEN__", with "" as the default.
        String token = (String) SPUtils.get(activity,"__ES_APP_TOKEN__","");
        // Each guard below returns without invoking function, so a missing token, a missing type
        // or an empty orderId leaves the page without any callback.
        if(token == null){
            return;
        }
        if(token.equals("")){
            return;
        }
        if(type == null){
            return;
        }
        if(StringUtils.isEmpty(orderId)){
            return;
        }
        if(type.equals(0)){
            // businessType is an Integer compared with ==, so it is unboxed here, and a missing
            // businessType throws NullPointerException.
            if(businessType == 0){
                //物流费用支付
                url = "logisticsCostPay/wxPrePay";
            }
            if(businessType == 1){
                url = "cardPay/wxPrePay";
            }
            // The network call runs off the calling thread. Its outcome reaches the UI only
            // through myhandler with what set to 0.
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    synchronized (response){
                        //微信支付
                        Map<String,String> params = new HashMap<>();
                        // Only the WeChat request sends appType. The Alipay request carries only
                        // odrId and token.
                        params.put("appType","Android");
                        params.put("odrId",orderId);
                        params.put("token",token);
                        CommonRequest<PayResponse> request = new CommonRequest<PayResponse>(
                                url,
                                params,
                                PayResponse.class);
                        try {
                            // If execute throws, no message is sent, so the page, which has
                            // already received "1", sees nothing further.
                            response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
                            myhandler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }.start();
        }
        // A type other than 0 or 1 starts no request but still gets "1".
        if(type.equals(1)){
            if(businessType == 0){
                url = "logisticsCostPay/zfbPrePay";
            }
            if(businessType == 1){
                url = "cardPay/zfbPrePay";
            }
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    synchronized (response){
                        //支付宝支付
                        Map<String,String> params = new HashMap<>();
                        params.put("odrId",orderId);
                        params.put("token",token);
                        CommonRequest<PayResponse> request = new CommonRequest<PayResponse>(
                                url,
                                params,
                                PayResponse.class);
                        try {
                            response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
                            myhandler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }.start();


        }
        // "1" only confirms that the request was dispatched. The payment result comes later
        // through the payment apps.
        function.onCallBack("1");
    }

    /**
     * Dispatches on what: 0 means a WeChat prepay reply and 1 means an Alipay reply. Both read the
     * shared response field.
     */
    private Handler myhandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // In the WeChat branch, a null response, null data, a failure flag or a code
                    // other than "200" all end silently. Only the Alipay branch shows a failure
                    // toast.
                    if(response==null){
                        return;
                    }
                    if(response.getData()==null){
                        return;
                    }
                    //验证通过
                    if(response.getSuccess()){
                        if(response.getCode().equals("200")){
                            Map<String, Object> maps = response.getData();
                            String payInfo = (String) maps.get("payInfo");
                            // payInfo is itself a JSON string. Its lowercase keys (appid,
                            // partnerid, prepayid, package, noncestr, timestamp, sign) are copied
                            // as strings into the PayReq fields.
                            Map map = JSONObject.parseObject(payInfo, Map.class);
                            PayReq request = new PayReq();
                            //应用id
                            request.appId = (String) map.get("appid");
                            //商家的id
                            request.partnerId = (String) map.get("partnerid");
                            request.prepayId = (String) map.get("prepayid");
                            //微信商家更加自己的规则提供给相应值即可
                            request.packageValue = (String) map.get("package");
                            //一串随机字符串
                            request.nonceStr = (String) map.get("noncestr");
                            //从1970年1月1日零时至今的秒数
                            request.timeStamp = (String) map.get("timestamp");
                            //签名，根据前面参数生成
                            request.sign = (String) map.get("sign");
                            // Hands the signed request to the WeChat SDK through the
                            // application-wide API instance.
                            MyApplication.getIns().msgApi.sendReq(request);
                        }
                    }
                    break;
                case 1:
                    // Success requires all four conditions together: a non-null response, non-null
                    // data, the success flag and code "200".
                    if(response != null && response.getData() != null
                            && response.getSuccess() && response.getCode().equals("200")){
                        Map<String, Object> maps = response.getData();
                        String payInfo = (String) maps.get("payInfo");
                        // For Alipay, payInfo is loaded directly as a URL into the dedicated
                        // pooled web view rather than parsed.
                        WebViewPool.getInstance().getZfbWebView().loadUrl(payInfo);
                    }else{
                        // Any failed condition, including a missing response, shows "支付失败".
                        Toast.makeText(MyApplication.getIns(),"支付失败",Toast.LENGTH_LONG).show();
                    }

                    break;
            }
            super.handleMessage(msg);
        };
    };
}
