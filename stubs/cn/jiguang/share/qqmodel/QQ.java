// Stand-in for JShare's cn.jiguang.share.qqmodel.QQ platform (share and sign-in service; not served by any registry): just its name.
package cn.jiguang.share.qqmodel;

public class QQ {
    public static String Name = "QQ";
}
