/*
 * Wraps the activity's info text view, looked up by resource name, in a toast view bound to the
 * editor.
 */
package com.evtania.app.pdfkit.viewer.internal.creator;

import android.widget.TextView;

import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIToastView;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIView;
import com.evtania.app.res.AppCompatResource;

public class PDFUIToastViewCreator implements PDFViewCreator {

    @Override
    public PDFUIView create(PDFUIEditor editor) {
        AppCompatResource resource = editor.getActivity().getCompatResource();
        int resId = resource.id("rhmo_pdf_editor_info_view");
        // findViewById gives null when the layout has no view with that id, and that null is
        // passed on unchanged.
        TextView textView = editor.getActivity().findViewById(resId);
        return new PDFUIToastView(editor,textView);
    }

}
