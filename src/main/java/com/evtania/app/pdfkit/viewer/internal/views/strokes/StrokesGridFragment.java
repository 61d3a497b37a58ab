/*
 * Shows the user's saved stroke files as a list and lets the user pick one to use, edit or delete.
 * On view creation it scans the strokes directory for files with the default stylus suffix and
 * passes them to addStrokes, which wraps each file in a StrokesItem. Tapping a row records the
 * selection through mStrokesViewListener, which is shared with the adapter, and reveals the action
 * buttons. Use and edit forward the selection to the attached OnStrokesListener host. addStrokes
 * and removeStrokes keep the list in step with files saved or deleted elsewhere and prune entries
 * whose data file has vanished.
 */
package com.evtania.app.pdfkit.viewer.internal.views.strokes;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtania.app.R;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.pad.StylusPad;
import com.evtania.app.utils.AppStorages;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StrokesGridFragment extends Fragment {
    /**
     * Backing list handed to the adapter; every change to it is followed by notifyDataSetChanged.
     */
    private List<StrokesItem> mStrokesList = new ArrayList<>();
    private StrokesItemRecyclerViewAdapter mStrokesViewAdapter;
    /**
     * Last tapped item, which rows read back through getSelected.
     */
    private StrokesItem mSelectedStrokes;
    private RecyclerView mStrokesGridView;
    private TextView mStrokesEmptyLabel;
    private LinearLayout mStrokesActions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rhmo_user_defined_strokes_list, container, false);
        mStrokesGridView = view.findViewById(R.id.rhmo_strokes_list);
        Context context = view.getContext();
        mStrokesGridView.setLayoutManager(new LinearLayoutManager(context));
        mStrokesViewAdapter = new StrokesItemRecyclerViewAdapter(mStrokesList, mStrokesViewListener);
        mStrokesGridView.setAdapter(mStrokesViewAdapter);
        mStrokesActions = view.findViewById(R.id.rhmo_user_strokes_actions);
        mStrokesEmptyLabel = view.findViewById(R.id.rhmo_no_strokes);
        return view;
    }

    private OnStrokesListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnStrokesListener, or attaching fails with an exception.
        if (context instanceof OnStrokesListener) {
            mListener = (OnStrokesListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement AssistiveTouchMenuActionListener");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final Button delete = view.findViewById(R.id.rhmo_delete);
        Button edit = view.findViewById(R.id.rhmo_edit);
        Button use = view.findViewById(R.id.rhmo_use);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedStrokes();
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSelectedStrokes();
            }
        });
        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useSelectedStrokes();
            }
        });

        AppStorages appStorages = AppStorages.of(getContext());
        // listFiles returns null when the directory cannot be listed, and addStrokes accepts a
        // null array.
        File[] userStrokes = appStorages.getStrokesDir().listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory()) {
                    return false;
                }
                return pathname.getName().endsWith(StylusPad.StylusViewType.DEFAULT.getSuffix());
            }
        });
        addStrokes(userStrokes);
    }

    private void useSelectedStrokes() {
        // These guards make the button do nothing before a row is tapped or after detach.
        if (mListener != null && mSelectedStrokes != null) {
            mListener.onSelect(mSelectedStrokes);
        }
    }

    private void editSelectedStrokes() {
        if (mListener != null && mSelectedStrokes != null) {
            mListener.onEdit(mSelectedStrokes);
        }
    }

    private void deleteSelectedStrokes() {
        if (mSelectedStrokes != null) {
            // The entry is matched by its data file, then its data, thumbnail and signature files
            // are deleted from disk.
            mStrokesList.remove(mSelectedStrokes);
            mSelectedStrokes.delete();
            mStrokesViewAdapter.notifyDataSetChanged();
            mStrokesActions.setVisibility(View.GONE);

            if (mStrokesList.isEmpty()) {
                labelEmpty(true);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * 用户自定义批注事件回调
     */
    public interface OnStrokesListener {
        /**
         * 点击了唤出批注编辑器
         */
        void onEdit(StrokesItem strokes);

        /**
         * 点击了选择自定义签名
         *
         * @param strokes 自定义批注和签名
         */
        void onSelect(StrokesItem strokes);
    }

    /**
     * Shared with the adapter: a tap stores the selection and shows the action bar, and
     * getSelected lets rows read the current choice.
     */
    private final StrokesViewListener mStrokesViewListener = new StrokesViewListener() {
        @Override
        public void onClick(StrokesItem strokes) {
            mSelectedStrokes = strokes;
            // labelEmpty also hides the actions, so they are made visible again after it.
            labelEmpty(false);
            mStrokesActions.setVisibility(View.VISIBLE);
        }

        @Override
        public StrokesItem getSelected() {
            return mSelectedStrokes;
        }
    };

    /**
     * 点击事件回调.
     */
    public interface StrokesViewListener {
        /**
         * 点击
         *
         * @param strokes 列表项.
         */
        void onClick(StrokesItem strokes);

        /**
         * 被选择签名
         *
         * @return 签名数据
         */
        StrokesItem getSelected();
    }

    /**
     * Switches between the empty label and the list; the action buttons are hidden in both cases.
     */
    private void labelEmpty(boolean empty) {
        mStrokesEmptyLabel.setVisibility(empty ? View.VISIBLE : View.GONE);
        mStrokesGridView.setVisibility(empty ? View.GONE : View.VISIBLE);
        mStrokesActions.setVisibility(View.GONE);
    }

    /**
     * Drops entries whose data file no longer exists and deletes any leftover thumbnail or
     * signature images; the entries are collected first so the list is not modified while it is
     * being iterated.
     */
    private void checkDirtyStrokes() {
        if (mStrokesList.isEmpty()) {
            return;
        }
        Collection<StrokesItem> deleteItems = new ArrayList<>();
        for (StrokesItem item : mStrokesList) {
            if (!item.getDataFile().exists()) {
                item.delete();
                deleteItems.add(item);
            }
        }
        mStrokesList.removeAll(deleteItems);
    }

    public void removeStrokes(File strokesFile) {
        StrokesItem strokesItem = StrokesItem.infer(strokesFile);
        // An entry whose file still exists is removed by equality here; one whose file is already
        // gone from disk is removed by checkDirtyStrokes instead.
        if (strokesItem.valid()) {
            mStrokesList.remove(strokesItem);
        }
        checkDirtyStrokes();
        mStrokesViewAdapter.notifyDataSetChanged();
        labelEmpty(mStrokesList.isEmpty());
    }

    /**
     * Files that do not exist are skipped. A file already listed is removed and added again, which
     * refreshes its image paths and moves it to the end, so re-saving A in [A, B] gives [B, A].
     */
    public void addStrokes(File... strokesFile) {
        if (strokesFile != null && strokesFile.length > 0) {
            for (File file : strokesFile) {
                StrokesItem strokesItem = StrokesItem.infer(file);
                if (strokesItem.valid()) {
                    if (mStrokesList.contains(strokesItem)) {
                        mStrokesList.remove(strokesItem);
                    }
                    mStrokesList.add(strokesItem);
                }
            }
        }
        checkDirtyStrokes();
        mStrokesViewAdapter.notifyDataSetChanged();
        labelEmpty(mStrokesList.isEmpty());
    }
}
