/*
 * Declares an empty presenter class with no fields or methods.
 */
package com.belderix.bta.page.device.home.panel;

public class BelderixPanelPresenter {
}
