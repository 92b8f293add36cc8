package com.elbelio.mollier_h_x.events;

/**
 * Single-method callback, so a lambda or method reference can implement it.
 */
public interface OnImprintIconClickedEvent {

    /**
     * This method will be called when the user clicks on the imprint icon item
     */
    void onImprintItemClicked();
}
