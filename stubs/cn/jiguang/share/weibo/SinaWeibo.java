// Stand-in for JShare's cn.jiguang.share.weibo.SinaWeibo platform (share and sign-in service; not served by any registry): just its name.
package cn.jiguang.share.weibo;

public class SinaWeibo {
    public static String Name = "SinaWeibo";
}
