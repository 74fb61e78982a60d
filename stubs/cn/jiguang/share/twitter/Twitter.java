// Stand-in for JShare's cn.jiguang.share.twitter.Twitter platform (share and sign-in service; not served by any registry): just its name.
package cn.jiguang.share.twitter;

public class Twitter {
    public static String Name = "Twitter";
}
