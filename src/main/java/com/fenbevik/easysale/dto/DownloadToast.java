/*
 * Holds one integer toast value, given at construction and readable or changeable later.
 */
package com.fenbevik.easysale.dto;

public class DownloadToast {
    private int toast;
    public  DownloadToast(Integer toast){
        this.toast=toast;
    }

    public Integer getToast() {
        return toast;
    }

    public void setToast(Integer toast) {
        this.toast = toast;
    }
}
