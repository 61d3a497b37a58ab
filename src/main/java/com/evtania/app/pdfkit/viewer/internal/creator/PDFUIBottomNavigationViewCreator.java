/*
 * Builds the bottom thumbnail strip from the thumbnails container in the activity, handing it the
 * MuPDFCore given at construction.
 */
package com.evtania.app.pdfkit.viewer.internal.creator;

import android.widget.LinearLayout;

import com.evtania.app.pdfkit.core.MuPDFCore;
import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIView;
import com.evtania.app.pdfkit.viewer.internal.views.thumbnails.PDFUIBottomNavigationView;
import com.evtania.app.res.AppCompatResource;

public class PDFUIBottomNavigationViewCreator implements PDFViewCreator {

    /**
     * Fixed for this creator's lifetime and passed to each view it builds.
     */
    private final MuPDFCore core;

    public PDFUIBottomNavigationViewCreator(MuPDFCore core) {
        this.core = core;
    }

    @Override
    public PDFUIView create(PDFUIEditor editor) {
        AppCompatResource resource = editor.getActivity().getCompatResource();
        int resId = resource.id("rhmo_thumbnails_container");
        LinearLayout container = editor.getActivity().findViewById(resId);

        return new PDFUIBottomNavigationView(editor,core,container);
    }

}
