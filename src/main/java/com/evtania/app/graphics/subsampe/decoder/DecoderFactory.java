/*
 * Creates a new instance of T. The declared exceptions are those thrown by reflective
 * construction.
 */
package com.evtania.app.graphics.subsampe.decoder;

import android.support.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;

public interface DecoderFactory<T> {
    @NonNull
    T make() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
