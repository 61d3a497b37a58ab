/*
 * Result callback for a request whose body is parsed into a JSONObject, or its ANError.
 */
package com.evtania.app.networking.interfaces;

import com.evtania.app.networking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);

    void onError(ANError anError);
}
