/*
 * Dialog-style activity with a two-page pager: page 0 is a grid of saved strokes and page 1 a
 * drawing page, with tabs and pages kept in sync both ways. It needs a session extra and finishes
 * at once without one; the session and the optional settings extra are exposed through getters.
 * Picking a stroke broadcasts an enter-stamp-mode event for this session and closes the activity.
 * Editing moves to page 1 and loads the stroke's file, while save and delete events move back to
 * page 0 and update the grid.
 */
package com.evtania.app.pdfkit.viewer.internal.views.strokes;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evtania.app.R;
import com.evtania.app.pdf.PDFSettings;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.UserDefinedStrokesDeletedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.UserDefinedStrokesSavedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewStampModeEvent;
import com.evtania.app.pdfkit.viewer.internal.views.PDFInternalIntents;
import com.evtania.app.pdfkit.viewer.theme.PDFActivityType;
import com.evtania.app.pdfkit.viewer.theme.PDFThemedActivity;
import com.evtania.app.support.appcompat.SerializableSessionId;

public class UserDefinedStrokesPicker extends PDFThemedActivity implements
        StrokesGridFragment.OnStrokesListener, ViewPager.OnPageChangeListener {

    /**
     * These point at the fragment instances in use. getItem sets them on first creation and
     * instantiateItem sets them on restore, so they stay null until the pager builds the page.
     */
    private StrokesGridFragment listStrokesFragment;
    private DrawStrokesFragment drawStrokesFragment;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private SerializableSessionId mSessionId;
    private ViewPager mViewPager;
    private PDFSettings mSettings;

    @Override
    protected PDFActivityType getActivityType() {
        return PDFActivityType.STROKES_PICKER;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A touch outside the window does not finish the activity.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rhmo_dialog_user_defined_strokes);

        mSessionId = getIntent().getParcelableExtra("session");
        if (null == mSessionId) {
            finish();
            return;
        }

        mSettings = getIntent().getParcelableExtra("settings");
        // Width wraps content and height is 70% of the screen; for example, 1920 px gives 1344 px.
        final int heightPixels = getResources().getDisplayMetrics().heightPixels;
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, (int) (heightPixels * 0.7));

        mSectionsPagerAdapter = new SectionsPagerAdapter(this.getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.rhmo_user_strokes_container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.rhmo_user_strokes_tabs);
        tabLayout.setupWithViewPager(mViewPager, true);

        // The activity itself listens for page changes so that page 1 gets prepareDraw when it is
        // selected.
        mViewPager.addOnPageChangeListener(this);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Ignored when the event is null or the grid page has not been created yet. Otherwise it
     * returns to page 0 and adds the saved file to the grid.
     */
    public void onUserDefinedStrokesSaved(UserDefinedStrokesSavedEvent event) {
        if (null != event && null != listStrokesFragment) {
            mViewPager.setCurrentItem(0, true);
            listStrokesFragment.addStrokes(event.getStrokeFile());
        }
    }

    /**
     * Uses the same guard as the save handler, then returns to page 0 and removes the deleted file
     * from the grid.
     */
    public void onUserDefinedStrokesDeletedEvent(UserDefinedStrokesDeletedEvent event) {
        if (null != event && null != listStrokesFragment) {
            mViewPager.setCurrentItem(0, true);
            listStrokesFragment.removeStrokes(event.getStrokeFile());
        }
    }

    @Override
    public void onSelect(StrokesItem item) {
        // The chosen item is carried on the stamp-mode event, which is sent through broadcastSync
        // for this session before the activity finishes.
        final PDFViewStampModeEvent stampMode = new PDFViewStampModeEvent(PDFViewStampModeEvent.Type.ENTER);
        stampMode.setStrokes(item);
        PDFInternalIntents.broadcastSync(this, PDFSDKInternalEvent.SET_STAMP_MODE, stampMode, mSessionId);

        finish();
    }

    @Override
    public void onEdit(StrokesItem item) {
        // Acts only when the item has a data file that exists on disk; otherwise the tap does
        // nothing. The pager switches first, then the drawing fragment loads the file, and the
        // fragment is created here if the pager has not created it.
        if (null != item && null != item.getDataFile() && item.getDataFile().exists()) {
            mViewPager.setCurrentItem(1, true);
            if (null == drawStrokesFragment) drawStrokesFragment = new DrawStrokesFragment();
            drawStrokesFragment.loadStrokes(item.getDataFile());
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Runs each time page 1 becomes current, by swipe, tab or onEdit, once the drawing
        // fragment exists.
        if (1 == position && null != drawStrokesFragment) {
            drawStrokesFragment.prepareDraw();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    public SerializableSessionId getSessionId() {
        return this.mSessionId;
    }

    public PDFSettings getSettings() {
        return this.mSettings;
    }


    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the two positions handled in getItem and getPageTitle.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (0 == position) {
                if (null == listStrokesFragment) listStrokesFragment = new StrokesGridFragment();
                return listStrokesFragment;
            } else if (1 == position) {
                if (null == drawStrokesFragment) drawStrokesFragment = new DrawStrokesFragment();
                return drawStrokesFragment;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored fragments bypass getItem, so keep the fields on the instances in use.
            Object fragment = super.instantiateItem(container, position);
            if (0 == position) listStrokesFragment = (StrokesGridFragment) fragment;
            else if (1 == position) drawStrokesFragment = (DrawStrokesFragment) fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "我的签名";
                case 1:
                    return "自定义";
            }

            return super.getPageTitle(position);
        }
    }

}
