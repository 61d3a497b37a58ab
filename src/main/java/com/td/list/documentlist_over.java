/*
 * Shows the user's finished documents, fetched from a web endpoint, as either a pull-to-refresh
 * list or a pull-to-refresh grid, and keeps that choice in the "login" preferences. onCreate reads
 * the session values, wires up the chosen view through ListorGrid_Creat and starts Getlist, which
 * replaces mListItems on a background thread and builds a new ListAdapter1 when it finishes.
 * Pulling down runs Getlist in grid mode and GetDataTask in list mode, which puts items newer than
 * the first q_id at the top. Reaching the bottom, or tapping the more bar, runs MoreTask, which
 * appends a page starting at the current item count. mListItems is the one list that every task
 * and the adapter share, and tapping a row opens documentview2, whose OK result reloads the whole
 * list.
 */
package com.td.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.td.lib.BaseActivity;
import com.td.lib.DownloadBitmapTask;
import com.td.lib.HttpRequest;
import com.td.lib.MySDcardFile;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshGridView;
import com.td.lib.PullToRefreshListView;
import com.td.model.DocTabConfigInfo;
import com.td.view.documentview2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class documentlist_over extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * The "login" preferences hold the server address, session and user id, plus the IsGridView
     * choice that Editor writes back.
     */
    private SharedPreferences Shared;
    private SharedPreferences.Editor Editor;

    private HttpRequest httprequest;
    /**
     * Decides which of the two views is live; the helpers and the adapter all branch on it, so it
     * must be set before ListorGrid_Creat runs.
     */
    private boolean isGridView;
    /**
     * Backing data shared by the adapter and all three tasks: Getlist swaps in a new list,
     * GetDataTask inserts at the head and MoreTask appends at the tail; the adapter reads this
     * field on every call.
     */
    private LinkedList<Map<String, Object>> mListItems = new LinkedList<Map<String, Object>>();
    private PullToRefreshListView mListView;
    private ListView actualListView;
    private ListAdapter1 adapter;

    //下拉刷新得到的新条目数，用于toast提示
    private static int newsnum;
    /**
     * Full-screen loading layer, hidden once Getlist finishes.
     */
    private LinearLayout layout;
    /**
     * Spinner area inside the more bar, shown in place of morebutton while MoreTask runs.
     */
    private RelativeLayout loadingLayout;

    //加载gif动画
    private ImageView loadinggif;
    private AnimationDrawable anim;
    private MySDcardFile mySDcardFile;

    //没数据状态下显示
    private LinearLayout nodata_layout;
    private RadioGroup radioGroup;

    private TextView titleText;
    private GridView actualGridView;
    private PullToRefreshGridView mGridView ;

    /**
     * The more bar is inflated once and shared: it is the list footer in list mode and the extra
     * last cell in grid mode.
     */
    private View moreview;
    private TextView moretext;
    private RelativeLayout morebutton;
    private ImageView moreImg;
    private ImageView moreImg2;

    /**
     * Screen density, used to place the toast 50dp from the top; for example a density of 2.0
     * gives a 100-pixel offset.
     */
    private float density;

    private Handler handler;
    /**
     * Updated by onScroll and checked in onScrollStateChanged to spot the moment the bottom is
     * reached.
     */
    private int lastVisibleIndex;

    private String weburl;
    private ImageView mTopImageView;
    /**
     * Stops the footer from being added to the list more than once across reloads.
     */
    private boolean hadMoreview = false;
    /**
     * When true, every JSON item must carry a "tabconfig" array, or getJSONArray throws while
     * parsing.
     */
    private boolean isMoreThan1102;

    /**
     * Lets onActivityResult tell the detail screen's result apart from any other activity result.
     */
    private static final int RELOAD_LIST_REQUEST_CODE = 0x38;
    /**
     * Set just before each MoreTask starts and cleared when it finishes; the scroll trigger checks
     * it so repeated idle events don't start more loads.
     */
    private boolean isLoadingMore = false;

    private String Uid;
    private String OaUrl;
    private String Psession;
    private String webVersion;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.documentlist);

        // Session values are read only once here and default to empty strings; OaUrl is put in
        // front of weburl for every request.
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        Editor = Shared.edit();
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");
        Uid = Shared.getString("UID", "");
        webVersion = Shared.getString("Web_version", "");

        isGridView = Shared.getBoolean("IsGridView", false);
        isMoreThan1102 = Shared.getBoolean("isMoreThan1102", false);
        weburl = getString(R.string.url_document_over);
        mySDcardFile = new MySDcardFile();

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup2) ;

        titleText = (TextView) findViewById(R.id.titleView);
        titleText.setText("已办") ;
        layout = (LinearLayout) findViewById(R.id.linearLayout1);
        loadinggif = (ImageView) findViewById(R.id.imageView2);

        nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);


        // Inflated with no parent, so the same view can become a list footer or be returned from
        // the adapter's getView.
        moreview = getLayoutInflater().inflate(R.layout.morebar, null);
        morebutton = (RelativeLayout) moreview.findViewById(R.id.relativeLayout2);
        moreImg = (ImageView) moreview.findViewById(R.id.img);
        moreImg2 = (ImageView) moreview.findViewById(R.id.img2);
        moretext = (TextView) moreview.findViewById(R.id.textView1);
        loadingLayout = (RelativeLayout) moreview.findViewById(R.id.relativeLayout1);

        mListView = (PullToRefreshListView) findViewById(R.id.documentlist) ;
        mGridView = (PullToRefreshGridView) findViewById(R.id.myGridView) ;
        mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);

        httprequest = new HttpRequest();
        anim = new AnimationDrawable();
        loadinggif.setVisibility(View.VISIBLE);
        handler=new Handler();

        // Must run before Getlist, because Getlist's onPostExecute uses actualListView or
        // actualGridView, which are set here.
        ListorGrid_Creat();

        // Sets the flag before starting, so the scroll trigger will not start a second MoreTask
        // while this one runs.
        morebutton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isLoadingMore=true;
                new MoreTask().execute();
            }
        });


        // anim now refers to the layout's background drawable; calling stop and then start makes
        // it play from its first frame.
        anim = (AnimationDrawable)loadinggif.getBackground();
        anim.stop();
        anim.start();

        // First load, which fills mListItems and creates the adapter.
        new Getlist().execute();
        DisplayMetrics dm = new DisplayMetrics();
        density = getResources().getDisplayMetrics().density;
    }


    //解析get_more返回结果,代替getMore1
    private  void toJson(String s) throws JSONException{
        // The server sends the JSON string literal NOMOREDATA, quotes included, when the offset is
        // past the end; removing the scroll listener stops any further automatic loading.
        if(s.equals("\"NOMOREDATA\"")){
            ListorGrid_setOnScrollListener_null();
            moreview.setOnClickListener(null);
            moretext.setText(R.string.all_been_loaded);
            return;
        }
        // Each object must have all five string fields, or getString throws; MoreTask catches
        // that, and any items parsed before the bad one stay appended.
        JSONArray json=new JSONArray(s);
        int count=json.length();
        for(int cur=0;cur<count;cur++)
        {
            JSONObject oj=json.getJSONObject(cur);
            String q_id=oj.getString("q_id");
            String doc_title=oj.getString("doc_title");
            String type=oj.getString("type");
            String detail_url=oj.getString("detail_url");
            String thumbnailUrl=oj.getString("thumbnailUrl");

            List<DocTabConfigInfo> docTabConfigInfoList = new ArrayList<DocTabConfigInfo>();
            // tabconfig is read only when the server flag is set; otherwise an empty list is
            // stored, so the detail screen still receives a list.
            if (isMoreThan1102) {
                JSONArray jsonArray = oj.getJSONArray("tabconfig");
                for (int i = 0; i < jsonArray.length(); i++) {
                    DocTabConfigInfo docTabConfigInfo = new DocTabConfigInfo();
                    JSONObject object = jsonArray.getJSONObject(i);
                    String key = object.getString("key");
                    String value = object.getString("value");
                    docTabConfigInfo.setKey(key);
                    docTabConfigInfo.setValue(value);
                    docTabConfigInfoList.add(docTabConfigInfo);
                }
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("q_id", q_id);
            map.put("doc_title", doc_title);
            map.put("type", type);
            map.put("detail_url", detail_url);
            map.put("thumbnailUrl", thumbnailUrl);
            map.put("tabconfig",docTabConfigInfoList);
            // Appended at the tail, because paging carries on after the current last item.
            mListItems.add(map);
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Saves grid mode with commit, which writes synchronously, then rebuilds the view; Getlist
     * then fetches the first page again, so any extra pages loaded before are dropped.
     */
    public void gridView(View view) {
        isGridView = true;
        Editor.putBoolean("IsGridView", isGridView);
        Editor.commit();

        // Resets the more bar text, which an earlier NOMOREDATA may have changed to the all-loaded
        // message.
        moretext.setText(R.string.lookmorecontent);
        // The grid shows the same more bar as its last cell, so the list lets go of its rows and
        // footer view first; the footer stays registered for when list mode comes back.
        mListView.getRefreshableView().setAdapter(null);
        ListorGrid_Creat();
        new Getlist().execute();
    }


    public void listView(View view) {
        isGridView = false;
        Editor.putBoolean("IsGridView", isGridView);
        Editor.commit();

        moretext.setText(R.string.lookmorecontent);
        // Likewise the grid lets go of the more bar before the list adds it back as its footer.
        mGridView.getRefreshableView().setAdapter(null);
        ListorGrid_Creat();
        new Getlist().execute();
    }

    //setVisibility,ListView,GridView一些对象设置区别开
    private void ListorGrid_Creat() {
        // Listeners go only on the view being shown. Pull-to-refresh in the grid reloads
        // everything through Getlist, while in the list it fetches only newer items through
        // GetDataTask.
        if (isGridView) {
            mGridView.setVisibility(View.VISIBLE) ;
            mListView.setVisibility(View.GONE);

            radioGroup.check(R.id.radioGrid) ;
            mGridView.setBackToTopView(mTopImageView);
            actualGridView = mGridView.getRefreshableView();
            mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new Getlist().execute();
                }
            });

            actualGridView
                    .setOnItemClickListener(new ClickEvent());
            // Attaching the scroll listener again here turns automatic loading back on after a
            // NOMOREDATA reply removed it.
            actualGridView.setOnScrollListener(this);
        }
        else {
            mListView.setVisibility(View.VISIBLE) ;
            mGridView.setVisibility(View.GONE);

            radioGroup.check(R.id.radioList) ;
            mListView.setBackToTopView(mTopImageView);
            actualListView = mListView.getRefreshableView();
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new GetDataTask().execute();
                }
            });
            actualListView
                    .setOnItemClickListener(new ClickEvent());
            actualListView.setOnScrollListener(this);
            // Multiple choice mode is set on the list only; the grid keeps its default choice
            // mode.
            actualListView
                    .setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }

    }

    /**
     * Attaches the activity as scroll listener to whichever view is current.
     */
    private void ListorGrid_setOnScrollListener_this() {
        if (isGridView) {
            actualGridView.setOnScrollListener(this);
        }
        else {
            actualListView.setOnScrollListener(this);
        }
    }

    //setOnScrollListener(null)
    private void ListorGrid_setOnScrollListener_null() {
        // Only the current view loses its listener; the hidden view keeps whatever it had.
        if (isGridView) {
            actualGridView.setOnScrollListener(null);
        }
        else {
            actualListView.setOnScrollListener(null);
        }
    }


    //setVisibility,ListView,GridView
    private void ListorGrid_setVisibility(int visibility) {
        // Toggles the inner refreshable view, not the pull-to-refresh wrapper around it.
        if (isGridView) {
            actualGridView.setVisibility(visibility) ;
        }
        else {
            actualListView.setVisibility(visibility) ;

        }
    }

    //setAdapter,param=some Adapter
    private void ListorGrid_setAdapter(BaseAdapter adapter) {
        // The same adapter class serves both views; in list mode the ListView wraps it together
        // with any footer that was added.
        if (isGridView) {
            actualGridView.setAdapter(adapter);
        }
        else {
            actualListView.setAdapter(adapter);
        }
    }

    private void ListorGrid_addMoreView(){
        // Only the list uses a footer, because the grid shows the more bar as an extra adapter
        // cell. Getlist calls this before setAdapter, which older ListView versions require for
        // footers.
        if (!isGridView && !hadMoreview) {
            actualListView.addFooterView(moreview);
            actualListView.setFooterDividersEnabled(false);
            hadMoreview = true;
        }

    }

    /**
     * Runs the network call on the calling thread and asks for items starting at offset
     * mListItems.size(); for example, with 20 items loaded it asks from 20. The rows it stores
     * have no tabconfig entry.
     */
    public void getMore1(String url) throws Exception{
        String result=httprequest.getDataMore(url,Psession, "document_todo", String.valueOf(mListItems.size()));
        System.out.println("getMore1-----------result==="+result);
        if(result.equals("\"NOMOREDATA\"")){
            ListorGrid_setOnScrollListener_null();
            moreview.setOnClickListener(null);
            moretext.setText(R.string.all_been_loaded);
            return;
        }
        JSONArray json=new JSONArray(result);
        int count=json.length();
        for(int cur=0;cur<count;cur++)
        {
            JSONObject oj=json.getJSONObject(cur);
            String q_id=oj.getString("q_id");
            String doc_title=oj.getString("doc_title");
            String type=oj.getString("type");
            String detail_url=oj.getString("detail_url");
            String thumbnailUrl=oj.getString("thumbnailUrl");

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("q_id", q_id);
            map.put("doc_title", doc_title);
            map.put("type", type);
            map.put("detail_url", detail_url);
            map.put("thumbnailUrl", thumbnailUrl);

            mListItems.add(map);
        }
        adapter.notifyDataSetChanged();

    }

    public void getRefresh1(String url) throws Exception{
        // The newest item sits at index 0, and its q_id tells the server where new items start.
        // With an empty list, get(0) throws, and GetDataTask catches the exception.
        Map<String, Object> latestinformmap = mListItems.get(0);      //第一条最新的信息
        String LATEST_ID = (String)latestinformmap.get("q_id");
        System.out.println("documentlist---getRefresh1---LATEST_ID=="+LATEST_ID);
        String result=httprequest.getDataRefresh(url,Psession, "document", LATEST_ID);
        JSONArray json=new JSONArray(result);
        // Kept in newsnum so that showtoast can report the count.
        newsnum=json.length();
        final LinkedList<Map<String, Object>> newItems = new LinkedList<Map<String, Object>>();

        for(int cur=0;cur<newsnum;cur++)
        {
            JSONObject oj=json.getJSONObject(cur);
            String q_id=oj.getString("q_id");
            String doc_title=oj.getString("doc_title");
            String type=oj.getString("type");
            String detail_url=oj.getString("detail_url");
            String thumbnailUrl=oj.getString("thumbnailUrl");
            List<DocTabConfigInfo> docTabConfigInfoList = new ArrayList<DocTabConfigInfo>();
            if (isMoreThan1102) {
                JSONArray jsonArray = oj.getJSONArray("tabconfig");
                for (int i = 0; i < jsonArray.length(); i++) {
                    DocTabConfigInfo docTabConfigInfo = new DocTabConfigInfo();
                    JSONObject object = jsonArray.getJSONObject(i);
                    String key = object.getString("key");
                    String value = object.getString("value");
                    docTabConfigInfo.setKey(key);
                    docTabConfigInfo.setValue(value);
                    docTabConfigInfoList.add(docTabConfigInfo);
                }
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("q_id", q_id);
            map.put("doc_title", doc_title);
            map.put("type", type);
            map.put("detail_url", detail_url);
            map.put("thumbnailUrl", thumbnailUrl);
            map.put("tabconfig",docTabConfigInfoList);
            // addFirst reverses the order: a response [A, B, C] gives newItems [C, B, A], which is
            // then inserted ahead of the existing items.
            newItems.addFirst(map);
        }
        // The shown list changes on the UI thread, before GetDataTask notifies the adapter.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mListItems.addAll(0, newItems);
            }
        });
    }


    //自定义提示类Toast，简洁版
    public void showtoast(){
        // Custom toast built from its own layout, placed near the top of the screen and centred
        // horizontally.
        View toastView = getLayoutInflater().inflate(R.layout.toast, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setView(toastView);
        TextView toastInfo = (TextView) toastView.findViewById(R.id.toastinfo);

        if(newsnum==0){

            toastInfo.setText(getString(R.string.no_newdocument));
            toastInfo.setTextColor(Color.WHITE);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int)(50*density));
            toast.show();
        }
        else{
            String item_new = getString(R.string.item_newdocumet);
            toastInfo.setText(String.valueOf(newsnum)+item_new);
            toastInfo.setTextColor(Color.WHITE);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int)(50*density));
            toast.show();
        }
        // Reset so that a later refresh which fails before setting newsnum reports no new
        // documents.
        newsnum=0;
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Index of the last visible position; for example, first 5 plus 8 visible gives 12.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

    }


    //滚动到底部并停止时自动加载更多
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when the last visible position is one past the adapter's last index, meaning a row
        // beyond the data items is on screen, the scrolling has stopped and no load is running;
        // the 500 ms delay posts the load to the main thread.
        if(lastVisibleIndex==adapter.getCount() && !isLoadingMore && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            isLoadingMore=true;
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



    //获取列表数据并解析
    public LinkedList<Map<String, Object>>getJSONArray1(String url) throws Exception{

        // An empty list here makes Getlist show the no-data layout.
        LinkedList<Map<String, Object>> list=new LinkedList<Map<String, Object>>();
        // The first page is asked for with Uid, while paging passes the item offset instead.
        String result=httprequest.getDataList(url,Psession, "document", Uid);
        // The JSON string literal NODATA, quotes included, means the user has no documents.
        if(result.equals("\"NODATA\"")){
            return list;
        }

        else if(result.equals("IsLost")){
            // "IsLost" sends the user to the login screen with a RELOGIN extra and closes this
            // one; that text is not a JSON array, so the parse below throws and Getlist's catch
            // clears the list.
            Intent intent= new Intent();
            intent.putExtra("RELOGIN", "isLost");
            intent.setClass(documentlist_over.this, login.class);
            startActivity(intent);
            finish();
        }
        JSONArray json=new JSONArray(result);
        int count=json.length();
        for(int cur=0;cur<count;cur++)
        {
            JSONObject oj=json.getJSONObject(cur);
            String q_id=oj.getString("q_id");
            String doc_title=oj.getString("doc_title");
            String type=oj.getString("type");
            String detail_url=oj.getString("detail_url");
            String thumbnailUrl=oj.getString("thumbnailUrl");
            List<DocTabConfigInfo> docTabConfigInfoList = new ArrayList<DocTabConfigInfo>();
            if (isMoreThan1102) {
                JSONArray jsonArray = oj.getJSONArray("tabconfig");
                for (int i = 0; i < jsonArray.length(); i++) {
                    DocTabConfigInfo docTabConfigInfo = new DocTabConfigInfo();
                    JSONObject object = jsonArray.getJSONObject(i);
                    String key = object.getString("key");
                    String value = object.getString("value");
                    docTabConfigInfo.setKey(key);
                    docTabConfigInfo.setValue(value);
                    docTabConfigInfoList.add(docTabConfigInfo);
                }
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("q_id", q_id);
            map.put("doc_title", doc_title);
            map.put("type", type);
            map.put("detail_url", detail_url);
            map.put("thumbnailUrl", thumbnailUrl);
            map.put("tabconfig",docTabConfigInfoList);

            list.add(map);
        }

        return list;

    }



    private class Getlist extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                // Replaces the reference, not the contents; the adapter reads the field, so it
                // sees the new list.
                mListItems = getJSONArray1(OaUrl+weburl);
            } catch (Exception e) {
                e.printStackTrace();
                // If the request or the parse throws, the assignment never happens, so the list
                // the field already holds is cleared and the empty state is shown.
                mListItems.clear();
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            anim.stop();
            layout.setVisibility(View.GONE);
            // Ends the pull indicator of whichever view started this load; on the first load there
            // is nothing to end.
            if (isGridView) {
                mGridView.onRefreshComplete();
            }
            else {
                mListView.onRefreshComplete();
            }
            try
            {
                // The no-data layout takes the place of the view whenever the result is empty.
                if (mListItems.size()==0) {
                    ListorGrid_setVisibility(View.GONE);
                    nodata_layout.setVisibility(View.VISIBLE);
                    mTopImageView.setVisibility(View.GONE);

                }
                else {
                    // Fewer than 10 items are taken to mean a single page, so the list gets no
                    // footer; with 7 items there is no more bar, and with 10 there is. In grid
                    // mode, getCount still adds the more cell in both cases.
                    if (mListItems.size() < 10) {
                        mTopImageView.setVisibility(View.GONE);
                        adapter = new ListAdapter1(getApplicationContext());
                        ListorGrid_setAdapter(adapter);
                    }
                    else{										// 此处选择性添加moreView
                        ListorGrid_addMoreView();
                        adapter = new ListAdapter1(getApplicationContext());
                        ListorGrid_setAdapter(adapter);
                    }
                    ListorGrid_setVisibility(View.VISIBLE);
                    nodata_layout.setVisibility(View.GONE);
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Refresh for list mode: newer items are fetched in the background, then the view is notified
     * and a toast shows how many arrived.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                getRefresh1(OaUrl+weburl);
            } catch (Exception e) {
                // Failures are only logged; the toast still appears, using whatever newsnum holds.
                e.printStackTrace();
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            // The refresh inserted items into mListItems through the handler just before this, so
            // the view is told about them here.
            adapter.notifyDataSetChanged();
            if (isGridView) {
                mGridView.onRefreshComplete();
            }
            else {
                mListView.onRefreshComplete();
            }
            showtoast();
            super.onPostExecute(result);
        }
    }


    class MoreTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Swaps the button for the spinner so the bar shows that a load is running.
            loadingLayout.setVisibility(View.VISIBLE);
            morebutton.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... params) {
            // The offset is the current item count; for example, with 10 items loaded the next
            // page starts at 10.
            String result=httprequest.getDataMore(OaUrl+weburl,Psession, "document_todo", String.valueOf(mListItems.size()));
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Cleared before parsing, so a failed parse still allows the next automatic load.
            isLoadingMore=false;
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



    /**
     * Reads mListItems directly, so any change to the list needs notifyDataSetChanged, or a new
     * adapter, to show on screen.
     */
    public class ListAdapter1 extends BaseAdapter {
        private LayoutInflater inflater;

        public ListAdapter1(Context context) {
            inflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            System.out.println("documentlist--Adapter--getCount()return==" + mListItems.size());
            if (isGridView) {
                // The grid gets one extra cell for the more bar; 12 items give 13 cells, and the
                // last one is moreview.
                return mListItems.size() + 1;
            }
            else {
                return mListItems.size();
            }

        }

        @Override
        public Object getItem(int position) {
            // position must be below mListItems.size(); the grid's extra cell has no row behind
            // it.
            return mListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            /**
             * 最后一项显示morebar并显示其图标，list模式下其余项隐藏这些图标
             */
            if (position == mListItems.size()) {
                System.out.println("isGridView&&moreViewEnable&& position == list.size()");
                // The more bar's icons show only when it appears as an adapter cell.
                moreImg.setVisibility(View.VISIBLE);
                moreImg2.setVisibility(View.VISIBLE);
                return moreview;
            }
            else
            {
                // moreImg and moreImg2 are single shared views; in list mode the bar is a footer,
                // not an adapter row, so the icons are hidden whenever a row is bound.
                if (!isGridView) {
                    moreImg.setVisibility(View.GONE);
                    moreImg2.setVisibility(View.GONE);
                }
            }

            // A recycled view may be the more bar, which has no doc_titleText, so a fresh row
            // layout is inflated for the current mode.
            if (convertView == null || convertView.findViewById(R.id.doc_titleText) == null)
            {
                if (isGridView) {
                    convertView=inflater.inflate(R.layout.document_grid_adapter, null);
                }
                else {
                    convertView=inflater.inflate(R.layout.documentitem1, null);
                }
            }
            TextView typeText = (TextView)convertView.findViewById(R.id.typeText);
            TextView  doc_titleText = (TextView)convertView.findViewById(R.id.doc_titleText);
            TextView  q_idText = (TextView)convertView.findViewById(R.id.q_idText);
            TextView  detail_urlText = (TextView)convertView.findViewById(R.id.detail_urlText);

            if (isGridView) {
                ImageView  imageView = (ImageView)convertView.findViewById(R.id.img);
                String thumbnailUrl = (String) mListItems.get(position).get("thumbnailUrl");
                imageView.setImageResource(R.drawable.loading);

                // The shared anim field now refers to this cell's loading drawable, which is
                // restarted before the thumbnail arrives.
                anim = (AnimationDrawable)imageView.getDrawable();
                anim.stop();
                anim.start();

                // Every bind starts a new download of the thumbnail into this cell, using a path
                // relative to OaUrl.
                new DownloadBitmapTask(OaUrl + thumbnailUrl, Psession, imageView, true, mySDcardFile).execute();
            }

            // The q_id and detail_url text views hold values that ClickEvent reads back from the
            // row view.
            q_idText.setText((String)mListItems.get(position).get("q_id"));
            doc_titleText.setText((String)mListItems.get(position).get("doc_title"));
            typeText.setText((String)mListItems.get(position).get("type"));
            detail_urlText.setText((String)mListItems.get(position).get("detail_url"));

            return convertView;
        }
    }


    /**
     * ListItem点击事件，将带有url等信息传递到详情页。
     *
     * */
    private class ClickEvent implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            // q_id, title and detail_url come from the tapped row's text views, while tabconfig is
            // looked up in mListItems by position.
            TextView detail_urlText = (TextView)view.findViewById(R.id.detail_urlText);
            String q_id = (String) ((TextView) view.findViewById(R.id.q_idText)).getText();
            String title = ((TextView) view.findViewById(R.id.doc_titleText)).getText().toString();

            // 将detail_url传递给view2
            String detail_url = (String) detail_urlText.getText();
            // The detail base address is derived from OaUrl, and the row's relative detail_url is
            // appended to it.
            String url = httprequest.getDetailAddress(OaUrl);

            String detailAddress = url + detail_url;

            Intent intent=new Intent(documentlist_over.this,documentview2.class);

            intent.putExtra("detail_url", detailAddress);
            intent.putExtra("q_id", q_id);
            intent.putExtra("ftype",  "over");
            intent.putExtra("title", title);
            intent.putExtra("tabconfig",(Serializable)mListItems.get(position).get("tabconfig"));
            // Started for a result, so an OK reply from the detail screen reloads the list.
            startActivityForResult(intent, RELOAD_LIST_REQUEST_CODE);

        }

    }

    /**
     * Closes this screen.
     */
    public void OnBackToMain(View view) {
        finish();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads from the first page only when documentview2 answered RESULT_OK.
        if(requestCode == RELOAD_LIST_REQUEST_CODE&& resultCode == RESULT_OK)
        {
            new Getlist().execute();
        }
    }


}
