/*
 * Checked exception pairing a message with a nullable integer error code; building one logs both
 * as an error through Timber.
 */
package com.elbelio.mollier_h_x.exceptions;

import timber.log.Timber;

public class WebserviceException extends Exception {
    private static final long serialVersionUID = 1L;
    private Integer errorCode;

    public WebserviceException( String message, Integer pErrorCode ) {
        super( message );
        this.errorCode = pErrorCode;
        Timber.e( "Error %d: %s", errorCode, message );
    }

    public Integer getErrorCode() {
        return this.errorCode;
    }
}
