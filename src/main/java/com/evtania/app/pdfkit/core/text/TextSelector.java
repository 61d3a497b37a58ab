package com.evtania.app.pdfkit.core.text;

import android.graphics.RectF;

import com.evtania.app.pdfkit.core.vm.TextWord;

import java.util.ArrayList;

/**
 * This class is used to perform text selection.
 *
 */
public class TextSelector {

    /** An array of the text within the page */
    private final TextWord mText[][];
    /** The box within which the user selection is bounded */
    private final RectF mSelectBox;

    /**
     * Constructor
     * @param text The text lines within the page
     * @param selectBox The box within which the selection should happen
     */
    public TextSelector(TextWord[][] text, RectF selectBox) {
        mText = text;
        mSelectBox = selectBox;
    }

    /**
     * Select text within a given box then call the appropriate method of the result processor.
     * @param tp The result processor where you want the selection should be sent
     */
    public void select(TextProcessor tp) {
        if (mText == null || mSelectBox == null)
            return;

        ArrayList<TextWord[]> lines = new ArrayList<>();
        for (TextWord[] line : mText) {
            // Each line must hold at least one word, because line[0] decides whether the line
            // vertically overlaps the box.
            if (line[0].bottom > mSelectBox.top && line[0].top < mSelectBox.bottom)
                lines.add(line);
        }

        for (TextWord[] line : lines) {
            // A line crossing the box top starts at the box left, a line crossing the bottom ends
            // at the box right, and lines fully inside take their whole width.
            boolean firstLine = line[0].top < mSelectBox.top;
            boolean lastLine = line[0].bottom > mSelectBox.bottom;

            float start = Float.NEGATIVE_INFINITY;
            float end = Float.POSITIVE_INFINITY;

            if (firstLine && lastLine) {
                // When one line spans both edges, min and max allow a drag made from right to
                // left.
                start = Math.min(mSelectBox.left, mSelectBox.right);
                end = Math.max(mSelectBox.left, mSelectBox.right);
            } else if (firstLine) {
                start = mSelectBox.left;
            } else if (lastLine) {
                end = mSelectBox.right;
            }

            // This is called even if no word on the line matches.
            tp.onStartLine();

            for (TextWord tw : line) {
                // Partial horizontal overlap is enough to select a word.
                if (tw.right > start && tw.left < end) {
                    tp.onWord(tw);
                }
            }

            tp.onEndLine();
        }
    }
}
