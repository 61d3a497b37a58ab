/*
 * A bottom-sheet dialog that asks whether to stop a running task and passes the user's choice to a
 * Listener. onAttach takes the listener from the parent fragment if there is one, otherwise from
 * the hosting context, and onDetach clears it, so clicks after detach are dropped.
 * setSecondaryMessage must be called before the view is built; its text then shows as a single
 * scrolling line, or the line is hidden.
 */
package com.evtania.app.view.loading;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evtania.app.R;
import com.evtania.app.utils.StringUtils;

public class CancelTaskDialog extends BottomSheetDialogFragment {

    /**
     * The host fragment or activity must implement this, because onAttach casts it without a
     * check.
     */
    public interface Listener {
        void onCancelButtonClicked();
        void onContinueButtonClicked();
    }

    /**
     * Kept as a field so disableCancelButton can change the button after the view exists.
     */
    private Button cancel;

    private Listener mListener;
    /**
     * Read only in onViewCreated, so changing it later does not update a dialog that is already
     * shown.
     */
    private String secondaryMessage;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rhmo_dialog_cancel_loading, container, false);
    }

    @Override
    public void onViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
        final TextView secondaryView = contentView.findViewById(R.id.textViewSecondary);
        // When the message fails StringUtils.validString, the view is GONE and takes no space in
        // the sheet.
        if(StringUtils.validString(secondaryMessage)) {
            secondaryView.setVisibility(View.VISIBLE);
            //任务文件名支持长标题滚动
            secondaryView.setText(secondaryMessage);
            secondaryView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A limit of -1 repeats the marquee without end, and setSelected(true) is needed
            // because a marquee only scrolls while its view is selected.
            secondaryView.setMarqueeRepeatLimit(-1);
            secondaryView.setSingleLine(true);
            secondaryView.setSelected(true);
        } else {
            secondaryView.setVisibility(View.GONE);
        }

        cancel = contentView.findViewById(R.id.cancel);//abort下载
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is null after onDetach, and this check drops the click then.
                if (mListener != null) {
                    mListener.onCancelButtonClicked();
                }
            }
        });

        //close继续下载
        final Button close = contentView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onContinueButtonClicked();
                }
            }
        });
    }

    /**
     * Precondition: call after onViewCreated, while the dialog is attached, since cancel and
     * getContext() are used directly.
     */
    public void disableCancelButton() {
        cancel.setEnabled(false);
        cancel.setText(R.string.rhmo_cancel_operation_strike);
        cancel.setTextColor(ContextCompat.getColor(getContext(), R.color.rhmo_text_disabled));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            // A host that does not implement Listener makes this cast throw ClassCastException
            // during attach.
            mListener = (Listener) parentFragment;
        } else {
            mListener = (Listener) context;
        }
    }

    protected void setSecondaryMessage(String secondaryMessage) {
        this.secondaryMessage = secondaryMessage;
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so button clicks after detach reach no host.
        mListener = null;
        super.onDetach();
    }
}
