/*
 * Lets the user search files by name: the typed keyword is posted to the stored OA base URL plus
 * the path from the intent, with the saved session sent as a cookie. The JSON array that comes
 * back is turned into FileSearchInfo objects. Those objects both fill the list through
 * FileSearchAdapter and back the item clicks, so searchInfos must hold the same list the adapter
 * shows. Tapping a result opens fileview with that row's q_id, and a progress dialog covers each
 * request.
 */
package com.td.list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.model.FileSearchInfo;
import com.td.ui.adapter.FileSearchAdapter;
import com.td.utils.SoftKeyBoardUtils;
import com.td.utils.ToastUtils;
import com.td.view.fileview;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileSearchActivity extends BaseActivity {

    private ListView filelist;
    private LinearLayout nodata_layout;
    private LinearLayout loading_linearlayout;
    private ImageView loading_pic_iv;
    private EditText keywordEt;
    private Button search_btn;
    private TextView title_tv;

    /**
     * Path appended to OaUrl for the search request; FileSplitActivity, for example, fills the
     * "weburl" extra with its own listing path.
     */
    private String webUrl;

    private Context context;

    private SharedPreferences Shared;//存储文件定义
    private String OaUrl;
    private String Psession;
    private String phpsessidName;
    private String id;
    private String title;
    private ProgressDialog progressDialog;
    /**
     * Most recent search request, kept so the next search can check the previous call before
     * replacing it.
     */
    private RequestCall requestCall;
    /**
     * Results of the last successful response; the click handler indexes it by position, so it
     * must match the list the adapter was built from.
     */
    private List<FileSearchInfo> searchInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_search);
        context = this;
        Intent it = getIntent();
        webUrl = it.getStringExtra("weburl");
        title = it.getStringExtra("title");
        // Login values saved under "login"; missing keys fall back to empty strings, so the URL
        // and cookie are built from whatever was stored.
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");//OA地址
        Psession = Shared.getString("Psession", "");//Session
        phpsessidName = getString(R.string.sessid_name);
        // Reuses the dialog held by the base class in mpDialog for the search progress message.
        progressDialog = mpDialog;
        initView();
    }

    private void initView() {
        title_tv = (TextView) findViewById(R.id.title_tv);
        keywordEt = (EditText) findViewById(R.id.keyword_et);
        search_btn = (Button) findViewById(R.id.search_btn);
        filelist = (ListView) findViewById(R.id.filelist);
        nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
        loading_linearlayout = (LinearLayout) findViewById(R.id.loading_linearlayout);
        loading_pic_iv = (ImageView) findViewById(R.id.loading_pic_iv);

        title_tv.setText(title);
        search_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String keyword = keywordEt.getText().toString();
                // TextUtils.isEmpty only rejects null or zero length, so a keyword of only spaces
                // is still sent.
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtils.show(context, getString(R.string.input_search_file_name));
                } else {
                    SoftKeyBoardUtils.hideInput(context, v);
                    searchFile(keyword);
                }
            }
        });

        filelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                Intent intent = new Intent(context, fileview.class);
                // Position i indexes searchInfos directly, which matches the rows because
                // onResponse built the adapter from that same list.
                intent.putExtra("q_id", searchInfos.get(i).getQ_id());
                startActivity(intent);
            }
        });
    }

    private void searchFile(String keyword) {
        if (requestCall != null && !requestCall.getCall().isExecuted()) {
            boolean executed = requestCall.getCall().isExecuted();
            System.out.println("----------isExecuted--------------" + executed);
            requestCall.cancel();
        }
        // Posts FILE_NAME=keyword to OaUrl + webUrl, with a cookie named by the sessid_name string
        // resource; e.g. keyword "report" sends FILE_NAME=report.
        requestCall = OkHttpUtils.post().url(OaUrl + webUrl).addHeader("Cookie", phpsessidName + "=" + Psession).addParams("FILE_NAME", keyword).build();
        requestCall.execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                progressDialog.setMessage(getString(R.string.searching_text));
                progressDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure only a toast is shown; the list and the no-data view keep the state
                // left by the previous search.
                ToastUtils.show(context, getString(R.string.file_search_error));
            }

            @Override
            public void onResponse(String response, int id) {
                searchInfos = parseJsonData(response);
                // An empty array, or a body that is not a JSON array, gives zero items and shows
                // the no-data layout instead of the list.
                if (searchInfos.size() == 0) {
                    filelist.setVisibility(View.GONE);
                    nodata_layout.setVisibility(View.VISIBLE);
                } else {
                    filelist.setVisibility(View.VISIBLE);
                    nodata_layout.setVisibility(View.GONE);
                    // A new adapter is built for each search, so the list always shows the freshly
                    // assigned searchInfos.
                    FileSearchAdapter adapter = new FileSearchAdapter(context, R.layout.fileitem, searchInfos);
                    filelist.setAdapter(adapter);
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Closes the dialog opened in onBefore.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Parses an array of objects with the keys file_ext, id, name, q_id, update_time and url.
     * Every key is required: getString throws when one is absent, the catch ends the loop, and
     * only the items parsed before that element are returned. A body that is not an array yields
     * an empty list, never null.
     */
    private List<FileSearchInfo> parseJsonData(String jsonString) {
        List<FileSearchInfo> searchInfos = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String fileext = jsonObject.getString("file_ext");
                String idStr = jsonObject.getString("id");
                String name = jsonObject.getString("name");
                String q_id = jsonObject.getString("q_id");
                String update_time = jsonObject.getString("update_time");
                String url = jsonObject.getString("url");

                FileSearchInfo info = new FileSearchInfo();
                info.setFile_ext(fileext);
                info.setId(idStr);
                info.setName(name);
                info.setQ_id(q_id);
                info.setUpdate_time(update_time);
                info.setUrl(url);
                searchInfos.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return searchInfos;
    }

    /**
     * Takes a View so it can serve as a click handler; finishes the activity.
     */
    public void OnBackToMain(View view) {
        finish();
    }
}
