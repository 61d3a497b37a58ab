/*
 * Builds the tab view by pairing the tab layout found inside the app bar with the view pager found
 * in the activity, both looked up by resource name.
 */
package com.evtania.app.pdfkit.viewer.internal.creator;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUITabView;
import com.evtania.app.res.AppCompatResource;

public class PDFNavTabViewCreator implements PDFViewCreator {
    @Override
    public PDFUITabView create(PDFUIEditor editor) {
        AppCompatResource resource = editor.getActivity().getCompatResource();
        int resId = resource.id("editor_tab_layout");
        TabLayout tabLayout = editor.getAppBarLayout().findViewById(resId);
        // Unlike the tab layout, the pager is searched in the whole activity, not only the app
        // bar.
        ViewPager viewPager = editor.getActivity().findViewById(resource.id("nav_tab_container"));
        return new PDFUITabView(editor,tabLayout,viewPager);
    }

}
