/*
 * Result callback for a request answered as a String, or an ANError.
 */
package com.evtania.app.networking.interfaces;

import com.evtania.app.networking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
