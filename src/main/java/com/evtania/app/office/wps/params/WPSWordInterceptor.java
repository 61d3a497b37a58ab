/*
 * One hook that receives WPSWordParameters and returns WPSWordParameters before opening.
 */
package com.evtania.app.office.wps.params;

public interface WPSWordInterceptor {

    WPSWordParameters beforeOpenWord(WPSWordParameters params);
}
