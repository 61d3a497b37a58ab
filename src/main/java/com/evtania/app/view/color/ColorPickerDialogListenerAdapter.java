/*
 * Empty implementation of ColorPickerDialogListener, so callers override only the callback they
 * need.
 */
package com.evtania.app.view.color;

public class ColorPickerDialogListenerAdapter implements ColorPickerDialogListener {
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    public void onColorSelected(int dialogId, int color) {

    }
}
