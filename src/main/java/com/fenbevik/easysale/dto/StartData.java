package com.fenbevik.easysale.dto;

import java.io.Serializable;

/**
 * Serializable holder for one startup image reference; the fixed serialVersionUID keeps saved
 * copies readable while the fields stay compatible.
 */
public class StartData  implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fStartupImgReuri;

    public String getfStartupImgReuri() {
        return fStartupImgReuri;
    }

    public void setfStartupImgReuri(String fStartupImgReuri) {
        this.fStartupImgReuri = fStartupImgReuri;
    }
}
