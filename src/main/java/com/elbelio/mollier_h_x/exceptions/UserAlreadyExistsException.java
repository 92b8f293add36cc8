/*
 * Checked exception type with no state beyond its serial version.
 */
package com.elbelio.mollier_h_x.exceptions;

public class UserAlreadyExistsException extends Exception {
    private static final long serialVersionUID = 1L;
}
