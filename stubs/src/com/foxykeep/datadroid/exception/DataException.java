/*
 * Stand-in for DataDroid's DataException (com.foxykeep.datadroid), which no registry serves.
 * Thrown by an Operation when the answer it got cannot be used; RequestService reports it to the
 * RequestManager, which calls RequestListener.onRequestDataError.
 */
package com.foxykeep.datadroid.exception;

public final class DataException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataException() {
        super();
    }

    public DataException(Throwable throwable) {
        super(throwable);
    }
}
