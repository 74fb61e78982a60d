// Stand-in for JShare's cn.jiguang.share.weibo.SinaWeiboMessage platform (share and sign-in service; not served by any registry): just its name.
package cn.jiguang.share.weibo;

public class SinaWeiboMessage {
    public static String Name = "SinaWeiboMessage";
}
