/*
 * Holds the full name of one custom permission as a constant.
 */
package com.elbelio.mollier_h_x;

public final class Manifest {
    public static final class permission {

        public static final String MAPS_RECEIVE = "com.elbelio.mollier_h_x.permission.MAPS_RECEIVE";
    }
}
