/* Billing stand-in: a failed billing call (e.g. consuming what is not owned); not the real service. */
package com.valvorix.giablib;

public class IabException extends Exception {
    public IabException(String message) {
        super(message);
    }
}
