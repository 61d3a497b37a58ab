/*
 * Fragment for a blank navigation tab whose content is a row of action buttons supplied by the
 * host. setActionButtons stores the list, and notifyActionButtonsChanged rebuilds the
 * action_buttons LinearLayout from it, so the views change only when that method runs or when
 * onViewCreated calls it. Space entries become gaps or a divider between gaps. Simple entries
 * become PDFNavTabButton views that use this fragment as their listener. Clicks, option picks and
 * selection changes are all broadcast as UserDefinedTabActionEvent with type
 * PDF_CUSTOM_TAB_BUTTON_ACTION and the session id.
 */
package com.evtania.app.pdfkit.viewer.internal.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evtania.app.R;
import com.evtania.app.pdf.navigation.CustomNavigationTab;
import com.evtania.app.pdf.navigation.impl.SimpleActionButton;
import com.evtania.app.pdf.navigation.impl.SpaceActionButton;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.tab.UserDefinedTabActionEvent;
import com.evtania.app.pdfkit.viewer.internal.fragment.button.PDFNavTabButton;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.internal.InternalIntents;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 空白页签
 */
public class BlankTabFragment extends PlaceholderFragment implements PDFNavTabButton.ActionListener {
    private LinearLayout mLayout;
    /**
     * The fragment's own list: setActionButtons clears it and copies entries in, so adding or
     * removing entries in the caller's list later does not reach it, and onDetach empties it.
     */
    private ArrayList<CustomNavigationTab.ActionButton> mActionButtons = new ArrayList<>();
    private String mTitle;
    /**
     * Tab sent with TAB_SELECTED and TAB_UNSELECTED events; until setTabData is called those
     * events carry a null tab.
     */
    private CustomNavigationTab.Tab tabData;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mLayout = view.findViewById(R.id.action_buttons);
        // Builds the row as soon as the layout exists, because notifyActionButtonsChanged does
        // nothing while mLayout is null, for example when setActionButtons was called before the
        // view was created.
        notifyActionButtonsChanged();
    }

    public void setTabData(CustomNavigationTab.Tab data) {
        this.tabData = data;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public void onDetach() {
        //反初始化
        for (int i = 0; mLayout != null && i < mLayout.getChildCount(); i++) {
            View child = mLayout.getChildAt(i);
            if (child instanceof PDFNavTabButton) {
                PDFNavTabButton button = (PDFNavTabButton) child;
                button.destroy();
            }
        }
        mActionButtons.clear();
        super.onDetach();
    }

    @Override
    protected int layout() {
        return R.layout.rhmo_pdf_editor_nav_tab_blank;
    }

    /**
     * Rebuilds the row from scratch: it removes all child views, then adds one view or group of
     * views per entry, in list order.
     */
    public void notifyActionButtonsChanged() {
        if (mLayout == null) {
            return;
        }
        mLayout.removeAllViews();
        for (CustomNavigationTab.ActionButton actionButton : mActionButtons) {
            if (actionButton instanceof SpaceActionButton) {
                switch (((SpaceActionButton) actionButton).getSpaceType()) {


                    // A DEFAULT space adds one Space whose width comes from getWidth and whose
                    // height matches the parent.
                    case DEFAULT:
                        Space normal_space = new Space(getActivity());
                        LinearLayout.LayoutParams normalSpaceLp = new LinearLayout.LayoutParams(((SpaceActionButton) actionButton).getWidth(),
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        mLayout.addView(normal_space, normalSpaceLp);
                        break;


                    // A DIVIDER adds three views: a Space of getWidth on each side of a 1 by 10
                    // FrameLayout filled with the window background colour. With a width of 8, the
                    // entry takes 8 + 1 + 8 = 17 pixels of the row.
                    case DIVIDER:
                        Space space1 = new Space(getActivity());
                        Space space2 = new Space(getActivity());
                        FrameLayout divider = new FrameLayout(getActivity());//分隔器
                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(((SpaceActionButton) actionButton).getWidth(),
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(((SpaceActionButton) actionButton).getWidth(),
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(1, 10);
                        divider.setBackgroundResource(R.color.rhmo_window_background);
                        mLayout.addView(space1, lp1);
                        mLayout.addView(divider, lp3);
                        mLayout.addView(space2, lp2);
                        break;
                }
            } else if (actionButton instanceof SimpleActionButton) {
                PDFNavTabButton button = new PDFNavTabButton(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mLayout.addView(button, layoutParams);
                button.setItemId(actionButton.getId());
                button.setIcon(actionButton.getIcon());
                button.setText(actionButton.getTitle());
                button.setEnable(actionButton.isEnabled());

                // Options are copied as title and id pairs in iteration order. A null or empty
                // Options skips setOptions, so the button gets no option list.
                CustomNavigationTab.ActionButton.Options options = actionButton.getOptions();
                if (options != null && !options.isEmpty()) {
                    Iterator<CustomNavigationTab.ActionButton.OptionEntry> iterator = options.iterator();
                    List<PDFNavTabButton.ButtonOptions> list = new ArrayList<>();
                    while (iterator.hasNext()) {
                        CustomNavigationTab.ActionButton.OptionEntry next = iterator.next();
                        list.add(new PDFNavTabButton.ButtonOptions(next.getTitle(), next.getId()));
                    }
                    button.setOptions(list);
                }
                button.setActionListener(this);

            } else {
                // An entry that is neither a SpaceActionButton nor a SimpleActionButton adds no
                // view and only logs this error.
                Log.e("示例科技", "无效的ActionButton: " + actionButton);
            }
        }

    }

    /**
     * Replaces the stored list, and null leaves it empty. The views do not change until
     * notifyActionButtonsChanged runs.
     */
    public void setActionButtons(@Nullable ArrayList<CustomNavigationTab.ActionButton> actionButtons) {
        mActionButtons.clear();
        if (actionButtons != null)
            mActionButtons.addAll(actionButtons);
    }

    @Override
    public void onButtonClicked(PDFNavTabButton button) {
        // The event source is the button's item id, copied from actionButton.getId() when the row
        // was built, so a receiver can match it against the ActionButton ids.
        InternalIntents.broadcastSync(getContext(), InternalEventType.TypeName.PDF_CUSTOM_TAB_BUTTON_ACTION,
                new UserDefinedTabActionEvent(button.getItemId(), UserDefinedTabActionEvent.Type.ACTION_BUTTON), getSessionId());
    }

    @Override
    public void onOptionsButtonClicked(int optionId) {
        // For an option pick the source is the option's own id from OptionEntry.getId(), and the
        // OPTION_ITEM type tells it apart from a button id.
        InternalIntents.broadcastSync(getContext(), InternalEventType.TypeName.PDF_CUSTOM_TAB_BUTTON_ACTION,
                new UserDefinedTabActionEvent(optionId, UserDefinedTabActionEvent.Type.OPTION_ITEM), getSessionId());
    }

    /**
     * Selection events use the tab constructor, so the event's source field stays 0.
     */
    public void notifyTabSelected() {
        InternalIntents.broadcastSync(getContext(), InternalEventType.TypeName.PDF_CUSTOM_TAB_BUTTON_ACTION,
                new UserDefinedTabActionEvent(tabData, UserDefinedTabActionEvent.Type.TAB_SELECTED), getSessionId());
    }

    public void notifyTabUnSelected() {
        InternalIntents.broadcastSync(getContext(), InternalEventType.TypeName.PDF_CUSTOM_TAB_BUTTON_ACTION,
                new UserDefinedTabActionEvent(tabData, UserDefinedTabActionEvent.Type.TAB_UNSELECTED), getSessionId());
    }

    /**
     * Events that match this session arrive here from AbstractFragment's receiver and are ignored.
     */
    @Override
    protected void handleInternalMessage(PDFSDKInternalEvent event, Parcelable args) {

    }
}
