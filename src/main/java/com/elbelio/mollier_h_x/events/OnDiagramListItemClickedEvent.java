package com.elbelio.mollier_h_x.events;

import com.elbelio.mollier_h_x.model.DiagramVO;

/**
 * Receives the clicked DiagramVO itself rather than its list position.
 */
public interface OnDiagramListItemClickedEvent {
	/**
	 * This method gets called when an diagram item has been clicked.
	 *
	 * @param diagram the {@link DiagramVO} item which has been clicked
	 */
	void onDiagramListItemClicked(DiagramVO diagram);
}
