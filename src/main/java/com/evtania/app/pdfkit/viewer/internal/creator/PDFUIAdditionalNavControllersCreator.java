/*
 * Builds the extra navigation controls in the app bar and wires their behaviour. The controls
 * receive the navigation bar specification from the UI specification in settings. After
 * construction the expand toggle is set up so each tap flips the expanded state, swaps the arrow
 * icon and broadcasts the new collapsed flag as an internal event. Which side controllers show
 * depends on screen size, and in read-only view mode the whole bar is hidden.
 */
package com.evtania.app.pdfkit.viewer.internal.creator;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtania.app.pdf.mod.NavigationBarSpecification;
import com.evtania.app.pdf.mod.PDFUISpecification;
import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFTabNavStateChangedEvent;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIAdditionalNavControllers;
import com.evtania.app.res.AppCompatResource;
import com.evtania.app.utils.AppUtils;

import java.util.Objects;

public class PDFUIAdditionalNavControllersCreator implements PDFViewCreator {
    @Override
    public PDFUIAdditionalNavControllers create(PDFUIEditor editor) {
        int resId = editor.getActivity().getCompatResource().id("editor_nav_controllers");
        LinearLayout layout = editor.getAppBarLayout().findViewById(resId);
        PDFUISpecification uiSpecification = editor.getSettings().getUiSpecification();
        // Left null when settings carry no UI specification, and passed to the controllers as
        // null.
        NavigationBarSpecification navigationBarSpecification = null;
        if (uiSpecification != null) {
            navigationBarSpecification = uiSpecification.getNavigationBarSpecification();
        }
        PDFUIAdditionalNavControllers controllers = new PDFUIAdditionalNavControllers(editor,layout,navigationBarSpecification);
        setupNavControllers(controllers,editor);
        return controllers;
    }

    private void setupNavControllers(final PDFUIAdditionalNavControllers navControllers,final PDFUIEditor editor){
        // Controls start expanded, so the first tap collapses them.
        navControllers.updateExpandState(true);
        final AppCompatResource resource = editor.getActivity().getCompatResource();
        final ImageView expandNavImage = navControllers.findExpandNavImageView();
        expandNavImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navControllers.isNavExpand()) {
                    navControllers.updateExpandState(false);
                    expandNavImage.setImageResource(resource.drawable("ic_keyboard_arrow_down_white_24dp"));
                } else {
                    navControllers.updateExpandState(true);
                    expandNavImage.setImageResource(resource.drawable("ic_keyboard_arrow_up_white_24dp"));
                }
                PDFTabNavStateChangedEvent tabNavStateChangedEvent = new PDFTabNavStateChangedEvent();
                // Read after the toggle, so the event carries the new state: a tap on expanded
                // controls sends collapsed true.
                tabNavStateChangedEvent.setCollapsed(!navControllers.isNavExpand());
                navControllers.broadcastEvent(PDFSDKInternalEvent.PDF_NAV_STATUS_CHANGED,tabNavStateChangedEvent);
            }
        });

        // Extra large tablets show both side controllers; other devices hide the left controller
        // and the account image and leave the right controller as it was.
        boolean tablet = AppUtils.isXLargeTablet(editor.getActivity());
        if (tablet) {
            navControllers.setLeftControllerVisibility(View.VISIBLE);
            navControllers.setRightControllerVisibility(View.VISIBLE);
            navControllers.findAccountImageView();
        } else {
            navControllers.setLeftControllerVisibility(View.GONE);
            navControllers.findAccountImageView().setVisibility(View.GONE);
        }
        // Objects.equals tolerates a null view mode; only the exact string ReadOnly hides the bar.
        if (Objects.equals(editor.getCurrentViewMode(),"ReadOnly")) {
            navControllers.hide();
        }
    }
}
