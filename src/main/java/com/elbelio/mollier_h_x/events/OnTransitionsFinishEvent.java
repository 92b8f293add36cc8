package com.elbelio.mollier_h_x.events;

import com.elbelio.mollier_h_x.model.AirTransitionsVO;

/**
 * The type argument tells listeners which kind of transition finished.
 */
public interface OnTransitionsFinishEvent {
    /**
     * This method gets called when an air transition of the given type has been finished
     */
    void onTransitionsFinish(AirTransitionsVO.AirTransitionType type);
}
