package com.elbelio.mollier_h_x.events;

import com.elbelio.mollier_h_x.model.AirFlowVO;

/**
 * Receives the clicked AirFlowVO itself rather than its list position.
 */
public interface OnAirflowListItemClickedEvent {
	/**
	 * This method gets called when an airflow list item has been clicked.
	 *
	 * @param airflow the {@link AirFlowVO} item which has been clicked
	 */
	void onAirflowListItemClicked(AirFlowVO airflow);
}
