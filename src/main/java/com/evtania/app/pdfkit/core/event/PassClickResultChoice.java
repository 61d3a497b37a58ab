/*
 * Click result for a choice field. acceptVisitor calls visitChoice, so visitors handle this kind
 * without instanceof checks.
 */
package com.evtania.app.pdfkit.core.event;

/**
 * 点击选择域的结果
 */
public class PassClickResultChoice extends PassClickResult {

    public PassClickResultChoice(boolean ignore) {
        super(ignore);
    }

    @Override
    public void acceptVisitor(PassClickResultVisitor visitor) {
        visitor.visitChoice(this);
    }
}
