/*
 * Stand-in for DataDroid's ConnectionException (com.foxykeep.datadroid), which no registry serves.
 * Thrown by NetworkConnection.execute when the server cannot be reached (status code -1) or answers
 * with a status other than 200 (that status code); RequestService hands the code on to
 * RequestListener.onRequestConnectionError.
 */
package com.foxykeep.datadroid.exception;

public final class ConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mStatusCode;

    public ConnectionException(String detailMessage, int statusCode) {
        super(detailMessage);
        mStatusCode = statusCode;
    }

    public ConnectionException(Throwable throwable) {
        super(throwable);
        mStatusCode = -1;
    }

    /**
     * @return the HTTP status the server answered with, or -1 when no answer came.
     */
    public int getStatusCode() {
        return mStatusCode;
    }
}
