/*
 * Holds one data-binding ID constant, _all, whose value is zero.
 */
package com.fenbevik.easysale;

/**
 * 数据绑定使用的资源ID。
 */

public class BR {
  public static final int _all = 0;
}
