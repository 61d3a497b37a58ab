/*
 * Finds a draggable floating button by the resource name given at construction and wraps it in
 * either an action view or an attachment view. Before wrapping, the button is sized and may get a
 * new icon from the assistive touch button specification in settings, when both the UI
 * specification and that button specification exist. Both create methods run the same lookup, so
 * they differ only in the view they return.
 */
package com.evtania.app.pdfkit.viewer.internal.creator;

import android.content.res.Resources;
import android.support.annotation.DrawableRes;
import android.view.ViewGroup;

import com.evtania.app.pdf.mod.AssistiveTouchButtonSpecification;
import com.evtania.app.pdf.mod.PDFUISpecification;
import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIFloatingActionView;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIFloatingAttachmentView;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIView;
import com.evtania.app.pdfkit.viewer.internal.views.fab.DraggableFloatingActionButton;
import com.evtania.app.res.AppCompatResource;

public class PDFUIFloatingActionButtonCreator implements PDFViewCreator {

    private final String fabId;

    public PDFUIFloatingActionButtonCreator(String fabId) {
        this.fabId = fabId;
    }

    /**
     * Without a specification the button keeps the size and icon set in its layout.
     */
    DraggableFloatingActionButton createActonButton(PDFUIEditor editor){
        AppCompatResource resource = editor.getActivity().getCompatResource();
        DraggableFloatingActionButton fab = editor.getActivity().findViewById(resource.id(fabId));
        PDFUISpecification uiSpecification = editor.getSettings().getUiSpecification();
        if (uiSpecification != null) {
            AssistiveTouchButtonSpecification buttonSpecification = uiSpecification.getAssistiveTouchButtonSpecification();
            if (buttonSpecification != null) {
                prepareFloatingButton(fab,buttonSpecification.getWidth(),buttonSpecification.getHeight(),buttonSpecification.getIcon(),editor.getActivity().getResources());
            }
        }

        return fab;
    }

    @Override
    public PDFUIView create(PDFUIEditor editor) {
        DraggableFloatingActionButton fab = createActonButton(editor);
        return new PDFUIFloatingActionView(editor,fab);
    }

    public PDFUIView create2(PDFUIEditor editor) {
        DraggableFloatingActionButton fab = createActonButton(editor);
        return new PDFUIFloatingAttachmentView(editor,fab);
    }


    private void prepareFloatingButton(DraggableFloatingActionButton draggableFloatingActionButton,
                                       int width,int height,
                                       @DrawableRes int icon,
                                       Resources resources){

        // The icon is applied only when its resource name starts with the app's package name; an
        // unknown resource id throws NotFoundException, which is ignored so sizing below still
        // happens.
        try {
            String resourceName = resources.getResourceName(icon);
            if (resourceName != null) {
                if (resourceName.startsWith(draggableFloatingActionButton.getContext().getApplicationContext().getPackageName())) {
                    draggableFloatingActionButton.setImageResource(icon);
                }
            }
        } catch (Resources.NotFoundException e) {
        }

        // Width and height go in as raw layout values, so they are pixels or layout constants such
        // as match parent.
        ViewGroup.LayoutParams layoutParams = draggableFloatingActionButton.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        draggableFloatingActionButton.requestLayout();

    }
}
