/*
 * Lets panel bridges set the page title and close the hosting screen.
 */
package com.belderix.bta.page.device.home.panel;

public interface IBelderixPanelView {
    void setTitle(String title);
    void finishActivity();
}
