package com.elbelio.mollier_h_x.events;

/**
 * AirTransitionsListFragment only stores this listener; it never calls it itself.
 */
public interface OnAirTransitionsListClearClickedEvent {
	/**
	 * This method gets called when the clear action of the air transitions list has been clicked.
	 */
	void onAirTransitionsClearClicked();
}
