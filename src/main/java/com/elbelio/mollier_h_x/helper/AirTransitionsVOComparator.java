/*
 * Sorts ascending by index using the difference of the two indices; for example, indices 2 and 5
 * give -3, so lhs comes first.
 */
package com.elbelio.mollier_h_x.helper;

import com.elbelio.mollier_h_x.model.AirTransitionsVO;

import java.util.Comparator;

public class AirTransitionsVOComparator implements Comparator<AirTransitionsVO> {
    @Override
    // Orders air transitions by their index
    public int compare(AirTransitionsVO lhs, AirTransitionsVO rhs) {
        return lhs.getIndex() - rhs.getIndex();
    }
}
