/*
 * Base result of a form-field click. Each subclass routes itself to the matching
 * PassClickResultVisitor method through acceptVisitor.
 */
package com.evtania.app.pdfkit.core.event;

/**
 * 点击表单域的结果
 */
public abstract class PassClickResult {

    public final boolean ignore;

    public PassClickResult(boolean ignore) {
        this.ignore = ignore;
    }

    public abstract void acceptVisitor(PassClickResultVisitor visitor);
}
