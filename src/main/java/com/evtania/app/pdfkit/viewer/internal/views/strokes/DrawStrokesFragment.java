/*
 * Hosts a drawing board where the user draws a custom annotation or signature, sets pen width and
 * color, and saves the result to a file in the app's strokes folder. onViewCreated builds the
 * StylusViewPad inside the layout container and wires the width seek bar, the color picker, and
 * the clear and save buttons. It then restores the pen settings from default shared preferences.
 * mDataFile records which file is being edited: loadStrokes sets it, prepareDraw and a successful
 * save reset it, and the save button overwrites that file when set or creates a new one otherwise.
 * Results go to the host activity, which must implement UserDefinedStrokesPicker, and pen changes
 * are broadcast with that activity's session id.
 */
package com.evtania.app.pdfkit.viewer.internal.views.strokes;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evtania.app.R;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewDrawLineColorChangedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewDrawLineWeightChangedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.UserDefinedStrokesDeletedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.UserDefinedStrokesSavedEvent;
import com.evtania.app.pdfkit.viewer.internal.views.PDFInternalIntents;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.pad.StylusViewPad;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.pad.impl.StylusLoadCallback;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.pad.impl.StylusSaveCallback;
import com.evtania.app.utils.AppStorages;
import com.evtania.app.view.color.ColorPickerDialog;
import com.evtania.app.view.color.ColorPickerDialogListener;

import java.io.File;
import java.text.MessageFormat;
import java.util.UUID;

public class DrawStrokesFragment extends Fragment implements ColorPickerDialogListener {
    /**
     * Created in onViewCreated, so prepareDraw and loadStrokes must only be called after the view
     * exists.
     */
    private StylusViewPad mStrokesBoard;
    private TextView mPenWidthText;
    private ProgressDialog mSaveStrokesDialog;
    /**
     * File currently loaded for editing, or null when the next save should create a new file.
     */
    private File mDataFile;

    public DrawStrokesFragment() {
        super();
    }

    /**
     * Starts a fresh drawing; clearing mDataFile makes the next save write a new UUID-named file
     * instead of overwriting the one last loaded.
     */
    public void prepareDraw(){
        mStrokesBoard.clear();
        mDataFile=null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rhmo_user_draw_strokes_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        FrameLayout strokesContainer = view.findViewById(R.id.rhmo_strokes_board_container);
        // The board is built in code and stretched to fill its container.
        mStrokesBoard = new StylusViewPad(getContext());
        strokesContainer.addView(mStrokesBoard, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Defaults set here; the saved preferences applied at the end of this method replace the
        // color and width.
        mStrokesBoard.setPenColor(Color.BLACK);
        mStrokesBoard.setPenWidth(21.0f);
        mStrokesBoard.setEraseMode(false);
        mStrokesBoard.setTouchAccepted(true);

        mPenWidthText = view.findViewById(R.id.rhmo_pen_width_text);
        SeekBar penWidthSeekbar = view.findViewById(R.id.rhmo_pen_width_seekbar);
        ImageButton penColorBtn = view.findViewById(R.id.rhmo_pen_color);
        Button clearBtn = view.findViewById(R.id.rhmo_clear);
        Button saveBtn = view.findViewById(R.id.rhmo_save);

        penWidthSeekbar.setMax(50);
        // setMin exists only from API 26, so on older versions the bar can reach 0, which
        // onStopTrackingTouch corrects.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            penWidthSeekbar.setMin(1);
        }
        penWidthSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change updates the board and the pixel label and notifies listeners through
                // broadcastEvent; progress 12 shows "12像素" and broadcasts a weight of 12.0.
                mStrokesBoard.setPenWidth((float) progress);
                mPenWidthText.setText(MessageFormat.format("{0}像素", progress));
                broadcastEvent(PDFSDKInternalEvent.ANNOTATION_LINE_WEIGHT_SET,
                        new PDFViewDrawLineWeightChangedEvent((float) progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing at 0 pushes the bar back to 1, which runs onProgressChanged again so
                // the board, label and broadcast all end at width 1.
                if (seekBar.getProgress() < 1) {
                    seekBar.setProgress(1);
                }
            }
        });
        penColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a presets color picker seeded with the saved ink color, or dark gray if
                // none is saved; the chosen color comes back through onColorSelected.
                ColorPickerDialog.newBuilder()
                        .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                        .setAllowPresets(false)
                        .setDialogId(2)
                        .setColor(PreferenceManager
                                .getDefaultSharedPreferences(getContext())
                                .getInt("rhmo_pdf_ink_color", Color.DKGRAY))
                        .setShowAlphaSlider(true)
                        .setDialogListener(DrawStrokesFragment.this)
                        .show(getActivity());
            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStrokesBoard.clear();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty board means the edited drawing should be removed: its data file and any
                // thumbnail and signature images found by StrokesItem.infer are deleted. The host
                // is notified even when no file was being edited, and in that case the event
                // carries null.
                if (mStrokesBoard.isEmpty()) {
                    // Captured before mDataFile is cleared so the deleted event still names the
                    // removed file.
                    File deletedFile = mDataFile;
                    if(mDataFile!=null){
                        StrokesItem.infer(mDataFile).delete();
                        mDataFile=null;
                    }
                    ((UserDefinedStrokesPicker) getActivity()).onUserDefinedStrokesDeletedEvent(
                            new UserDefinedStrokesDeletedEvent(deletedFile));
                    return;
                }
                // The spinner stays up until one of the save callbacks hides it.
                showLoadingDialog();
                // overwrite the file being edited, or create a new one
                final File cachedStrokes = mDataFile == null
                        ? new File(AppStorages.of(getContext()).getStrokesFolder(),
                        UUID.randomUUID() +
                                mStrokesBoard.getStylusViewType().getSuffix())
                        : mDataFile;
                // UI work in both callbacks is posted through runOnUiThread. On success the board
                // is cleared and mDataFile reset so the next drawing starts a new file, and the
                // host receives the file that was written.
                mStrokesBoard.saveSerialized(cachedStrokes.getAbsolutePath(), new StylusSaveCallback() {
                    @Override
                    public void onStylusDataSaved(final StrokesItem strokesItem) {
                        super.onStylusDataSaved(strokesItem);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                mDataFile=null;
                                mStrokesBoard.clear();
                                ((UserDefinedStrokesPicker) getActivity()).onUserDefinedStrokesSaved(
                                        new UserDefinedStrokesSavedEvent(cachedStrokes));
                            }
                        });
                    }

                    @Override
                    public void onStylusDataSaveFailed() {
                        super.onStylusDataSaveFailed();
                        // On failure the board and mDataFile are left unchanged, so pressing save
                        // again retries with the same target.
                        Toast.makeText(getContext(), "保存批注失败", Toast.LENGTH_SHORT).show();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                            }
                        });
                    }
                });
            }
        });

        // Restores the last pen settings, using width 7 when no width is saved.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int penColor = prefs.getInt("rhmo_pdf_ink_color", Color.DKGRAY);
        mStrokesBoard.setPenColor(penColor);
        float penWidth = prefs.getFloat("rhmo_pdf_ink_width", 7.0f);
        mStrokesBoard.setPenWidth(penWidth);
        // setProgress notifies the listener above when the value changes, which sets the board to
        // the whole-pixel width and broadcasts it; the label is then rewritten from the stored
        // float.
        penWidthSeekbar.setProgress((int) penWidth);
        mPenWidthText.setText(MessageFormat.format("{0}像素", penWidth));

        // Keeps the board drawn above the other children of its container.
        mStrokesBoard.bringToFront();
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // dialogId is not checked because this fragment opens only one picker; the new color is
        // applied and broadcast.
        mStrokesBoard.setPenColor(color);
        broadcastEvent(PDFSDKInternalEvent.ANNOTATION_LINE_COLOR_SET, new PDFViewDrawLineColorChangedEvent(color));
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }


    /**
     * Remembers the file before loading so a later save overwrites it. If restoring fails the
     * field is reset, so the next save creates a new file instead.
     */
    public void loadStrokes(File dataFile) {
        mDataFile=dataFile;
        mStrokesBoard.loadSerialized(dataFile.getAbsolutePath(), new StylusLoadCallback() {
            @Override
            public void onStylusDataRestored(StrokesItem strokesItem) {
                super.onStylusDataRestored(strokesItem);
            }

            @Override
            public void onStylusDataRestoreFailed(Throwable cause) {
                super.onStylusDataRestoreFailed(cause);
                mDataFile=null;
                Toast.makeText(getContext(), "载入批注失败", Toast.LENGTH_SHORT).show();
                cause.printStackTrace();
            }
        });
    }

    /**
     * Dismisses any previous dialog first so that only one spinner is tracked and later hidden.
     */
    private void showLoadingDialog() {
        hideLoadingDialog();
        mSaveStrokesDialog = new ProgressDialog(getContext());
        mSaveStrokesDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mSaveStrokesDialog.setMessage("请稍后, 正在保存自定义批注");
        mSaveStrokesDialog.setIndeterminate(true);
        mSaveStrokesDialog.setCanceledOnTouchOutside(false);
        mSaveStrokesDialog.show();
    }

    private void hideLoadingDialog() {
        if (mSaveStrokesDialog != null) {
            mSaveStrokesDialog.dismiss();
            mSaveStrokesDialog = null;
        }
    }

    /**
     * Sends the event through PDFInternalIntents, tagged with the host's session id; the fragment
     * must be attached because getActivity is cast to UserDefinedStrokesPicker.
     */
    public void broadcastEvent(PDFSDKInternalEvent eventType, Parcelable eventParcel) {
        PDFInternalIntents.broadcastSync(getActivity(),
                eventType,
                eventParcel,
                ((UserDefinedStrokesPicker) getActivity()).getSessionId());
    }

}
