/*
 * Event carrying the dealer JSON string, which GetPermissionService posts on EventBus after
 * caching it.
 */
package com.fenbevik.easysale.dto;

/**
 * 经销商信息（json），交给页面的getDealerRes
 */
public class GetDealerResBean {
    private String response;

    public GetDealerResBean(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
