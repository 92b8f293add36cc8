/*
 * Checked marker exception with no fields or constructors of its own.
 */
package com.elbelio.mollier_h_x.exceptions;

public class GetUserDataFailedException extends Exception {
    private static final long serialVersionUID = 1L;
}
