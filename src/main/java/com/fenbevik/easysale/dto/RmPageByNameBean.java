/*
 * Holder for a list of page names, filled only by reflective parsing because it has no setters.
 */
package com.fenbevik.easysale.dto;

import java.util.List;

/**
 * rmPageByName的参数：要移除的页面名
 */
public class RmPageByNameBean {
    private List<String> pageName;

    public List<String> getPageName() {
        return pageName;
    }
}
