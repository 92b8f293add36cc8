/*
 * Mutable point holder for an air transition; by default x and y are zero, the knot is shown and
 * the name is null, and each constructor sets only its given fields.
 */
package com.elbelio.mollier_h_x.helper;

public class AirTransitionCoordinate {
    public float x = 0;
    public float y = 0;
    public boolean showKnot = true;
    public String name = null;

    public AirTransitionCoordinate() {
    }

    public AirTransitionCoordinate(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public AirTransitionCoordinate(float x, float y, boolean showKnot) {
        this.x = x;
        this.y = y;
        this.showKnot = showKnot;
    }
}
