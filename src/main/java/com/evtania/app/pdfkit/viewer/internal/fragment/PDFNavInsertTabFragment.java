/*
 * Builds the insert tab of the PDF editor's navigation bar. It holds a button that toggles
 * full-page free-draw annotation, pen colour and pen width pickers, and clear and save buttons
 * that are shown only while drawing. The fragment talks to the viewer mainly through
 * broadcastEvent and handleInternalMessage: it sends mode changes and pen settings, and it
 * receives mode responses and events that reset button visibility and enabled state. The draw
 * button's tag holds the current ViewMode (READ or FREE_DRAW), and the click handler,
 * enterEInkDraw and exitEInkDraw all share it. onViewCreated binds every view field, so the
 * handlers rely on it having run first.
 */
package com.evtania.app.pdfkit.viewer.internal.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;

import com.evtania.app.R;
import com.evtania.app.pdf.PDFSettings;
import com.evtania.app.pdf.mod.PDFUISpecification;
import com.evtania.app.pdfkit.viewer.PDFEditorMainActivity;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewDrawClearEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewDrawLineColorChangedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewDrawLineWeightChangedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewDrawSaveEvent;
import com.evtania.app.pdfkit.viewer.internal.event.StylusSupportedRequest;
import com.evtania.app.pdfkit.viewer.internal.event.StylusSupportedResponseEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewContentModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewContentModeRequest;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewContentModeResponse;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewFreeDrawModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewReadModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewReadOnlyModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewStampModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.stamp.PDFStampFileChooseEvent;
import com.evtania.app.pdfkit.viewer.internal.fragment.button.PDFNavTabButton;
import com.evtania.app.pdfkit.viewer.internal.views.ViewUtils;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.StrokesItem;
import com.evtania.app.utils.UIHelper;
import com.evtania.app.view.color.ColorPickerDialog;
import com.evtania.app.view.color.ColorPickerDialogListenerAdapter;
import com.evtania.app.vm.ViewMode;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * PDF 的插入页面。
 */
public class PDFNavInsertTabFragment extends PlaceholderFragment {

    /**
     * Toggles free-draw mode. Its tag holds the ViewMode that decides whether the next click
     * enters or leaves drawing.
     */
    private PDFNavTabButton mEInkDraw;
    private PDFNavTabButton mClearDraw;
    private PDFNavTabButton mSaveDraw;
    private PDFNavTabButton mColorFill;
    private PDFNavTabButton mLineWidth;
    /**
     * These spacers and the divider are visible only while drawing. toggleDrawButtons switches
     * them together with the clear and save buttons.
     */
    private Space mSpaceBeforeInsertButton;
    private Space mSpaceAfterInsertButton;
    private Space mSpaceAfterSaveButton;
    private FrameLayout mDividerAfterSaveButton;

    public PDFNavInsertTabFragment() {
    }

    @Override
    @LayoutRes
    protected int layout() {
        return R.layout.rhmo_pdf_editor_nav_tab_insert;
    }

    @Override
    public void onDetach() {
        UIHelper.destroyNavButtons(mClearDraw, mSaveDraw, mLineWidth, mColorFill, mEInkDraw);
        super.onDetach();
    }

    /**
     * Changes only visibility: clear and save are shown or hidden, and the spacers and divider go
     * VISIBLE or GONE. Enabled state is left alone, so every caller pairs this with an enable or
     * disable call on the same buttons.
     */
    private void toggleDrawButtons(boolean isDrawing) {
        if (isDrawing) {
            mClearDraw.show();
            mSaveDraw.show();
        } else {
            mClearDraw.hide();
            mSaveDraw.hide();
        }
        mSpaceBeforeInsertButton.setVisibility(isDrawing ? View.VISIBLE : View.GONE);
        mSpaceAfterInsertButton.setVisibility(isDrawing ? View.VISIBLE : View.GONE);
        mSpaceAfterSaveButton.setVisibility(isDrawing ? View.VISIBLE : View.GONE);
        // The condition is written inverted, but the result matches the three spacers: VISIBLE
        // only while drawing.
        mDividerAfterSaveButton.setVisibility(!isDrawing ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEInkDraw = view.findViewById(R.id.insert_eink);
        mColorFill = view.findViewById(R.id.insert_eink_line_color);
        mLineWidth = view.findViewById(R.id.insert_eink_line_weight);

        mClearDraw = view.findViewById(R.id.insert_eink_clear_draw);
        mSaveDraw = view.findViewById(R.id.insert_eink_save_draw);
        mSpaceBeforeInsertButton = view.findViewById(R.id.space_before_clear_draw);
        mSpaceAfterInsertButton = view.findViewById(R.id.space_after_draw);
        mSpaceAfterSaveButton = view.findViewById(R.id.space_after_save);
        mDividerAfterSaveButton = view.findViewById(R.id.divider_after_save);


        mClearDraw.setText("重 写");
        mClearDraw.setIcon(R.drawable.ic_delete_sweep_black_24dp);
        mSaveDraw.setText("保存批注");
        mSaveDraw.setIcon(R.drawable.ic_save_black_24dp);
        // Clear and save start disabled and hidden, which matches reading mode until a mode
        // response or event says otherwise.
        ViewUtils.disableNavTabButtons(
                mClearDraw,
                mSaveDraw);
        toggleDrawButtons(false);
        // The clear event object is built once here and passed in, so every click on this button
        // uses the same instance.
        setupNavTabButtonEvent(mClearDraw, PDFSDKInternalEvent.ANNOTATION_DRAW_CLEAR,
                new PDFViewDrawClearEvent(getClass().getName()),
                new Runnable() {
                    @Override
                    public void run() {
                        statusChanged("批注已清除");
                    }
                });
        // After a save the draw UI is reset locally with isUserClick false, so no SET_READ_MODE is
        // broadcast from this runnable. Save is then disabled until drawing is entered again.
        setupNavTabButtonEvent(mSaveDraw, PDFSDKInternalEvent.ANNOTATION_DRAW_SAVE,
                new PDFViewDrawSaveEvent(getClass().getName(), PDFViewDrawSaveEvent.NORMAL),
                new Runnable() {
                    @Override
                    public void run() {
                        exitEInkDraw(false);
                        ViewUtils.disableNavTabButtons(mSaveDraw);
                        statusChanged("正在保存批注数据");
                    }
                });

        mEInkDraw.setIcon(R.drawable.ic_rhmo_stylus);
        mEInkDraw.setText(R.string.rhmo_label_insert_annotation);
        mEInkDraw.setActionListener(new PDFNavTabButton.ActionListenerAdapter() {

            @Override
            public void onButtonClicked(PDFNavTabButton button) {
                // Before enterEInkDraw or exitEInkDraw has ever set the tag, it is null and is
                // treated as READ, so the first click enters drawing.
                Object tag = mEInkDraw.getTag();
                ViewMode viewMode = tag instanceof ViewMode ? (ViewMode) tag : ViewMode.READ;

                if (viewMode.equals(ViewMode.FREE_DRAW)) {
                    exitEInkDraw(true);
                } else {
                    enterEInkDraw(true);
                }
            }

            @Override
            public void onOptionsButtonClicked(int optionId) {
            }
        });

        mColorFill.setText("笔颜色");
        mColorFill.setIcon(R.drawable.ic_format_color_fill_black_24dp);
        mColorFill.setOptions(createDefaultColors());
        mColorFill.setActionListener(new PDFNavTabButton.ActionListenerAdapter() {
            @Override
            public void onOptionsButtonClicked(int optionId) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                // The stored colour, or DKGRAY if none is stored, survives only when optionId
                // matches no case below. Any known option overwrites it.
                int colorValue = sp.getInt("rhmo_pdf_ink_color", Color.DKGRAY);

                switch (optionId) {
                    case 1:
                        colorValue = Color.RED;
                        break;
                    case 2:
                        colorValue = Color.BLUE;
                        break;
                    case 3:
                        colorValue = Color.YELLOW;
                        break;
                    case 4:
                        colorValue = Color.MAGENTA;
                        break;
                    case 5:
                        colorValue = Color.WHITE;
                        break;
                    default:
                        break;
                }

                // The colour is broadcast but not written back to preferences here, so the stored
                // value only changes if something else saves it.
                broadcastEvent(PDFSDKInternalEvent.ANNOTATION_LINE_COLOR_SET, new PDFViewDrawLineColorChangedEvent(colorValue));
            }

            @Override
            public void onButtonClicked(PDFNavTabButton button) {
                showPenColorSettings();
            }
        });

        mLineWidth.setText("线条宽度");
        mLineWidth.setIcon(R.drawable.ic_line_weight_black_24dp);
        mLineWidth.setOptions(createDefaultLines());
        mLineWidth.setActionListener(new PDFNavTabButton.ActionListenerAdapter() {
            @Override
            public void onOptionsButtonClicked(int optionId) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                // Same pattern as the colour handler: the stored width, or 7, is sent unless a
                // known option replaces it. For example, option 2 sends 3.5, and an unknown id 9
                // resends the stored width.
                float width = sp.getFloat("rhmo_pdf_ink_width", 7);
                switch (optionId) {
                    case 1:
                        width = 1;
                        break;
                    case 2:
                        width = 3.5f;
                        break;
                    case 3:
                        width = 7;
                        break;
                    default:
                        break;
                }

                broadcastEvent(PDFSDKInternalEvent.ANNOTATION_LINE_WEIGHT_SET, new PDFViewDrawLineWeightChangedEvent(width));

                // Only the width option path posts a status message; the colour option path above
                // does not.
                statusChanged("笔宽已设定");
            }

            @Override
            public void onButtonClicked(PDFNavTabButton button) {
                showPenWidthSettings();
            }
        });
    }

    /**
     * Builds a one-entry option list whose single option has id 1.
     */
    private List<PDFNavTabButton.ButtonOptions> createStylusOptions() {
        List<PDFNavTabButton.ButtonOptions> buttons = new ArrayList<>();
        buttons.add(new PDFNavTabButton.ButtonOptions("批注设定", 1));
        return buttons;
    }

    private List<PDFNavTabButton.ButtonOptions> createEInkOptions() {
        List<PDFNavTabButton.ButtonOptions> buttons = new ArrayList<>();
        buttons.add(new PDFNavTabButton.ButtonOptions("插入印章", 1));
        return buttons;
    }

    /**
     * The ids 1 to 5 must match the cases in the colour option handler. Changing an id or adding
     * an entry needs the same change there, or the choice falls to the default and resends the
     * stored colour.
     */
    private List<PDFNavTabButton.ButtonOptions> createDefaultColors() {
        List<PDFNavTabButton.ButtonOptions> buttons = new ArrayList<>();
        buttons.add(new PDFNavTabButton.ButtonOptions("红色", 1));
        buttons.add(new PDFNavTabButton.ButtonOptions("蓝色", 2));
        buttons.add(new PDFNavTabButton.ButtonOptions("黄色", 3));
        buttons.add(new PDFNavTabButton.ButtonOptions("紫色", 4));
        buttons.add(new PDFNavTabButton.ButtonOptions("白色", 5));
        return buttons;
    }

    /**
     * The ids 1 to 3 map to widths 1, 3.5 and 7 in the width option handler and must be kept in
     * step with it.
     */
    private List<PDFNavTabButton.ButtonOptions> createDefaultLines() {
        List<PDFNavTabButton.ButtonOptions> buttons = new ArrayList<>();
        buttons.add(new PDFNavTabButton.ButtonOptions("最小的笔宽", 1));
        buttons.add(new PDFNavTabButton.ButtonOptions("标准宽度", 2));
        buttons.add(new PDFNavTabButton.ButtonOptions("最大的笔宽", 3));
        return buttons;
    }

    private void showPenColorSettings() {
        SettingsUI.showPenColorSettingsInternal(getActivity());
    }

    private void showPenWidthSettings() {
        SettingsUI.showPenWidthSettingsInternal(getActivity());
    }


    /**
     * Static helpers that take any Activity. A choice is broadcast only when the activity is a
     * PDFEditorMainActivity; with any other activity the dialog closes without effect.
     */
    public static class SettingsUI {

        public static void showPenColorSettingsInternal(final Activity context) {
            // The colour dialog opens on the stored ink colour, or DKGRAY if none is stored.
            // Because the alpha slider is shown, the chosen colour may carry transparency.
            ColorPickerDialog.newBuilder()
                    .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                    .setAllowPresets(false)
                    .setColor(PreferenceManager.getDefaultSharedPreferences(context)
                            .getInt("rhmo_pdf_ink_color", Color.DKGRAY))
                    .setShowAlphaSlider(true)
                    .setDialogListener(new ColorPickerDialogListenerAdapter() {
                        @Override
                        public void onColorSelected(int dialogId, int color) {
                            if (context instanceof PDFEditorMainActivity) {
                                ((PDFEditorMainActivity) context)
                                        .broadcastEvent(PDFSDKInternalEvent.ANNOTATION_LINE_COLOR_SET,
                                                new PDFViewDrawLineColorChangedEvent(color));
                                ((PDFEditorMainActivity) context).statusChanged("批注颜色已设定");
                            }
                        }
                    })
                    .show(context);
        }

        public static void showPenWidthSettingsInternal(final Activity context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.rhmo_pdf_editor_draw_line_weight, null);

            final SeekBar seekBar = view.findViewById(R.id.rhmo_line_weight_seekbar);
            final TextView label = view.findViewById(R.id.rhmo_line_weight_label);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored width is a float, but the seek bar takes an int. A stored 3.5 shows the
            // label as 3.5 while the bar sits at 3, and confirming without moving the bar sends 3.
            final float width = sp.getFloat("rhmo_pdf_ink_width", 7);

            label.setText(MessageFormat.format("当前笔宽为{0}px(像素)", width));

            seekBar.setProgress((int) width);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label follows the bar while it is dragged. Nothing is broadcast until
                    // the positive button is pressed.
                    label.setText(MessageFormat.format("当前笔宽为{0}px(像素)", progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Raises a drag that ends at 0 to 1, so a zero width cannot be left on the bar
                    // by dragging.
                    if (seekBar.getProgress() < 1) {
                        seekBar.setProgress(1);
                    }
                }
            });

            new AlertDialog.Builder(context)
                    .setView(view)
                    .setTitle("笔宽")
                    .setPositiveButton("选取笔宽", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            int progress = seekBar.getProgress();
                            // Also needed because progress can be 0 without any drag. For example,
                            // a stored width of 0.5 is cast to 0 when the bar is set up.
                            if (progress == 0) progress = 1;
                            if (context instanceof PDFEditorMainActivity) {
                                ((PDFEditorMainActivity) context)
                                        .broadcastEvent(PDFSDKInternalEvent.ANNOTATION_LINE_WEIGHT_SET,
                                                new PDFViewDrawLineWeightChangedEvent(progress));

                                ((PDFEditorMainActivity) context).statusChanged("笔宽已设定");
                            }
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are not checked. Any result whose data carries a ResultFile
        // extra enters stamp mode with a placeholder stroke built from that file; a null intent or
        // missing extra does nothing.
        if (data != null) {
            String pathname = data.getStringExtra("ResultFile");
            if (pathname != null) {
                File stampFile = new File(pathname);
                PDFViewStampModeEvent event = new PDFViewStampModeEvent(PDFViewStampModeEvent.Type.ENTER);
                event.setStrokes(StrokesItem.placeholder(stampFile));
                broadcastEvent(PDFSDKInternalEvent.SET_STAMP_MODE, event);
            }
        }
    }

    @Override
    public void invalidateActionViews() {
        // Asks the viewer for its current mode. The reply comes back as CONTENT_MODE_RESPONSE and
        // resyncs the buttons in onPDFViewContentModeResponse.
        broadcastEvent(PDFSDKInternalEvent.CONTENT_MODE_REQUEST, new PDFViewContentModeRequest(getClass().getName()));
    }

    @Override
    protected void handleInternalMessage(PDFSDKInternalEvent type, Parcelable event) {
        // Each case casts the payload to the type paired with its event. A payload of another type
        // would throw ClassCastException, and event types not listed are ignored.
        switch (type) {
            case CONTENT_MODE_RESPONSE:
                onPDFViewContentModeResponse((PDFViewContentModeResponse) event);
                break;
            case SET_READ_MODE:
                onPDFViewReadModeEvent((PDFViewReadModeEvent) event);
                break;
            case SET_READ_ONLY_MODE:
                onPDFViewReadOnlyModeEvent((PDFViewReadOnlyModeEvent) event);
                break;
            case SET_CONTENT_MODE:
                onPDFViewContentModeEvent((PDFViewContentModeEvent) event);
                break;
            case SET_FREE_DRAW_MODE:
                onPDFViewFreeDrawModeEvent((PDFViewFreeDrawModeEvent) event);
                break;
            case SET_STAMP_MODE:
                onPDFViewStampModeEvent((PDFViewStampModeEvent) event);
                break;
            case STAMP_IMAGE_FILE_CHOOSE:
                onStampImageFileChoose((PDFStampFileChooseEvent) event);
                break;
            case STYLUS_SUPPORT_RESPONSE:
                onStylusSupportedResponse((StylusSupportedResponseEvent) event);
                break;
            default:
                break;
        }
    }

    public void onPDFViewContentModeResponse(PDFViewContentModeResponse response) {

        // Mode changes here use isUserClick false, so the UI follows the viewer without
        // broadcasting the change back to it. STAMPING disables all five buttons. Any unlisted
        // mode enables the three main buttons and disables clear and save.
        switch (response.getPDFReaderMode()) {
            case Drawing:
                enterEInkDraw(false);
                break;
            case STAMPING:
                ViewUtils.disableNavTabButtons(mEInkDraw, mColorFill, mLineWidth, mClearDraw, mSaveDraw);
                break;
            case Viewing:
            case Selecting:
                exitEInkDraw(false);
                break;
            default:
                ViewUtils.enableNavTabButtons(mEInkDraw, mColorFill, mLineWidth);
                ViewUtils.disableNavTabButtons(mClearDraw, mSaveDraw);
                break;
        }
    }

    /**
     * Read mode, read-only mode and content mode all leave drawing the same way: the UI resets
     * with no broadcast.
     */
    public void onPDFViewReadModeEvent(PDFViewReadModeEvent event) {
        exitEInkDraw(false);
    }

    public void onPDFViewReadOnlyModeEvent(PDFViewReadOnlyModeEvent event) {
        exitEInkDraw(false);
    }

    public void onPDFViewContentModeEvent(PDFViewContentModeEvent event) {
        exitEInkDraw(false);
    }

    public void onPDFViewFreeDrawModeEvent(PDFViewFreeDrawModeEvent event) {
        enterEInkDraw(false);
    }

    /**
     * Entering stamp mode disables all five buttons. Leaving it re-enables only the draw, colour
     * and width buttons, so clear and save keep whatever state they had before.
     */
    public void onPDFViewStampModeEvent(PDFViewStampModeEvent event) {
        switch (event.getType()) {
            case ENTER:
                ViewUtils.disableNavTabButtons(mEInkDraw, mColorFill, mLineWidth, mClearDraw, mSaveDraw);
                break;
            case EXIT:
                ViewUtils.enableNavTabButtons(mEInkDraw, mColorFill, mLineWidth);
                break;
        }
    }

    /**
     * The request carries this fragment's class name as the sender. A reply arrives as
     * STYLUS_SUPPORT_RESPONSE.
     */
    private void queryStylusSupport() {
        broadcastEvent(PDFSDKInternalEvent.STYLUS_SUPPORT_REQUEST, new StylusSupportedRequest(getClass().getName()));
    }

    /**
     * Goes from the activity to its settings to the UI specification, and stops quietly if the
     * activity is another type or either object is null.
     */
    public void onStylusSupportedResponse(StylusSupportedResponseEvent event) {
        if (getActivity() instanceof PDFEditorMainActivity) {
            PDFSettings settings = ((PDFEditorMainActivity) getActivity()).getSettings();
            if (settings != null) {
                PDFUISpecification uiSpecification = settings.getUiSpecification();
                if (uiSpecification != null) {
                    uiSpecification.isHideFingerSwitcher();
                }
            }
        }
    }

    /**
     * isUserClick true means the user pressed the draw button, so the viewer is told to switch to
     * read mode. false means the fragment is reacting to the viewer and must not echo the change
     * back. The tag is set to READ so the next click enters drawing.
     */
    private void exitEInkDraw(boolean isUserClick) {
        toggleDrawButtons(false);
        ViewUtils.disableNavTabButtons(mClearDraw, mSaveDraw);
        if (isUserClick) broadcastEvent(PDFSDKInternalEvent.SET_READ_MODE, new PDFViewReadModeEvent());

        mEInkDraw.setText("全文批注");
        mEInkDraw.setTag(ViewMode.READ);
    }

    /**
     * On a user click the viewer is switched to free draw and a stamp EXIT is broadcast, so any
     * active stamping ends. On a viewer-driven entry only the buttons change.
     */
    private void enterEInkDraw(boolean isUserClick) {
        toggleDrawButtons(true);

        ViewUtils.enableNavTabButtons(mClearDraw, mSaveDraw);
        if (isUserClick) {
            broadcastEvent(PDFSDKInternalEvent.SET_FREE_DRAW_MODE, new PDFViewFreeDrawModeEvent(null));
            statusChanged("全文批注");
            broadcastEvent(PDFSDKInternalEvent.SET_STAMP_MODE,
                    new PDFViewStampModeEvent(PDFViewStampModeEvent.Type.EXIT));
        }

        mEInkDraw.setText("退出全文批注");
        mEInkDraw.setTag(ViewMode.FREE_DRAW);

        // Runs on every entry into drawing, whether from a user click or from a viewer event, so a
        // stylus support request is sent each time.
        queryStylusSupport();
    }


    private void onStampImageFileChoose(PDFStampFileChooseEvent event) {

    }

    @Override
    public String getTitle() {
        return "插 入";
    }

}
