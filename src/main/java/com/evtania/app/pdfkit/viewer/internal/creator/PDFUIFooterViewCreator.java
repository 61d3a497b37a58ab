/*
 * Builds the footer view around the editor info layout found in the activity by resource name.
 */
package com.evtania.app.pdfkit.viewer.internal.creator;

import android.widget.LinearLayout;

import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIFooterView;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIView;
import com.evtania.app.res.AppCompatResource;

public class PDFUIFooterViewCreator implements PDFViewCreator {
    @Override
    public PDFUIView create(PDFUIEditor editor) {
        AppCompatResource resource = editor.getActivity().getCompatResource();
        int resId = resource.id("editor_info_layout");
        // Looked up in the activity rather than the app bar, unlike the title and tab views.
        LinearLayout footer = editor.getActivity().findViewById(resId);
        return new PDFUIFooterView(editor,footer);
    }
}
