/*
 * Wraps the activity's editor content layout, looked up by resource name, in a content view bound
 * to the editor.
 */
package com.evtania.app.pdfkit.viewer.internal.creator;

import android.widget.LinearLayout;

import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIContentView;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIView;
import com.evtania.app.res.AppCompatResource;

public class PDFUIContentViewCreator implements PDFViewCreator {

    @Override
    public PDFUIView create(PDFUIEditor editor) {
        AppCompatResource resource = editor.getActivity().getCompatResource();
        // Found at activity level, so the layout must already be inflated when create runs.
        final LinearLayout layout = editor.getActivity().findViewById(resource.id("editor_content_layout"));
        return new PDFUIContentView(editor,layout);
    }
}
