/*
 * Lists every file found recursively under the attachment root stored in the "login" preferences,
 * sorted by modification time, and lets the user open, delete, pick or forward them. Intent extras
 * choose the mode: in pick mode the selection in choiceFileList is returned as absolute paths
 * through onOK; otherwise an edit mode adds checkboxes for batch delete, mail or upload. mFileList
 * and choiceFileList are shared by every handler, and each delete or mode change rebuilds the
 * adapter over mFileList. Forwarding to people goes through a picker activity whose result starts
 * UploadFileTask, which posts the chosen files with the receiver ids and reports the server
 * status.
 */
package com.td.list;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.TongDagov.R;
import com.android.TongDagov.newemail;
import com.baoyz.swipemenulistview.SwipeMenu.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenu.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenu.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenu.SwipeMenuListView;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.zalrofen.tree_structure.Tree_Structure_Activity;
import com.td.lib.BaseActivity;
import com.td.lib.UploadFile;
import com.td.ui.adapter.LocalDownloadFilesAdatper2;
import com.td.utils.MyFileUtils;
import com.td.utils.OpenAlreadyDownloadFileUtils;
import com.td.utils.SizeUtil;
import com.td.utils.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own list item click listener; swipe menu clicks and dialog buttons are handled by
 * anonymous listeners.
 */
public class LocalDownloadFilesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Every file found under attachBaseDir; the adapter is built over this same list, so click and
     * menu positions index straight into it.
     */
    private List<File> mFileList = new ArrayList<>();
    private Button editor_btn;
    private LocalDownloadFilesAdatper2 localDownloaFilesAdapter;
    private SwipeMenuListView swipeMenuListView;
    private LinearLayout nodataLinearlayout;
    private Button okBtn;
    /**
     * Maximum number of files in multi-choice; the default -1, or any value of 0 or less, means no
     * limit.
     */
    private int limitFileCount;
    private boolean isChoiceFile;
    private LinearLayout operate_ll;
    /**
     * Files currently checked, in the order chosen; handlers keep it in step with the adapter's
     * checkedList by position.
     */
    private List<File> choiceFileList = new ArrayList<>();
    /**
     * True while the edit button has switched the list into checkbox mode outside of pick mode.
     */
    private boolean isEditor = false;
    /**
     * Name suffixes allowed in single-choice mode; when the extra is absent, isCanChoice rejects
     * every file.
     */
    private String[] exts;
    private boolean isSingleChoice;
    private String attachBaseDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_download_files);

        // Views must be bound first, because setSwipeMenuListView configures swipeMenuListView.
        initView();

        setSwipeMenuListView();

        // Extras are read before initFileList, which uses isChoiceFile to pick the visible button
        // and the adapter mode.
        Intent intent = this.getIntent();
        limitFileCount = intent.getIntExtra("count", -1);
        isChoiceFile = intent.getBooleanExtra("choice", false);
        exts = intent.getStringArrayExtra("exts");
        isSingleChoice = intent.getBooleanExtra("isSingleChoice", false);

        // Set before initFileList hands it to the adapter.
        context = LocalDownloadFilesActivity.this;
        Shared = getSharedPreferences("login", Activity.MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");
        uploadurl = getString(R.string.url_uploadvoice);
        attachBaseDir = Shared.getString("AttachmentRoot", "");

        initFileList();
    }

    private void initFileList() {
        // Fills mFileList; initFileList runs only from onCreate, so the list starts empty and is
        // not filled twice.
        getFiles(new File(attachBaseDir));

        //按修改时间倒序排列
        Collections.sort(mFileList, new Comparator<File>() {
            // Compares lastModified values as decimal text, larger value first; equal lengths of
            // digits give the same order as numeric comparison, e.g. "1700000000500" sorts before
            // "1700000000100".
            public int compare(File arg0, File arg1) {
                return String.valueOf(arg1.lastModified()).compareTo(String.valueOf(arg0.lastModified()));
            }
        });

        // With no files only the empty placeholder is shown; the buttons keep their layout
        // visibility and no adapter or item listener is set.
        if (mFileList.size() == 0) {
            nodataLinearlayout.setVisibility(View.VISIBLE);
            swipeMenuListView.setVisibility(View.GONE);
        } else {
            // Pick mode offers the OK button to return the selection; browse mode offers the edit
            // button instead.
            if (isChoiceFile) {
                okBtn.setVisibility(View.VISIBLE);
                editor_btn.setVisibility(View.GONE);
            } else {
                okBtn.setVisibility(View.GONE);
                editor_btn.setVisibility(View.VISIBLE);
            }

            localDownloaFilesAdapter = new LocalDownloadFilesAdatper2(context, mFileList, isChoiceFile);
            swipeMenuListView.setAdapter(localDownloaFilesAdapter);
            swipeMenuListView.setOnItemClickListener(this);
        }
    }


    public void initView() {
        okBtn = (Button) findViewById(R.id.ok_btn);
        editor_btn = (Button) findViewById(R.id.editor_btn);
        swipeMenuListView = (SwipeMenuListView) findViewById(R.id.listview);
        nodataLinearlayout = (LinearLayout) findViewById(R.id.nodata_layout);
        operate_ll = (LinearLayout) findViewById(R.id.operate_ll);

    }

    /**
     * Adds one red delete action, 90 dp wide, to each row; its click removes the file from the
     * list and from disk.
     */
    private void setSwipeMenuListView() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth((int) SizeUtil.Dp2Px(context, 90));
                deleteItem.setIcon(R.mipmap.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };

        swipeMenuListView.setSwipeDirection(1);
        swipeMenuListView.setMenuCreator(creator);
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0: //删除
                        // Index 0 is the only menu item, the delete action.
                        File file = mFileList.remove(position);
                        if (choiceFileList.contains(file)) {
                            choiceFileList.remove(file);
                        }
                        // A new adapter is built, so the checked flags are copied back by
                        // position; e.g. deleting row 1 of [A, B, C] with C checked marks new row
                        // 1 (C) as checked.
                        localDownloaFilesAdapter = new LocalDownloadFilesAdatper2(context, mFileList, isEditor || isChoiceFile);
                        for (int i = 0; i < mFileList.size(); i++) {
                            localDownloaFilesAdapter.checkedList.set(i, choiceFileList.contains(mFileList.get(i)));
                        }
                        swipeMenuListView.setAdapter(localDownloaFilesAdapter);
                        // The file is removed from the list before deletion, so the row disappears
                        // even if the delete itself does not succeed.
                        file.delete();

                        // When the last file is gone every list control is hidden and only the
                        // empty placeholder remains.
                        if (mFileList.size() == 0) {
                            nodataLinearlayout.setVisibility(View.VISIBLE);
                            swipeMenuListView.setVisibility(View.GONE);
                            editor_btn.setVisibility(View.GONE);
                            operate_ll.setVisibility(View.GONE);
                        }
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * Returns the checked files as absolute paths under the extra "files" with RESULT_OK, in the
     * order they were chosen.
     */
    public void onOK(View view) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < choiceFileList.size(); i++) {
            paths.add(choiceFileList.get(i).getAbsolutePath());
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("files", paths);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Toggles edit mode; the adapter is rebuilt with checkboxes on or off because its mode is
     * fixed at construction.
     */
    public void onEditClick(View view) {
        isEditor = !isEditor;
        if (isEditor) {
            editor_btn.setText(getString(R.string.cancel));
            operate_ll.setVisibility(View.VISIBLE);
            swipeMenuListView.setAdapter(localDownloaFilesAdapter = new LocalDownloadFilesAdatper2(context, mFileList, true));
        } else {
            // Leaving edit mode drops the selection so a later edit session starts with nothing
            // checked.
            choiceFileList.clear();
            editor_btn.setText(getString(R.string.edit));
            operate_ll.setVisibility(View.GONE);
            swipeMenuListView.setAdapter(localDownloaFilesAdapter = new LocalDownloadFilesAdatper2(context, mFileList, false));
        }
    }

    /**
     * Asks for confirmation before deleting all checked files; with nothing checked it only shows
     * a hint.
     */
    public void onDeleteClick(View view) {
        if (choiceFileList.size() > 0) {
            AlertView alertView = new AlertView(getString(R.string.prompt), getString(R.string.dialog_msg_confirm_delete), getString(R.string.cancel), null, new String[]{getString(R.string.ok)}, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Position 0 is the single OK button; cancel does nothing.
                    if (position == 0) {
                        for (int i = 0; i < choiceFileList.size(); i++) {
                            File file = choiceFileList.get(i);
                            // Files already missing from disk are skipped and stay in mFileList.
                            if (file.exists()) {
                                mFileList.remove(file);
                                file.delete();
                            }
                        }

                        choiceFileList.clear();
                        // The rebuilt adapter stays in checkbox mode with nothing checked,
                        // matching the cleared selection.
                        swipeMenuListView.setAdapter(localDownloaFilesAdapter = new LocalDownloadFilesAdatper2(context, mFileList, true));
                        if (mFileList.size() == 0) {
                            nodataLinearlayout.setVisibility(View.VISIBLE);
                            swipeMenuListView.setVisibility(View.GONE);
                            editor_btn.setVisibility(View.GONE);
                            operate_ll.setVisibility(View.GONE);
                        }
                    }
                }
            });
            alertView.show();
        } else {
            ToastUtils.show(context, getString(R.string.please_choice_delete_file));
        }
    }

    /**
     * Opens the mail or send action sheet only when at least one file is checked.
     */
    public void onNewClick(View view) {
        if (choiceFileList.size() > 0) {
            showOperateDialog();
        } else {
            ToastUtils.show(context, getString(R.string.please_choice_file));
        }
    }

    /**
     * Held as a field so onKeyDown can close the action sheet; the delete confirmation dialog is
     * not stored here.
     */
    AlertView alertView;

    /**
     * Action sheet whose entries come from R.array.email_weixun_texts: entry 0 opens the mail
     * composer with the checked files, entry 1 opens the people picker for an upload.
     */
    private void showOperateDialog() {
        alertView = new AlertView.Builder()
                .setContext(context)
                .setStyle(AlertView.Style.ActionSheet)
                .setTitle(getString(R.string.choice_operate))
                .setCancelText(getString(R.string.cancel))
                .setOthers(getResources().getStringArray(R.array.email_weixun_texts))
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // A position of -1 is ignored; only entries 0 and 1 are acted on.
                        if (position != -1) {
                            if (0 == position) {
                                if (choiceFileList != null && choiceFileList.size() > 0) {
                                    Intent intent = new Intent(context, newemail.class);
                                    intent.putExtra("EmailOperateType", 292);
                                    // The checked File list itself is passed as a Serializable
                                    // extra.
                                    intent.putExtra("files", (Serializable) choiceFileList);
                                    startActivity(intent);
                                } else {
                                    ToastUtils.show(context, getString(R.string.please_choice_file));
                                }
                            } else if (1 == position) {
                                if (choiceFileList != null && choiceFileList.size() > 0) {
                                    Intent intent = new Intent();
                                    Bundle b = new Bundle();
                                    // The people picked so far are passed in so the picker can
                                    // show them; its result arrives in onActivityResult under
                                    // ADD_USER_REQUEST_CODE.
                                    b.putSerializable("choosed", choosedhuman);
                                    intent.putExtras(b);
                                    intent.putExtra("request", 1);
                                    intent.setClass(context, Tree_Structure_Activity.class);
                                    startActivityForResult(intent, ADD_USER_REQUEST_CODE);
                                } else {
                                    ToastUtils.show(context, getString(R.string.please_choice_file));
                                }

                            }
                        }
                    }
                }).build();

        alertView.setCancelable(true);
        alertView.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // In browse mode a tap opens the file with a handler chosen by its extension; in edit or
        // pick mode it changes the selection.
        if (!isEditor && !isChoiceFile) {
            File file = mFileList.get(i);
            if (file.exists()) {
                String name = file.getName();
                String extensionName = MyFileUtils.getFileExtensionName(name);
                OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, extensionName, file.getAbsolutePath());
            } else {
                ToastUtils.show(context, getString(R.string.not_find_file));
            }
        } else {
            // 单选的
            if (isSingleChoice) {
                File cFile = mFileList.get(i);
                if (isCanChoice(cFile.getName())) {

                    choiceFileList.add(cFile);
                    localDownloaFilesAdapter.checkedList.set(i, true);
                    localDownloaFilesAdapter.notifyDataSetChanged();
                    onOK(view);
                } else {
                    ToastUtils.showForLong(context, getString(R.string.not_can_choice_file));
                }

            } else {
                // Tapping a checked file unchecks it; the limit only applies when adding.
                if (choiceFileList.contains(mFileList.get(i))) {
                    choiceFileList.remove(mFileList.get(i));
                    localDownloaFilesAdapter.checkedList.set(i, false);
                    localDownloaFilesAdapter.notifyDataSetChanged();
                } else {
                    // With limitFileCount 3 and three files checked, a fourth tap shows
                    // R.string.select_file_over with "%" replaced by "3" and checks nothing.
                    if (limitFileCount > 0) {
                        if (choiceFileList.size() >= limitFileCount) {
                            String replace = getString(R.string.select_file_over).replace("%", String.valueOf(limitFileCount));
                            ToastUtils.show(context, replace);
                        } else {
                            choiceFileList.add(mFileList.get(i));
                            localDownloaFilesAdapter.checkedList.set(i, true);
                            localDownloaFilesAdapter.notifyDataSetChanged();
                        }
                    } else {
                        choiceFileList.add(mFileList.get(i));
                        localDownloaFilesAdapter.checkedList.set(i, true);
                        localDownloaFilesAdapter.notifyDataSetChanged();
                    }

                }
            }

        }

    }

    /**
     * True when the name ends with any entry of exts, e.g. exts {".pdf", ".doc"} accepts
     * "report.pdf" and rejects "report.txt"; a null exts or name gives false.
     */
    private boolean isCanChoice(String name) {
        if (exts != null && name != null) {
            for (int i = 0; i < exts.length; i++) {
                if (name.endsWith(exts[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Depth-first walk that appends every regular file to mFileList and descends into each
     * subdirectory.
     */
    public void getFiles(File dir){
        File[] files = dir.listFiles(); // 可以设置过滤器
        // listFiles returns null when dir is not a readable directory, so such a path adds
        // nothing.
        if (files == null) {
            return;
        }
        for (File  f : files) {

            if (f.isFile()) {
                mFileList.add(f);
            } else if (f.isDirectory()) {
                getFiles(f);
            }
        }
    }

    private final int ADD_USER_REQUEST_CODE = 125;
    private String OaUrl;
    private String Psession;
    private SharedPreferences Shared;
    private String uploadurl;
    /**
     * People chosen in the picker; results are appended, so the list grows across repeated picks.
     */
    private ArrayList<Map<String, Object>> choosedhuman = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker reports a selection with result code 2; other codes leave the files
        // untouched.
        if (requestCode == ADD_USER_REQUEST_CODE && resultCode == 2) {
            if (data != null) {

                ArrayList<Map<String, Object>> receives = new ArrayList<>();
                if (data != null) {
                    ArrayList<Map<String, Object>> temp = (ArrayList<Map<String, Object>>) data
                            .getSerializableExtra("mChoosedItems");
                    StringBuilder receiver = new StringBuilder();
                    if (temp != null && temp.size() > 0) {
                        // user_uid values of all chosen people are joined with commas, e.g. two
                        // maps with user_uid 12 and 34 give "12,34".
                        choosedhuman.addAll(temp);
                        for (int i = 0; i < choosedhuman.size(); i++) {
                            Object user_uid = choosedhuman.get(i)
                                    .get("user_uid");
                            receiver.append(user_uid);
                            if (i < choosedhuman.size() - 1) {
                                receiver.append(",");
                            }
                        }
                    }
                    // 1.从设备上传文件
                    // 2.从设备上传文件并发送
                    List<String> filePaths = new ArrayList<>();
                    // Uploads the currently checked files; with no people chosen the receiver
                    // string is empty.
                    for (int i = 0; i < choiceFileList.size(); i++) {
                        filePaths.add(choiceFileList.get(i).getAbsolutePath());
                    }
                    UploadFileTask task = new UploadFileTask(filePaths, receiver.toString());
                    task.execute();
                }


            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or any other key first closes the action sheet if it is open and consumes the
        // event.
        if (alertView != null) {
            if (alertView.isShowing()) {
                alertView.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Uploads the given paths with the receiver list on a background thread while mpDialog is
     * shown.
     */
    private class UploadFileTask extends AsyncTask<Void, Void, String> {
        private List<String> filePaths;
        private String receiver;

        public UploadFileTask(List<String> filePathsList, String personString) {
            this.filePaths = filePathsList;
            this.receiver = personString;
            if (filePathsList == null || filePathsList.size() == 0) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mpDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Posts to OaUrl plus the upload path with the session token read in onCreate, using
            // the "personal" type.
            return UploadFile.uploadFile(LocalDownloadFilesActivity.this, OaUrl + uploadurl, Psession, receiver, filePaths, "personal");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mpDialog.dismiss();
            try {
                // A "status" of "ok" in any letter case finishes the activity after a success
                // toast; any other status shows a failure toast.
                JSONObject jsonObject = new JSONObject(result);
                if ("ok".equalsIgnoreCase(jsonObject.getString("status"))) {
                    ToastUtils.show(context, getString(R.string.sendsuccessfully));
                    finish();
                } else {
                    ToastUtils.show(context, getString(R.string.sendfailed));
                }
            } catch (JSONException e) {
                // Text that is not JSON with a "status" field ends here with no toast, and the
                // dialog is already dismissed.
                e.printStackTrace();
            }
        }
    }


}
