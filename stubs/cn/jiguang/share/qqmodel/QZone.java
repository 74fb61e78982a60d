// Stand-in for JShare's cn.jiguang.share.qqmodel.QZone platform (share and sign-in service; not served by any registry): just its name.
package cn.jiguang.share.qqmodel;

public class QZone {
    public static String Name = "QZone";
}
