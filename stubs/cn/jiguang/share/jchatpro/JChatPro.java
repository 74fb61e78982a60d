// Stand-in for JShare's cn.jiguang.share.jchatpro.JChatPro platform (share and sign-in service; not served by any registry): just its name.
package cn.jiguang.share.jchatpro;

public class JChatPro {
    public static String Name = "JChatPro";
}
