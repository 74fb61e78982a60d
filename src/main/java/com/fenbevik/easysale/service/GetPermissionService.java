/*
 * Reads the login token; if one exists, it POSTs the token to dealer/queryDealerInfo. The parsed
 * reply is serialized back to JSON, cached in ACache under __ES_APP_DEALER_INFO__ and posted as a
 * GetDealerResBean. Any failure is only logged and leaves the earlier cache entry untouched. The
 * code runs on the IntentService worker thread, so the blocking HTTP call is allowed here.
 */
package com.fenbevik.easysale.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.fenbevik.easysale.dto.GetDealerResBean;
import com.fenbevik.easysale.dto.QueryDealerDtoBean;
import com.fenbevik.easysale.http.api.DefaultHttpApiClient;
import com.fenbevik.easysale.http.request.CommonRequest;
import com.fenbevik.easysale.utils.ACache;
import com.fenbevik.easysale.utils.LogUtils;
import com.fenbevik.easysale.utils.SPUtils;
import com.fenbevik.easysale.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 有登录token时获取经销商信息和权限，缓存为__ES_APP_DEALER_INFO__并通知页面（getDealerRes），完成后自行停止
 */
public class GetPermissionService extends IntentService {

    public GetPermissionService() {
        super("GetPermissionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = (String) SPUtils.get(this, "__ES_APP_TOKEN__", "");
        // Without a token no request is made and nothing is posted.
        if (StringUtils.isEmpty(token)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        try {
            QueryDealerDtoBean dealer = DefaultHttpApiClient.getDefaulRestApiClient()
                    .execute(new CommonRequest<QueryDealerDtoBean>("dealer/queryDealerInfo", params, QueryDealerDtoBean.class));
            // The cached text is Gson's rendering of QueryDealerDtoBean, so only the fields that
            // class declares are kept.
            String json = new Gson().toJson(dealer);
            ACache.get(this).put("__ES_APP_DEALER_INFO__", json);
            EventBus.getDefault().post(new GetDealerResBean(json));
        } catch (Exception e) {
            LogUtils.getInstance().e("GetPermissionService:" + e);
        }
    }
}
