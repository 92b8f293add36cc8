package com.elbelio.mollier_h_x.events;

/**
 * Markers are reported by an int identifier, not the marker object.
 */
public interface OnGoogleMapsMarkerClickedEvent {
	/**
	 * This method gets called when an marker item in a map has been clicked
	 *
	 * @param markerId the unique identifier for a marker icon
	 */
	void onGoogleMapsMarkerClicked(int markerId);
}
