/*
 * Acts as the chat home screen: a list of recent conversations plus entry rows that open
 * MessageListActivity for the same-department, frequent-contact and group lists, or the full
 * contact tree. Each onResume reloads the recent list and starts CheckNew, which polls the count
 * endpoint on a background thread, saves the server's last_update token and broadcasts
 * "messagepush" when the reply has a message entry. A receiver registered in onCreate and removed
 * in onDestroy reloads the list when a "pushmsg_list" broadcast carries a message push.
 * recentContactsInfos and its adapter are always replaced together, so row clicks read the same
 * data that is shown.
 */
package com.td.list;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrofen.tree_structure.TreeStructureWeiXunActivity;
import com.td.lib.BaseActivity;
import com.td.model.MessageListInfo;
import com.td.ui.adapter.MessageListAdapter;
import com.td.view.GroupMessageview;
import com.td.view.messageview;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessegeMainActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private String Psession, OaUrl;
    private SharedPreferences Shared;
    private ProgressDialog progressDialog;
    private String phpsessidName;
    private PullToRefreshListView pullToRefreshListView;

    private LinearLayout same_depart_ll, frequent_contacts_ll, all_contacts_ll, group_message_ll;
    private LinearLayout nodata_layout;
    private ListView listview;
    private MessageListAdapter messageListAdapter;
    private AnimationDrawable animation;
    private LinearLayout loading_ll;
    private ImageView loading_pic_iv;
    private EditText message_search_et;

    /**
     * Data behind the recent list; onResponse swaps in a new list, and the row click handler
     * indexes whichever list is current.
     */
    private List<MessageListInfo> recentContactsInfos;
    /**
     * Request code checked in onActivityResult; an "exit" extra of 1 under it closes this screen.
     */
    private final int EXIT_DIALOG = 1;
    private String UID;
    /**
     * Token sent as LAST_UPDATE; read once here, defaulting to "INIT". GetNewPush saves the
     * server's new token to preferences only, so this field keeps the value read at creation.
     */
    private String last_update;
    private DataReceiver dataReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messge_new_list);
        phpsessidName = getString(R.string.sessid_name);
        progressDialog = mpDialog;
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");
        UID = Shared.getString("UID", "");

        // "INIT" is the value sent before any poll has stored a token.
        last_update = Shared.getString("last_update", "INIT");
        recentContactsInfos = new ArrayList<>();
        initView();

        //----------广播
        dataReceiver = new DataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pushmsg_list");
        // Registered once per instance here and paired with the unregister in onDestroy.
        registerReceiver(dataReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so coming back from a chat reloads the list and
        // polls the count endpoint again.
        getDataList();
        new CheckNew().execute();
    }

    private void initView() {
        message_search_et = (EditText) findViewById(R.id.message_search_et);
        same_depart_ll = (LinearLayout) findViewById(R.id.same_depart_ll);
        frequent_contacts_ll = (LinearLayout) findViewById(R.id.frequent_contacts_ll);
        all_contacts_ll = (LinearLayout) findViewById(R.id.all_contacts_ll);
        group_message_ll = (LinearLayout) findViewById(R.id.group_message_ll);
        loading_ll = (LinearLayout) findViewById(R.id.loading_ll);
        nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
        loading_pic_iv = (ImageView) findViewById(R.id.loding_pic_iv);
        // The cast needs the image's background to be an animation drawable; the same object is
        // started and stopped around each load.
        animation = (AnimationDrawable) loading_pic_iv.getBackground();

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_message);
        listview = pullToRefreshListView.getRefreshableView();
        setVieListener();

    }

    private void setVieListener() {
        same_depart_ll.setOnClickListener(this);
        frequent_contacts_ll.setOnClickListener(this);
        all_contacts_ll.setOnClickListener(this);
        group_message_ll.setOnClickListener(this);
        // Tapping the search field opens a separate search screen instead of filtering this list.
        message_search_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MessegeSearchActivity.class);
                startActivity(intent);
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getDataList();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 skips the pull-to-refresh header row. Type "user" opens the
                // one-to-one chat, "group" opens the group chat, and any other type does nothing.
                String type = recentContactsInfos.get(position - 1).getType();
                if ("user".equals(type)) {
                    Intent intent = new Intent(context, messageview.class);
                    intent.putExtra("q_id", recentContactsInfos.get(position - 1).getId());  //id
                    intent.putExtra("q_name", recentContactsInfos.get(position - 1).getUser_name());   //名字
                    startActivity(intent);
                } else if ("group".equals(type)) {
                    Intent intent = new Intent(context, GroupMessageview.class);
                    intent.putExtra("q_id", recentContactsInfos.get(position - 1).getId());  //id
                    intent.putExtra("q_name", recentContactsInfos.get(position - 1).getUser_name());   //名字
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The three MessageListActivity entries differ only in the ftype and title extras; the
        // all-contacts entry opens the tree screen with no extras.
        switch (v.getId()) {
            case R.id.same_depart_ll:  //576 同部门
                Intent intent1 = new Intent(context, MessageListActivity.class);
                intent1.putExtra("ftype", 576);
                intent1.putExtra("title", "同部门");
                startActivity(intent1);
                break;
            case R.id.frequent_contacts_ll:  //577 常用联系人
                Intent intent2 = new Intent(context, MessageListActivity.class);
                intent2.putExtra("ftype", 577);
                intent2.putExtra("title", "常用联系人");
                startActivity(intent2);
                break;
            case R.id.all_contacts_ll: //所有人
                Intent intent3 = new Intent(context, TreeStructureWeiXunActivity.class);
                startActivity(intent3);
                break;
            case R.id.group_message_ll:///群聊  579
                Intent intent4 = new Intent(context, MessageListActivity.class);
                intent4.putExtra("ftype", 579);
                intent4.putExtra("title", "群聊");
                startActivity(intent4);
                break;
        }
    }

    /**
     * 请求网络
     */
    private void getDataList() {

        // Same loadList form and session cookie as the other lists, sent to the recent-contacts
        // endpoint.
        String url = getString(R.string.message_recent_contacts_list_url);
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
                        loading_ll.setVisibility(View.VISIBLE);

                        // start has no effect on an animation that is already running, so stopping
                        // first makes each load start the animation from its first frame.
                        if (animation.isRunning()) {
                            animation.stop();
                        }
                        animation.start();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Both branches set a new adapter, so an empty reply clears the list;
                        // nodata_layout is never made visible here.
                        recentContactsInfos = parseJosnData(response);
                        if (recentContactsInfos.size() > 0) {
                            messageListAdapter = new MessageListAdapter(context, R.layout.item_listview_message_list, recentContactsInfos, false);
                            listview.setAdapter(messageListAdapter);
                        } else {
                            messageListAdapter = new MessageListAdapter(context, R.layout.item_listview_message_list, recentContactsInfos, false);
                            listview.setAdapter(messageListAdapter);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures are only logged; the previous list stays on screen.
                        Log.e(TAG, e.getMessage());
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Runs for every load, whether it came from onResume, a pull or a
                        // broadcast, so it always hides the loading view and ends any pull
                        // indicator.
                        animation.stop();
                        loading_ll.setVisibility(View.GONE);
                        //结束下拉刷新
                        pullToRefreshListView.onRefreshComplete();
                    }
                });
    }

    /**
     * 解析加载的Json数据
     *
     * @param data
     */
    private List<MessageListInfo> parseJosnData(String data) {
        // Each recent entry must carry id, short_name, name, type, unread and msg_time; a missing
        // key throws and ends parsing, keeping the rows read before it. A quoted "NODATA" reply or
        // an HTML page returns an empty list, and the HTML case also shows the logged-out toast.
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
                String user_name = item.getString("name");
                String type = item.getString("type");
                String unRead = item.getString("unread");
                String msg_time = item.getString("msg_time");

                MessageListInfo messageListInfo = new MessageListInfo();
                messageListInfo.setId(id);
                messageListInfo.setShort_name(short_name);
                messageListInfo.setUser_name(user_name);
                messageListInfo.setType(type);
                messageListInfo.setUnread(unRead);
                messageListInfo.setMsg_time(msg_time);

                messageListInfos.add(messageListInfo);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return messageListInfos;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult()----requestCode===" + requestCode);
        // Only EXIT_DIALOG replies are acted on; an "exit" extra of 1 finishes the screen, while
        // its default of 0 keeps it open.
        if (requestCode == EXIT_DIALOG) {
            int exit = data.getIntExtra("exit", 0);
            if (exit == 1) {
                finish();
            }
        }
    }

    //-------------轮询服务器接口
    public void GetNewPush(String MODULES) {

        // Blocking request with the Apache client, so it must run off the main thread, as CheckNew
        // does. The form holds UID, LAST_UPDATE, MODULES and p, the UID and session joined by a
        // semicolon; UID "12" with session "abc" gives p "12;abc".
        String strUrl = OaUrl + getString(R.string.corner_count_url);
        // The session is read again from preferences here, not taken from the field set in
        // onCreate.
        String Psession = Shared.getString("Psession", "");
        HttpPost req = new HttpPost(strUrl);
        req.setHeader("Cookie", phpsessidName + "=" + Psession);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("UID", UID));
        params.add(new BasicNameValuePair("LAST_UPDATE", last_update));
        params.add(new BasicNameValuePair("MODULES", MODULES));
        String p = UID + ";" + Psession;
        params.add(new BasicNameValuePair("p", p));

        try {
            req.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpClient httpclient = new DefaultHttpClient();

            HttpResponse hr = httpclient.execute(req);

            StringBuilder builder = new StringBuilder();
            // Any status other than 200 is ignored with no result and no broadcast.
            if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(
                                hr.getEntity().getContent()));
                // Lines are joined without separators before the whole body is parsed as one JSON
                // object.
                String str = reader.readLine();
                while (str != null) {
                    builder.append(str);
                    str = reader.readLine();
                }
                String result = builder.toString();
                System.out.println("GetNewPush----result=====" + result);
                JSONObject json = new JSONObject(result);
                //获取唯一标识字符
                String new_last_update = json.getString("last_update");
                // The new token is written synchronously; this runs on the background thread, not
                // the main one.
                Shared.edit().putString("last_update", new_last_update).commit();

                //获取MODULES的模块
                JSONArray modules = json.getJSONArray("module");
                // Only the first object in the module array is examined.
                JSONObject newMsg = modules.getJSONObject(0);

                // Copies every key of that object into a map so the message entry can be tested
                // for and read by key.
                HashMap<String, Object> recordInfo = new HashMap<>();
                @SuppressWarnings("unchecked")
                Iterator<String> keys = newMsg.keys();
                while (keys.hasNext()) {
                        /* 获取json对象中的key。
                         */
                    String key = keys.next();
                    recordInfo.put(key, newMsg.get(key));
                }
                // Sends the message value as smsnum and the whole module array as jsonData to any
                // "messagepush" receiver.
                if (recordInfo.containsKey("message")) {
                        /*
						 * 发送广播，通知有新消息提醒。
						 * 包含信息量smsnum
						 */
                    Intent refresh = new Intent();
                    refresh.setAction("messagepush");
                    refresh.putExtra("smsnum", (String) recordInfo.get("message"));
                    refresh.putExtra("jsonData", modules.toString());
                    sendBroadcast(refresh);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //检查是否有新消息
    private class CheckNew extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Polls with MODULES set to "INIT"; the returned 1 is not used.
            GetNewPush("INIT");
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }

    }

    /**
     * 广播接受者，收到新消息推送时刷新列表
     */
    private class DataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {

            // Only msgdata values beginning with "n^message" reload the list; other pushes on this
            // action are ignored.
            String upatedate = intent
                    .getStringExtra("msgdata");
            System.out.println("MessageMainActivity----DataReceiver----data====" + upatedate);
            if (upatedate.startsWith("n^message")) {
                getDataList();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        if (dataReceiver != null) {
            unregisterReceiver(dataReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling the superclass, so no key is consumed here and Activity's
        // own onKeyDown never runs.
        return false;
    }
}
