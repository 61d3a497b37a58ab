/*
 * A tab-bar button built from an inflated layout with an icon, a label, a clickable overlay and an
 * optional dropdown arrow that opens a popup menu. Clicks on the overlay, icon or label pass the
 * button itself to the action listener, and picking a popup item passes that item's id. The
 * options list is shared state: setOptions and show use it to decide whether the arrow and its
 * spacer are visible, and each arrow click rebuilds the popup from it. When no listener is set, a
 * fallback logs an error instead.
 */
package com.evtania.app.pdfkit.viewer.internal.fragment.button;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtania.app.R;
import com.evtania.app.utils.ImageTintUtils;

import java.util.ArrayList;
import java.util.List;

public class PDFNavTabButton extends LinearLayout {
    private FrameLayout mOverlay;
    private View mContentView;
    private ImageView mIcon;
    private TextView mLabel;
    private LinearLayout mLayout;
    private int mItemId;
    private ImageView mOptionsArrow;
    private FrameLayout mOptionsSpace;
    private PopupMenu mPopupMenu;
    /**
     * Entries for the popup, kept in list order; whether this is empty decides the arrow's
     * visibility in show.
     */
    private List<ButtonOptions> mOptions = new ArrayList<>();
    private ActionListener mActionListener;
    /**
     * Holds the negation of the last setEnable argument; the call at the end of inflaterLayout
     * leaves it false.
     */
    private boolean disabled = false;

    public PDFNavTabButton(Context context) {
        super(context);
        inflaterLayout(context);
    }

    public PDFNavTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflaterLayout(context);
    }

    public PDFNavTabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflaterLayout(context);
    }

    /**
     * Pairs a menu title with the item id that onOptionsButtonClicked later receives.
     */
    public static class ButtonOptions {
        String title;
        int itemId;

        public ButtonOptions(String title, int itemId) {
            this.title = title;
            this.itemId = itemId;
        }

        public String getTitle() {
            return title;
        }

        public int getItemId() {
            return itemId;
        }
    }

    public void destroy () {
        mOptions.clear();
        mOptions = null;
        mActionListener = null;
    }

    private void inflaterLayout(Context context) {
        // With attachToRoot true, inflate returns this button as the root, so mContentView is this
        // view and the lookups below search its new children.
        mContentView = LayoutInflater.from(context)
                .inflate(R.layout.rhmo_pdf_tab_nav_button, this, true);
        mIcon = mContentView.findViewById(R.id.rhmo_button_icon);
        mLabel = mContentView.findViewById(R.id.rhmo_button_label);
        mLayout = mContentView.findViewById(R.id.rhmo_button_options_layout);
        mOverlay = mContentView.findViewById(R.id.rhmo_button_overlay);
        mOptionsSpace = mContentView.findViewById(R.id.rhmo_button_options_space);
        mOptionsArrow = mContentView.findViewById(R.id.rhmo_button_options_dropdown);
        mOptionsArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handleOptionsArrowClicked();
            }
        });

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonClicked();
            }
        };

        mOverlay.setOnClickListener(onClickListener);

        mIcon.setOnClickListener(onClickListener);
        mLabel.setOnClickListener(onClickListener);
        mLabel.setTextColor(getResources().getColorStateList(R.color.rhmo_pdf_tab_nav_button_states));
        // The arrow and icon share the label's color state list, so all three follow the same
        // enabled and activated states.
        ImageTintUtils.setTintList(getContext(), R.color.rhmo_pdf_tab_nav_button_states, mOptionsArrow, mIcon);

        // The popup is anchored to the arrow. Its click handler asks listener() at click time, so
        // a listener set after construction is still used.
        mPopupMenu = new PopupMenu(this.getContext(), mOptionsArrow);
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                listener().onOptionsButtonClicked(item.getItemId());
                return true;
            }
        });

        // The arrow stays hidden until options are supplied; setEnable(true) makes the overlay
        // visible.
        setHasOptions(false);
        setEnable(true);
    }

    public View getContentView() {
        return mContentView;
    }

    public int getItemId() {
        return mItemId;
    }

    /**
     * 设置自定义的 ID （移动端自己定义使用）。
     * @param itemId 在移动端代码中使用的主键ID。
     */
    public void setItemId(int itemId) {
        mItemId = itemId;
    }

    /**
     * The resource is applied to the inner options layout, not to this button.
     */
    public void setBackground(int resId) {
        mLayout.setBackgroundResource(resId);
    }

    public void setTextTintList(int resId) {
        mLabel.setTextColor(getResources().getColorStateList(resId));
    }

    public void setImageTintList(int resId) {
        ImageTintUtils.setTintList(this.getContext(), resId, mOptionsArrow, mIcon);
    }

    private void handleButtonClicked() {
        this.listener().onButtonClicked(this);
    }

    /**
     * The menu is cleared and refilled on every click so it reflects the latest setOptions. Group
     * and order both use the index, so two options get orders 0 and 1 and appear as listed.
     */
    private void handleOptionsArrowClicked() {
        Menu menu = mPopupMenu.getMenu();
        menu.clear();
        for (int i = 0; i < mOptions.size(); i++) {
            ButtonOptions button = mOptions.get(i);
            menu.add(i, button.getItemId(), i, button.getTitle());
        }
        mPopupMenu.show();
    }

    public void setText(String text) {
        mLabel.setText(text);
    }

    public void setText(int resId) {
        mLabel.setText(resId);
    }

    public void setIcon(int drawableResId) {
        mIcon.setImageDrawable(ContextCompat.getDrawable(this.getContext(), drawableResId));
    }

    /**
     * Disabling turns off click and focus on the icon, label and arrow, and makes the overlay
     * INVISIBLE so it no longer takes touches.
     */
    public void setEnable(boolean enable){
        mIcon.setEnabled(enable);
        mIcon.setActivated(enable);
        mIcon.setClickable(enable);
        mIcon.setFocusable(enable);

        mLabel.setEnabled(enable);
        mLabel.setActivated(enable);
        mLabel.setClickable(enable);
        mLabel.setFocusable(enable);

        mOptionsArrow.setEnabled(enable);
        mOptionsArrow.setActivated(enable);
        mOptionsArrow.setClickable(enable);
        mOptionsArrow.setFocusable(enable);

        disabled = !enable;
        mOverlay.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }
    
    public boolean isDisabled() {
        return disabled;
    }

    private void setHasOptions(boolean has) {
        mOptionsSpace.setVisibility(has ? VISIBLE : GONE);
        mOptionsArrow.setVisibility(has ? VISIBLE : GONE);
    }

    public void show() {
        // The arrow comes back only when options exist.
        setHasOptions(!mOptions.isEmpty());
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setHasOptions(false);
        setVisibility(View.GONE);
    }

    /**
     * Entries are copied into the button's own list, so later changes to the caller's list do not
     * alter it. A null or empty list hides the arrow.
     */
    public void setOptions(List<ButtonOptions> optionsList) {
        mOptions.clear();
        if (optionsList != null && !optionsList.isEmpty()) {
            mOptions.addAll(optionsList);
            setHasOptions(true);
        } else {
            setHasOptions(false);
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.mActionListener = actionListener;
    }

    public interface ActionListener {
        void onButtonClicked(PDFNavTabButton button);

        void onOptionsButtonClicked(int itemId);
    }

    /**
     * No-op implementation, so callers can override only the callback they need.
     */
    public static class ActionListenerAdapter implements ActionListener {
        @Override
        public void onButtonClicked(PDFNavTabButton button) {

        }

        @Override
        public void onOptionsButtonClicked(int itemId) {

        }
    }
    
    /**
     * Never returns null: with no listener set, each call creates a new listener that only logs
     * the unhandled click.
     */
    final ActionListener listener() {
        if (mActionListener == null ) return new ActionListener() {
            @Override
            public void onButtonClicked(PDFNavTabButton button) {
                Log.e("示例应用", "按钮的点击没有被处理");
            }

            @Override
            public void onOptionsButtonClicked(int itemId) {
                Log.e("示例应用", "按钮的点击没有被处理: " + itemId);
            }
        };
        return mActionListener;
    }
}
