package com.td.list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.view.fileview;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class FileSplitActivity extends BaseActivity {

    private ListView mlistview;
    private MyListAdapter adapter;
    /**
     * Held per instance, so each screen keeps its own list. The adapter and the click handler read
     * this field directly instead of keeping their own copy.
     */
    private LinkedList<Map<String, Object>> mListItems;
    private LinearLayout layout;
    private ImageView loadinggif;
    private TextView title_tv;
    private Button btnbacktomain;
    private Button btnback;
    private AnimationDrawable animation;
    private LinearLayout textnull;
    /**
     * Screen density in pixels per dp, read in onCreate and used by showtoast for the toast
     * offset; it stays 0 until onCreate runs.
     */
    private float density;
    private String now_sort = "0";
    private LinkedList<String> parentIDList = new LinkedList<String>();
    private String parentID = "0";
    private SharedPreferences Shared;//存储文件定义
    private String OaUrl;
    private String Psession;
    private String phpsessidName;
    private String id;
    private String title;
    private String ftype;
    private String weburl;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {// 创建Activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_split); // 显示页面UI
        progressDialog = mpDialog;
        phpsessidName = getString(R.string.sessid_name);
        // 读取存储文件
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");//OA地址
        Psession = Shared.getString("Psession", "");//Session
        Intent it = getIntent();
        id = it.getStringExtra("id");                                            //获取Intent传送的数据
        ftype = it.getStringExtra("ftype");
        title = it.getStringExtra("title");
        // Listing path shared by the list request and the search screen; e.g. id "12" gives
        // /mobile/custom/index/id/12/action/index.
        weburl = "/mobile/custom/index/id/" + id + "/action/index";
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(title);

        // 初始化各个元件
        layout = (LinearLayout) findViewById(R.id.linearLayout1);
        loadinggif = (ImageView) findViewById(R.id.imageView2);
        loadinggif.setVisibility(View.VISIBLE);
        btnbacktomain = (Button) findViewById(R.id.btnbacktomain);
        btnback = (Button) findViewById(R.id.btnback);
        textnull = (LinearLayout) findViewById(R.id.nodata_layout);
        mlistview = (ListView) findViewById(R.id.filelist);

        // The loading image's background must be an AnimationDrawable or this cast throws; the
        // Getlist constructor starts it, so this assignment has to come first.
        animation = (AnimationDrawable) loadinggif.getBackground();
        // The task is built here on the main thread, where its constructor shows the loading
        // layout before the background request begins.
        Getlist getlist = new Getlist();
        getlist.execute();
        DisplayMetrics dm = new DisplayMetrics();
        density = getResources().getDisplayMetrics().density;
        // 监听当选择ListView的其中一项时
        mlistview.setOnItemClickListener(new ClickEvent());
        mlistview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    }

    // 执行异步线程读取JSON资料
    private class Getlist extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {
        /**
         * Start time of the load, taken when the task is built and logged under the tag Time1.
         */
        long starttime = 0;

        public Getlist() {
            starttime = System.currentTimeMillis();// 载入时间记录开始时间
            Log.i("Time1", starttime + "");
            layout.setVisibility(View.VISIBLE);
            // AnimationDrawable.start does nothing while already running, so stopping first makes
            // the animation restart from its first frame.
            if (animation.isRunning()) {
                animation.stop();
            }
            animation.start();
        }

        @Override
        protected LinkedList<Map<String, Object>> doInBackground(Void... params) {
            try {
                // 取得JSON资料
                mListItems = getJSONArray(OaUrl + weburl, "0");
                long endtime = System.currentTimeMillis();//载入时间记录结束时间
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mListItems;
        }

        @Override
        protected void onPostExecute(LinkedList<Map<String, Object>> result) {
            super.onPostExecute(result);
            animation.stop();
            layout.setVisibility(View.GONE);
            try {
                // Reads the field rather than result. getJSONArray returns an empty list on a
                // network or parse failure, so errors also end on the no-data layout.
                if (mListItems.size() == 0) {
                    textnull.setVisibility(View.VISIBLE);
                    mlistview.setVisibility(View.GONE);
                } else {
                    textnull.setVisibility(View.GONE);
                    mlistview.setVisibility(View.VISIBLE);
                    // The application context is only used to get a LayoutInflater for the rows.
                    adapter = new MyListAdapter(getApplicationContext());
                    mlistview.setAdapter(adapter);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    // 设定类别 文件列表属性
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

            convertView = inflater.inflate(R.layout.fileitem, null);

            TextView tv_name = (TextView) convertView.findViewById(R.id.nameText);
            TextView tv_ftype = (TextView) convertView.findViewById(R.id.filetypeText);
            TextView send_time = (TextView) convertView.findViewById(R.id.send_timeText);
            TextView q_id = (TextView) convertView.findViewById(R.id.q_idText);
            TextView file_ext = (TextView) convertView.findViewById(R.id.fileextText);
            ImageView file_img = (ImageView) convertView.findViewById(R.id.imgfile);
            ImageView attach_img = (ImageView) convertView.findViewById(R.id.imgattach);
            TextView parent_id = (TextView) convertView.findViewById(R.id.parent_idText);
            // 通过Map表取得各项属性显示之内容
            String type = (String) mListItems.get(position).get("file_ext");
            tv_name.setText((String) mListItems.get(position).get("name"));
            send_time.setText((String) mListItems.get(position).get("update_time"));
            q_id.setText((String) mListItems.get(position).get("q_id"));
            file_ext.setText(type);
            // Icon choice is an exact, case-sensitive match on file_ext: an empty extension marks
            // a folder and "docx" gets the Word icon. "PDF" or "zip" fall through to the generic
            // icon.
            if (type.equals("")) {
                file_img.setBackgroundResource(R.mipmap.file_icon_folder);
            } else if (type.equals("doc") || type.equals("docx")) {
                file_img.setBackgroundResource(R.mipmap.file_icon_word);
            } else if (type.equals("xls") || type.equals("xlsx")) {
                file_img.setBackgroundResource(R.mipmap.file_icon_excel);
            } else if (type.equals("ppt") || type.equals("pptx")) {
                file_img.setBackgroundResource(R.mipmap.file_icon_ppt);
            } else if (type.equals("pdf")) {
                file_img.setBackgroundResource(R.mipmap.file_icon_pdf);
            } else if (type.equals("jpg") | type.equals("jpeg") | type.equals("png") | type.equals("gif")) {
                file_img.setBackgroundResource(R.mipmap.file_icon_image);
            } else {
                file_img.setBackgroundResource(R.mipmap.file_icon_other);
            }
            return convertView;
        }

    }

    // 点选类别 列表属性
    private class ClickEvent implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) { // 监听点选文件列表项目

            // Folders and files alike open fileview; the row's q_id is the only value passed
            // along.
            String q_id = (String) mListItems.get(position).get("q_id");
            Intent intent = new Intent(FileSplitActivity.this, fileview.class);// Intent跳转页面
            intent.putExtra("q_id", q_id);
            startActivity(intent);


        }
    }

    // 从URL中取得所要资料(q_id)的JSON格式内容
    public LinkedList<Map<String, Object>> getJSONArray(String URL, String Sort)
            throws Exception {
        // Posts A=loadList and Q_ID=Sort, UTF-8 form encoded with the session cookie, and maps
        // each element of the returned array into a map of six strings. Only an HTTP 200 body is
        // read. Any other status, an I/O error or malformed JSON is caught here, and the empty or
        // partial list built so far is returned.
        LinkedList<Map<String, Object>> mListItems = new LinkedList<Map<String, Object>>();// 声明列表阵列Map

        HttpPost httpRequest = new HttpPost(URL);//设定需要POST的网址

        httpRequest.setHeader("Cookie", phpsessidName + "=" + Psession);
        // 表示出要用POST方式送出的变数名及变数内容
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // 新增变数，文件列表(loadList)
        params.add(new BasicNameValuePair("A", "loadList"));

        // 新增变数，传送之子类集号(sort)
        params.add(new BasicNameValuePair("Q_ID", Sort));

        try {

            httpRequest.setEntity(new UrlEncodedFormEntity(params,
                    HTTP.UTF_8));
            // A new DefaultHttpClient is made per call and the call blocks, so this has to run off
            // the main thread, as Getlist does.
            HttpResponse httpResponse = new DefaultHttpClient()
                    .execute(httpRequest);
            StringBuilder builder = new StringBuilder();
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 取得伺服器回传的字符串， 尝试解析JSON格式
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(httpResponse.getEntity()
                                .getContent()));
                // Lines are joined without separators, which the JSON parser does not need.
                for (String s = bufferedReader.readLine(); s != null; s = bufferedReader
                        .readLine()) {
                    builder.append(s);
                }

                String result = builder.toString();
                System.out.println("result----------" + result);

                JSONArray jsonArray = new JSONArray(result);
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    String name, file_ext, update_time, id, q_id, url;

                    JSONObject jsonObject = jsonArray.getJSONObject(i);//提取子项数组里的每个项目

                    // getString throws if any of the six keys is absent; that ends the loop and
                    // keeps only the earlier entries.
                    file_ext = jsonObject.getString("file_ext");
                    id = jsonObject.getString("id");
                    name = jsonObject.getString("name");
                    q_id = jsonObject.getString("q_id");
                    update_time = jsonObject.getString("update_time");
                    url = jsonObject.getString("url");
                    Map<String, Object> item = new HashMap<String, Object>();//装数字入子类MAP阵列
                    item.put("file_ext", file_ext);
                    item.put("id", id);
                    item.put("name", name);
                    item.put("q_id", q_id);
                    item.put("update_time", update_time);
                    item.put("url", url);

                    mListItems.add(item);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mListItems;
    }

    /**
     * Copies the whole stream into a byte array in reads of up to 1024 bytes until read returns
     * -1, then closes both streams. A 2500-byte body, for example, needs at least three reads. The
     * caller's stream is closed here and cannot be read again.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            bout.write(buffer, 0, len);
        }
        bout.close();
        inputStream.close();

        return bout.toByteArray();
    }

    /**
     * Finishes the activity; the View parameter lets it serve as a click handler.
     */
    public void OnBackToMain(View view) {
        finish();
    }

    /**
     * Shows the folder-empty message in a custom white-text layout across the top of the screen.
     * It sits 50 dp down, 50 * density, e.g. 100 pixels at density 2.0, so density must already be
     * set by onCreate.
     */
    public void showtoast() {
        String msg = getString(R.string.folder_is_empty);
        LayoutInflater inflater = getLayoutInflater();
        View toastview = inflater.inflate(R.layout.toast, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setView(toastview);
        TextView text = (TextView) toastview.findViewById(R.id.toastinfo);
        text.setTextColor(Color.WHITE);
        text.setText(msg);
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP,
                0, (int) (50 * density));
        toast.show();
    }

    /**
     * Opens the search screen with this folder's listing path, so the search posts to the same
     * endpoint, and with the query string appended to the title.
     */
    public void onSearchClick(View view) {
        Intent intent = new Intent(this, FileSearchActivity.class);
        intent.putExtra("weburl", weburl);
        intent.putExtra("title", title + getString(R.string.query));
        startActivity(intent);
    }
}
