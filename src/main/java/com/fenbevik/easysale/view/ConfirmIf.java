/*
 * Callback whose single method receives a type string when something is confirmed.
 */
package com.fenbevik.easysale.view;

public interface ConfirmIf {
    public void confirm(String type);
}
