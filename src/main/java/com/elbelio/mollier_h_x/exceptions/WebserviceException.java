package com.elbelio.mollier_h_x.exceptions;

import timber.log.Timber;

public class WebserviceException extends Exception {
    private static final long serialVersionUID = 1L;
    private Integer errorCode;

    /**
     * Every construction logs through Timber, so creating one has a logging side effect.
     */
    public WebserviceException( String string, Integer pErrorCode ) {
        super( string );
        this.errorCode = pErrorCode;
        Timber.e( "Error %d: %s", errorCode, string );
    }

    public Integer getErrorCode() {
        return this.errorCode;
    }
}
