package com.elbelio.mollier_h_x.events;

/**
 * No-argument callback fired by the graph configuration save button.
 */
public interface OnGraphConfigurationSaveClickedEvent {
    /**
     * This method gets called when the save button of the graph view configurations is clicked
     */
    void onGraphConfigurationSaveClicked();
}
