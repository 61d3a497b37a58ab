/*
 * One callback per click result kind; the text and signature results each call their matching
 * method from acceptVisitor.
 */
package com.evtania.app.pdfkit.core.event;

public abstract class PassClickResultVisitor {

    public abstract void visitChoice(PassClickResultChoice pcr);
    public abstract void visitText(PassClickResultText pcr);
    public abstract void visitSignature(PassClickResultSignature pcr);
}
