/*
 * Shows the notes of one note type, fetched from the server as a JSON array and shown in a
 * RecyclerView through NoteListAdapter, with pull-to-refresh and load-more from
 * SmartRefreshLayout. onCreate must run initActivity, then setOthers, then the first load. That
 * order is needed because the request uses the login values, views and intent extras that those
 * two methods set. mNoteList is shared with the adapter, and the adapter's positions index
 * straight into it. An edit mode swaps the create button for a delete button, shows a select-all
 * box and pauses refreshing. An EventBus "refresh" message reloads the list.
 */
package com.td.list;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.android.TongDagov.newnotes;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.td.lib.BaseActivity;
import com.td.ui.adapter.NoteListAdapter;
import com.td.utils.MessageEvent;
import com.td.utils.OkHttpEngine;
import com.td.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteList extends BaseActivity implements View.OnClickListener, NoteListAdapter.OnItemClickListener {

    /**
     * Cookie name sent on every request, as in "GOASESSID=" followed by the stored Psession.
     */
    private static String phpsessidName = "GOASESSID";
    private SharedPreferences Shared;
    private String OaUrl;
    private String Psession;
    private String Uid;
    private OkHttpEngine mOkHttpEngine;
    /**
     * Compared with the "code" field of the delete response; any other code is ignored.
     */
    private static final String resultSuccess = "200";
    /**
     * The three model values for getNoteList. Only GET_LIST and GETMORE_LIST are sent to the
     * server as the "A" field.
     */
    private static final String GET_LIST = "loadlist";
    private static final String REFRESH_LIST = "getnew";
    private static final String GETMORE_LIST = "getmore";
    private RecyclerView mRecyclerView;
    private NoteListAdapter mNoteListAdapter;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * The list the adapter is bound to. A first load replaces the object, while refresh and
     * load-more change it in place so the bound adapter sees the new rows.
     */
    private List<NoteListAdapter.NoteListModel> mNoteList = new ArrayList<>();
    private Button titleBack;
    private TextView titleText;
    private Button titleMeun;
    private ImageView createNoteImg;

    private LinearLayout nodataLayout;
    private TextView nodataText;

    /**
     * Filled from the intent's "q_id" extra, then sent as type_id in list requests and passed on
     * to newnotes.
     */
    private String type_id;
    private String noteTitle = "";
    private String weburl;
    private String deleteNoteUrl;
    /**
     * deleteNote compares only against DELETE_ALL_NOTE, so any other option deletes the single
     * note at the given position.
     */
    private static final String DELETE_ALL_NOTE = "deleteAllNote";
    private static final String DELETE_ONE_NOTE = "deletOneNote";

    private CheckBox selectAll;
    /**
     * True once every item is checked, set by the adapter callback or the select-all box. It
     * decides whether unchecking select-all should clear all the items.
     */
    private boolean isCheck = false;
    /**
     * True in normal mode, where the bottom image creates a note. False in edit mode, where the
     * same image deletes the checked notes.
     */
    private boolean isCreateNote = true;

    private LinearLayout loadLayout;
    private ImageView loadImage;
    private AnimationDrawable anim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list2);
        initActivity();
        setOthers();
        getNoteList(GET_LIST);
    }

    /**
     * Must follow initActivity, because it uses titleMeun, titleText, nodataText and
     * smartRefreshLayout. It must also precede getNoteList, which needs type_id and weburl.
     */
    private void setOthers() {
        createNoteImg = findViewById(R.id.create_note_img);
        titleMeun.setVisibility(View.VISIBLE);
        titleMeun.setText(getString(R.string.edit));
        type_id = getIntent().getStringExtra("q_id");
        noteTitle = getIntent().getStringExtra("note_title");
        weburl = getString(R.string.url_get_note_list);
        deleteNoteUrl = getString(R.string.url_delete_note);
        selectAll = findViewById(R.id.select_all);
        titleText.setText(noteTitle);
        nodataText.setText("无便签");
        createNoteImg.setOnClickListener(this);
        smartRefreshLayout.setEnableAutoLoadMore(true);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getNoteList(REFRESH_LIST);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getNoteList(GETMORE_LIST);
            }
        });
        // Paired with the unregister in onDestroy. Event only receives messages from here on.
        EventBus.getDefault().register(this);
        setCheckBoxClick();
    }

    /**
     * Binds the views, starts the loading animation and reads the login values that every request
     * needs.
     */
    private void initActivity() {
        mRecyclerView = (RecyclerView) findViewById(com.evtania.app.R.id.recycler_view);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        titleBack = (Button) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        titleMeun = (Button) findViewById(R.id.title_menu);
        nodataLayout = findViewById(R.id.nodata_layout);
        nodataText = findViewById(R.id.nodata_text);
        loadLayout = findViewById(R.id.load_layout);
        loadImage = findViewById(R.id.load_image);

        titleBack.setOnClickListener(this);
        titleMeun.setOnClickListener(this);
        anim = new AnimationDrawable();
        loadLayout.setVisibility(View.VISIBLE);
        // The object created just above is replaced by the image's background, which the cast
        // requires to be an AnimationDrawable. Calling stop before start makes the animation play
        // from its first frame.
        anim = (AnimationDrawable) loadImage.getBackground();
        anim.stop();
        anim.start();

        // OaUrl is the base of every URL, Psession fills the cookie, and UID plus Psession make
        // the "p" form field. A missing key yields an empty string.
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");
        Uid = Shared.getString("UID", "");
    }

    /**
     * Posts one list request. The model sets both the "A" field and how onResponse merges the
     * rows. CURRITERMS is the number of notes held now: after 10 notes, a load-more sends
     * A=getmore with CURRITERMS=10, and a refresh sends A=loadlist with that same count.
     */
    private void getNoteList(String model) {
        String url = OaUrl + weburl;
        String cookie = phpsessidName + "=" + Psession;
        // a refresh asks the server for the first page again
        String A = model.equals(GET_LIST) ? GET_LIST : "";
        A = model.equals(REFRESH_LIST) ? GET_LIST : A;
        A = model.equals(GETMORE_LIST) ? GETMORE_LIST : A;

        mOkHttpEngine = OkHttpEngine.getInstance(getApplicationContext());
        FormBody requestBody = new FormBody.Builder()
                .add("A", A)
                .add("p", Uid + ";" + Psession)
                .add("type_id", type_id)
                .add("CURRITERMS", mNoteList.size() + "")
                .build();
        mOkHttpEngine.asynPostHttp(url, requestBody, cookie, new OkHttpEngine.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("错误", e + "");
                if (model.equals(REFRESH_LIST)) {
                    smartRefreshLayout.finishRefresh();
                } else if (model.equals(GETMORE_LIST)) {
                    smartRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onResponse(String json) throws IOException {
                Log.e("json", json);
                switch (model) {
                    case GET_LIST:
                        // The adapter is created here, or by a refresh if the first load has not
                        // answered; a load-more assumes it already exists.
                        mNoteList = jsonParsing(json);
                        mNoteListAdapter = new NoteListAdapter(mNoteList);
                        mNoteListAdapter.setOnClickListener(NoteList.this);
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(NoteList.this));
                        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        mRecyclerView.setAdapter(mNoteListAdapter);
                        break;
                    case REFRESH_LIST:
                        // Clearing and refilling the same list object keeps the adapter's
                        // reference valid for notifyDataSetChanged.
                        mNoteList.clear();
                        List<NoteListAdapter.NoteListModel> ll = jsonParsing(json);
                        mNoteList.addAll(ll);
                        if (mNoteListAdapter == null) {
                            mNoteListAdapter = new NoteListAdapter(mNoteList);
                            mNoteListAdapter.setOnClickListener(NoteList.this);
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(NoteList.this));
                            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                            mRecyclerView.setAdapter(mNoteListAdapter);
                        } else {
                            mNoteListAdapter.notifyDataSetChanged();
                        }
                        smartRefreshLayout.finishRefresh();
                        // Hides the empty view only when the refresh returned notes. The empty
                        // view is shown again below whenever the list is empty, whatever the
                        // model.
                        if (mNoteList.size() != 0) {
                            nodataLayout.setVisibility(View.GONE);
                        }
                        break;
                    case GETMORE_LIST:
                        List<NoteListAdapter.NoteListModel> ls = jsonParsing(json);
                        mNoteList.addAll(ls);
                        mNoteListAdapter.notifyDataSetChanged();
                        smartRefreshLayout.finishLoadMore();
                        break;
                }
                if (mNoteList.size() == 0) {
                    nodataLayout.setVisibility(View.VISIBLE);
                }
                // Hides the loading overlay after every successful response.
                loadLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Expects a JSON array of objects with string fields q_id, content, edit_time and color. The
     * catch is empty, so a parse failure stops the loop and returns the notes read up to that
     * point. A body that is not an array gives an empty list, and load-more then adds nothing.
     */
    private List<NoteListAdapter.NoteListModel> jsonParsing(String json) {
        List<NoteListAdapter.NoteListModel> tno_list= new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String qid = jsonObject.getString("q_id");
                String content = jsonObject.getString("content");
                String edit_time = jsonObject.getString("edit_time");
                String color = jsonObject.getString("color");
                tno_list.add(new NoteListAdapter.NoteListModel(qid, content, edit_time, color));
            }
        } catch (Exception e) {
        }
        return tno_list;
    }

    /**
     * Sends the q_id of each note to delete as one comma-separated field. For DELETE_ALL_NOTE the
     * position argument is ignored and the adapter's checked positions are used. The positions
     * must match the current mNoteList, which holds because edit mode disables refresh and
     * load-more.
     */
    private void deleteNote(int position, String option) {
        String url = OaUrl + deleteNoteUrl;
        String cookie = phpsessidName + "=" + Psession;

        mOkHttpEngine = OkHttpEngine.getInstance(NoteList.this);
        StringBuffer qidBuffer = new StringBuffer();
        if (option.equals(DELETE_ALL_NOTE)) {
            int[] positions = mNoteListAdapter.getCheckArray();
            if (positions.length != 0) {
                // Every id except the last gets a trailing comma, so the checked positions {1, 3}
                // produce "id1,id3" with no comma at the end.
                for (int i = 0; i < positions.length - 1; i++) {
                    qidBuffer.append(mNoteList.get(positions[i]).getqId() + ",");
                }
                qidBuffer.append(mNoteList.get(positions[positions.length - 1]).getqId());
            }
        } else {
            qidBuffer.append(mNoteList.get(position).getqId());
        }
        // With nothing checked the buffer stays empty and no request is sent.
        if (!qidBuffer.toString().equals("")) {
            FormBody requestBody = new FormBody.Builder()
                    .add("p", Uid + ";" + Psession)
                    .add("q_id", qidBuffer.toString())
                    .build();
            mOkHttpEngine.asynPostHttp(url, requestBody, cookie, new OkHttpEngine.ResultCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    Log.e("错误", e + "");
                }

                @Override
                public void onResponse(String json) throws IOException {
                    Log.e("json", json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String code = jsonObject.getString("code");
                        // On success the list reloads through a refresh. If edit mode was on,
                        // these steps leave it, matching the finish branch of the title menu.
                        if (code.equals(resultSuccess)) {
                            ToastUtils.show(context, "删除成功");
                            getNoteList(REFRESH_LIST);
                            if (!isCreateNote) {
                                mNoteListAdapter.setShowCheck(false);
                                titleMeun.setText(getString(R.string.edit));
                                selectAll.setVisibility(View.GONE);
                                createNoteImg.setImageResource(R.drawable.note_write);
                                isCreateNote = true;
                                smartRefreshLayout.setEnableRefresh(true);
                                smartRefreshLayout.setEnableLoadMore(true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Posts "refresh" to EventBus subscribers, then unregisters, but only if still registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new MessageEvent("refresh"));
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread and reloads the list through a refresh when a "refresh" message
     * arrives. Other messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (event.getMessage().equals("refresh")) {
            getNoteList(REFRESH_LIST);
        }
    }

    /**
     * Asks for confirmation first. Only the positive button deletes the note at that position, and
     * cancel just closes the dialog.
     */
    @Override
    public void onItemLongClickListener(int position) {
        new AlertDialog.Builder(NoteList.this, com.evtania.app.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle("是否删除该便签？")
                .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(getString(R.string.button_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote(position, DELETE_ONE_NOTE);
                    }
                }).show();
    }

    /**
     * Opens the editor with this note's fields and request code 0. New notes use request code 1
     * and an empty q_id.
     */
    @Override
    public void onItemClickListener(int position) {
        Intent intent = new Intent();
        intent.setClass(NoteList.this, newnotes.class);
        intent.putExtra("type_id", type_id);
        intent.putExtra("q_id", mNoteList.get(position).getqId());
        intent.putExtra("content", mNoteList.get(position).getContent());
        intent.putExtra("edit_time", mNoteList.get(position).getEditTime());
        intent.putExtra("color", mNoteList.get(position).getColor());
        startActivityForResult(intent, 0);
    }

    /**
     * Called by the adapter with whether every item is now checked. isCheck is set before
     * setChecked, so when setChecked unchecks the box, the listener sees false and keeps the
     * partial selection.
     */
    @Override
    public void onButtonClickListener(int position, boolean isAllChecked) {
        isCheck = isAllChecked;
        if (isAllChecked) {
            selectAll.setChecked(true);
            selectAll.setText(getString(R.string.cancel_select_all));
        } else {
            selectAll.setChecked(false);
            selectAll.setText(getString(R.string.select_all));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            // The same image serves as both the create button and the delete button, chosen by
            // isCreateNote.
            case R.id.create_note_img:
                if (isCreateNote) {
                    Intent intent = new Intent(context, newnotes.class);
                    intent.putExtra("type_id", type_id);
                    intent.putExtra("q_id", "");
                    startActivityForResult(intent, 1);
                } else {
                    // Only called with a non-empty list, because deleteNote reads mNoteList by
                    // position.
                    if (mNoteList.size() != 0) {
                        deleteNote(-1, DELETE_ALL_NOTE);
                    }
                }
                break;
            case R.id.title_menu:
                // The current mode is read from the menu text: it shows the edit string in normal
                // mode and note_end in edit mode.
                if (titleMeun.getText().equals(getString(R.string.edit))) {
                    if (mNoteList.size() == 0) {
                        ToastUtils.show(context, "暂无标签");
                    } else {
                        mNoteListAdapter.setShowCheck(true);
                        titleMeun.setText(getString(R.string.note_end));
                        selectAll.setVisibility(View.VISIBLE);
                        createNoteImg.setImageResource(R.drawable.note_delete);
                        isCreateNote = false;
                        // Refresh and load-more stay disabled until edit mode ends, either through
                        // this menu or after a successful delete.
                        smartRefreshLayout.setEnableLoadMore(false);
                        smartRefreshLayout.setEnableRefresh(false);
                    }
                } else {
                    mNoteListAdapter.setShowCheck(false);
                    titleMeun.setText(getString(R.string.edit));
                    selectAll.setVisibility(View.GONE);
                    createNoteImg.setImageResource(R.drawable.note_write);
                    isCreateNote = true;
                    smartRefreshLayout.setEnableRefresh(true);
                    smartRefreshLayout.setEnableLoadMore(true);
                }
                break;
        }
    }

    /**
     * Checking the box checks every item. Unchecking clears every item only when isCheck says all
     * were checked, which is the case when the user unchecks it directly.
     */
    private void setCheckBoxClick() {
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck) {
                    mNoteListAdapter.setChecked(true);
                    selectAll.setText(getString(R.string.cancel_select_all));
                    NoteList.this.isCheck = true;
                } else {
                    if (NoteList.this.isCheck) {
                        mNoteListAdapter.setChecked(false);
                        selectAll.setText(getString(R.string.select_all));
                    }
                }
            }
        });
    }
}
