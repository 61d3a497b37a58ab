/*
 * Form screen that sends the typed text to the server as a new request. onCreate reads the server
 * base URL and the session id saved under the "login" preferences. OnSend starts SubmitTask, whose
 * background step calls submit with OaUrl plus the request path. submit posts the text as the form
 * field "title" with the session cookie. onPostExecute closes the screen with RESULT_OK when the
 * reply's "code" is "ok", and otherwise shows the reply's "tips" text.
 */
package com.td.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class NewOutCheckActivity extends BaseActivity {

    private String OaUrl;
    private String Psession;// cookie 的 PHPSESSID
    private String weburl;
    private EditText content;
    private SharedPreferences Shared;
    private static String phpsessidName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newoutcheck_layout);
        //cookie字段
        phpsessidName = getResources().getString(R.string.sessid_name);
        //获取url
        weburl = getResources().getString(R.string.out_sign_create);
        //提取本地session信息
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        // Both values default to empty when nothing was saved, which gives a cookie of "name=" and
        // a URL that is only the request path.
        Psession=Shared.getString("Psession", "");
        OaUrl = Shared.getString("OaUrl", "");
        content=(EditText) findViewById(com.evtania.app.R.id.content);

    }

    /**
     * 提交出差内容
     * @param view
     */
    public void OnSend(View view) {

        // Each call creates a new task, because an AsyncTask instance can be executed only once.
        new SubmitTask().execute();
    }

    // 回退到出差列表界面
    public void OnBackToList(View view) {
        finish();
    }


    /**
     * 创建出差申请
     * @param url
     * @param content
     * @return
     */
    private String submit(String url, String content) {

        // Returns the response body only for HTTP 200; any other status or any exception leaves
        // the empty string, so failures reach the caller as "" rather than null.
        String jsonData = "";
        // 实例化提交方式
        HttpPost request = new HttpPost(url);

        // The cookie is built by hand as name=value; for example, a name "sid" and a session "abc"
        // give the header "sid=abc".
        request.setHeader("Cookie",phpsessidName + "=" + Psession);// 将session放到cookie中
        List<NameValuePair> params = new ArrayList<NameValuePair>();


        params.add(new BasicNameValuePair("title", content));

        try {
            // UTF-8 form encoding lets non-ASCII text in the title reach the server intact.
            request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));// 对字段值编码
            // 实例化客户端
            HttpClient httpClient = new DefaultHttpClient();

            // 实例化返回类,获取返回信息
            HttpResponse httpResponse = httpClient.execute(request);
            // 获取返回状态参数
            int httpCode = httpResponse.getStatusLine().getStatusCode();

            if (httpCode == HttpStatus.SC_OK) {
                jsonData = EntityUtils.toString(httpResponse.getEntity());// 在返回数据中提取返回信息
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    class SubmitTask extends AsyncTask<Void, Void, String> {

        String myContent="";

        @Override
        protected void onPreExecute() {

            // The text is read here on the UI thread so that doInBackground never touches the
            // view.
            myContent=content.getText().toString();
            //判断有没有填写内容，如果有，提交数据，没有，弹出提示并停止请求

            if(TextUtils.isEmpty(myContent)){
                Toast.makeText(NewOutCheckActivity.this,getResources().getString(R.string.empty_alert),Toast.LENGTH_SHORT).show();
                // Cancelling before the work starts means doInBackground and onPostExecute do not
                // run, so the progress dialog is shown only on the path that later dismisses it.
                super.cancel(true);
            }
            else {
                mpDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            return submit(OaUrl + weburl, myContent);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mpDialog.dismiss();
            if(result!=null) {
                try {
                    JSONObject json = new JSONObject(result);
                    String code = json.getString("code");
                    // Only an exact "ok" counts as success; any other code shows the server's
                    // "tips" message and leaves the typed text on screen for another try.
                    if(code.equals("ok")) {

                        Toast.makeText(NewOutCheckActivity.this,"创建成功", Toast.LENGTH_SHORT).show();

                        //创建成功，返回出差列表

                            setResult(Activity.RESULT_OK);
                            // RESULT_OK tells an activity that started this one for a result that
                            // the entry was created.
                            finish();

                    }else{
                        Toast.makeText(NewOutCheckActivity.this,json.getString("tips"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
