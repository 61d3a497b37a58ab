/*
 * Lets the user pick departments from a server list and returns the people in them to the calling
 * screen. onCreate reads the saved server address and session from the "login" preferences and
 * starts GetList, which posts A=get_Dept and fills mListItems before MyListAdapter is attached.
 * Row taps, Chooseall and ChooseContrary keep the adapter's check state and mChoosedItems in step.
 * OnOK joins the chosen dept_id values and GetDepartmentHumanTask posts A=get_USER, fills
 * userListItems and finishes with result code 2. Finish, used by the finish button and the back
 * key, returns code 0 with whatever userListItems holds.
 */
package com.td.list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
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

public class deptchoose extends BaseActivity {

    /**
     * Result code sent by Finish. OnOK's success path uses 2 instead, so the caller can tell a
     * completed lookup from a plain exit.
     */
    private static final int DEPT_CHOOSE_CODE = 0;
    private SharedPreferences Shared;
    /**
     * Address is OaUrl followed by the url_dept_choose path. Both requests post to it and are told
     * apart by their "A" parameter.
     */
    private String OaUrl, Psession, Address;
    private String phpsessidName;
    private String weburl;
    private String type;
    private ListView humanchooselist;
    /**
     * adapter is created only in GetList.onPostExecute when departments arrive. Until then it is
     * null, and Chooseall and ChooseContrary return early.
     */
    private MyListAdapter adapter, firstadapter;
    private ArrayList<Map<String, Object>> mListItems;
    /**
     * Holds the selected departments as maps with only dept_name and dept_id. OnOK builds its id
     * list from these.
     */
    private ArrayList<Map<String, Object>> mChoosedItems;
    /**
     * Filled by GetDepartmentHumanTask with one map per person and returned as the "mChoosedItems"
     * extra by both exits.
     */
    private ArrayList<Map<String, Object>> userListItems;
    private LinearLayout nodata_layout;
    /**
     * Shared by getView and onItemClick. Each reassigns it from the row being bound or tapped
     * before use.
     */
    private ViewHolder holder = null;
    /**
     * Alternates on each Chooseall press. Taps on single rows do not change it.
     */
    private Boolean isChooseAll = false;
    private ProgressDialog mpDialog;

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deptchoose);
        Shared = this.getSharedPreferences("login", MODE_PRIVATE);
        phpsessidName = this.getString(R.string.sessid_name);
        weburl = this.getString(R.string.url_dept_choose);
        humanchooselist = (ListView) findViewById(R.id.humanchooselist);
        nodata_layout = (LinearLayout) this.findViewById(R.id.nodata_layout);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");
        // OaUrl defaults to an empty string, so without a stored login Address is just the
        // relative path.
        Address = OaUrl + weburl;
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        mListItems = new ArrayList<Map<String, Object>>();
        mChoosedItems = new ArrayList<Map<String, Object>>();
        userListItems = new ArrayList<Map<String, Object>>();
        // Must run before GetList is built, because the GetList constructor calls mpDialog.show().
        InitProgress();
        GetList ml = new GetList();
        ml.execute();
        // The listener is set right after the task starts. Until onPostExecute attaches an adapter
        // the list has no rows to tap.
        humanchooselist.setOnItemClickListener(new ClickEvent());
    }

    public void InitListView() {
    }

    // 从服务器获取部门列表
    @SuppressWarnings("deprecation")
    public void getContactList(String address) throws Exception {
        String path = address;
        HttpPost httpPost = new HttpPost(path);
        System.out.println("按部门选取--deptchoose--getContactList--path==" + path);
        // The session is sent as a cookie named by the sessid_name resource, so the server sees
        // the logged-in session.
        httpPost.addHeader("Cookie", phpsessidName + "=" + Psession);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("A", "get_Dept"));
        // The type extra is passed on only when it is exactly "message" or "email". Any other
        // value, including null, sends no type parameter.
        if ("message".equals(type))
            params.add(new BasicNameValuePair("type", "message"));
        else if ("email".equals(type))
            params.add(new BasicNameValuePair("type", "email"));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = new DefaultHttpClient().execute(httpPost);
            StringBuilder builder = new StringBuilder();
            // Any status other than 200 leaves mListItems unchanged, which onPostExecute then
            // shows as the no-data layout.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                // readLine drops line breaks, so a multi-line body is joined into one string
                // before JSON parsing.
                for (String s = reader.readLine(); s != null; s = reader.readLine()) {
                    builder.append(s);
                }
                String result = builder.toString();
                System.out.println("按部门选取--deptchoose--getContactList--result==" + result);
                JSONArray array = new JSONArray(result);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // optString yields an empty string for a missing key, so absent fields become
                    // "" rather than throwing.
                    String DeptRate = obj.optString("rating");
                    String DeptName = obj.optString("dept_name");
                    String DeptId = obj.optString("dept_id");
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("dept_name", DeptName);
                    map.put("dept_id", DeptId);
                    map.put("rate", DeptRate);
                    // Runs on the background thread. The list is only read on the UI thread after
                    // doInBackground has returned.
                    mListItems.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads departments off the UI thread. The constructor runs on the creating thread and shows
     * the dialog before execute.
     */
    private class GetList extends AsyncTask<Void, Void, String> {
        public GetList() {
            mpDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                getContactList(Address);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The returned string is unused. onPostExecute decides what to show from mListItems
            // alone.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mpDialog.dismiss();
            if (mListItems == null || mListItems.size() == 0) {
                nodata_layout.setVisibility(View.VISIBLE);
                humanchooselist.setVisibility(View.GONE);
            } else {
                nodata_layout.setVisibility(View.GONE);
                humanchooselist.setVisibility(View.VISIBLE);
                // A new adapter wraps mListItems directly, so row positions match indexes in
                // mListItems.
                adapter = new MyListAdapter(mListItems, deptchoose.this);
                humanchooselist.setAdapter(adapter);
            }
        }

    }

    @SuppressWarnings("deprecation")
    public class MyListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<Map<String, Object>> list;
        /**
         * map holds each row's checked flag by position. state holds checked positions in the
         * order they were checked, with no duplicates.
         */
        private Map<Integer, Boolean> map;
        private List<Integer> state;

        public MyListAdapter(ArrayList<Map<String, Object>> list, Context context) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            map = new HashMap<Integer, Boolean>();
            state = new ArrayList<Integer>();
            // 默认情况下全都是没有选中
            for (int i = 0; i < list.size(); i++) {
                // mChoosedItems is empty when GetList builds the adapter, so every row takes the
                // else branch and starts unchecked.
                if (mChoosedItems.size() != 0) {
                    for (int j = 0; j < mChoosedItems.size(); j++) {
                        if (list.get(i).get("user_uid").equals(mChoosedItems.get(j).get("user_uid"))) {
                            map.put(i, true);
                            break;
                        }
                        map.put(i, false);
                    }
                } else {
                    map.put(i, false);
                }
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Adapter中的逻辑变量和方法
        public void setCheckItem(int position, Boolean value) {
            map.put(position, value);
            // Removing the boxed Integer first and then re-adding it keeps a position from
            // appearing twice in state. Unchecking leaves it out.
            if (state.contains(position)) {
                state.remove(Integer.valueOf(position));
            }
            if (value) {
                state.add(Integer.valueOf(position));
            }
        }

        public Boolean getCheckItem(int position) {
            // Returns null for a position never put in the map. The constructor fills every
            // position from 0 to size-1.
            return map.get(position);
        }

        public long[] getCheckItemIds() {
            int len = state.size();
            long[] result = new long[len];
            for (int i = 0; i < len; i++) {
                // Positions come back in check order. For example, checking rows 4 then 1 gives
                // {4, 1}.
                result[i] = state.get(i).intValue();
            }
            return result;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                // A recycled convertView keeps its ViewHolder in the tag, so inflation and
                // findViewById run only for new rows.
                convertView = inflater.inflate(R.layout.deptitem, null);
                holder.deptName = (TextView) convertView.findViewById(R.id.textView1);
                holder.deptid = (TextView) convertView.findViewById(R.id.textView4);
                holder.checkchoosed = (CheckBox) convertView.findViewById(R.id.checkBox1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String rate = (String) (list.get(position).get("rate"));
            String deptName = (String) (list.get(position).get("dept_name"));
            String deptid = (String) (list.get(position).get("dept_id"));
            // rating must be an integer string. Integer.parseInt throws NumberFormatException on
            // anything else, including the empty string optString returns for a missing key.
            int r = Integer.parseInt(rate);
            // 按部门层级缩进显示
            for (int i = 1; i < r; i++) {
                // Adds two spaces per level above 1. Rate "3" loops for i=1 and 2, giving four
                // leading spaces; rate "1" or lower adds none.
                deptName = "  " + deptName;
            }
            holder.deptName.setText(deptName);
            holder.deptid.setText(deptid);
            // 刷新界面获取到正确的选取值
            holder.checkchoosed.setChecked(map.get(position));
            return convertView;
        }
    }

    private class ClickEvent implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // 通过getView中保存在tag里的holder来获取选中状态
            holder = (ViewHolder) v.getTag();
            // 切换点击项的选中状态
            holder.checkchoosed.toggle();
            // mListItems is non-empty whenever an adapter and rows exist, so taps normally take
            // the else branch.
            if (mListItems.size() == 0) {
                firstadapter.setCheckItem(position, holder.checkchoosed.isChecked());
                mChoosedItems.remove(position);
            } else {
                // The adapter map is updated from the toggled checkbox, so later rebinds of this
                // row show the same state.
                adapter.setCheckItem(position, holder.checkchoosed.isChecked());
                if (holder.checkchoosed.isChecked() == true) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("dept_name", mListItems.get(position).get("dept_name"));
                    map.put("dept_id", mListItems.get(position).get("dept_id"));
                    // Only name and id are copied, which is all OnOK and the reverse lookup need.
                    mChoosedItems.add(map);
                    System.out.println(mChoosedItems);
                } else {
                    for (int i = 0; i < mChoosedItems.size(); i++) {
                        String Position_deptid = (String) mChoosedItems.get(i).get("dept_id");
                        String List_deptid = (String) mListItems.get(position).get("dept_id");
                        // Entries are matched by dept_id, so unchecking removes the department
                        // whatever its position in mChoosedItems.
                        if (Position_deptid.equals(List_deptid)) {
                            mChoosedItems.remove(i);
                        }
                    }
                }
            }
        }
    }

    private void InitProgress() {
        String message = getString(R.string.finding_please_wait);
        mpDialog = new ProgressDialog(this);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setMessage(message);
        // Spinner style with a message only. The same dialog is shown and dismissed by both
        // network tasks.
        mpDialog.setIndeterminate(false);
    }

    // 拿到部门ID到远程服务器获取部门人员详细资料
    @SuppressWarnings("unchecked")
    public void OnOK(View V) {
        String strChoosedItemsID = "";
        // With nothing selected only a short toast is shown and no request is sent.
        if (mChoosedItems.size() <= 0) {
            Toast.makeText(this, "请选择要发送的人员", Toast.LENGTH_SHORT).show();
        } else {
            for (int i = 0; i < mChoosedItems.size(); i++) {
                // Ids are joined with commas and no trailing comma. For example, ids 3, 7 and 12
                // become "3,7,12".
                strChoosedItemsID = strChoosedItemsID + mChoosedItems.get(i).get("dept_id");
                if (i < mChoosedItems.size() - 1)
                    strChoosedItemsID = strChoosedItemsID + ",";
            }
            // The joined string becomes params[0] of doInBackground and is sent as Q_ID.
            new GetDepartmentHumanTask().execute(strChoosedItemsID);// 根据ID获取详细列表(包括人名字啊等等)
        }
    }

    private class GetDepartmentHumanTask extends AsyncTask<String, Void, Void> {

        public GetDepartmentHumanTask() {
            mpDialog.show();
        }

        @SuppressWarnings({"deprecation"})
        @Override
        protected Void doInBackground(String... params) {
            String strChoosedItemsID = params[0];
            // Posts to the same Address as the department list. A=get_USER asks for the people of
            // the departments in Q_ID.
            HttpPost httpPost = new HttpPost(Address);
            httpPost.addHeader("Cookie", phpsessidName + "=" + Psession);
            List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
            httpParams.add(new BasicNameValuePair("A", "get_USER"));
            httpParams.add(new BasicNameValuePair("Q_ID", strChoosedItemsID));
            if ("message".equals(type))
                httpParams.add(new BasicNameValuePair("type", "message"));
            else if ("email".equals(type))
                httpParams.add(new BasicNameValuePair("type", "email"));
            System.out.println("按部门选取,获取部门人员--deptchoose--OnOK--Q_ID==" + strChoosedItemsID);
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(httpParams, HTTP.UTF_8));
                HttpResponse response = new DefaultHttpClient().execute(httpPost);
                StringBuilder builder = new StringBuilder();
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    for (String s = reader.readLine(); s != null; s = reader.readLine()) {
                        builder.append(s);
                    }
                    String result = builder.toString();
                    System.out.println("按部门选取,获取部门人员--deptchoose--OnOk--result==" + result);
                    JSONArray array = new JSONArray(result);
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // getString throws JSONException for a missing key. The catch below ends
                        // parsing, and people parsed before that entry stay in userListItems.
                        String user_uid = obj.getString("user_uid");
                        String user_name = obj.getString("user_name");
                        String user_id = obj.getString("user_id");
                        String priv_name = obj.getString("priv_name");
                        String dept_name = obj.getString("dept_name");
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("user_uid", user_uid);
                        map.put("user_name", user_name);
                        map.put("user_id", user_id);
                        map.put("priv_name", priv_name);
                        map.put("dept_name", dept_name);
                        userListItems.add(map);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mpDialog.dismiss();
            // An empty result, from a failed request, bad JSON or no people, shows a toast and
            // keeps the screen open so the user can choose again.
            if (userListItems.size() == 0) {
                Toast.makeText(context, "选择部门人员失败，请重新选择!", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("mChoosedItems", userListItems);
                intent.putExtras(bundle);
                // Code 2 marks a completed lookup. The people list goes under the key
                // "mChoosedItems" even though it holds users rather than departments.
                setResult(2, intent);
                finish();
            }
        }
    }

    public void OnFinish(View V) {
        Finish();
    }

    /**
     * Returns userListItems as it stands, which is empty unless a lookup has already filled it.
     */
    public void Finish() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mChoosedItems", userListItems);
        intent.putExtras(bundle);
        setResult(DEPT_CHOOSE_CODE, intent);
        finish();
    }

    @SuppressWarnings("unchecked")
    public void Chooseall(View V) {
        // Does nothing before the department list has loaded.
        if (adapter == null)
            return;
        isChooseAll = !isChooseAll;
        System.out.println("isChooseAll====" + isChooseAll);
        // The selection is rebuilt from scratch, so no department is added twice.
        if (mChoosedItems.size() > 0) {
            mChoosedItems.clear();
        }
        if (isChooseAll) {
            // humanchooselist.getCount() matches mListItems.size() because the adapter wraps that
            // list, so index i is a valid mListItems index.
            for (int i = 0; i < humanchooselist.getCount(); i++) {
                adapter.setCheckItem(i, true);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("dept_name", mListItems.get(i).get("dept_name"));
                map.put("dept_id", mListItems.get(i).get("dept_id"));
                mChoosedItems.add(map);
            }
        } else {
            for (int i = 0; i < humanchooselist.getCount(); i++) {
                adapter.setCheckItem(i, false);
            }
        }
        // Checkbox views are refreshed only here, after the map has been updated for every row.
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void ChooseContrary(View V) {
        if (adapter == null)
            return;
        if (mChoosedItems.size() > 0) {
            mChoosedItems.clear();
        }
        for (int i = 0; i < humanchooselist.getCount(); i++) {
            // Flips every row: checked rows become unchecked, and unchecked rows are checked and
            // added. mChoosedItems ends up holding only the rows checked after the flip.
            if (adapter.getCheckItem(i)) {
                adapter.setCheckItem(i, false);
            } else {
                adapter.setCheckItem(i, true);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("dept_name", mListItems.get(i).get("dept_name"));
                map.put("dept_id", mListItems.get(i).get("dept_id"));
                mChoosedItems.add(map);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Caches one row's views, stored as the row's tag in getView and read back in onItemClick.
     */
    public final class ViewHolder {
        public TextView deptName;
        public TextView deptid;
        public CheckBox checkchoosed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press returns through Finish with code 0. Repeat events from a held key are
        // ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Finish();
        }
        // Returning true marks every key event as handled, including keys other than back.
        return true;
    }

}
