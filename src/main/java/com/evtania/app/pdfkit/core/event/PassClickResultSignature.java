/*
 * Holds a click result that carries a signature state and hands itself to the visitor's signature
 * callback.
 */
package com.evtania.app.pdfkit.core.event;

import com.evtania.app.pdfkit.core.enumeration.SignatureState;

public class PassClickResultSignature extends PassClickResult {

    final public SignatureState state;

    public PassClickResultSignature(boolean ignore, int state) {
        super(ignore);
        // The int is used as an ordinal of SignatureState, so a value outside 0 to values().length
        // - 1 throws ArrayIndexOutOfBoundsException.
        this.state = SignatureState.values()[state];
    }

    @Override
    public void acceptVisitor(PassClickResultVisitor visitor) {
        visitor.visitSignature(this);
    }
}
