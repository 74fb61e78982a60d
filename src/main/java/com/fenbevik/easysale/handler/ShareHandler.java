/*
 * Opens a share panel from JS and performs the share through the JShare SDK. The handler call
 * copies the payload into instance fields, rebuilds the panel and answers "2" at once. Tapping a
 * platform later calls share(), which reads those same fields, so a new request that arrives
 * before the tap replaces them. share() builds ShareParams by shareType, and when an image must
 * come from a URL it fetches the image and shares on a new thread. The SDK result returns through
 * the Handler to the page's "shareRes" handler as JSON whose "success" is "1", "2" or "3".
 */
package com.fenbevik.easysale.handler;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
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
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.easysale.R;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.BridgeWebView;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.share.ShareBoard;
import com.fenbevik.easysale.share.ShareBoardlistener;
import com.fenbevik.easysale.share.SnsPlatform;
import com.fenbevik.easysale.utils.BitmapUtil;
import com.fenbevik.easysale.utils.MapUtil;
import com.fenbevik.easysale.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class ShareHandler implements BridgeHandler {
    private Activity activity;
    private BridgeWebView webView;

    /**
     * Picks the branch in share() and, for "emoji", which platforms the panel lists. Any value
     * other than text, image, emoji, webpage, music and video makes share() send nothing.
     */
    private String shareType;

    //文本
    private String text;
    //标题
    private String title;
    //链接
    private String url;
    //音乐
    private String musicurl;
    //视频
    private String videourl;
    //封面图url
    private String coverUrl;
    //图片url  图片
    private String imageUrl;

    private ShareBoard mShareBoard;
    /**
     * Storage permission checked before an emoji share, whose image reaches the SDK as a file
     * path.
     */
    private String[] permissions1= {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Passes the tapped platform's name to share(); the SnsPlatform argument is not read.
     */
    private ShareBoardlistener mShareBoardlistener = new ShareBoardlistener(){

        @Override
        public void onclick(SnsPlatform snsPlatform, String platform) {
            share(platform);
        }
    };

    /**
     * Reports the SDK outcome as {"success":"1"} on completion, "2" on error and "3" on cancel.
     * Each callback posts the JSON to the Handler instead of calling the WebView, so the WebView
     * call happens on the Handler's looper thread whatever thread the SDK reports on.
     */
    private PlatActionListener mShareListener = new PlatActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {

            Map<String, String> map = new HashMap<>();
            map.put("success", "1");
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.obj = new Gson().toJson(map);
                handler.sendMessage(message);
            }
        }

        @Override
        public void onError(Platform platform, int action, int errorCode, Throwable throwable) {
            Map<String, String> map = new HashMap<>();
            map.put("success", "2");
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.obj = new Gson().toJson(map);
                handler.sendMessage(message);
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Map<String, String> map = new HashMap<>();
            map.put("success", "3");
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.obj = new Gson().toJson(map);
                handler.sendMessage(message);
            }
        }
    };

    public ShareHandler(Activity activity, BridgeWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void handler(String data, CallBackFunction callBackFunction) {
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        try {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            // A JsonSyntaxException leaves map as the empty HashMap. Gson returns null for null or
            // empty input, in which case map becomes null.
            map = gson.fromJson(data, type);
        } catch (JsonSyntaxException e) {

        }

        // Each value is stored in a field because share() runs later, on the panel tap, and reads
        // it from there.
        shareType=MapUtil.getStringMapValue(map,"shareType");
        title = MapUtil.getStringMapValue(map, "title");
        text = MapUtil.getStringMapValue(map, "text");
        url = MapUtil.getStringMapValue(map, "url");
        musicurl = MapUtil.getStringMapValue(map, "musicurl");
        videourl = MapUtil.getStringMapValue(map, "videourl");
        coverUrl = MapUtil.getStringMapValue(map, "coverUrl");
        imageUrl = MapUtil.getStringMapValue(map, "imageUrl");

        mShareBoard = null; //面板按本次分享类型重建（emoji 只列微信）
        showShareBoard();

        // Answers "2" before any share happens; the real outcome reaches the page later through
        // "shareRes".
        callBackFunction.onCallBack("2");
    }


    /**
     * Builds one ShareParams per tap, sets the title for every type and fills in the rest by
     * shareType. Every branch ends in one JShareInterface.share call, except emoji without storage
     * permission, which asks for the permission and shares nothing on that tap.
     */
    private void share(String platform) {
        final ShareParams shareParams = new ShareParams();
        shareParams.setTitle(title);
        if ("text".equals(shareType)) {
            shareParams.setShareType(Platform.SHARE_TEXT);
            shareParams.setText(text);
            JShareInterface.share(platform, shareParams, mShareListener);
        }
        if ("image".equals(shareType)) {
            shareParams.setShareType(Platform.SHARE_IMAGE);
            shareParams.setUrl(imageUrl);
            // Without an image URL, the launcher icon is decoded and shared at once on the calling
            // thread. With a URL, the download runs on a new thread, which then calls share.
            if (StringUtils.isEmpty(imageUrl)) {
                Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                shareParams.setImageData(bmp);
                JShareInterface.share(platform, shareParams, mShareListener);
            } else {
                // shareParams is final so this thread can fill in the fetched image data before
                // sharing.
                new Thread() {
                    @Override
                    public void run() {
                        shareParams.setImageData(BitmapUtil.returnBitmap(imageUrl));
                        JShareInterface.share(platform, shareParams, mShareListener);
                    }
                }.start();
            }
        }
        if ("emoji".equals(shareType)) {
            // Without storage permission, the user is asked for it with request code 4 and this
            // tap ends there.
            if (EasyPermissions.hasPermissions(activity, permissions1)) {
                shareParams.setShareType(Platform.SHARE_EMOJI);// 分享表情只支持微信
                new Thread() {
                    @Override
                    public void run() {
                        // The emoji goes to the SDK as a file path from BitmapUtil rather than as
                        // bitmap data.
                        shareParams.setImagePath(BitmapUtil.returnFilePath(imageUrl));
                        JShareInterface.share(platform, shareParams, mShareListener);
                    }
                }.start();
            } else {
                EasyPermissions.requestPermissions(activity, "需要获取存储权限", 4, permissions1); //请求存储权限
            }
        }
        // webpage, music and video follow the image pattern with coverUrl as the picture. An empty
        // coverUrl uses the launcher icon synchronously; otherwise the cover is downloaded on a
        // new thread before sharing.
        if ("webpage".equals(shareType)) {
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
            shareParams.setText(text);
            shareParams.setUrl(url);
            if (StringUtils.isEmpty(coverUrl)) {
                Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                shareParams.setImageData(bmp);
                JShareInterface.share(platform, shareParams, mShareListener);
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        shareParams.setImageData(BitmapUtil.returnBitmap(coverUrl));
                        JShareInterface.share(platform, shareParams, mShareListener);
                    }
                }.start();
            }
        }
        if ("music".equals(shareType)) {
            shareParams.setShareType(Platform.SHARE_MUSIC);
            shareParams.setText(text);
            shareParams.setMusicUrl(musicurl);
            shareParams.setUrl(url);
            if (StringUtils.isEmpty(coverUrl)) {
                Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                shareParams.setImageData(bmp);
                JShareInterface.share(platform, shareParams, mShareListener);
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        shareParams.setImageData(BitmapUtil.returnBitmap(coverUrl));
                        JShareInterface.share(platform, shareParams, mShareListener);
                    }
                }.start();
            }
        }
        if ("video".equals(shareType)) {
            shareParams.setShareType(Platform.SHARE_VIDEO);
            shareParams.setText(text);
            // video passes videourl through setUrl, not url.
            shareParams.setUrl(videourl);
            if (StringUtils.isEmpty(coverUrl)) {
                Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                shareParams.setImageData(bmp);
                JShareInterface.share(platform, shareParams, mShareListener);
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        shareParams.setImageData(BitmapUtil.returnBitmap(coverUrl));
                        JShareInterface.share(platform, shareParams, mShareListener);
                    }
                }.start();
            }
        }
    }

    /**
     * Builds the panel only when mShareBoard is null, which handler() ensures by resetting it, and
     * then shows it. For "emoji", only Wechat is listed whatever the SDK offers. Otherwise every
     * name from JShareInterface.getPlatformList() becomes an entry, and a null list leaves the
     * panel empty but still shown.
     */
    private void showShareBoard() {
        if (mShareBoard == null) {
            mShareBoard = new ShareBoard(activity);
            List<String> platformList = JShareInterface.getPlatformList();
            if (platformList != null) {
                if ("emoji".equals(shareType)) {
                    SnsPlatform sns = createSnsPlatform("Wechat");
                    mShareBoard.addPlatform(sns);
                } else {
                    for (String platform : platformList) {
                        SnsPlatform sns = createSnsPlatform(platform);
                        mShareBoard.addPlatform(sns);
                    }
                }
            }
            // Set once per built panel; taps then reach share() through mShareBoardlistener.
            mShareBoard.setShareboardclickCallback(mShareBoardlistener);
        }
        mShareBoard.show();
    }

    /**
     * Created with the no-argument constructor, so messages run on the Looper of the thread that
     * built this ShareHandler. It forwards the JSON result to the page and ignores the page's
     * reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str = (String) msg.obj;
            webView.callHandler("shareRes", str, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }
    };

    /**
     * Maps a JShare platform name to the show word, friend image and click name that
     * ShareBoard.createSnsPlatform takes, and always passes an icon id of 0. Known platforms set
     * all three; JChatPro sets only the show word. Any other name keeps itself as the show word,
     * with empty image and click names.
     */
    public static SnsPlatform createSnsPlatform(String platform) {

        String mPlatform = platform;
        String mClickName = "";
        String mShowWord = platform;
        String mFriendImage = "";
        int mIcon = 0;


        if (platform.equals(Wechat.Name)) {
            mPlatform = Wechat.Name;
            mFriendImage = "jiguang_socialize_wechat";
            mClickName = "jiguang_socialize_wechat";
            mShowWord = "jiguang_socialize_text_weixin_key";
        } else if (platform.equals(WechatMoments.Name)) {
            mPlatform = WechatMoments.Name;
            mFriendImage = "jiguang_socialize_wxcircle";
            mClickName = "jiguang_socialize_wxcircle";
            mShowWord = "jiguang_socialize_text_weixin_circle_key";
        } else if (platform.equals(WechatFavorite.Name)) {
            mPlatform = WechatFavorite.Name;
            mFriendImage = "jiguang_socialize_wxfavorite";
            mClickName = "jiguang_socialize_wxfavorite";
            mShowWord = "jiguang_socialize_text_weixin_favorite_key";
        } else if (platform.equals(SinaWeibo.Name)) {
            mPlatform = SinaWeibo.Name;
            mFriendImage = "jiguang_socialize_sina";
            mClickName = "jiguang_socialize_sina";
            mShowWord = "jiguang_socialize_text_sina_key";
        } else if (platform.equals(SinaWeiboMessage.Name)) {
            mPlatform = SinaWeiboMessage.Name;
            mFriendImage = "jiguang_socialize_sina";
            mClickName = "jiguang_socialize_sina";
            mShowWord = "jiguang_socialize_text_sina_msg_key";
        } else if (platform.equals(QQ.Name)) {
            mPlatform = QQ.Name;
            mFriendImage = "jiguang_socialize_qq";
            mClickName = "jiguang_socialize_qq";
            mShowWord = "jiguang_socialize_text_qq_key";
        } else if (platform.equals(QZone.Name)) {
            mPlatform = QZone.Name;
            mFriendImage = "jiguang_socialize_qzone";
            mClickName = "jiguang_socialize_qzone";
            mShowWord = "jiguang_socialize_text_qq_zone_key";
        } else if (platform.equals(Facebook.Name)) {
            mPlatform = Facebook.Name;
            mFriendImage = "jiguang_socialize_facebook";
            mClickName = "jiguang_socialize_facebook";
            mShowWord = "jiguang_socialize_text_facebook_key";
        } else if (platform.equals(FbMessenger.Name)) {
            mPlatform = FbMessenger.Name;
            mFriendImage = "jiguang_socialize_messenger";
            mClickName = "jiguang_socialize_messenger";
            mShowWord = "jiguang_socialize_text_messenger_key";
        } else if (Twitter.Name.equals(platform)) {
            mPlatform = Twitter.Name;
            mFriendImage = "jiguang_socialize_twitter";
            mClickName = "jiguang_socialize_twitter";
            mShowWord = "jiguang_socialize_text_twitter_key";
        } else if (platform.equals(JChatPro.Name)) {
            mShowWord = "jiguang_socialize_text_jchatpro_key";
        }

        return ShareBoard.createSnsPlatform(mShowWord, mPlatform, mFriendImage, mClickName, mIcon);
    }


}
