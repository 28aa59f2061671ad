/*
 * Checked exception with an optional details string, which getMessage appends after the base
 * message whenever details is non-null.
 */
package de.belrovel.bestbrokers.exceptions;

public class IAPException extends Exception {

    private String details = null;

    public IAPException(String message) {
        super(message);
    }

    public IAPException(String message, String details) {
        this(message);
        this.details = details;
    }

    @Override
    public String getMessage() {
        return details != null ? super.getMessage() + " details: " + details : super.getMessage();
    }
}
