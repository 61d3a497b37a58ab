package com.td.list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.android.TongDagov.new_workflow;
import com.ebensz.utils.latest.Log;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.utils.ToastUtils;
import com.td.view.work_flowview2;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scroll listener to trigger automatic paging and the click listener for the
 * top-right button and the two panel entries.
 */
public class WorkflowTodoAndOverAct extends BaseActivity implements AbsListView.OnScrollListener, View.OnClickListener {

    private ListView actualListView;
    /**
     * Static, so it is shared by every instance of this activity. Getlist reassigns it, toJson
     * appends to it, and the adapter reads it directly, so any change needs notifyDataSetChanged
     * or a fresh adapter.
     */
    private static LinkedList<Map<String, Object>> mListItems;
    private MyListAdapter adapter;
    private AnimationDrawable anim;
    private LinearLayout layout;
    private ImageView loadinggif;
    private LinearLayout nodata_layout;
    private HttpRequest httprequest;
    private View moreview;
    private RelativeLayout morebutton;
    private RelativeLayout loadingLayout;
    private Handler handler;
    /**
     * Set before each MoreTask starts and cleared when it finishes, so scrolling cannot queue a
     * second page request while one is running.
     */
    private boolean isLoadingMore = false;
    /**
     * Position of the last visible list row, kept by onScroll and compared with the adapter count
     * to detect that the footer has come into view.
     */
    private int lastVisibleIndex;
    private TextView moretext;
    /**
     * The footer's original label, restored on every full reload because a "no more data" reply
     * overwrites it.
     */
    private CharSequence moreTextDefault;
    private String Psession;
    private String OaUrl;
    private String Uid;
    private String weburl;
    private String id;
    private String ftype;
    private Context context;
    private String webVersion;
    private RelativeLayout operation_rl;

    private RelativeLayout new_doc_rl, doc_search_rl;
    private View mask;

    private ImageView mTopImageView;
    private PullToRefreshListView mlistview;
    private String phpsessidName;

    private SharedPreferences Shared;
    private float density;
    /**
     * Set in onPause and consumed in onResume, so the list reloads only after the screen has
     * really been left and returned to, not on the first resume after onCreate.
     */
    private Boolean isListChange = false;
    private Button right_oeprate_btn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_workflow_todo_and_over);


        phpsessidName = getString(R.string.sessid_name);

        context = this;

        // Every value defaults to an empty string when absent; an empty webVersion compares below
        // the version threshold and selects the old query-only behaviour.
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");
        Uid = Shared.getString("UID", "");
        webVersion = Shared.getString("Web_version", "");

        Intent intent = getIntent();
        // Function id substituted into the list URL templates and sent to the new-workflow and
        // search requests.
        id = intent.getStringExtra("id");

        initView();

        httprequest = new HttpRequest();
        handler = new Handler();
        // Placeholder only; it is replaced below by the loading image's background drawable, which
        // Getlist starts and stops.
        anim = new AnimationDrawable();


        loadinggif.setVisibility(View.VISIBLE);


        mlistview.setBackToTopView(mTopImageView);
        actualListView = mlistview.getRefreshableView();

        // Pull-to-refresh runs a full reload with Getlist, which replaces the whole list and then
        // calls onRefreshComplete.
        mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Getlist().execute();
            }
        });
        //---------加载更多
        morebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks a load in progress so the scroll trigger will not start another MoreTask
                // on top of this one.
                isLoadingMore = true;
                new MoreTask().execute();
            }
        });

        anim = (AnimationDrawable) loadinggif.getBackground();


        // The mask consumes every touch (returns true) so nothing beneath it reacts, and any tap
        // on it closes the operation panel.
        mask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                operation_rl.setVisibility(View.GONE);
                return true;
            }
        });

        DisplayMetrics dm = new DisplayMetrics();


        // Screen density, used by showtoast to convert its 50dp top offset into pixels.
        density = getResources().getDisplayMetrics().density;
        actualListView.setOnItemClickListener(new ClickEvent());
        actualListView.setOnScrollListener(this);
        actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        workFlowTodoClick(null);

    }


    private void initView() {
        layout = (LinearLayout) findViewById(R.id.linearLayout1);
        loadinggif = (ImageView) findViewById(R.id.imageView2);
        nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
        moreview = getLayoutInflater().inflate(R.layout.morebar, null);
        // Creating the list here resets the static list for every instance, before any data is
        // fetched.
        mListItems = new LinkedList<>();
        morebutton = (RelativeLayout) moreview.findViewById(R.id.relativeLayout2);
        loadingLayout = (RelativeLayout) moreview.findViewById(R.id.relativeLayout1);
        moretext = (TextView) moreview.findViewById(R.id.textView1);
        // Read before any load so the label can be restored after a "no more data" reply.
        moreTextDefault = moretext.getText();

        mlistview = (PullToRefreshListView) findViewById(R.id.work_flowlist);
        mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);

        //---------工作流新建和检索
        right_oeprate_btn = (Button) findViewById(R.id.right_oeprate_btn);

        mask = findViewById(R.id.mask);
        operation_rl = (RelativeLayout) findViewById(R.id.operation_rl);
        new_doc_rl = (RelativeLayout) findViewById(R.id.new_doc_rl);
        doc_search_rl = (RelativeLayout) findViewById(R.id.doc_search_rl);
        //---------判断服务器是否是2.0版本
        if (webVersion.compareTo("2.0.20181016") >= 0) {
            right_oeprate_btn.setText(getString(R.string.operation));
        } else {
            right_oeprate_btn.setText(getString(R.string.query));
        }
        right_oeprate_btn.setOnClickListener(this);
        new_doc_rl.setOnClickListener(this);
        doc_search_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_oeprate_btn://新建和检索
                // Uses the same threshold as initView, so the button's label and its action always
                // agree.
                if (webVersion.compareTo("2.0.20181016") >= 0) {
                    if (operation_rl.getVisibility() == View.VISIBLE) {
                        operation_rl.setVisibility(View.GONE);
                    } else {
                        operation_rl.setVisibility(View.VISIBLE);
                    }
                } else {
                    onSearch();
                }
                break;
            case R.id.new_doc_rl:
                // The panel is hidden first so it does not stay open behind the next screen.
                operation_rl.setVisibility(View.GONE);
                getNewWorkflowData();

                break;
            case R.id.doc_search_rl:
                operation_rl.setVisibility(View.GONE);
                onSearch();
                break;

        }
    }

    /**
     * 当有多个工作流时，返回列表，如果只有一个工作流时，直接开启对应的工作流
     */
    private void getNewWorkflowData() {
        // Posts the uid and session joined with ';' together with the function id, and sends the
        // session cookie under the name from sessid_name. A "list" result opens the workflow
        // chooser; any other result is read as a single workflow whose q_id and name open the
        // new-workflow form. A JSON error is only printed.
        OkHttpUtils.post()
                .url(OaUrl + getString(R.string.url_custom_workflow_data_url))
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("p", Uid + ";" + Psession)
                .addParams("func_id", id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The progress dialog is shown before the request and dismissed in
                        // onAfter.
                        mpDialog.setMessage(getString(R.string.loading_please_wait));
                        mpDialog.show();

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("WorkflowTodoAndOverAct", e.getMessage());
                        ToastUtils.show(context, getString(R.string.request_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonData = new JSONObject(response);
                            // "list" means there are several workflows to choose from, so no q_id
                            // is read in that case.
                            if ("list".equals(jsonData.getString("result"))) {
                                Intent intent = new Intent(context, new_workflow_list.class);
                                startActivity(intent);
                            } else {
                                String qId = jsonData.getString("q_id");
                                String name = jsonData.getString("name");
                                Intent intent = new Intent(context, new_workflow.class);
                                intent.putExtra("q_id", qId);
                                intent.putExtra("q_name", name);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        mpDialog.dismiss();
                    }


                });
    }


    /**
     * Appends one page from a MoreTask reply to mListItems. On the quoted "NOMOREDATA" reply it
     * detaches the scroll listener so auto-paging stops and shows the all-loaded label. The
     * JSONArray parse then throws on that string, and MoreTask catches it, so no rows are added.
     */
    private void toJson(String res) throws JSONException {

        if (res.equals("\"NOMOREDATA\"")) {
            actualListView.setOnScrollListener(null);
            moreview.setOnClickListener(null);
            moretext.setText(R.string.all_been_loaded);
            moreview.setFadingEdgeLength(0);
        }

        JSONArray jsonarray = new JSONArray(res);
        int len = jsonarray.length();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObject = jsonarray.getJSONObject(i);
            String q_id = jsonObject.getString("q_id");
            String process_name = jsonObject.getString("process_name");
            String create_time = jsonObject.getString("create_time");
            String create_user = jsonObject.getString("create_user");
            String detail_url = jsonObject.getString("detail_url");
            // Each row map carries the five keys MyListAdapter and ClickEvent rely on.
            Map<String, Object> map = new HashMap<>();
            map.put("q_id", q_id);
            map.put("process_name", process_name);
            map.put("create_user", create_user);
            map.put("create_time", create_time);
            map.put("detail_url", detail_url);
            mListItems.add(map);

        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches the first page synchronously into a new local list that shadows the field, so the
     * caller decides when to install it. A quoted "NODATA" reply returns an empty list. On
     * "IsLost" it opens the login screen with RELOGIN and finishes. Parsing then continues, and
     * because "IsLost" is not a JSON array the call throws, which Getlist turns into null.
     */
    public LinkedList<Map<String, Object>> getJSONArray(String url) throws Exception {
        LinkedList<Map<String, Object>> mListItems = new LinkedList<Map<String, Object>>();
        String res = httprequest.getDataList(url, Psession, "index", Uid);

        if (res.equals("\"NODATA\"")) {
            System.out.print(res.equals("\"NODATA\""));
            return mListItems;
        } else if (res.equals("IsLost")) {
            Intent loginIntent = new Intent();
            loginIntent.putExtra("RELOGIN", "isLost");
            loginIntent.setClass(this, login.class);
            startActivity(loginIntent);
            this.finish();
        }


        JSONArray jsonarray = new JSONArray(res);
        int len = jsonarray.length();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObject = jsonarray.getJSONObject(i);
            String q_id = jsonObject.getString("q_id");
            String process_name = jsonObject.getString("process_name");
            String create_time = jsonObject.getString("create_time");
            String create_user = jsonObject.getString("create_user");
            String detail_url = jsonObject.getString("detail_url");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("q_id", q_id);
            map.put("process_name", process_name);
            map.put("create_user", create_user);
            map.put("create_time", create_time);
            map.put("detail_url", detail_url);
            mListItems.add(map);
        }
        return mListItems;
    }

    //------------------------------------------
    public void getRefresh(String url) throws Exception {

        String q_id = (String) mListItems.get(0).get("q_id");

        String res = httprequest.getDataRefresh(url, Psession, "index", q_id);
        JSONArray jsonarray = new JSONArray(res);
        int len = jsonarray.length();
        if (len > 0) {
            mListItems.clear();
        }
        // Walks the array backwards with addFirst, so the final order matches the array: [a,b,c]
        // goes c, then b, c, then a, b, c. The condition i + 1 > 0 is the same as i >= 0.
        for (int i = len - 1; i + 1 > 0; i--) {
            JSONObject jsonObject = jsonarray.getJSONObject(i);
            String q_id1 = jsonObject.getString("q_id");
            String process_name = jsonObject.getString("process_name");
            String create_time = jsonObject.getString("create_time");
            String create_user = jsonObject.getString("create_user");
            String detail_url = jsonObject.getString("detail_url");
            Map<String, Object> mapItem = new HashMap<String, Object>();
            mapItem.put("q_id", q_id1);
            mapItem.put("process_name", process_name);
            mapItem.put("create_user", create_user);
            mapItem.put("create_time", create_time);
            mapItem.put("detail_url", detail_url);
            mListItems.addFirst(mapItem);
        }

    }


    /**
     * Like toJson, but it performs the blocking request itself, so it must run off the main
     * thread. The offset is the current row count; with 20 rows loaded it sends "20".
     */
    public void getMore(String url) throws Exception {

        String res = httprequest.getDataMore(url, Psession, "index", String.valueOf(mListItems.size()));
        if (res.equals("\"NOMOREDATA\"")) {
            actualListView.setOnScrollListener(null);
            moreview.setOnClickListener(null);
            moretext.setText(R.string.all_been_loaded);
            moreview.setFadingEdgeLength(0);
        }

        JSONArray jsonarray = new JSONArray(res);
        int len = jsonarray.length();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObject = jsonarray.getJSONObject(i);
            String q_id = jsonObject.getString("q_id");
            String process_name = jsonObject.getString("process_name");
            String create_time = jsonObject.getString("create_time");
            String create_user = jsonObject.getString("create_user");
            String detail_url = jsonObject.getString("detail_url");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("q_id", q_id);
            map.put("process_name", process_name);
            map.put("create_user", create_user);
            map.put("create_time", create_time);
            map.put("detail_url", detail_url);
            mListItems.add(map);

        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams. The
     * caller's input stream is closed on success, but an exception from read propagates and leaves
     * it open.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }


    public void showtoast() {
        View layout = getLayoutInflater().inflate(R.layout.toast, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setView(layout);
        TextView tv = (TextView) layout.findViewById(R.id.toastinfo);
        tv.setText("刷新完毕");
        tv.setTextColor(0xFFFFFFFF);
        // The toast spans the full width at the top, offset 50dp down; at density 2.0 that is 100
        // pixels.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
        toast.show();
    }


    public void OnBackToMain(View v) {
        finish();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // With firstVisibleItem 10 and 5 rows visible, the last visible index is 14.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

    }

    /**
     * Auto-paging fires only when the scroll has come to rest, no load is running, and the last
     * visible index equals the data count. That is the footer's position, one past the final row:
     * with 20 rows the footer sits at index 20. The load is posted 500ms later.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 获取ListView可见的最后一个列表项的序号
        if (lastVisibleIndex == adapter.getCount() &&
                scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoadingMore) {
            isLoadingMore = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        new MoreTask().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    }


    // ---------新建
    public void NewWork(View v) {
        startActivity(new Intent(context, new_workflow_list.class));
    }


    //------------
    public void workFlowTodoClick(View v) {
        // Both views are hidden while loading; Getlist's result decides which one reappears.
        actualListView.setVisibility(View.GONE);
        nodata_layout.setVisibility(View.GONE);
        // ftype is passed on to the search and detail screens, so it must match the URL chosen
        // next.
        ftype = "todo";
        // Each "%" in the URL template is replaced by the function id.
        weburl = getString(R.string.split_app_todo_url).replace("%", id);
        new Getlist().execute();

    }

    public void workFlowOverClick(View v) {
        actualListView.setVisibility(View.GONE);
        nodata_layout.setVisibility(View.GONE);
        ftype = "over";
        weburl = getString(R.string.split_app_over_url).replace("%", id);
        new Getlist().execute();
    }

    //---------检索
    public void onSearch() {
        // Search gets the current tab and function id, so it searches the same list that is shown.
        Intent intent = new Intent(this, work_flow_search.class);
        intent.putExtra("type", "splitApp");
        intent.putExtra("ftype", ftype);
        intent.putExtra("id", id);
        startActivity(intent);
    }


    //------------刷新activity时刷新list 如果listview之前是没数据现在有了要将按钮显示出来,如果之前有数据现在没数据了要隐藏按钮
    @Override
    protected void onPause() {
        super.onPause();
        isListChange = true;


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isListChange) {
            // If the empty view was showing, the list is made visible again before reloading;
            // Getlist's result then sets the final visibility either way.
            if (nodata_layout.getVisibility() == View.VISIBLE) {
                nodata_layout.setVisibility(View.GONE);
                actualListView.setVisibility(View.VISIBLE);
                new Getlist().execute();
            } else {
                new Getlist().execute();
            }
            isListChange = false;
        }
    }


    /**
     * Full reload: shows the loading animation, fetches the first page in the background, then
     * installs it as mListItems with a new adapter.
     */
    private class Getlist extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layout.setVisibility(View.VISIBLE);
            // Stops a running animation first so it restarts from its first frame.
            if (anim.isRunning()) {
                anim.stop();
            }
            anim.start();

        }


        @Override
        protected LinkedList<Map<String, Object>> doInBackground(Void... params) {
            try {
                // If the request or parse throws, null is returned and no rows are shown.
                return getJSONArray(OaUrl + weburl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(LinkedList<Map<String, Object>> result) {
            anim.stop();
            layout.setVisibility(View.GONE);
            mlistview.onRefreshComplete();
            // A failed fetch is reported and treated as an empty list, so the no-data view appears
            // instead of stale rows.
            if (result == null) {
                ToastUtils.show(context, getString(R.string.request_error));
                result = new LinkedList<>();
            }
            mListItems = result;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Reattaches the scroll listener and restores the footer label, which a previous "no
            // more data" reply may have detached or changed.
            actualListView.setOnScrollListener(WorkflowTodoAndOverAct.this);
            moretext.setText(moreTextDefault);
            try {
                int s = mListItems.size();
                if (s == 0) {
                    actualListView.setVisibility(View.GONE);
                    nodata_layout.setVisibility(View.VISIBLE);
                    mTopImageView.setVisibility(View.GONE);
                } else {
                    actualListView.setVisibility(View.VISIBLE);
                    nodata_layout.setVisibility(View.GONE);
                    // Below 7 rows no footer is added here. From 7 rows up, the footer is removed
                    // and then re-added so repeated reloads do not stack copies. It is added
                    // before setAdapter, the order older ListView versions require.
                    if (mListItems.size() < 7) {
                        adapter = new MyListAdapter(getApplicationContext());
                        actualListView.setAdapter(adapter);
                    } else {
                        actualListView.removeFooterView(moreview);
                        actualListView.addFooterView(moreview);
                        actualListView.setFooterDividersEnabled(false);
                        adapter = new MyListAdapter(getApplicationContext());
                        actualListView.setAdapter(adapter);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            super.onPostExecute(result);
        }
    }

    /**
     * Reads q_id and detail_url back from the row's text views rather than from mListItems. The
     * detail URL is prefixed with the address derived from OaUrl before the detail screen opens.
     */
    private class ClickEvent implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long itemId) {
            TextView detail_url = (TextView) v.findViewById(R.id.detail_urlText);
            TextView q_id = (TextView) v.findViewById(R.id.q_idText);
            String q_id_str = (String) q_id.getText();
            String detail_url_str = (String) detail_url.getText();

            detail_url_str = httprequest.getDetailAddress(OaUrl) + detail_url_str;

            Intent intent = new Intent(context, work_flowview2.class);
            intent.putExtra("detail_url", detail_url_str);
            intent.putExtra("q_id", q_id_str);
            intent.putExtra("ftype", ftype);//todo，over  状态
            startActivity(intent);

        }

    }

    //      -------------MyListAdapter开始
    public class MyListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MyListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and all five fields are filled from the
            // map at this position.
            View v = inflater.inflate(R.layout.work_flowitem2, null);
            TextView create_user = (TextView) v.findViewById(R.id.create_userText);
            TextView process_name = (TextView) v.findViewById(R.id.process_nameText);
            TextView create_time = (TextView) v.findViewById(R.id.create_timeText);
            TextView q_id = (TextView) v.findViewById(R.id.q_idText);
            TextView detail_url = (TextView) v.findViewById(R.id.detail_urlText);


            create_user.setText((String) mListItems.get(position).get("create_user"));
            process_name.setText((String) mListItems.get(position).get("process_name"));
            create_time.setText((String) mListItems.get(position).get("create_time"));
            q_id.setText((String) mListItems.get(position).get("q_id"));
            detail_url.setText((String) mListItems.get(position).get("detail_url"));


            return v;
        }

    }

    /**
     * Fetches the next page, using the current row count as the offset, while the footer button is
     * swapped for a loading indicator.
     */
    class MoreTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
            morebutton.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = httprequest.getDataMore(OaUrl + weburl, Psession, "index", String.valueOf(mListItems.size()));
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The flag is cleared before parsing so a bad reply cannot block later
            // scroll-triggered loads.
            isLoadingMore = false;
            try {
                toJson(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            morebutton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }
}
