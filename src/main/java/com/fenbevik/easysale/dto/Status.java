/*
 * Immutable foreground/background flag whose type is fixed by the constructor.
 */
package com.fenbevik.easysale.dto;

/**
 * 应用前后台状态：1 前台，0 后台
 */
public class Status {
    private int type;

    public Status(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
