/*
 * Activity that shows a two-level menu passed in its starting intent and reports the user's
 * choices as local broadcasts tagged with the caller's session id. onCreate reads the menu and
 * session id, finishes at once if either is absent, flattens the menu with mapMenu into a root
 * list and a table of sub-lists keyed by parent id, and hands the root list to a
 * PDFAssistiveTouchMenuAdapter. Clicking an enabled entry sends a clicked event, then either opens
 * that entry's sub-list or closes the activity; toggling a switch sends a switched event. A
 * receiver on "event.mo.internal" applies menu updates to the list on screen, and back or the up
 * arrow returns from a sub-list to the root before leaving.
 */
package com.evtania.app.pdfkit.viewer.internal.views.assistive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;

import com.evtania.app.R;
import com.evtania.app.pdf.PDFAssistiveTouchMenu;
import com.evtania.app.pdf.assistive.event.PDFAssistiveTouchMenuItemClickedEvent;
import com.evtania.app.pdf.assistive.event.PDFAssistiveTouchMenuItemSwitchedEvent;
import com.evtania.app.pdf.assistive.event.PDFAssistiveTouchMenuItemUpdated;
import com.evtania.app.pdfkit.viewer.theme.PDFActivityType;
import com.evtania.app.pdfkit.viewer.theme.PDFThemedActivity;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.SerializableSessionId;
import com.evtania.app.support.internal.InternalIntents;

public class PDFAssistiveTouch extends PDFThemedActivity {
    private RecyclerView mRecyclerView;

    /**
     * Extras key under which the starting intent carries the PDFAssistiveTouchMenu.
     */
    public static final String ARG_MENU = "menu";

    private PDFAssistiveTouchMenu mPDFAssistiveTouchMenu;

    private SerializableSessionId mSessionId;

    private PDFAssistiveTouchMenuAdapter mMenuAdapter;

    /**
     * 顶层菜单为 true，其他为 false
     */
    private boolean mRootLevel = true;

    /**
     * The array the adapter is showing: the same array object as rootEntries at the top level, or
     * a sub-list from subEntries after one was opened.
     */
    private PDFAssistiveTouchMenuAdapter.MenuEntry[] currentEntries;
    private PDFAssistiveTouchMenuAdapter.MenuEntry[] rootEntries;
    /**
     * Sub-lists keyed by the id of the root entry that opens them; filled by mapMenu.
     */
    private SparseArray<PDFAssistiveTouchMenuAdapter.MenuEntry[]> subEntries = new SparseArray<>();
    private BroadcastReceiver mSDKMessageReceiver;

    @Override
    protected PDFActivityType getActivityType() {
        return PDFActivityType.ASSISTIVE_TOUCH;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rhmo_pdf_assistive_touch_menu);

        // The toolbar must become the support action bar before getSupportActionBar is used for
        // the title below.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                mPDFAssistiveTouchMenu = bundle.getParcelable(PDFAssistiveTouch.ARG_MENU);
                mSessionId = bundle.getParcelable("SessionId");
            }
        }

        // Both checks finish and return before any view setup, so the rest of onCreate can rely on
        // a session id and a menu.
        if (mSessionId == null) {
            Log.w("ExampleSoft", "无效的会话");
            finish();
            return;
        }

        if (mPDFAssistiveTouchMenu == null) {
            Log.w("ExampleSoft", "没有菜单项");
            finish();
            return;
        }

        getSupportActionBar().setTitle(mPDFAssistiveTouchMenu.getTitle());
        // Must run before the adapter is built, because the adapter starts from rootEntries.
        mapMenu();

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);

        Drawable divider = ContextCompat.getDrawable(this, R.drawable.rhmo_default_divider);
        dividerItemDecoration.setDrawable(divider);

        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // The assignment makes currentEntries and the adapter start on the same root array, which
        // the switch handler and the update handler rely on when they edit entries in place.
        mMenuAdapter = new PDFAssistiveTouchMenuAdapter(currentEntries = rootEntries) {
            @Override
            protected void onMenuClicked(PDFAssistiveTouchMenuAdapter.MenuEntry entry) {
                // Disabled entries send nothing and do not navigate.
                if (!entry.disabled) {
                    InternalIntents.broadcastSync(PDFAssistiveTouch.this,
                            InternalEventType.TypeName.PDF_ASSISTIVE_TOUCH_MENU_ITEM_CLICKED,
                            new PDFAssistiveTouchMenuItemClickedEvent(entry.parent, entry.id, entry.label),
                            mSessionId);

                    // Example: with subEntries holding key 5 with two entries, clicking entry 5
                    // shows those two under the title of entry 5; clicking an entry whose id has
                    // no sub-list closes the activity after its event was sent.
                    PDFAssistiveTouchMenuAdapter.MenuEntry[] menuEntries =
                            PDFAssistiveTouch.this.subEntries.get(entry.id);

                    currentEntries = menuEntries;

                    if (menuEntries != null && menuEntries.length > 0) {
                        mRootLevel = false;
                        mMenuAdapter.setMenu(menuEntries);
                        mMenuAdapter.notifyDataSetChanged();
                        getSupportActionBar().setTitle(entry.label);
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    } else {
                        finish();
                    }
                }
            }

            @Override
            protected void onMenuSwitcherClicked(PDFAssistiveTouchMenuAdapter.MenuEntry entry) {
                // 同步状态
                for (PDFAssistiveTouchMenuAdapter.MenuEntry menuEntry : currentEntries) {
                    if (menuEntry.id == entry.id) {
                        menuEntry.checked = entry.checked;
                    }
                }
                InternalIntents.broadcastSync(PDFAssistiveTouch.this,
                        InternalEventType.TypeName.PDF_ASSISTIVE_TOUCH_MENU_ITEM_SWITCHED,
                        new PDFAssistiveTouchMenuItemSwitchedEvent(entry.parent, entry.id, entry.label, entry.checked),
                        mSessionId);
            }
        };

        mRecyclerView.setAdapter(mMenuAdapter);
        mMenuAdapter.notifyDataSetChanged();

        mSDKMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleSDKMessage(intent);
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(
                mSDKMessageReceiver, new IntentFilter("event.mo.internal"));
    }

    /**
     * Only PDF_ASSISTIVE_TOUCH_MENU_UPDATE is handled; other event types, intents without a
     * PostEvent, and a PostEvent without a type name are ignored.
     */
    private void handleSDKMessage(Intent intent) {
        if (null != intent) {
            InternalEventType postEvent = intent.getParcelableExtra("PostEvent");
            if (postEvent != null) {
                InternalEventType.TypeName eventName = postEvent.getTypeName();
                if (eventName != null) {
                    Parcelable eventArgs = postEvent.getEventArgs();
                    switch (eventName) {
                        case PDF_ASSISTIVE_TOUCH_MENU_UPDATE:
                            onPDFAssistiveTouchMenuItemUpdated((PDFAssistiveTouchMenuItemUpdated) eventArgs);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Returns true when a sub-list was open and the root list, root title and hidden up arrow were
     * restored, telling the caller the press is consumed; at the root it returns false so the
     * normal back or up handling runs.
     */
    private boolean handleSubMenuReturn() {
        if (!mRootLevel) {
            currentEntries = rootEntries;
            mRootLevel = true;
            mMenuAdapter.setMenu(currentEntries);
            mMenuAdapter.notifyDataSetChanged();
            getSupportActionBar().setTitle(mPDFAssistiveTouchMenu.getTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (handleSubMenuReturn()) {
            return;
        }

        super.onBackPressed();
    }


    //返回箭头
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is shown only inside a sub-list, where handleSubMenuReturn consumes it.
        if (android.R.id.home == item.getItemId()) {
            if (handleSubMenuReturn()) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered at the end of onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSDKMessageReceiver);
        super.onDestroy();
    }

    /**
     * Only the list on screen is searched and only the first entry with a matching id is changed,
     * so an update for an entry of a list not shown is dropped. The list refresh is posted on the
     * RecyclerView with a 200 ms delay.
     */
    public void onPDFAssistiveTouchMenuItemUpdated(PDFAssistiveTouchMenuItemUpdated pdfAssistiveTouchMenuUpdate) {
        PDFAssistiveTouchMenu.Menu menu = pdfAssistiveTouchMenuUpdate.getMenu();
        if (menu == null) return;
        if (currentEntries == null) return;
        PDFAssistiveTouchMenuAdapter.MenuEntry menuEntry;
        for (PDFAssistiveTouchMenuAdapter.MenuEntry currentEntry : currentEntries) {
            if (currentEntry.id == menu.getId()) {
                menuEntry = currentEntry;
                menuEntry.disabled = menu.isDisabled();
                menuEntry.label = menu.getTitle();
                menuEntry.description = menu.getDescription();
                menuEntry.icon = menu.getIcon();
                menuEntry.checkable = menu.isCheckable();
                menuEntry.checkMark = menu.getCheckMark();
                menuEntry.checked = menu.isChecked();
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMenuAdapter.notifyDataSetChanged();
                    }
                }, 200);
                break;
            }
        }
    }

    /**
     * Builds rootEntries in menu order with parent -1, and for each root menu that has items a
     * sub-list whose entries carry that root menu's id as parent. Only one level of nesting is
     * read; items of a sub-item are not mapped. Example: three root menus where the one with id 5
     * has two items give rootEntries of length 3 and subEntries holding only key 5 with two
     * entries.
     */
    private void mapMenu() {
        rootEntries = new PDFAssistiveTouchMenuAdapter.MenuEntry[mPDFAssistiveTouchMenu.size()];
        for (int i = 0; i < mPDFAssistiveTouchMenu.size(); ++i) {
            PDFAssistiveTouchMenu.Menu menu0 = mPDFAssistiveTouchMenu.indexOf(i);
            rootEntries[i] = new PDFAssistiveTouchMenuAdapter.MenuEntry(
                    -1,
                    menu0.getId(),
                    menu0.getTitle(),
                    menu0.getIcon(),
                    menu0.getDescription(),
                    menu0.isCheckable(),
                    menu0.isChecked(),
                    menu0.getCheckMark(),
                    menu0.isDisabled());

            if (menu0.getItems().length != 0) {
                // Drops any earlier sub-list stored under this id before the new one is put.
                subEntries.delete(menu0.getId());
                PDFAssistiveTouchMenuAdapter.MenuEntry[] subMenuEntries =
                        new PDFAssistiveTouchMenuAdapter.MenuEntry[menu0.getItems().length];
                for (int j = 0; j < menu0.getItems().length; ++j) {
                    PDFAssistiveTouchMenu.Menu menu1 = menu0.getItems()[j];
                    subMenuEntries[j] = new PDFAssistiveTouchMenuAdapter.MenuEntry(
                            menu0.getId(),
                            menu1.getId(),
                            menu1.getTitle(),
                            menu1.getIcon(),
                            menu1.getDescription(),
                            menu1.isCheckable(),
                            menu1.isChecked(),
                            menu1.getCheckMark(),
                            menu1.isDisabled());
                }
                subEntries.put(menu0.getId(), subMenuEntries);
            }
        }
    }
}
