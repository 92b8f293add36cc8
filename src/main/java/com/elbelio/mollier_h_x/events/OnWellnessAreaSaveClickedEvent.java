package com.elbelio.mollier_h_x.events;

/**
 * No-argument callback fired by the wellness area save button.
 */
public interface OnWellnessAreaSaveClickedEvent {

    /**
     * This method gets called when the wellness area save button is clicked
     */
    void onWellnessAreaSaveClicked();
}
