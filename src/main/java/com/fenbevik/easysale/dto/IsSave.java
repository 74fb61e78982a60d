/*
 * Wraps a single boolean flag, set in the constructor and changeable through setSave.
 */
package com.fenbevik.easysale.dto;

public class IsSave {

    private boolean isSave;


   public IsSave(boolean isSave){
       this.isSave=isSave;
    }

    public boolean isSave() {
        return isSave;
    }

    public void setSave(boolean save) {
        isSave = save;
    }
}
