/*
 * Builds and maintains the editor's navigation tab bar: a TabLayout bound to a ViewPager whose
 * pages come straight from the mNavTabs fragment list, with mTabTitles holding a position-to-title
 * copy for the tab labels. Tabs are added and removed by title through addCustomTab and
 * removeCustomTab, and each change rebuilds the titles and notifies the adapter so the pager
 * re-reads page positions. The constructor registers a local broadcast receiver and then
 * broadcasts a custom-tab request for this editor session. Replies carrying the same session id
 * install caller-defined tabs as BlankTabFragment pages, and later update events refresh their
 * action buttons. Internal editor events add or drop the stamp and search tabs, and several of
 * these removals and selections are posted with short delays rather than run at once.
 */
package com.evtania.app.pdfkit.viewer.internal.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.evtania.app.R;
import com.evtania.app.pdf.mod.PDFUISpecification;
import com.evtania.app.pdf.navigation.CustomNavigationTab;
import com.evtania.app.pdf.navigation.DefaultNavigationTabCreator;
import com.evtania.app.pdfkit.viewer.PDFEditorMainActivity;
import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentContentSearchEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentSearchResultSelected;
import com.evtania.app.pdfkit.viewer.internal.event.PDFNavTabSelectionEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewNavTabExpandEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewToastEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewStampModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.tab.PDFNavTabQueryUserDefined;
import com.evtania.app.pdfkit.viewer.internal.event.tab.PDFNavTabResponseUserDefined;
import com.evtania.app.pdfkit.viewer.internal.event.tab.UserDefinedTabDataChangedEvent;
import com.evtania.app.pdfkit.viewer.internal.fragment.BlankTabFragment;
import com.evtania.app.pdfkit.viewer.internal.fragment.PDFContentSearchFragment;
import com.evtania.app.pdfkit.viewer.internal.fragment.PDFNavEditTabFragment;
import com.evtania.app.pdfkit.viewer.internal.fragment.PDFNavInsertTabFragment;
import com.evtania.app.pdfkit.viewer.internal.fragment.PDFNavStampTabFragment;
import com.evtania.app.pdfkit.viewer.internal.fragment.PlaceholderFragment;
import com.evtania.app.pdfkit.viewer.internal.fragment.transformer.ZoomOutPageTransformer;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.SerializableSessionId;
import com.evtania.app.support.internal.InternalIntents;
import com.evtania.app.view.compat.ResourceCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 主界面上的Tab栏
 */
public class PDFUITabView extends PDFUIView implements TabLayout.OnTabSelectedListener {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private FragmentManager mFragmentManager;
    /**
     * Ordered page list behind the adapter; an index here is both the pager position and the tab
     * position, and addCustomTab removes any earlier page with the same title before appending.
     */
    private List<PlaceholderFragment> mNavTabs = new ArrayList<>();
    /**
     * Position-to-title copy of mNavTabs, rebuilt by invalidateTitles after every add or remove;
     * getPageTitle reads the tab labels from it.
     */
    private SparseArray<String> mTabTitles = new SparseArray<>();
    private SectionsPagerAdapter mSectionsPagerAdapter;

    private BroadcastReceiver mSDKMessageReceiver;

    /**
     * Text of the tab most recently unselected, saved in onTabUnselected and read back by
     * selectLastTab.
     */
    private String mLastSelectedTab;

    /**
     * Titles that custom tabs may not use; checked by exact string match, including the inner
     * spaces, when a custom-tab response arrives.
     */
    private ArrayList<String> mReservedNames = new ArrayList<>();

    /**
     * Creator from the latest custom-tab response; onTabSelected uses it to reload a
     * BlankTabFragment's action buttons by title.
     */
    private DefaultNavigationTabCreator mCustomTabCreator;

    /**
     * The adapter and default tabs are set up before the receiver is registered, and the receiver
     * is registered before the request is broadcast, so a reply finds both the receiver and
     * mSectionsPagerAdapter in place.
     */
    public PDFUITabView(final PDFUIEditor editor, TabLayout tabLayout, ViewPager viewPager) {
        super(editor);
        this.mFragmentManager = editor.getActivity().getSupportFragmentManager();
        this.mTabLayout = tabLayout;
        this.mViewPager = viewPager;

        // Two selection listeners: this class reacts to tab changes, and the library listener
        // moves the pager to the chosen tab.
        mTabLayout.addOnTabSelectedListener(this);
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        setupViewPager();
        mSectionsPagerAdapter.notifyDataSetChanged();

        // A custom tab whose title matches one of these is rejected with an error status instead
        // of being added.
        mReservedNames.add("视 图");
        mReservedNames.add("插 入");
        mReservedNames.add("图 章");
        mReservedNames.add("全文检索");
        mReservedNames.add("文本标记");

        //监听SDK消息，处理自定义Tab的响应和更新。
        mSDKMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // Event type and session id travel as parcelable extras; a message lacking
                    // either, or carrying another editor's session id, is ignored.
                    InternalEventType eventType = intent.getParcelableExtra("PostEvent");
                    SerializableSessionId msgSessionId = intent.getParcelableExtra("SessionId");
                    if (eventType != null && msgSessionId != null && msgSessionId.equals(editor.getSessionId())) {
                        InternalEventType.TypeName typeName = eventType.getTypeName();
                        if (typeName != null) {
                            Parcelable parcelable = eventType.getEventArgs();
                            // Only response and update events are acted on here; any other type
                            // name passes through the switch with no effect.
                            switch (typeName) {
                                case PDF_CUSTOM_TAB_RESPONSE: {
                                    onPDFNavTabResponseUserDefined((PDFNavTabResponseUserDefined) parcelable);
                                    break;
                                }
                                case PDF_CUSTOM_TAB_UPDATE: {
                                    onUserDefinedTabDataChanged((UserDefinedTabDataChangedEvent) parcelable);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        };

        // Registered for the internal event action; destroy unregisters it.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mSDKMessageReceiver, new IntentFilter("event.mo.internal"));

        // Asks for caller-defined tabs, passing the editor settings and document parameters plus
        // the session id a reply must carry to pass the check in the receiver.
        InternalIntents.broadcastSync(getContext(), InternalEventType.TypeName.PDF_CUSTOM_TAB_REQUEST,
                new PDFNavTabQueryUserDefined(editor.getSettings(), editor.getDocumentParams()),
                editor.getSessionId());
    }

    /**
     * Creates the adapter, binds tab bar and pager in both directions, then adds the built-in
     * tabs. They are added only in the "Normal" view mode and only when no UI specification hides
     * built-in menus; any other mode hides the tab container, which a later custom-tab response
     * can show again.
     */
    private void setupViewPager() {
        // Set up the ViewPager with the sections adapter.
        mSectionsPagerAdapter = new SectionsPagerAdapter(mFragmentManager);
        // With autoRefresh set to true, the TabLayout rebuilds its tabs from the adapter's page
        // titles each time the adapter reports a change.
        mTabLayout.setupWithViewPager(mViewPager, true);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mViewPager.setPageTransformer(false, new ZoomOutPageTransformer());

        //默认添加的Tab
        if (Objects.equals(getEditor().getCurrentViewMode(), "Normal")) {
            PDFUISpecification uiSpec = getEditor().getSettings().getUiSpecification();
            // A null specification counts as not hiding the built-in menus.
            if (uiSpec == null || !uiSpec.isHideBuiltInMenus()) {
                addCustomTab(new PDFNavInsertTabFragment(), new PDFNavEditTabFragment());
            }
        } else {
            //隐藏Tab栏
            hideTabContent();
        }
    }

    /**
     * Toggles the outer container found by findTabContent, not the TabLayout itself.
     */
    public void showTabContent() {
        findTabContent().setVisibility(View.VISIBLE);
    }

    public void hideTabContent() {
        findTabContent().setVisibility(View.GONE);
    }

    /**
     * Handles the reply to the constructor's request. A null creator or an empty tab array leaves
     * the bar unchanged. Otherwise the bar is shown, the response is rebroadcast as an internal
     * event, an options-menu refresh is scheduled, and each tab is added as a BlankTabFragment
     * unless its title is reserved. For example, tabs titled "图 章" and "Notes" give one error
     * status for the first and one new page for the second.
     */
    private void onPDFNavTabResponseUserDefined(PDFNavTabResponseUserDefined tabResp) {
        // Stored even when null; a null creator turns off the per-selection button reload in
        // onTabSelected.
        mCustomTabCreator = tabResp.getTabCreator();
        if (mCustomTabCreator != null) {
            CustomNavigationTab.Tab[] tabs = mCustomTabCreator.getTabs();
            if (tabs != null && tabs.length > 0) {
                showTabContent();
                broadcastEvent(PDFSDKInternalEvent.USER_DEFINED_NAV_RESPONSE, new PDFNavTabResponseUserDefined(mCustomTabCreator));

                overwriteReadonlyMenu();

                for (CustomNavigationTab.Tab tab : tabs) {
                    if (mReservedNames.contains(tab.getTitle())) {
                        Log.e("示例厂商", "错误: 自定义Tab'" + tab.getTitle() + "' 使用了系统保留的名称");
                        statusChanged("错误: 自定义Tab'" + tab.getTitle() + "' 使用了系统保留的名称");
                    } else {
                        BlankTabFragment f = new BlankTabFragment();
                        f.setTitle(tab.getTitle());
                        f.setActionButtons(tab.getActionButtons());
                        f.setTabData(tab);
                        // addCustomTab first drops any page whose title equals this fragment's
                        // title, so the new page takes the place of the old one rather than
                        // sitting beside it.
                        addCustomTab(f);
                    }
                }
            }
        }
    }

    /**
     * Looks the container up by resource name in the activity's layout, not under the TabLayout.
     */
    private View findTabContent() {
        return getEditor().getActivity().findViewById(getResource().id("editor_tab_container"));
    }

    /**
     * Only for PDFEditorMainActivity, this calls invalidateOptionsMenu one second later on a
     * Handler tied to the calling thread's looper.
     */
    private void overwriteReadonlyMenu() {
        final ResourceCompatActivity activity = getEditor().getActivity();
        if (activity instanceof PDFEditorMainActivity) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.invalidateOptionsMenu();
                }
            }, 1000);
        }
    }

    /**
     * Finds the page by the updated tab's title; only BlankTabFragment pages take the new buttons,
     * and a title with no page is ignored.
     */
    private void onUserDefinedTabDataChanged(UserDefinedTabDataChangedEvent evt) {
        if (evt.getTab() != null) {
            CustomNavigationTab.Tab tabData = evt.getTab();
            PlaceholderFragment f = findTab(tabData.getTitle());
            if (f != null && f instanceof BlankTabFragment) {
                BlankTabFragment btf = (BlankTabFragment) f;
                btf.setActionButtons(tabData.getActionButtons());
                btf.notifyActionButtonsChanged();
            }
        }
    }

    /**
     * The parcelable is cast to the type each case expects; events not listed here are ignored.
     */
    @Override
    protected void handleInternalMessage(PDFSDKInternalEvent name, Parcelable parcelable) {
        switch (name) {
            case PDF_NAV_EXPAND_STATUS_CHANGED: {
                onPDFViewNavTabExpandEvent((PDFViewNavTabExpandEvent) parcelable);
                break;
            }
            case SET_READ_MODE: {
                onPDFViewReadModeEvent();
                break;
            }
            case SET_READ_ONLY_MODE: {
                onPDFViewReadOnlyModeEvent();
                break;
            }
            case SET_CONTENT_MODE: {
                onPDFViewContentModeEvent();
                break;
            }
            case SET_FREE_DRAW_MODE: {
                onPDFViewFreeDrawModeEvent();
                break;
            }
            case CONTENT_SEARCH_DIR_CHANGED: {
                onPDFDocumentContentSearchEvent((PDFDocumentContentSearchEvent) parcelable);
                break;
            }
            case SEARCH_RESULT_SELECTED: {
                onPDFDocumentSearchResultSelected((PDFDocumentSearchResultSelected) parcelable);
                break;
            }
            case SET_STAMP_MODE: {
                onPDFViewStampModeEvent((PDFViewStampModeEvent) parcelable);
                break;
            }
        }
    }

    public void onPDFViewNavTabExpandEvent(final PDFViewNavTabExpandEvent evt) {
        // Swaps the bar's background drawable between the expanded and collapsed selectors.
        if (evt.isTabExpand()) {
            mTabLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rhmo_nav_tab_selector));
        } else {
            mTabLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rhmo_nav_tab_collapsed_selector));
        }
    }

    /**
     * Every mode change below drops the stamp tab first; the content and free-draw modes then move
     * to the view or insert tab by title.
     */
    public void onPDFViewReadModeEvent() {
        removeStampTab();
    }

    public void onPDFViewReadOnlyModeEvent() {
        removeStampTab();
        disableAllButtonsOnTab();
    }

    public void onPDFViewContentModeEvent() {
        removeStampTab();
        selectTab("视 图");
    }

    public void onPDFViewFreeDrawModeEvent() {
        removeStampTab();
        selectTab("插 入");
    }

    public void onPDFDocumentContentSearchEvent(PDFDocumentContentSearchEvent evt) {
        if (evt.getType() == PDFDocumentContentSearchEvent.Type.EXIT) {
            removeSearchTab();
        }
    }

    /**
     * A new PDFContentSearchFragment replaces any earlier page with its title. The tab is selected
     * 200 ms later, after the stamp tab's 100 ms removal, so the lookup sees the final list.
     */
    public void onPDFDocumentSearchResultSelected(PDFDocumentSearchResultSelected evt) {
        removeStampTab();
        addCustomTab(new PDFContentSearchFragment());
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectTab("全文检索");
            }
        }, 200);
    }

    /**
     * ENTER drops the search tab, adds a stamp page built from the event's strokes, and selects "图
     * 章" 200 ms later, after the 100 ms removal. EXIT only drops the stamp tab. CLEAR goes back to
     * the insert tab and shows a short toast.
     */
    public void onPDFViewStampModeEvent(final PDFViewStampModeEvent evt) {
        switch (evt.getType()) {
            case ENTER: {
                removeSearchTab();
                addCustomTab(PDFNavStampTabFragment.newInstance(evt.getStrokes()));
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectTab("图 章");
                    }
                }, 200);
                break;
            }
            case EXIT: {
                removeStampTab();
                break;
            }
            case CLEAR: {
                selectTab("插 入");
                broadcastEvent(PDFSDKInternalEvent.PDF_TOAST_INFO,
                        new PDFViewToastEvent("重新选择预设的签名",
                                PDFViewToastEvent.Duration.SHORT));
                break;
            }
        }
    }

    /**
     * Removal is posted to run 100 ms later on the tab bar rather than at once; callers that then
     * select a tab post with a longer delay so the list has already shrunk.
     */
    private void removeStampTab() {
        mTabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeCustomTab("图 章");
            }
        }, 100);
    }

    private void removeSearchTab() {
        mTabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeCustomTab("全文检索");
            }
        }, 100);
    }

    /**
     * Scrolls with animation to the first page whose title equals the argument; an unknown title
     * does nothing. For example, with pages titled A and "图 章", selecting "图 章" moves the pager to
     * item 1.
     */
    public void selectTab(String title) {
        int targetRealPosition = -1;
        for (int idx = 0; idx < mNavTabs.size(); ++idx) {
            if (mNavTabs.get(idx).getTitle().equals(title)) {
                targetRealPosition = idx;
                break;
            }
        }

        if (targetRealPosition != -1) {
            mViewPager.setCurrentItem(targetRealPosition, true);
        }
    }

    /**
     * Does nothing until some tab has been unselected at least once.
     */
    private void selectLastTab() {
        if (mLastSelectedTab != null) {
            selectTab(mLastSelectedTab);
        }
    }

    private void disableAllButtonsOnTab() {
    }

    /**
     * Linear search by title; returns null when no page matches.
     */
    private PlaceholderFragment findTab(String title) {
        for (int idx = 0; idx < mNavTabs.size(); ++idx) {
            PlaceholderFragment f = mNavTabs.get(idx);
            if (f.getTitle().equals(title)) {
                return f;
            }
        }
        return null;
    }

    /**
     * After the base layout pass, asks each page to rebuild its action views.
     */
    @Override
    public void invalidateLayout() {
        super.invalidateLayout();
        for (int idx = 0; idx < mNavTabs.size(); ++idx) {
            PlaceholderFragment f = mNavTabs.get(idx);
            f.invalidateActionViews();
        }
    }

    @Override
    public TabLayout getView() {
        return mTabLayout;
    }

    @Override
    public View findView(int id) {
        return null;
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    /**
     * Serves fragments straight from mNavTabs, so pages follow list changes once
     * notifyDataSetChanged is called.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Instead of detaching the fragment, this removes it from its manager with
         * commitAllowingStateLoss, so a dropped tab's fragment is removed even after state has
         * been saved. A fragment that no longer has a manager is skipped.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //自行移除Fragment，并允许状态丢失
            Fragment fragment = (Fragment) object;
            FragmentManager fragmentManager = fragment.getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction trans = fragmentManager.beginTransaction();
                trans.remove(fragment);
                trans.commitAllowingStateLoss();
            }

        }

        @Override
        public Fragment getItem(int position) {
            if (position < mNavTabs.size()) {
                return mNavTabs.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Identity hash of the fragment instance. A new fragment at a reused position gets a
            // new id, so the adapter creates it instead of reusing the fragment tagged with the
            // old one.
            return System.identityHashCode(mNavTabs.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Read from mTabTitles, which invalidateTitles keeps aligned with mNavTabs.
            return mTabTitles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Gives the fragment's current index, or POSITION_NONE once it has left mNavTabs, so a
            // notifyDataSetChanged call moves the remaining pages and destroys the removed ones.
            if (mNavTabs.contains(object)) {
                return mNavTabs.indexOf(object);
            }
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mNavTabs.size();
        }
    }

    /**
     * Unregisters the receiver that the constructor registered.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (mSDKMessageReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mSDKMessageReceiver);
        }
    }

    /**
     * Broadcasts the selected position. For a BlankTabFragment it then reloads the buttons from
     * the stored creator by title before notifying the fragment; other PlaceholderFragment pages
     * only rebuild their action views.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Fragment item = mSectionsPagerAdapter.getItem(tab.getPosition());
        if (item != null) {
            broadcastEvent(PDFSDKInternalEvent.PDF_NAV_TAB_SELECTED, new PDFNavTabSelectionEvent(tab.getPosition()));
            if (item instanceof BlankTabFragment) {
                BlankTabFragment btf = (BlankTabFragment) item;
                if (mCustomTabCreator != null) {
                    btf.setActionButtons(mCustomTabCreator.getTab(btf.getTitle()).getActionButtons());
                    btf.notifyActionButtonsChanged();
                }
                ((BlankTabFragment) item).notifyTabSelected();
            } else if (item instanceof PlaceholderFragment) {
                ((PlaceholderFragment) item).invalidateActionViews();
            }
        }
    }

    /**
     * Saves the leaving tab's text for selectLastTab and tells a BlankTabFragment it lost
     * selection.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (tab.getText() != null) {
            mLastSelectedTab = tab.getText().toString();
        }
        Fragment item = mSectionsPagerAdapter.getItem(tab.getPosition());
        if (item != null) {
            if (item instanceof BlankTabFragment) {
                ((BlankTabFragment) item).notifyTabUnSelected();
            }
        }
    }

    /**
     * Reselection rebroadcasts the same event as selection, without refreshing the fragment.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        broadcastEvent(PDFSDKInternalEvent.PDF_NAV_TAB_SELECTED, new PDFNavTabSelectionEvent(tab.getPosition()));
    }

    /**
     * Appends each fragment after removing any page with the same title, so re-adding a title
     * moves it to the end. For example, pages titled A, B, C followed by a new B become A, C, B. A
     * null or empty argument does nothing.
     */
    private void addCustomTab(PlaceholderFragment... nav) {
        if (nav != null && nav.length > 0) {
            for (PlaceholderFragment f : nav) {
                removeCustomTab(f.getTitle());
                mNavTabs.add(f);
            }
            invalidateTitles();
            mSectionsPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first page with an equal title. Titles and adapter are refreshed only when
     * something was removed, and a null title does nothing.
     */
    private void removeCustomTab(String title) {
        if (title != null) {
            PlaceholderFragment f = null;
            for (int idx = 0; idx < mNavTabs.size(); ++idx) {
                PlaceholderFragment tf = mNavTabs.get(idx);
                if (tf != null && tf.getTitle().equals(title)) {
                    f = mNavTabs.remove(idx);
                    break;
                }
            }
            if (f != null) {
                invalidateTitles();
                mSectionsPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilt from scratch because a removal shifts every later page down one position.
     */
    private void invalidateTitles() {
        mTabTitles.clear();
        for (int idx = 0; idx < mNavTabs.size(); ++idx) {
            mTabTitles.put(idx, mNavTabs.get(idx).getTitle());
        }
    }
}
