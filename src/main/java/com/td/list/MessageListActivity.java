/*
 * Shows one contact or group list for the chat module, picked by the integer extra ftype (576 same
 * department, 577 frequent contacts, 579 groups) that arrives with a title. onCreate reads the
 * server base URL and session from the "login" preferences, getUrl maps ftype to an endpoint path,
 * and getDataList posts to base plus path with the session as a cookie. Each reply is parsed into
 * messageInfos, which both the adapter and the row click handler read, so the two must always be
 * rebuilt together. Tapping a row opens a group chat or a contact detail screen, and results from
 * those screens or from group creation reload the list.
 */
package com.td.list;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrofen.tree_structure.Tree_Structure_Activity;
import com.td.lib.BaseActivity;
import com.td.model.MessageListInfo;
import com.td.ui.adapter.MessageListAdapter;
import com.td.view.GroupMessageview;
import com.td.view.WeiXunAllContactsDetail;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();
    /**
     * Server base URL and session value, read once in onCreate; every request URL is OaUrl
     * followed by the endpoint path, and Psession goes into the Cookie header.
     */
    private String Psession, OaUrl;
    private SharedPreferences Shared;
    private ProgressDialog progressDialog;
    private String phpsessidName;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listview;

    /**
     * List kind from the intent; -1 when the extra is missing, in which case getUrl matches no
     * branch and url stays null.
     */
    private int ftype;
    /**
     * Endpoint path appended to OaUrl; set only by getUrl.
     */
    private String url = null;
    private String title;
    private LinearLayout nodata_layout;
    private TextView title_tv;
    private MessageListAdapter messageListAdapter;
    private List<MessageListInfo> messageInfos;
    /**
     * True only for ftype 579; passed to every adapter built in onResponse.
     */
    private boolean isMessegeGorup = false;

    /**
     * Request code for the group-creation picker; onActivityResult pairs it with result code 4.
     */
    private static final int ADD_HUMEN_CODE = 2;
    /**
     * Request code for the contact detail screen; a RESULT_OK reply to it reloads the list.
     */
    private final int REQUEST_CODE_CONTACT_DETAIL = 203;
    private Button new_group_btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list_layout);
        progressDialog = mpDialog;
        // Both preference values default to empty strings when no login data has been saved.
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");
        phpsessidName = getString(R.string.sessid_name);

        Intent intent = getIntent();
        ftype = intent.getIntExtra("ftype", -1);
        title = intent.getStringExtra("title");
        // Starts empty so the field is never null; onResponse later replaces it with a new list
        // rather than filling this one.
        messageInfos = new ArrayList<>();
        // Order matters: initView must run before getUrl, which sets the visibility of
        // new_group_btn, and getUrl must run before getDataList, whose request uses url.
        initView();
        getUrl();
        getDataList("list");
    }

    //根据传过来的值，指定url
    private void getUrl() {
        if (ftype == 576) {//576 同部门
            url = getString(R.string.message_same_depart_list_url);
        } else if (ftype == 577) {//577 常用联系人
            url = getString(R.string.message_frequentContacts_list_url);
        } else if (ftype == 579) {//579 群组
            url = getString(R.string.message_group_list_url);
            isMessegeGorup = true;
            // Only the group list makes the new-group button visible.
            new_group_btn.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        new_group_btn = (Button) findViewById(R.id.new_group_btn);
        title_tv = (TextView) findViewById(R.id.title_tv);
        nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ptf_listview);
        // The inner ListView is the one that gets the adapter and the click listener; the wrapper
        // only supplies the pull gesture.
        listview = pullToRefreshListView.getRefreshableView();
        title_tv.setText(title);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The "refresh" flag makes the callback skip the progress dialog and end the pull
                // indicator instead.
                getDataList("refresh");
            }
        });
        // Positions count the pull-to-refresh header row at index 0, so position - 1 indexes
        // messageInfos; the first data row arrives as position 1 and reads messageInfos.get(0).
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击跳到详情页面
                String q_id = messageInfos.get(position - 1).getId();  //id
                String q_name = messageInfos.get(position - 1).getUser_name();   //名字

                // A group opens its chat and closes this list, so back returns past it; a contact
                // opens the detail screen for a result so that a RESULT_OK reply can reload this
                // list.
                if (ftype == 579) {
                    Intent intent = new Intent(context, GroupMessageview.class);
                    intent.putExtra("q_id", q_id);
                    intent.putExtra("q_name", q_name);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(context, WeiXunAllContactsDetail.class);
                    intent.putExtra("q_id", messageInfos.get(position - 1).getId());  //id
                    intent.putExtra("q_name", messageInfos.get(position - 1).getUser_name());   //名字
                    // ftype is forwarded so the detail screen knows which list it was opened from.
                    intent.putExtra("ftype", ftype);
                    startActivityForResult(intent, REQUEST_CODE_CONTACT_DETAIL);
                }
            }
        });
    }

    /**
     * 获取网络数据
     */
    private void getDataList(final String flag) {
        // The initial load and pulls send the same form; flag only decides which progress UI is
        // shown and then closed.
        OkHttpUtils.post()
                .url(OaUrl + url)
                .addParams("A", "loadList")
                .addParams("ATYPE", "refreshList")
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Only the first load shows the blocking dialog; a pull already has its
                        // own header indicator.
                        if ("list".equals(flag)) {
                            progressDialog.setMessage(getString(R.string.loading_please_wait));
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Group replies use different field names, so they go through their own
                        // parser.
                        if (ftype == 579) {
                            messageInfos = parseGroupJosnData(response);
                        } else {
                            messageInfos = parseJosnData(response);
                        }


                        // A new adapter is built on each reply instead of updating the old one,
                        // keeping messageInfos and the rows it shows in step; an empty result
                        // hides the list and shows the no-data layout.
                        if (messageInfos.size() > 0) {
                            nodata_layout.setVisibility(View.GONE);
                            listview.setVisibility(View.VISIBLE);
                            messageListAdapter = new MessageListAdapter(context, R.layout.item_listview_message_list, messageInfos, isMessegeGorup);
                            listview.setAdapter(messageListAdapter);
                        } else {
                            nodata_layout.setVisibility(View.VISIBLE);
                            listview.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures are only logged; the list keeps whatever it showed before.
                        Log.e(TAG, e.getMessage());
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Closes the same UI that onBefore opened for this flag, so a pull ends
                        // its header animation even when the request failed.
                        if ("list".equals(flag)) {
                            progressDialog.dismiss();
                        } else {
                            pullToRefreshListView.onRefreshComplete();
                        }
                    }
                });
    }

    /**
     * 解析加载的Json数据
     *
     * @param data
     */
    private List<MessageListInfo> parseJosnData(String data) {
        // Expects a JSON array of objects with id, short_name and user_name. A reply that is
        // exactly the quoted string "NODATA" yields an empty list, as does an HTML page. A missing
        // key throws and ends parsing, keeping the rows read before it.
        List<MessageListInfo> messageListInfos = new ArrayList<MessageListInfo>();
        try {
            //验证服务端时候发生错误
            if (data.equals("\"NODATA\"")) {
                return messageListInfos;
            } else if (data.startsWith("<!DOCTYPE html") || data.startsWith("<html")) {
                Toast.makeText(context, "您已掉线，请重新登录", Toast.LENGTH_SHORT).show();
                return messageListInfos;
            }
            JSONArray jsonArray = new JSONArray(data);
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject item = jsonArray.getJSONObject(j);
                String id = item.getString("id");
                String short_name = item.getString("short_name");
                String user_name = item.getString("user_name");

                MessageListInfo messageListInfo = new MessageListInfo();
                messageListInfo.setId(id);
                messageListInfo.setShort_name(short_name);
                messageListInfo.setUser_name(user_name);

                messageListInfos.add(messageListInfo);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return messageListInfos;
    }

    /**
     * Group rows carry only id and name; name is stored as user_name so the adapter and click
     * handler read groups and contacts the same way.
     */
    private List<MessageListInfo> parseGroupJosnData(String data) {
        List<MessageListInfo> messageListInfos = new ArrayList<MessageListInfo>();
        try {
            //验证服务端时候发生错误
            if (data.equals("\"NODATA\"")) {
                return messageListInfos;
            } else if (data.startsWith("<!DOCTYPE html") || data.startsWith("<html")) {
                Toast.makeText(context, "您已掉线，请重新登录", Toast.LENGTH_SHORT).show();
                return messageListInfos;
            }
            JSONArray jsonArray = new JSONArray(data);
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject item = jsonArray.getJSONObject(j);
                String id = item.getString("id");
                String user_name = item.getString("name");

                MessageListInfo messageListInfo = new MessageListInfo();
                messageListInfo.setId(id);
                messageListInfo.setUser_name(user_name);

                messageListInfos.add(messageListInfo);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return messageListInfos;
    }

    //创建群组
    public void OnNewClick(View view) {
        // Opens the tree picker with request 3 and type "message"; its reply comes back under
        // ADD_HUMEN_CODE.
        Intent intent = new Intent();
        intent.putExtra("request", 3);
        intent.putExtra("type", "message");
        intent.setClass(context, Tree_Structure_Activity.class);
        startActivityForResult(intent, ADD_HUMEN_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both accepted results show the pull indicator first and then load with "refresh", so
        // onAfter ends that indicator rather than touching the dialog.
        if(requestCode==ADD_HUMEN_CODE&&resultCode==4){
            pullToRefreshListView.setRefreshing(true);
            getDataList("refresh");
        }else if(requestCode==REQUEST_CODE_CONTACT_DETAIL&&resultCode==RESULT_OK){
            pullToRefreshListView.setRefreshing(true);
            getDataList("refresh");
        }
    }






    public void onBackClick(View view) {
        finish();
    }
}
