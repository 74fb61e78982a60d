// Stand-in for JShare's cn.jiguang.share.wechat.WechatFavorite platform (share and sign-in service; not served by any registry): just its name.
package cn.jiguang.share.wechat;

public class WechatFavorite {
    public static String Name = "WechatFavorite";
}
