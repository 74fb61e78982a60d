// Stand-in for JShare's cn.jiguang.share.facebook.Facebook platform (share and sign-in service; not served by any registry): just its name.
package cn.jiguang.share.facebook;

public class Facebook {
    public static String Name = "Facebook";
}
