// Stand-in for JShare's cn.jiguang.share.wechat.Wechat platform (share and sign-in service; not served by any registry): just its name.
package cn.jiguang.share.wechat;

public class Wechat {
    public static String Name = "Wechat";
}
