// Stand-in for JShare's cn.jiguang.share.android.api.JShareInterface (极光分享: share and sign-in service; not served
// by any registry). Sharing checks the platform and the params and answers the listener (no app is reached).
// Sign-in answers "not signed in" (onCancel) unless a test has called setSignedInUser(platform, unionId, imageUrl).
package cn.jiguang.share.android.api;

import android.content.Context;
import android.util.Log;

import cn.jiguang.share.android.model.BaseResponseInfo;
import cn.jiguang.share.android.model.UserInfo;
import cn.jiguang.share.facebook.Facebook;
import cn.jiguang.share.facebook.messenger.FbMessenger;
import cn.jiguang.share.jchatpro.JChatPro;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.twitter.Twitter;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatFavorite;
import cn.jiguang.share.wechat.WechatMoments;
import cn.jiguang.share.weibo.SinaWeibo;
import cn.jiguang.share.weibo.SinaWeiboMessage;

import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JShareInterface {
    private static final Map<String, String[]> users = new HashMap<>(); // 平台 -> {unionId, 头像url}
    private static final Set<String> authorized = new HashSet<>();
    private static volatile String lastPlatform;
    private static volatile ShareParams lastParams;

    // 无需配置：调试开关与初始化在此无事可做
    public static void setDebugMode(boolean debugMode) {
    }

    /**
     * Does nothing in this stub, unlike JShare, whose init sets up the SDK.
     */
    public static void init(Context ctx) {
    }

    public static List<String> getPlatformList() {
        return Arrays.asList(Wechat.Name, WechatMoments.Name, WechatFavorite.Name, SinaWeibo.Name, SinaWeiboMessage.Name,
                QQ.Name, QZone.Name, Facebook.Name, FbMessenger.Name, Twitter.Name, JChatPro.Name);
    }

    /**
     * Answers the listener at once on the calling thread after its own parameter checks, and opens
     * no platform app, unlike JShare, which hands the share to the chosen platform.
     */
    public static void share(String platform, ShareParams params, PlatActionListener listener) {
        lastPlatform = platform;
        lastParams = params;
        String error = check(platform, params);
        if (error == null) {
            listener.onComplete(new Platform(platform), Platform.ACTION_SHARE, new HashMap<String, Object>());
        } else {
            Log.e("JShare", "share failed: " + error);
            listener.onError(new Platform(platform), Platform.ACTION_SHARE, 1, new IllegalArgumentException(error));
        }
    }

    // 分享参数检查：答出错误原因，可分享时为 null
    private static String check(String platform, ShareParams p) {
        if (!getPlatformList().contains(platform)) return "unknown platform " + platform;
        switch (p.getShareType()) {
            case Platform.SHARE_TEXT: return empty(p.getText()) ? "no text" : null;
            case Platform.SHARE_IMAGE: return p.getImageData() == null && empty(p.getImagePath()) && empty(p.getUrl()) ? "no image" : null;
            case Platform.SHARE_WEBPAGE:
            case Platform.SHARE_VIDEO: return empty(p.getUrl()) ? "no url" : null;
            case Platform.SHARE_MUSIC: return empty(p.getMusicUrl()) ? "no music url" : null;
            case Platform.SHARE_EMOJI:
                if (!Wechat.Name.equals(platform)) return "emoji is Wechat only";
                return empty(p.getImagePath()) || !new File(p.getImagePath()).isFile() ? "no emoji file" : null;
            default: return "unknown share type " + p.getShareType();
        }
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isAuthorize(String platform) {
        return authorized.contains(platform);
    }

    /**
     * Succeeds only for a user set through setSignedInUser and shows no sign-in screen, unlike
     * JShare, which runs the platform's own sign-in flow.
     */
    public static void authorize(String platform, AuthListener listener) {
        Platform p = new Platform(platform);
        if (!getPlatformList().contains(platform)) {
            listener.onError(p, Platform.ACTION_AUTHORIZING, 1, new IllegalArgumentException("unknown platform " + platform));
        } else if (!users.containsKey(platform)) {
            listener.onCancel(p, Platform.ACTION_AUTHORIZING);
        } else {
            authorized.add(platform);
            listener.onComplete(p, Platform.ACTION_AUTHORIZING, new BaseResponseInfo("{}"));
        }
    }

    public static void getUserInfo(String platform, AuthListener listener) {
        String[] user = users.get(platform);
        if (user == null || !authorized.contains(platform)) {
            listener.onCancel(new Platform(platform), Platform.ACTION_USER_INFO);
            return;
        }
        Map<String, String> origin = new HashMap<>();
        origin.put("unionid", user[0]);
        origin.put("headimgurl", user[1]);
        listener.onComplete(new Platform(platform), Platform.ACTION_USER_INFO, new UserInfo(new Gson().toJson(origin), user[1]));
    }

    public static void removeAuthorize(String platform, AuthListener listener) {
        authorized.remove(platform);
        if (listener != null) {
            listener.onComplete(new Platform(platform), Platform.ACTION_REMOVE_AUTHORIZING, null);
        }
    }

    /** 测试用：设置该平台已登录的用户（unionId 为 null 时清除，回到未登录）。 */
    public static void setSignedInUser(String platform, String unionId, String imageUrl) {
        if (unionId == null) {
            users.remove(platform);
            authorized.remove(platform);
        } else {
            users.put(platform, new String[]{unionId, imageUrl});
        }
    }

    /** 测试用：最近一次分享的平台与参数。 */
    public static String getLastSharePlatform() {
        return lastPlatform;
    }

    public static ShareParams getLastShareParams() {
        return lastParams;
    }
}
