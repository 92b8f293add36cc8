package com.elbelio.mollier_h_x.events;

/**
 * Single-method callback with no payload, usable as a lambda.
 */
public interface OnAirTransitionSaveClickedEvent {
	/**
	 * This method gets called when the save button of an air transition has been clicked.
	 */
    void onAirTransitionSaveClicked();
}
