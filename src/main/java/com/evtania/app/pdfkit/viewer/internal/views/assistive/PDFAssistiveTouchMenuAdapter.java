/*
 * RecyclerView adapter that renders an array of MenuEntry rows and leaves the reaction to clicks
 * and switch toggles to subclasses through onMenuClicked and onMenuSwitcherClicked. Each
 * ViewHolder binds one entry in setup, showing a switch for checkable entries and greying out
 * disabled ones, and writes a toggled switch's state into the entry before calling back. The array
 * is read directly on every bind and count, so it must not be null, and setMenu and clear send no
 * change notification; callers call notifyDataSetChanged themselves.
 */
package com.evtania.app.pdfkit.viewer.internal.views.assistive;

import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtania.app.R;

public abstract class PDFAssistiveTouchMenuAdapter extends RecyclerView.Adapter<PDFAssistiveTouchMenuAdapter.ViewHolder> {
    /**
     * Kept as the caller's array, not copied, so entries edited by the caller or by a switch
     * toggle show up on the next bind.
     */
    private MenuEntry[] mMenu;

    public PDFAssistiveTouchMenuAdapter(MenuEntry[] menu) {
        mMenu = menu;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.rhmo_pdf_assistive_touch_menu_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.setup(mMenu[position]);
    }

    /**
     * Only swaps the array; no change notification is sent.
     */
    public void setMenu(final MenuEntry[] menu) {
        this.mMenu = menu;
    }

    /**
     * Replaces the array with an empty one and returns how many rows it had, for example 4 for a
     * four-entry list; the caller must notify the RecyclerView.
     */
    public int clear() {
        int size = this.mMenu.length;
        this.mMenu = new MenuEntry[0];
        return size;
    }

    @Override
    public int getItemCount() {
        return mMenu.length;
    }

    protected abstract void onMenuClicked(MenuEntry entry);

    protected abstract void onMenuSwitcherClicked(MenuEntry entry);

    /**
     * One menu row. parent is the id of the entry that opens this row's list, or -1 at the top
     * level as filled by PDFAssistiveTouch; icon is a drawable resource id for setImageResource;
     * checkMark becomes the switch's text.
     */
    static class MenuEntry {
        int parent;
        int id;
        String label;
        String description;
        int icon;

        boolean checkable;
        boolean checked;
        String checkMark;
        boolean disabled;

        MenuEntry(int parent, int id, String label, int icon, String description,
                  boolean checkable, boolean checked, String checkMark, boolean disabled) {
            this.parent = parent;
            this.id = id;
            this.label = label;
            this.description = description;
            this.icon = icon;
            this.checkable = checkable;
            this.checked = checked;
            this.checkMark = checkMark;
            this.disabled = disabled;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Entry last bound by setup; the click listener reads it at click time, so a recycled
         * holder reports the row it currently shows.
         */
        MenuEntry mEntry;
        final View mView;
        final TextView mLabelView;
        final TextView mSubLabelView;
        final ImageView mIconView;
        final SwitchCompat mSwitch;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mLabelView = (TextView) view.findViewById(R.id.rhmo_menu_title);
            mSubLabelView = (TextView) view.findViewById(R.id.rhmo_menu_sub_title);
            mIconView = (ImageView) view.findViewById(R.id.rhmo_touch_menu_icon);
            mSwitch = (SwitchCompat) view.findViewById(R.id.rhmo_menu_switch);
            // Calls back only when the switch carries a MenuEntry tag, which setup sets only after
            // the checked state is applied.
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton switchView, boolean checked) {
                    Object tag = switchView.getTag();
                    if (tag != null && tag instanceof MenuEntry) {
                        MenuEntry menuEntry = (MenuEntry) tag;
                        menuEntry.checked = checked;
                        onMenuSwitcherClicked(menuEntry);
                    }
                }
            });

            // One listener shared by the row, its texts, icon and container, so a click anywhere
            // on the row reaches onMenuClicked.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onMenuClicked(mEntry);
                }
            };

            mView.setOnClickListener(clickListener);
            mLabelView.setOnClickListener(clickListener);
            mSubLabelView.setOnClickListener(clickListener);
            mIconView.setOnClickListener(clickListener);

            View menuContainer = view.findViewById(R.id.rhmo_menu_layout);
            menuContainer.setOnClickListener(clickListener);
        }

        @Override
        public String toString() {
            return mLabelView.getText().toString();
        }

        public void setup(final MenuEntry menuEntry) {
            mEntry = menuEntry;
            mLabelView.setText(mEntry.label);
            mSubLabelView.setText(mEntry.description);
            mIconView.setImageResource(mEntry.icon);

            Resources resources = mView.getResources();
            // Colors are applied on every bind, since a recycled holder may come from any row.
            mLabelView.setTextColor(resources.getColorStateList(R.color.rhmo_pdf_tab_nav_button_states));
            mSubLabelView.setTextColor(resources.getColorStateList(R.color.rhmo_pdf_tab_nav_button_states));
            mSwitch.setTextColor(resources.getColorStateList(R.color.rhmo_pdf_tab_nav_button_states));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mIconView.setImageTintList(resources.getColorStateList(R.color.rhmo_pdf_tab_nav_button_states));
            }

            if (mEntry.checkable) {
                mSwitch.setVisibility(View.VISIBLE);
                // Clearing the tag first keeps setChecked from calling onMenuSwitcherClicked for a
                // value that came from the entry rather than from the user.
                mSwitch.setTag(null);
                mSwitch.setChecked(mEntry.checked);
                mSwitch.setShowText(false);
                mSwitch.setText(mEntry.checkMark);

                mSwitch.setTag(mEntry);
            } else {
                // INVISIBLE rather than GONE keeps the switch's space in the layout.
                mSwitch.setVisibility(View.INVISIBLE);
            }

            disabled(mEntry.disabled);
        }

        /**
         * Sets enabled, activated, clickable and focusable together on the label, sub-label, icon
         * and switch. The row view and its container keep their click listener, so a click on a
         * disabled row still calls onMenuClicked, where PDFAssistiveTouch checks entry.disabled.
         */
        void disabled(boolean disabled) {
            mLabelView.setEnabled(!disabled);
            mSubLabelView.setEnabled(!disabled);
            mIconView.setEnabled(!disabled);
            mSwitch.setEnabled(!disabled);

            mLabelView.setActivated(!disabled);
            mSubLabelView.setActivated(!disabled);
            mIconView.setActivated(!disabled);
            mSwitch.setActivated(!disabled);

            mLabelView.setClickable(!disabled);
            mSubLabelView.setClickable(!disabled);
            mIconView.setClickable(!disabled);
            mSwitch.setClickable(!disabled);

            mLabelView.setFocusable(!disabled);
            mSubLabelView.setFocusable(!disabled);
            mIconView.setFocusable(!disabled);
            mSwitch.setFocusable(!disabled);
        }
    }
}
