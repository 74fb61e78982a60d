/*
 * Exposes one custom permission name, the one for receiving JPush messages, as a string constant
 * inside a nested holder class.
 */
package com.fenbevik.easysale;

/**
 * 包装类，列出了项目中所有定义的权限。
 */

@SuppressWarnings({"StaticFinalType", "TypeMayBeWeakened"})
public final class Manifest {
  public static final class permission {

    /**
     * 接收JPush消息所需的权限。
     */
    public static final String    JPUSH_MESSAGE     = "com.fenbevik.easysale.permission.JPUSH_MESSAGE";

  }
}
