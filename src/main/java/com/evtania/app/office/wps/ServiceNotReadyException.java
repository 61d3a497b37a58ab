/*
 * Unchecked exception given to the open callback when a document load starts before the WPS
 * service is bound.
 */
package com.evtania.app.office.wps;

public class ServiceNotReadyException
        extends RuntimeException {

    public ServiceNotReadyException() {
        super();
    }

    public ServiceNotReadyException(String message) {
        super(message);
    }
}
