// Stand-in for JShare's cn.jiguang.share.facebook.messenger.FbMessenger platform (share and sign-in service; not served by any registry): just its name.
package cn.jiguang.share.facebook.messenger;

public class FbMessenger {
    public static String Name = "FbMessenger";
}
