/*
 * Shows a server-supplied list of titled entries for the id passed in the launching Intent, and
 * opens the tapped entry's link in MyWebView. onCreate reads the session values from the "login"
 * preferences, builds a relative path from the id and starts Getlist. Getlist fills the static
 * mListItems and creates the adapter. GetDataTask replaces that list on pull-to-refresh, and
 * MoreTask appends further pages through toJson, sending the current list size as the offset. The
 * adapter, the click handler and all three tasks share mListItems, while isLoadingMore keeps the
 * footer button and scroll paging apart.
 */
package com.td.list;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshBase.OnRefreshListener;
import com.td.lib.PullToRefreshListView;
import com.td.view.MyWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity registers itself as the scroll listener so that reaching the end of the list can
 * start the next page.
 */
public class UserCustomeActivity extends BaseActivity implements OnScrollListener {

    /**
     * Set by onScroll as the adapter position of the last visible row, then compared against the
     * item count in onScrollStateChanged.
     */
    private int lastVisibleIndex;

    private PullToRefreshListView mlistview;
    
    private ListView actualListView;

    private MyListAdapter adapter;
    
    /**
     * Static, so it belongs to the class and not to a single activity instance; Getlist and
     * GetDataTask replace it as a whole and toJson appends to it.
     */
    private static LinkedList<Map<String, Object>> mListItems;
    
    private TextView titleTv;

    private HttpRequest httprequest;
    
    private ImageView mTopImageView;
    
    private SharedPreferences Shared;

    private String OaUrl = null;
    
    private String Psession = null;
    
    private String Uid = null;
    
    private String id;
    
    private String weburl;

    private LinearLayout layout;
    
    private LinearLayout nodata_layout;

    private ImageView loadinggif;

    private AnimationDrawable anim;

    /**
     * Read by showtoast to pick its message and set back to 0 there after each toast.
     */
    private static int  newsnum;

    private float density;
    
    /**
     * Set before a MoreTask starts and cleared in its onPostExecute, so scrolling cannot queue a
     * second page request while one is running.
     */
    private boolean isLoadingMore = false;
    
    private Handler handler;
    
    private View moreview;

    private RelativeLayout morebutton;

    private TextView moretext;

    private RelativeLayout loadingLayout;
    
    private SystemBarTintManager tintManager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_custome);

        // Missing preference keys give empty strings, so the requests are still built, but without
        // a session.
        Shared=getSharedPreferences("login", Context.MODE_PRIVATE);
        OaUrl=Shared.getString("OaUrl", "");
        Psession=Shared.getString("Psession", "");
        Uid = Shared.getString("UID","");
        titleTv = (TextView) findViewById(R.id.textView1);
        Intent intent=getIntent();
        id=intent.getStringExtra("id");
        String title = intent.getStringExtra("title");
        titleTv.setText(title);
        // Relative path; OaUrl is prefixed at request time. For id "7" it becomes
        // "/mobile/custom/index/id/7/action/index".
        weburl="/mobile/custom/index/id/" + id + "/action/index";
        layout = (LinearLayout) findViewById(R.id.linearLayout1);
        loadinggif = (ImageView) findViewById(R.id.imageView2);
        // Inflated with no parent; it is only attached to the list when the first load returns 10
        // or more items.
        moreview = getLayoutInflater().inflate(R.layout.morebar, null);
        morebutton = (RelativeLayout) moreview.findViewById(R.id.relativeLayout2);
        loadingLayout = (RelativeLayout) moreview.findViewById(R.id.relativeLayout1);
        moretext = (TextView) moreview.findViewById(R.id.textView1);
        nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
        mlistview = (PullToRefreshListView) findViewById(R.id.newslist);
        mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);
        anim = new AnimationDrawable();
        loadinggif.setVisibility(View.VISIBLE);

        handler = new Handler();
        httprequest = new HttpRequest();
        mlistview.setBackToTopView(mTopImageView);
        actualListView = mlistview.getRefreshableView();
        // Pull-to-refresh fetches the first page again and replaces the list rather than appending
        // to it.
        mlistview.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                new GetDataTask().execute();
            }

        });
        
        // The footer button starts the same paging as scrolling to the end, and sets the flag
        // first so a scroll cannot start a second request.
        morebutton.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                isLoadingMore=true;
                new MoreTask().execute();
            }
        });
        
        // The frame animation is taken from the ImageView's background; stopping before starting
        // restarts it from the first frame.
        anim=(AnimationDrawable) loadinggif.getBackground();
        anim.stop();
        anim.start();
        
        // The adapter stays null until this task's onPostExecute creates it.
        new Getlist().execute();
        
        new DisplayMetrics();
        // Used by showtoast to turn a dp offset into pixels.
        density = getResources().getDisplayMetrics().density;  
        actualListView.setOnItemClickListener(new ClickEvent());
        actualListView.setOnScrollListener(this);
        actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }
    /**
     * Runs on the background threads of Getlist and GetDataTask. The quoted "NODATA" reply gives
     * an empty list. "IsLost" opens the login screen with RELOGIN=isLost and finishes this
     * activity. Any other reply is parsed as a JSON array of objects. Parse errors are thrown to
     * the caller.
     */
    public LinkedList<Map<String, Object>> getJSONArray(String weburl) throws Exception{
        LinkedList<Map<String, Object>> mlist = new LinkedList<Map<String, Object>>();
        String listdata = httprequest.getDataList(weburl,Psession,"timeline",Uid);
        if (listdata.equals("\"NODATA\"")) {

            return mlist;

        } else if (listdata.equals("IsLost")) {

            Intent intent=new Intent();
            intent.putExtra("RELOGIN", "isLost");
            intent.setClass(UserCustomeActivity.this, login.class);
            startActivity(intent);
            finish();

        }
        JSONArray arr = new JSONArray(listdata);
        int n = arr.length();
        // Every object needs "id", "title" and "url"; one missing key throws a JSONException, and
        // the caller then gets no list at all.
        for(int i = 0;i < n;i++){
            JSONObject obj = arr.getJSONObject(i);

            String id = obj.getString("id");
            String title = obj.getString("title");
            String detail_url = obj.getString("url");

            Map<String,Object> map= new HashMap<String,Object>();
            map.put("id", id);
            map.put("title", title);
            map.put("detail_url", detail_url);
            mlist.add(map);
        }
        return mlist;
    }
    
    /**
     * Called on the UI thread by MoreTask. It appends each parsed entry to mListItems and
     * refreshes the adapter. The "NOMOREDATA" reply removes the scroll listener, so scroll paging
     * stops, and changes the footer label.
     */
    public void toJson(String morelistdata) throws Exception {

        if (morelistdata.equals("NOMOREDATA")) {
            String allbeenloaded = this.getString(R.string.all_been_loaded);
            actualListView.setOnScrollListener(null);
            moreview.setOnClickListener(null);
            moretext.setText(allbeenloaded);
            moreview.setFadingEdgeLength(0);
        }
        JSONArray arr = new JSONArray(morelistdata);
        int n = arr.length();

        for (int i = 0;i < n;i++) {
            JSONObject obj = arr.getJSONObject(i);

            String id = obj.getString("id");
            String title = obj.getString("title");
            String detail_url = obj.getString("url");

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", id);
            map.put("title", title);
            map.put("detail_url", detail_url);

            mListItems.add(map);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1, then closes both streams before
     * returning the bytes.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {//用输出流往buffer里写入数据，中间参数代表从哪个位置开始读，len代表读取的长度
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }

    /**
     * Shows a custom toast near the top, spanning the full width. With newsnum 0 it shows the
     * no-new-data text; with newsnum 3 it shows "3" followed by the new_data_number string.
     */
    public void showtoast() {

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.toast,null);
        Toast toast1 = new Toast(getApplicationContext());
        toast1.setView(view);      
        TextView t_toast = (TextView)view.findViewById(R.id.toastinfo);       
        if (newsnum == 0) {
            String nonewdata = this.getString(R.string.no_new_data_text);
            t_toast.setText(nonewdata);
            t_toast.setTextColor(Color.WHITE);
            // The offset is 50dp in pixels, so at density 2.0 it is 100 px.
            toast1.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL,0,(int)(density*50));
            toast1.show();
        } else {
            String newsnumstring = this.getString(R.string.new_data_number);
            t_toast.setText(String.valueOf(newsnum) + newsnumstring);
            t_toast.setTextColor(Color.WHITE);
            toast1.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL,0,(int)(density*50));
            toast1.show();
        }
        // Cleared so the next toast starts from zero.
        newsnum = 0;
    }  

    /**
     * Takes a View, so its signature fits an android:onClick handler declared in a layout.
     */
    public void OnBackToMain(View v){

        finish();
    }
    
    /**
     * The annotation makes the method callable from page script when this object is registered as
     * a JavaScript interface of a WebView.
     */
    @JavascriptInterface
    public void backtomain(){

        finish();
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        // For example, if the first visible position is 12 and 6 rows are visible, the last
        // visible index is 12 + 6 - 1 = 17.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging starts only when the scroll comes to rest, no load is running, and the last
        // visible position equals the item count, which is one past the last data row, such as the
        // footer.
        if (lastVisibleIndex == adapter.getCount() && !isLoadingMore
                && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

            isLoadingMore = true;

            // The 500 ms delay lets the view settle before the request; the flag is already set,
            // so no other request starts in the meantime.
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

/**
 * Fetches the next page and hands it to toJson. The spinner replaces the footer button while it
 * runs.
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
            // The offset is the number of items already loaded, so with 10 rows shown it sends
            // "10".
            String morelistdata = httprequest.getDataMore(OaUrl+weburl,Psession,"timeline",String.valueOf(mListItems.size()));
            return morelistdata;
        }   
        
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared before parsing, so a failed parse still allows later page requests.
            isLoadingMore=false;
            
            // Parse exceptions are printed and swallowed; the footer is restored below either way.
            try {
                toJson(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            morebutton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);    
            adapter.notifyDataSetChanged();
        }
    }   
    /**
     * Holds a row's title view so that recycled rows skip findViewById.
     */
    public class ViewHolder{

        public TextView subjectText;
    }
    
    public class MyListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * Reassigned on every getView call; it is only meaningful during that call.
         */
        ViewHolder vh;

        public MyListAdapter(Context context){

            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount(){
            return mListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mListItems.get(position);
        }

        @Override
        public long getItemId(int position){
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){           

            // A new row is inflated only when the list offers no recycled view; otherwise the
            // cached holder comes from the view's tag.
            if (convertView == null) {

                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_lv_user_custome, null);
                vh.subjectText = (TextView) convertView.findViewById(R.id.title_tv);
                convertView.setTag(vh);
            }else{

                vh = (ViewHolder) convertView.getTag();
            }
            // Reads the "title" key that getJSONArray and toJson store for each entry.
            vh.subjectText.setText((String) mListItems.get(position).get("title"));

            return convertView;
        }
    }
    
    /**
     * First load. It stores the result in the static list, then picks the screen state in
     * onPostExecute: zero items shows the no-data view, fewer than 10 sets an adapter without a
     * footer, and 10 or more also adds the paging footer.
     */
    private class Getlist extends AsyncTask<Void,Void,LinkedList<Map<String, Object>>>{

        @Override
        protected LinkedList<Map<String, Object>> doInBackground(Void... params) {
            try {
                mListItems = getJSONArray(OaUrl+weburl);
            } catch (Exception e){

                e.printStackTrace();
            }   
            return mListItems;  
        }

        @Override
        protected void onPostExecute(LinkedList<Map<String, Object>> list){
            // Loading is over, so the animation stops and the loading layout is hidden.
            anim.stop();
            layout.setVisibility(View.GONE);
            try {

                if (mListItems.size() == 0) {   

                    actualListView.setVisibility(View.GONE);
                    nodata_layout.setVisibility(View.VISIBLE);
                    mTopImageView.setVisibility(View.GONE);
                    
                } else if (mListItems.size() < 10) {

                    adapter = new MyListAdapter(getApplicationContext());
                    actualListView.setAdapter(adapter);
                } else {

                    // The footer is added as not selectable and before setAdapter, which older
                    // ListView versions require.
                    actualListView.addFooterView(moreview, null, false);
                    actualListView.setFooterDividersEnabled(false);
                    adapter = new MyListAdapter(getApplicationContext());
                    actualListView.setAdapter(adapter);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }   
            super.onPostExecute(list);
        }
    }
    
/**
 * Refetches the first page. It returns null on failure, which keeps the current list.
 */
private class GetDataTask extends AsyncTask< Void, Void, LinkedList<Map<String, Object>> > {  

        @Override  
        protected LinkedList<Map<String, Object>> doInBackground(Void... params) {           
 
            try {
                return getJSONArray(OaUrl+weburl);
            } catch (Exception e){

                e.printStackTrace();
            }   
            return null;  
        }  

        @Override
        protected void onPostExecute(LinkedList<Map<String, Object>> list) {

            if (list != null) {
                mListItems = list;
            }
            // The list is swapped here on the UI thread, and the adapter is told right after.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Ends the refresh indicator, then shows the new-data toast.
            mlistview.onRefreshComplete();
            showtoast();
            super.onPostExecute(list);
        }  
    }  

    /**
     * Opens the tapped entry's "detail_url" in MyWebView.
     */
    private class ClickEvent implements OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long itemId)
        {
            // The click position is used directly as an index into mListItems.
            String detail_url = (String)mListItems.get(position).get("detail_url");
            Intent intent = new Intent(UserCustomeActivity.this,MyWebView.class);
            intent.putExtra("detail_url",detail_url);
            startActivity(intent);
        }
    }
}
