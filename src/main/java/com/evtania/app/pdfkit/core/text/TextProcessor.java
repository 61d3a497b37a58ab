/*
 * Receives selected text one line at a time: onStartLine, then onWord for each chosen word, then
 * onEndLine.
 */
package com.evtania.app.pdfkit.core.text;

import com.evtania.app.pdfkit.core.vm.TextWord;

public interface TextProcessor {

    void onStartLine();
    void onWord(TextWord word);
    void onEndLine();
}
