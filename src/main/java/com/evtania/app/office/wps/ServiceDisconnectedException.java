/*
 * Unchecked exception signalling a lost connection to the office service, with an optional
 * message.
 */
package com.evtania.app.office.wps;

public class ServiceDisconnectedException
        extends RuntimeException {
    public ServiceDisconnectedException() {
        super();
    }

    public ServiceDisconnectedException(String message) {
        super(message);
    }
}
