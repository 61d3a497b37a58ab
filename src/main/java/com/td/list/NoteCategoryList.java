/*
 * Shows the signed-in user's note categories in a RecyclerView and lets the user create, rename,
 * delete and open them, with each change sent to the server through OkHttpEngine. initActivity
 * reads the server address, user id and session from the "login" preferences. Every request reuses
 * them as form field p ("uid;session") and as a session cookie. onCreate starts a list load and a
 * color load side by side. The first list reply builds the adapter; a successful create, rename or
 * delete, or a "refresh" EventBus message, then reloads the list through REFRESH_LIST.
 */
package com.td.list;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.td.lib.BaseActivity;
import com.td.ui.adapter.NoteCategoryAdapter;
import com.td.utils.MessageEvent;
import com.td.utils.OkHttpEngine;
import com.td.utils.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteCategoryList extends BaseActivity implements View.OnClickListener {

    /**
     * Mode keys passed to getNoteCategoryList and createOrUpdateNoteCategory; the list reply is
     * handled according to which one was passed.
     */
    private static final String REFRESH_LIST = "refreshList";
    private static final String GET_LIST = "getList";
    private static final String GETMORE_LIST = "getMore";
    private static final String CREATE = "create";
    private static final String UPDATE = "update";
    /**
     * Compared against the "code" field of create, rename and delete replies. Any other code makes
     * the reply do nothing visible.
     */
    private static final String resultSuccess = "200";
    /**
     * Cookie name; each request sends the header value name=Psession, built from this and the
     * stored session.
     */
    private static String phpsessidName = "GOASESSID";
    private Button titleBack, titleMeun;
    private TextView titleText, nodataText;
    private LinearLayout nodataLayout, loadLayout;
    private ImageView loadImage;
    private SmartRefreshLayout smartRefreshLayout;
    private SharedPreferences Shared;
    private OkHttpEngine mOkHttpEngine;
    /**
     * Filled once in initActivity and read by every request builder, so initActivity has to run
     * before any request is made.
     */
    private String OaUrl, Uid, Psession;
    private String weburl, createNoteCategoryUrl, deleteNoteUrl, getColorsUrl;
    /**
     * getColors writes entry i from element i of the color reply. Entries stay null until that
     * reply arrives, and the array is static, so it is shared by all instances of this activity.
     */
    public static String[] colorArray = new String[5];
    private AnimationDrawable anim;
    private RecyclerView mRecyclerView;
    /**
     * REFRESH_LIST changes this list in place with clear and addAll rather than assigning a new
     * one. The object handed to the adapter constructor therefore stays the one being updated.
     * Click handlers index into it by adapter position.
     */
    List<NoteCategoryAdapter.NoteCategoryModel> noteCategoryList = new ArrayList<>();
    /**
     * Null until the first list reply is handled. That nullness is what forces the first reply
     * down the GET_LIST path.
     */
    NoteCategoryAdapter mNoteCategoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initActivity looks up views. initActivity must run before
        // setOthers and before the requests, because they use its views and login values.
        setContentView(R.layout.activity_note_category_list);
        initActivity();
        setOthers();
        // Whichever list reply arrives first creates the adapter; later REFRESH_LIST replies
        // update the list in place.
        getNoteCategoryList(GET_LIST);
        getColors();
        // Events that arrive before the first list response start a load that builds the adapter.
        EventBus.getDefault().register(this);
    }

    /**
     * Endpoint paths come from string resources and are appended to OaUrl when each request is
     * built. Pull-to-refresh and load-more are both switched off, so the list only reloads through
     * REFRESH_LIST calls.
     */
    private void setOthers() {
        titleMeun.setVisibility(View.VISIBLE);
        titleMeun.setText(getString(R.string.add_note_category));
        titleText.setText(getIntent().getStringExtra("title"));
        nodataText.setText("无便签");
        weburl = getString(R.string.url_get_note_category);
        createNoteCategoryUrl = getString(R.string.url_create_note_category);
        deleteNoteUrl = getString(R.string.url_delete_note);
        getColorsUrl = getString(R.string.url_get_colors);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_menu:
                showAlertCreateNoteCategory();
                break;
        }
    }

    private void initActivity() {
        mRecyclerView = findViewById(R.id.recycler_view);
        smartRefreshLayout = findViewById(R.id.refresh_layout);
        titleBack = findViewById(R.id.title_back);
        titleText = findViewById(R.id.title_text);
        titleMeun = findViewById(R.id.title_menu);
        nodataLayout = findViewById(R.id.nodata_layout);
        nodataText = findViewById(R.id.nodata_text);
        loadLayout = findViewById(R.id.load_layout);
        loadImage = findViewById(R.id.load_image);
        titleBack.setOnClickListener(this);
        titleMeun.setOnClickListener(this);

        anim = new AnimationDrawable();
        // The loader stays visible until a list reply hides it.
        loadLayout.setVisibility(View.VISIBLE);
        // The loading image's background must be an AnimationDrawable, or this cast fails. Calling
        // stop first makes start take effect even if the drawable was already running.
        anim = (AnimationDrawable) loadImage.getBackground();
        anim.stop();
        anim.start();
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");
        Uid = Shared.getString("UID", "");
    }

    @SuppressLint("LongLogTag")
    private void getNoteCategoryList(final String model) {
        String requestUrl = OaUrl + weburl;
        String headerCookie = phpsessidName + "=" + Psession;
        mOkHttpEngine = OkHttpEngine.getInstance(getApplicationContext());
        FormBody requestBody = new FormBody.Builder().add("p", Uid + ";" + Psession).build();
        mOkHttpEngine.asynPostHttp(requestUrl, requestBody, headerCookie, new OkHttpEngine.ResultCallback() {
            @SuppressLint("LongLogTag")
            @Override
            public void onError(Request request, Exception e) {
                Log.e("错误", e + "");
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) throws IOException {
                // If the adapter already exists, a GET_LIST reply builds a new list and adapter,
                // while REFRESH_LIST reuses both. Example: a REFRESH_LIST reply that arrives while
                // the adapter is still null is treated as GET_LIST.
                switch (mNoteCategoryAdapter == null ? GET_LIST : model) {
                    case GET_LIST:
                        // The field is replaced by the parsed list before the adapter is created
                        // around it, so later in-place refreshes act on that same object.
                        noteCategoryList = jsonParsing(response);
                        mNoteCategoryAdapter = new NoteCategoryAdapter(noteCategoryList);
                        // setClick registers on mNoteCategoryAdapter, so it can only run after the
                        // adapter has been constructed.
                        setClick();
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(NoteCategoryList.this));
                        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        mRecyclerView.setAdapter(mNoteCategoryAdapter);
                        break;
                    case REFRESH_LIST:
                        noteCategoryList.clear();
                        noteCategoryList.addAll(jsonParsing(response));
                        mNoteCategoryAdapter.notifyDataSetChanged();
                        // Ends the layout's refresh state after the list has been updated.
                        smartRefreshLayout.finishRefresh();
                        break;
                }
                // The empty-state view depends on the list size after either branch, so deleting
                // the last category shows it again on reload.
                if (noteCategoryList.size() == 0) {
                    nodataLayout.setVisibility(View.VISIBLE);
                } else {
                    nodataLayout.setVisibility(View.GONE);
                }
                // onError only logs, so a failed list request leaves the loader showing.
                loadLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A TypeToken is used because a plain List<NoteCategoryModel> class cannot carry its element
     * type to Gson at runtime. The list this returns is the LinkedList that Gson builds. The
     * ArrayList created first is discarded.
     */
    private List<NoteCategoryAdapter.NoteCategoryModel> jsonParsing(String json) {
        List<NoteCategoryAdapter.NoteCategoryModel> noteCategoryList = new ArrayList<>();
        Type listType = new TypeToken<LinkedList<NoteCategoryAdapter.NoteCategoryModel>>() {
        }.getType();
        noteCategoryList = new Gson().fromJson(json, listType);
        return noteCategoryList;
    }

    /**
     * A non-empty name is sent as CREATE with an empty q_id. An empty name only shows a toast, and
     * the dialog still closes, as an AlertDialog button click does. Text made only of spaces is
     * not empty, so it is sent.
     */
    private void showAlertCreateNoteCategory() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_add_note_category, null, false);
        final EditText editText = view.findViewById(R.id.add_note_category_et);
        editText.setPadding(10, 10, 10, 10);
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(getString(R.string.add_note_category))
                .setView(view)
                .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setPositiveButton(getString(R.string.button_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!editText.getText().toString().equals("")) {
                            createOrUpdateNoteCategory(CREATE, editText.getText().toString(), "");
                        } else
                            ToastUtils.show(context, "请填写便签分类名称");

                    }
                })
                .show();
    }

    /**
     * Same dialog as create, but the confirmed name is sent as UPDATE together with the q_id of
     * the tapped row.
     */
    private void showAlertUpdateNoteCategoryName(final String qid) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_add_note_category, null, false);
        final EditText editText = view.findViewById(R.id.add_note_category_et);
        editText.setPadding(10, 10, 10, 10);
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(getString(R.string.update_note_category))
                .setView(view)
                .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setPositiveButton(getString(R.string.button_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!editText.getText().toString().equals("")) {
                            createOrUpdateNoteCategory(UPDATE, editText.getText().toString(), qid);
                        } else
                            ToastUtils.show(context, "请填写便签分类名称");
                    }
                })
                .show();
    }

    /**
     * Long press asks before deleting, a row tap opens NoteList, and the row button opens the
     * rename dialog. All three look up noteCategoryList by the position the adapter reports.
     */
    private void setClick() {
        mNoteCategoryAdapter.setOnClickListener(new NoteCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemLongClickListener(final int position) {
                new AlertDialog.Builder(NoteCategoryList.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle("是否删除该分类？")
                        .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .setPositiveButton(getString(R.string.button_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only the position is captured here. deleteNoteCategory reads
                                // that row's q_id when the user confirms, from whatever the list
                                // holds at that moment.
                                deleteNoteCategory(position);
                            }
                        })
                        .show();
            }

            @Override
            public void onItemClickListener(int position) {
                // NoteList receives the category's q_id and its type, under the extras "q_id" and
                // "note_title".
                Intent noteListIntent = new Intent(context, NoteList.class);
                noteListIntent.putExtra("q_id", noteCategoryList.get(position).getQ_id());
                noteListIntent.putExtra("note_title", noteCategoryList.get(position).getType());
                startActivity(noteListIntent);
            }

            @Override
            public void onButtonClickListener(int position) {
                showAlertUpdateNoteCategoryName(noteCategoryList.get(position).getQ_id());
            }
        });
    }

    @SuppressLint("LongLogTag")
    private void createOrUpdateNoteCategory(final String model, String type, String qid) {
        String requestUrl = OaUrl + getString(R.string.url_create_note_category);
        String headerCookie = phpsessidName + "=" + Psession;
        // Any model other than CREATE becomes UPDATE. Example: passing "update" or any unknown
        // string sends action=update.
        String s = "";
        if (model.equals(CREATE))
            s = CREATE;
        else s = UPDATE;
        mOkHttpEngine = OkHttpEngine.getInstance(getApplicationContext());
        FormBody requestBody = new FormBody.Builder()
                .add("action", s)
                .add("p", Uid + ";" + Psession)
                .add("type", type)
                .add("q_id", qid)
                .build();
        mOkHttpEngine.asynPostHttp(requestUrl, requestBody, headerCookie, new OkHttpEngine.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("错误", e + "");
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) throws IOException {
                Log.e("新建：", response);
                JSONObject responseJson = null;
                try {
                    // A reply that is not a JSON object, or that lacks "code", throws
                    // JSONException. It is caught and printed, and the list is not reloaded.
                    responseJson = new JSONObject(response);
                    String code = responseJson.getString("code");
                    // JSONObject.getString turns a numeric code into text, so both 200 and "200"
                    // match. On a match the list reloads to show the change.
                    if (code.equals(resultSuccess)) {
                        ToastUtils.show(context, "操作成功");
                        getNoteCategoryList(REFRESH_LIST);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @SuppressLint("LongLogTag")
    private void deleteNoteCategory(final int position) {
        String requestUrl = OaUrl + getString(R.string.url_delete_note_category);
        String headerCookie = phpsessidName + "=" + Psession;
        mOkHttpEngine = OkHttpEngine.getInstance(getApplicationContext());
        // Only p and the category's q_id are sent. The endpoint decides what to delete from q_id
        // alone.
        FormBody requestBody = new FormBody.Builder()
                .add("p", Uid + ";" + Psession)
                .add("q_id", noteCategoryList.get(position).getQ_id())
                .build();
        mOkHttpEngine.asynPostHttp(requestUrl, requestBody, headerCookie, new OkHttpEngine.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("错误", e + "");
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) throws IOException {
                Log.e("删除：", response);
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(response);
                    String code = responseJson.getString("code");
                    if (code.equals(resultSuccess)) {
                        ToastUtils.show(context, "删除成功");
                        getNoteCategoryList(REFRESH_LIST);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Unlike the other requests, a failed color request also shows a toast to the user.
     */
    private void getColors() {
        String url = OaUrl + getColorsUrl;
        String headerCookie = phpsessidName + "=" + Psession;
        OkHttpEngine engine = OkHttpEngine.getInstance(getApplicationContext());
        FormBody requestBody = new FormBody.Builder()
                .add("p", Uid + ";" + Psession)
                .build();
        engine.asynPostHttp(url, requestBody, headerCookie, new OkHttpEngine.ResultCallback() {
            @SuppressLint("LongLogTag")
            @Override
            public void onError(Request request, Exception e) {
                Log.e("错误", e + "");
                ToastUtils.show(context, "获取颜色失败");
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) throws IOException {
                Log.e("color_json", response);
                try {
                    // The reply must be a top-level JSON array. Any other shape throws
                    // JSONException, which is caught and printed, and colorArray is left
                    // unchanged. Each element is stored through toString, so a number 3 is stored
                    // as "3".
                    JSONArray colorJson = new JSONArray(response);
                    for (int i = 0; i < colorJson.length(); i++) {
                        colorArray[i] = colorJson.get(i).toString();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering is guarded by isRegistered, so destroy does not call unregister when the
        // subscriber is not registered.
        super.onDestroy();
        //解除注册
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event){
        if (event.getMessage().equals("refresh"))
            getNoteCategoryList(REFRESH_LIST);
    }
}
