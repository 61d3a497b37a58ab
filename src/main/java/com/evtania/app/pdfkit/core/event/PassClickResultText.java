/*
 * Holds a click result that carries a text string and hands itself to the visitor's text callback.
 */
package com.evtania.app.pdfkit.core.event;

public class PassClickResultText extends PassClickResult {

    final public String text;

    public PassClickResultText(boolean ignore, String text) {
        super(ignore);
        this.text = text;
    }

    @Override
    public void acceptVisitor(PassClickResultVisitor visitor) {
        visitor.visitText(this);
    }
}
