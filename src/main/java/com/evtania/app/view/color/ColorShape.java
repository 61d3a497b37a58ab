/*
 * Annotation that only holds integer constants for square and circle shapes.
 */
package com.evtania.app.view.color;

public @interface ColorShape{
    int SQUARE = 0;
    int CIRCLE = 1;
}
