/*
 * Builds the title view from the text view in the app bar and sets it up to scroll long titles.
 */
package com.evtania.app.pdfkit.viewer.internal.creator;

import android.text.TextUtils;
import android.widget.TextView;

import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUITitleView;

public class PDFUITitleViewCreator implements PDFViewCreator {
    @Override
    public PDFUITitleView create(PDFUIEditor editor) {
        TextView titleView = editor.getAppBarLayout()
                .findViewById(editor.getActivity().getCompatResource().id("editor_title_view"));
        prepareTitleView(titleView);
        return new PDFUITitleView(editor,titleView);
    }

    private void prepareTitleView(TextView titleView){
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee forever.
        titleView.setMarqueeRepeatLimit(-1);
        titleView.setSingleLine(true);
        // A marquee only runs on a selected view, so selecting it starts the scroll.
        titleView.setSelected(true);
    }
}
