// Stand-in for JShare's cn.jiguang.share.wechat.WechatMoments platform (share and sign-in service; not served by any registry): just its name.
package cn.jiguang.share.wechat;

public class WechatMoments {
    public static String Name = "WechatMoments";
}
