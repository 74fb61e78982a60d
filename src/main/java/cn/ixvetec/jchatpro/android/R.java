package cn.ixvetec.jchatpro.android;

public final class R {
    private R() {
    }
}
