/*
 * Loads a list of periodicals for the logged-in user and opens PeriodicalSecList for the tapped
 * one. onCreate reads the base URL, session and UID from the "login" preferences, starts the
 * loading animation and runs Getlist. Getlist's background step calls getJSONArray, which fetches
 * the list and turns each entry into a map of id, title and url. onPostExecute stops the animation
 * and shows either the no-data layout or the titles through a SimpleAdapter. The click handler
 * reads title and url from mListItems by position.
 */
package com.td.list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PeriodicalList extends BaseActivity {
    private TextView title;

    private String weburl;
    private String Uid;
    private String Psession;
    private ListView listview;

    private SimpleAdapter adapter;
    private HttpRequest httprequest;

    private SharedPreferences Shared;
    private String OaUrl;

    private LinearLayout layout;
    private AnimationDrawable anim;
    private ImageView loadinggif;
    private LinearLayout nodata_layout;
    /**
     * Held per instance. onCreate resets it, and the background task
     * replaces it.
     */
    private LinkedList<Map<String, Object>> mListItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.periodicallist);
        title = (TextView) findViewById(R.id.textView1);

        Intent intent = this.getIntent();
        title.setText(intent.getStringExtra("title"));
        listview = (ListView) findViewById(R.id.listview);
        weburl = getString(R.string.url_periodical);
        Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");
        Uid = Shared.getString("UID", "");

        httprequest = new HttpRequest();
        layout = (LinearLayout) findViewById(R.id.linearLayout1);
        loadinggif = (ImageView) findViewById(R.id.imageView2);
        nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
        // The image's background replaces this AnimationDrawable on the next line; stopping and
        // then starting restarts it from the first frame.
        anim = new AnimationDrawable();
        loadinggif.setVisibility(View.VISIBLE);
        anim = (AnimationDrawable) loadinggif.getBackground();
        anim.stop();
        anim.start();
        mListItems = new LinkedList<Map<String, Object>>();
        new Getlist().execute();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PeriodicalList.this, PeriodicalSecList.class);
                // The position indexes mListItems, the same list handed to the adapter in
                // onPostExecute.
                intent.putExtra("title", mListItems.get(position).get("title").toString());
                intent.putExtra("url", mListItems.get(position).get("url").toString());
                startActivity(intent);
            }
        });
    }

    private class Getlist extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {

        @Override
        protected LinkedList<Map<String, Object>> doInBackground(Void... params) {
            try {
                // On any exception mListItems keeps its previous value. On the first run that is
                // the empty list from onCreate, so onPostExecute shows the no-data view.
                mListItems = getJSONArray(OaUrl + weburl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mListItems;
        }

        @Override
        protected void onPostExecute(LinkedList<Map<String, Object>> result) {
            anim.stop();
            layout.setVisibility(View.GONE);
            try {
                // Reads the field rather than result; both refer to the same list, because
                // doInBackground returns the field.
                if (mListItems.size() == 0) {
                    listview.setVisibility(View.GONE);
                    nodata_layout.setVisibility(View.VISIBLE);
                } else {
                    listview.setVisibility(View.VISIBLE);
                    // Only the title key is bound, to R.id.tv in each row; id and url stay in the
                    // maps for the click handler.
                    adapter = new SimpleAdapter(getApplicationContext(),
                            mListItems,
                            R.layout.periodical_item,
                            new String[]{"title"},
                            new int[]{R.id.tv});
                    listview.setAdapter(adapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * 内容 返回
     *
     * @param weburl 列表地址
     */
    public LinkedList<Map<String, Object>> getJSONArray(String weburl)
            throws Exception {

        LinkedList<Map<String, Object>> mlist = new LinkedList<Map<String, Object>>();
        String periodical = "periodical";
        // getDataList is given the session, the type string "periodical" and the UID. Its reply is
        // handled below as the quoted string "NODATA", the string IsLost, or a JSON array of
        // objects with id, title and url.
        String json = httprequest.getDataList(weburl, Psession, periodical, Uid);
        // A quoted "NODATA" reply means there are no entries, so an empty list is returned and the
        // no-data view shows.
        if (json.equals("\"NODATA\"")) {
            return mlist;
        }
        // An IsLost reply sends the user back to the login screen with RELOGIN set to isLost and
        // closes this list.
        if (json.equals("IsLost")) {
            Intent it = new Intent();
            it.putExtra("RELOGIN", "isLost");
            it.setClass(PeriodicalList.this, login.class);
            startActivity(it);
            this.finish();
        }
        JSONArray jArray = new JSONArray(json);// 由返回的字符串新建一个JSONArray
        int length = jArray.length();

        for (int i = 0; i < length; i++) {
            JSONObject jobj = jArray.getJSONObject(i);
            String id = jobj.getString("id");
            String title = jobj.getString("title");
            String url = jobj.getString("url");
            Map<String, Object> maplist = new HashMap<String, Object>();
            maplist.put("id", id);
            maplist.put("title", title);
            maplist.put("url", url);
            mlist.add(maplist);
        }

        return mlist;
    }

    public void OnBackToMain(View v) {
        this.finish();
    }

}
