package com.td.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.DownloadBitmapTask;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshListView;
import com.td.model.DocRelationsInfo;
import com.td.ui.adapter.DocRelationsAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class documentview2 extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        AbsListView.OnScrollListener {

    private static int s = 5;

    private AnimationDrawable anim;

    private FlowListAdapter flowAdapter;

    private String OaUrl;
    private String Psession;
    private String Uid;
    private Context context;
    private HttpRequest httprequest;
    private LinkedList<Map<String, Object>> attachmentListItems;

    private LinkedList<Map<String, Object>> commentListItems;
    private CommentListAdapter commentAdapter;

    private EditText commentEditText;

    private String q_id;
    private String ftype;


    private boolean isMoreThan1102;


    private String phpsessidName;


    private DocRelationsAdapter docRelationsAdapter;

    private LinearLayout loadingLayout;
    private ImageView loadinggif;
    private RelativeLayout moreLoadingLayout;
    private RelativeLayout morebutton;
    private TextView moretext;
    private View moreview;
    private WebView webview;

    final Handler handler;

    private class GetAttachmentListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String url = OaUrl + "/mobile/document/attachmentlist?P=" + Psession
                    + "&id=" + q_id;
            if (isMoreThan1102 && "todo".equals(ftype)) {
                url += "&type=handle";
            }
            String result = httprequest.getDataList(url, Psession, "", Uid);
            System.out.println("GetAttachmentListTask---------result=======" + result);
            // The server sends the JSON string "NODATA" (quotes included) for no data. Returning
            // null here, or for an empty array, makes onPostExecute pass isEmpty=true to
            // stopLoading.
            if (result.equals("\"NODATA\"")) {
                return null;
            } else {
                // A JSONException part way through keeps the rows already added and still returns
                // "OK", so a bad row hides only itself and those after it.
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    int len = jsonArray.length();
                    if (len == 0) {
                        return null;
                    }
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        // These seven fields are required and a missing one throws. The four read
                        // with optString below fall back to an empty string.
                        String file_ext = jo.getString("file_ext");
                        String file_name = jo.getString("file_name");
                        String file_size = jo.getString("file_size");
                        String file_type = jo.getString("file_type");
                        String is_image = jo.getString("is_image");
                        String file_url = jo.getString("file_url");
                        String image_url = jo.getString("image_url");
                        //编辑权限
                        String edit_priv = jo.optString("edit_priv");
                        String upload_url = jo.optString("upload_url");
                        //下载权限
                        String download_priv = jo.optString("download_priv");
                        String file_id = jo.optString("file_id");
                        // The map keys differ from the JSON names (file_name becomes fileName, and
                        // so on). AttachmentListAdapter reads these keys.
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("fileName", file_name);
                        map.put("fileUrl", file_url);
                        map.put("imageUrl", image_url);
                        map.put("fileSize", file_size);
                        map.put("file_ext", file_ext);
                        map.put("file_type", file_type);
                        map.put("is_image", is_image);

                        map.put("edit_priv", edit_priv);
                        map.put("upload_url", upload_url);
                        map.put("download_priv", download_priv);
                        map.put("file_id", file_id);
                        attachmentListItems.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            boolean isEmpty = (result == null);

            // When stopLoading returns true, no adapter is built and the list keeps its old one.
            if (stopLoading(isEmpty)) return;

            // A new adapter is built on each successful load rather than notifying the old one.
            attachmentAdapter = new AttachmentListAdapter(documentview2.this);
            attachmentList.setAdapter(attachmentAdapter);

            super.onPostExecute(result);
        }
    }

    /**
     * Posts a new comment for q_id as a form field CONTENT, then reloads the comment list on
     * success.
     */
    private class SendSuggestionTask extends AsyncTask<Void, Void, String> {
        private String contenttext; // 内容

        public SendSuggestionTask(String contenttext) {
            super();
            this.contenttext = contenttext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            HttpPost httpreqest = new HttpPost(OaUrl
                    + "/mobile/document/createcomment/id/" + q_id);
            // The session goes in by hand as a cookie named phpsessidName, because this request
            // uses its own DefaultHttpClient and not httprequest.
            httpreqest.setHeader("Cookie", phpsessidName + "=" + Psession);
            List<NameValuePair> params1 = new ArrayList<NameValuePair>();
            params1.add(new BasicNameValuePair("CONTENT", contenttext));

            try {
                httpreqest.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
                HttpResponse response = new DefaultHttpClient()
                        .execute(httpreqest);

                StringBuilder sBuilder = new StringBuilder();
                // Any status other than 200, or any exception, leaves result as "". The JSONObject
                // parse in onPostExecute then fails, so the text field and keyboard stay as they
                // are.
                if (response.getStatusLine().getStatusCode() == 200) {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(response.getEntity()
                                    .getContent()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sBuilder.append(line);
                    }
                    result = sBuilder.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject tempObject;
            try {
                tempObject = new JSONObject(result);
                String codestr = tempObject.getString("type");
                // The list is cleared before reloading. GetCommentListTask skips maps already
                // present, so without the clear, entries that are no longer on the server would
                // remain.
                if (codestr != null && codestr.equals("success")) {
                    commentListItems.clear();
                    new GetCommentListTask().execute();

                } else if (codestr != null && codestr.equals("error")) {
                    String msg = tempObject.getString("content");
                    Toast.makeText(documentview2.this, msg, Toast.LENGTH_SHORT)
                            .show();
                }
                // Runs for any parsed reply, including a type that is neither success nor error.
                // The typed text is dropped and the keyboard hidden.
                commentEditText.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Binds commentListItems to commentitem rows. The list is shared with GetCommentListTask and
     * SendSuggestionTask.
     */
    public class CommentListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public CommentListAdapter(Context context) {
            super();
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return commentListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return commentListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are rebound in full below, so each view's text always comes from the
            // current position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.commentitem, null);
            }

            ImageView avatarImage = (ImageView) convertView.findViewById(R.id.avatarImage);
            TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
            TextView contentText = (TextView) convertView.findViewById(R.id.contentText);
            TextView timeText = (TextView) convertView.findViewById(R.id.timeText);
            String avatarUrl = (String) commentListItems.get(position).get("avatarUrl");
            // avatarUrl is a path joined to OaUrl. A new download task starts every time a row is
            // bound, including on scroll.
            new DownloadBitmapTask(OaUrl + avatarUrl, Psession, avatarImage).execute();
            nameText.setText((String) commentListItems.get(position).get("name"));
            contentText.setText((String) commentListItems.get(position).get("content"));
            timeText.setText((String) commentListItems.get(position).get("time"));
            TextView task_tv = (TextView) convertView.findViewById(R.id.task_tv);
            task_tv.setText((String) commentListItems.get(position).get("task"));

            return convertView;
        }
    }

    private class GetCommentListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Comment list for document q_id. The "NODATA", empty and parse-error cases behave as
            // in GetAttachmentListTask.
            String url = OaUrl + "/mobile/document/commentlist/id/" + q_id;
            String result = httprequest.getDataList(url, Psession, "", Uid);
            System.out.println("GetCommentListTask---------result=======" + result);
            if (result.equals("\"NODATA\"")) {
                return null;
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    int len = jsonArray.length();
                    if (len == 0) {
                        return null;
                    }
                    // 逆序添加数据
                    for (int i = len - 1; i >= 0; i--) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        String avatarUrl = jo.getString("user_avatar");
                        String name = jo.getString("user_name");
                        String content = jo.getString("content");
                        String time = jo.getString("create_time");
                        String task = jo.getString("task");
                        String comment_id = jo.optString("comment_id");
                        String is_create = jo.optString("is_create");
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("avatarUrl", avatarUrl);
                        map.put("name", name);
                        map.put("content", content);
                        map.put("task", task);
                        map.put("time", time);
                        map.put("comment_id", comment_id);
                        map.put("is_create", is_create);
                        // HashMap equality compares all seven entries. A comment that matches one
                        // already in the list in every field is added only once.
                        if (!commentListItems.contains(map)) {
                            commentListItems.add(map);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            boolean isEmpty = (result == null);

            if (stopLoading(isEmpty)) return;

            commentAdapter = new CommentListAdapter(documentview2.this);
            commentList.setAdapter(commentAdapter);

            super.onPostExecute(result);
        }
    }

    /**
     * Binds flowListItems to flowitem rows. One row is one step of the document's flow.
     */
    public class FlowListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public FlowListAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return flowListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return flowListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.flowitem, null);
            }

            TextView stepText = (TextView) convertView.findViewById(R.id.stepText);
            TextView step_num_tv = (TextView) convertView.findViewById(R.id.step_num_tv);
            TextView titleText = (TextView) convertView.findViewById(R.id.titleText);
            TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
            TextView startTimeText = (TextView) convertView.findViewById(R.id.startTimeText);
            TextView endTimeText = (TextView) convertView.findViewById(R.id.endTimeText);
            TextView useTimeText = (TextView) convertView.findViewById(R.id.useTimeText);
            stepText.setText((String) flowListItems.get(position).get("step"));
            titleText.setText((String) flowListItems.get(position).get("title"));
            nameText.setText((String) flowListItems.get(position).get("name"));
            startTimeText.setText((String) flowListItems.get(position).get("startTime"));
            endTimeText.setText((String) flowListItems.get(position).get("endTime"));
            useTimeText.setText((String) flowListItems.get(position).get("useTime"));
            // The step number goes into both stepText and step_num_tv.
            step_num_tv.setText((String) flowListItems.get(position).get("step"));


            String useTime = (String) flowListItems.get(position).get("useTime");
            if (!TextUtils.isEmpty(useTime)) {
                try {
                    SpannableString spannableString = new SpannableString(useTime);
                    // The color depends on the prefix of useTime: "结束" is red and "办理中" is green.
                    if (useTime.startsWith("结束")) {
                        useTimeText.setTextColor(getResources().getColor(R.color.normal_red));
                    } else if (useTime.startsWith("办理中")) {
                        useTimeText.setTextColor(getResources().getColor(R.color.normal_green));
                    }
                    useTimeText.setText(spannableString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }
    }

    private LinkedList<Map<String, Object>> flowListItems;
    private ListView flowList;

    private class GetFlowListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Flow steps for document q_id. The "NODATA", empty and parse-error cases behave as in
            // GetAttachmentListTask.
            String url = OaUrl + "/mobile/document/flowlist/id/" + q_id;
            String result = httprequest.getDataList(url, Psession, "", Uid);
            System.out.println("GetFlowListTask---------result=======" + result);
            if (result.equals("\"NODATA\"")) {
                return null;
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    int len = jsonArray.length();
                    if (len == 0) {
                        return null;
                    }
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        String step = jo.getString("task_num");
                        String title = jo.getString("task_name");
                        String name = jo.getString("task_user");
                        String startTime = jo.getString("start_time");
                        String endTime = jo.getString("end_time");
                        String useTime = jo.getString("task_time");
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("step", step);
                        map.put("title", title);
                        map.put("name", name);
                        if ("".equals(startTime)){
                            map.put("startTime", "");
                        }else {
                            map.put("startTime", startTime);
                        }

                        // A non-empty end time gets the "至" prefix, so "10:30" shows as "至10:30".
                        // An empty one stays empty, so no bare "至" appears.
                        if ("".equals(endTime)){
                            map.put("endTime", "");
                        }else {
                            map.put("endTime", "至" + endTime);
                        }

                        map.put("useTime", useTime);
                        flowListItems.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            boolean isEmpty = (result == null);

            if (stopLoading(isEmpty)) return;

            flowAdapter = new FlowListAdapter(documentview2.this);
            flowList.setAdapter(flowAdapter);

            super.onPostExecute(result);
        }
    }

    private TextView titleText;
    private String relationsUrl;
    private boolean relationsIsLoaded;

    /**
     * Loads the first page of related documents. isShowLoading picks the full loading overlay
     * (true) or finishing a pull-to-refresh (false).
     */
    private class GetRelationsListTask extends AsyncTask<Void, Void, String> {

        private boolean isShowLoading = false;

        public GetRelationsListTask(boolean isShowLoading) {
            this.isShowLoading = isShowLoading;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isShowLoading) {
                showLoading();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = relationsUrl + "?q_id=" + q_id;
            String result = httprequest.getDataList(url, Psession, "document_relations", Uid);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (isShowLoading) {
                stopLoading(false);
            } else {
                pullToRefreshListView.onRefreshComplete();
            }
            // This is set whatever the result, even an empty or unparsable one.
            relationsIsLoaded = true;
            // An empty result leaves the list and the no-data layout as they were.
            if (!TextUtils.isEmpty(result)) {
                List<DocRelationsInfo> resultList = parseJsonData(result);
                if (resultList != null && resultList.size() > 0) {
                    pullToRefreshListView.setVisibility(View.VISIBLE);
                    nodataLayout.setVisibility(View.GONE);
                    if (docRelationsInfoList.size() > 0) {
                        docRelationsInfoList.clear();
                    }
                    docRelationsInfoList.addAll(resultList);
                    // The adapter is created once and reused on later refreshes through
                    // replaceAll.
                    if (docRelationsAdapter == null) {
                        docRelationsAdapter = new DocRelationsAdapter(context, R.layout.item_doc_relations, docRelationsInfoList);
                        relation_listview.setAdapter(docRelationsAdapter);
                    } else {
                        docRelationsAdapter.replaceAll(docRelationsInfoList);
                    }

                    // Ten is the page size. A first page with fewer than ten entries means there
                    // is nothing more to fetch.
                    if (resultList.size() < 10) {// 只有一页不显示加载更多
                        if (relation_listview.getFooterViewsCount() > 0) {// 最后一页，加载更多无数据，不再监听滚动
                            relation_listview.removeFooterView(moreview);// 移除加载更多
                        }
                        relation_listview.setOnScrollListener(null);// 不再监听滚动
                    } else {
                        //布置listview底部提示加载更多
                        relation_listview.addFooterView(moreview);// 添加加载更多视图
                        relation_listview.setFooterDividersEnabled(false);// 隐藏分隔线
                        // The footer and scroll listener are only attached here, after
                        // docRelationsAdapter has been set. GetRelationsMoreTask depends on that
                        // when it calls replaceAll.
                        relation_listview.setOnScrollListener(documentview2.this);// 添加监听滚动
                    }
                } else {
                    pullToRefreshListView.setVisibility(View.GONE);
                    nodataLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Loads the next page of related documents. isLoadingMore is true for as long as the request
     * is running.
     */
    private class GetRelationsMoreTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoadingMore = true;
            moreLoadingLayout.setVisibility(View.VISIBLE);
            morebutton.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String url = relationsUrl + "?q_id=" + q_id;
            // The offset is the number of items already held. With 10 loaded, the request asks
            // from 10 onward.
            String n = docRelationsInfoList.size() + "";
            return httprequest.getDataMore(url, Psession, "document_relations", n);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            isLoadingMore = false;
            morebutton.setVisibility(View.VISIBLE);
            moreLoadingLayout.setVisibility(View.GONE);
            // The exact reply "NOMOREDATA" (quotes included) ends paging: scrolling and taps on
            // the footer no longer load anything.
            if ("\"NOMOREDATA\"".equals(result)) {// 到底了，不再监听滚动，不可再点击加载更多
                relation_listview.setOnScrollListener(null);
                moreview.setOnClickListener(null);
                moretext.setText(R.string.all_been_loaded);
                moreview.setFadingEdgeLength(0);
            } else if (!TextUtils.isEmpty(result)) {
                // A page that is empty or cannot be parsed adds nothing and leaves paging as it
                // is.
                List<DocRelationsInfo> mAllRecevingsList = parseJsonData(result);
                if (mAllRecevingsList != null && mAllRecevingsList.size() > 0) {
                    docRelationsInfoList.addAll(mAllRecevingsList);

                    // The whole accumulated list is handed over again, not only the new page.
                    docRelationsAdapter.replaceAll(docRelationsInfoList);
                }
            }
        }
    }

    private boolean isLoadingMore;
    private ListView relation_listview;


    private ListView attachmentList;
    private AttachmentListAdapter attachmentAdapter;
    private PullToRefreshListView pullToRefreshListView;
    private LinearLayout nodataLayout;
    private ListView commentList;
    private Bitmap bitmap;

    private List<DocRelationsInfo> docRelationsInfoList;


    /**
     * Web view client that keeps the session cookie on each navigation and shows the frame
     * animation while a page loads.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("-------shouldOverrideUrlLoading()--------");
            // 同步cookies
            httprequest.synCookies(documentview2.this, url, Psession);
            view.loadUrl(url);
            // Returning true marks the URL as handled, since it was loaded above with the cookie
            // set.
            return true;
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时取消加载
            handler.cancel();
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            getCookie("onPageStarted()");
            loadinggif.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            //使用动画
            Drawable mdrawable = loadinggif.getBackground();
            // The cast requires loadinggif's background to be an AnimationDrawable. Otherwise this
            // throws.
            anim = ((AnimationDrawable) mdrawable);
            // Stopping first makes the animation restart from its first frame when a new page
            // starts during a running one.
            anim.stop();
            anim.start();//开始播放帧动画
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            getCookie("onPageFinished()");
            // anim is set in onPageStarted, so this depends on a start callback having come first.
            anim.stop();// 停止播放帧动画
            loadingLayout.setVisibility(View.GONE);
            webview.requestFocus();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }


}
