/*
 * Activity that shows one contact's profile. onCreate loads the row labels, the stored session
 * (OaUrl, Psession) and the contact id from the Intent, then starts getUserInfoTask. That task
 * posts the id to the server and, back on the UI thread, turns each JSON key into a labelled row
 * inside linearlayout. The top_contact value from that response sets the frequent-contact button
 * text, and setFrequentContactsClick toggles it with a second request, setting isOperated on
 * success. Leaving through OnBack or the back key returns RESULT_OK only when ftype is 577 and a
 * toggle succeeded; deleteFromGroup instead returns result code 2 with the contact's name and id.
 */
package com.td.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.newemail;
import com.lidroid.xutils.BitmapUtils;
import com.td.lib.BaseActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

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
import org.json.JSONObject;

public class WeiXunAllContactsDetail extends BaseActivity {
    private final String TAG = getClass().getSimpleName();
    private String q_id;
    private String q_name;
    /**
     * Caller mode read from the Intent, default 0; only 577 makes a successful toggle get reported
     * back as RESULT_OK.
     */
    private int ftype;
    private ImageView imageAvatar;
    /**
     * qq through gangwei, and avatars, hold localized row labels loaded in onCreate, not contact
     * data; onPostExecute renames server keys to these labels and then compares against them, e.g.
     * key.equals(phone).
     */
    private String qq;
    private String workphone;
    private String phone;
    private String Email;
    private String name;
    private String department;
    private String sex;
    private String part;
    private LinearLayout linearlayout;
    private String individuality_signature;
    private String job;
    private String gangwei;
    /**
     * Raw "whitelist" value from the user-info response: "0" hides the email, message and
     * frequent-contact buttons, "1" shows them, and any other value or a missing key leaves them
     * as they are.
     */
    private String whitelist;
    private boolean isGroup;
    private Boolean isMyInfo;
    /**
     * The "login" preferences supply the server base OaUrl and the session id Psession, which
     * every request sends as the cookie phpsessidName=Psession.
     */
    private SharedPreferences Shared;
    private String OaUrl;
    private String Psession;
    private String phpsessidName;
    private String weburl;
    private String avatars;
    BitmapUtils bitmapUtils;
    private Button messageButton;
    private Button emailButton;
    private Button deleteButton;
    /**
     * "1" makes the delete button visible, but only when the profile is not the user's own.
     */
    private String is_group_mamage;
    private Button set_frequent_contact_btn;
    /**
     * "0" means the contact is not a frequent contact. It stays null until the user-info response
     * arrives; a toggle while it is still null takes the non-"0" branch, so success sets it to
     * "0".
     */
    private String top_contact;
    /**
     * Shared dialog from the base class, shown only for the duration of the toggle request.
     */
    private ProgressDialog progressDialog;
    /**
     * Set to true by any successful toggle and never reset, even if a second toggle undoes the
     * first.
     */
    private boolean isOperated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_contacts_detail);
        progressDialog = mpDialog;
        progressDialog.setMessage(getString(R.string.loading_set_contacts));

        // Labels must be loaded before the task starts, because onPostExecute matches keys against
        // them.
        avatars = getString(R.string.avatars);
        name = getString(R.string.name);
        department = getString(R.string.department);
        sex = getString(R.string.sex);
        part = getString(R.string.part);
        qq = getString(R.string.qq);
        phone = getString(R.string.phone);
        workphone = getString(R.string.workphone);
        Email = getString(R.string.Email);
        individuality_signature = getString(R.string.individuality_signature);
        job = getString(R.string.job);
        gangwei = getString(R.string.gangwei);

        bitmapUtils = new BitmapUtils(this);
        phpsessidName = getString(R.string.sessid_name);
        weburl = getString(R.string.url_user_detail);
        // With no stored login, both values fall back to empty, so request URLs are just the
        // relative paths and the cookie value is empty.
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");

        Intent intent = getIntent();
        q_id = intent.getStringExtra("q_id");
        q_name = intent.getStringExtra("q_name");
        // A missing extra gives 0, so only callers that pass 577 receive RESULT_OK.
        ftype = intent.getIntExtra("ftype", 0);
        isGroup = intent.getBooleanExtra("isGroup", false);
        isMyInfo = intent.getBooleanExtra("isMyInfo", false);
        is_group_mamage = intent.getStringExtra("is_group_mamage");

        emailButton = (Button) findViewById(R.id.email_button);
        messageButton = (Button) findViewById(R.id.message_button);
        deleteButton = (Button) findViewById(R.id.delete_button);
        set_frequent_contact_btn = (Button) findViewById(R.id.set_frequent_contact_btn);

        // The user's own profile hides email and message. The delete button is only considered for
        // others and otherwise keeps its visibility from the layout.
        if (isMyInfo) {
            emailButton.setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);
        } else {
            if (is_group_mamage != null && is_group_mamage.equals("1")) {
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
        linearlayout = (LinearLayout) findViewById(R.id.linearLayout1);
        imageAvatar = (ImageView) findViewById(R.id.imageAvatar);
        // Started last so that every view the task touches has already been looked up.
        new getUserInfoTask().execute();
    }

    /**
     * Opens the URL's content stream and builds a Drawable from it on the calling thread. On a
     * malformed URL or an IO error the exception is only printed, and the stream passed on stays
     * null.
     */
    public static Drawable loadImageFromUrl(String url) {
        URL m;
        InputStream i = null;
        try {
            m = new URL(url);
            i = (InputStream) m.getContent();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Drawable d = Drawable.createFromStream(i, "src");
        return d;
    }

    /**
     * Without a successful toggle in mode 577 no result is set, so the caller gets the default
     * cancelled result.
     */
    public void OnBack(View v) {
        if (isOperated && ftype == 577) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Two-item chooser for a number: item 0 dials right away via ACTION_CALL, for example "tel:" +
     * "123", and item 1 opens an SMS compose screen addressed to "smsto:123".
     */
    public void txtphone(final String number) {
        final String[] items = new String[]{getString(R.string.str_phonecall),
                getString(R.string.str_message)};
        String title = getString(R.string.telephone);
        AlertDialog.Builder builder = new AlertDialog.Builder(WeiXunAllContactsDetail.this);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent pickdialIntent = new Intent(Intent.ACTION_CALL, Uri
                                .parse("tel:" + number));
                        startActivity(pickdialIntent);
                        break;
                    case 1:
                        Uri uri = Uri.parse("smsto:" + number);
                        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                        startActivity(it);
                        break;
                }
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.create().show();
    }

    /**
     * Opens the mail composer with this contact as the recipient; this screen stays on the back
     * stack.
     */
    public void sendemail(View v) {
        Intent intent = new Intent(this, newemail.class);
        intent.putExtra("user_name", q_name);
        intent.putExtra("user_id", q_id);
        intent.putExtra("chooseintent", 2);
        startActivity(intent);
    }

    /**
     * Opens the message screen for this contact and then finishes this one, so pressing back from
     * messages skips the profile.
     */
    public void sendmessage(View v) {
        Intent intent = new Intent(context, messageview.class);
        intent.putExtra("q_id", q_id);
        intent.putExtra("q_name", q_name);
        startActivity(intent);
        finish();
    }

    /**
     * Result code 2 tells the caller to remove the contact, passing user_name and user_uid; it
     * differs from RESULT_OK, which is used for toggles.
     */
    public void deleteFromGroup(View v) {
        Intent data = new Intent();
        data.putExtra("user_name", q_name);
        data.putExtra("user_uid", q_id);
        setResult(2, data);
        finish();
    }

    // 设置常用联系人
    public void setFrequentContactsClick(View v) {
        // The same endpoint both sets and cancels. The client only sends user_id and, on status
        // "ok", flips its local top_contact: for example "0" becomes "1" and the button offers
        // cancelling.
        String urlPath = getString(R.string.set_frequentContacts_url);
        OkHttpUtils.post()
                .url(OaUrl + urlPath)
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("user_id", q_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Shown here and dismissed in onAfter, so the dialog closes after both
                        // success and error.
                        progressDialog.show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String status = json.getString("status");
                            if ("ok".equals(status)) {
                                isOperated = true;
                                // The constant goes first so that a null top_contact, when the
                                // profile never loaded, does not throw.
                                if ("0".equals(top_contact)) {
                                    set_frequent_contact_btn.setText(getString(R.string
                                            .cancel_frequent_contact));
                                    top_contact = "1";
                                    Toast.makeText(context, "设置成功！", Toast.LENGTH_SHORT).show();
                                } else {
                                    set_frequent_contact_btn.setText(getString(R.string
                                            .set_frequent_contact));
                                    top_contact = "0";
                                    Toast.makeText(context, "取消成功！", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // On failure top_contact is unchanged, so it still tells which
                                // action was attempted.
                                if ("0".equals(top_contact)) {
                                    Toast.makeText(context, "设置失败！", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "取消失败！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network errors are only logged; the user sees no message, but onAfter
                        // still closes the dialog.
                        Log.e("WeiXunAllConteacts", e.getMessage());
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press after a successful toggle in mode 577 sets RESULT_OK and finishes; every
        // other case falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isOperated) {
            if (ftype == 577) {
                setResult(RESULT_OK);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts form fields ATYPE=getUserInfo and Q_ID. The body is returned only on HTTP 200; any
     * other status or any exception yields null.
     */
    private class getUserInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String url = OaUrl + weburl;
            HttpPost request = new HttpPost(url);
            request.setHeader("Cookie", phpsessidName + "=" + Psession);
            List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
            urlParameters.add(new BasicNameValuePair("ATYPE", "getUserInfo"));
            urlParameters.add(new BasicNameValuePair("Q_ID", q_id));
            String strResult = null;
            try {
                // Form values are URL-encoded as UTF-8.
                request.setEntity(new UrlEncodedFormEntity(urlParameters, "UTF-8"));
                HttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(request);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    strResult = EntityUtils.toString(response.getEntity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result leaves the screen empty, and the buttons keep their layout defaults.
            if (result == null) {
                return;
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                // jsonObject is assigned before this getString, so a missing top_contact key is
                // caught while the rows below are still built.
                top_contact = jsonObject.getString("top_contact");
                if ("0".equals(top_contact)) {
                    set_frequent_contact_btn.setText(getString(R.string.set_frequent_contact));
                } else {
                    set_frequent_contact_btn.setText(getString(R.string.cancel_frequent_contact));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only null when the body itself failed to parse as JSON.
            if (jsonObject == null) {
                return;
            }
            // Rows are added in the order keys() yields them, one row per kept key.
            Iterator<String> itor = jsonObject.keys();
            while (itor.hasNext()) {
                String key = itor.next();
                System.out.println("key" + key);
                String value = null;
                try {
                    value = jsonObject.get(key).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The avatar is never a row. "0" and "1" pick bundled images; any other value is
                // treated as a path under OaUrl, e.g. "a.png" loads OaUrl + "a.png" through
                // BitmapUtils, with avatar0 showing until it arrives.
                if (key.equals("avatar")) {
                    imageAvatar.setImageResource(R.mipmap.avatar0);
                    System.out.println("avatar--value=========" + value);
                    if (value.equals("0"))
                        imageAvatar.setImageResource(R.mipmap.avatar0);
                    else if (value.equals("1"))
                        imageAvatar.setImageResource(R.mipmap.avatar1);
                    else {
                        String urlHead = OaUrl + value;
                        bitmapUtils.display(imageAvatar, urlHead);
                    }
                } else if ("whitelist".equals(key)) {
                    // Kept for the button logic after the loop, not shown as a row.
                    whitelist = value;
                } else {
                    // Keys with an empty value produce no row and no divider.
                    if (value.length() > 0) {
                        if (key.equals("avatar")) {
                            key = avatars;
                        } else {
                            // Known server keys are swapped for localized labels; any unknown key
                            // keeps its raw name as the label.
                            if (key.equals("user_name"))
                                key = name;
                            else if (key.equals("dept_name"))
                                key = department;
                            else if (key.equals("sex")) {
                                key = sex;
                                if (TextUtils.isEmpty(value)) {
                                    continue;
                                }
                            } else if (key.equals("user_priv"))
                                key = part;
                            else if (key.equals("oicq_no"))
                                key = qq;
                            else if (key.equals("tel_no_dept"))
                                key = workphone;
                            else if (key.equals("mobile_no"))
                                key = phone;
                            else if (key.equals("email"))
                                key = Email;
                            else if (key.equals("signature"))
                                key = individuality_signature;
                            else if (key.equals("priv_name"))
                                key = job;
                            else if ("position".equals(key)) {
                                key = gangwei;
                            } else if ("top_contact".equals(key)) {
                                continue;
                            }
                        }
                        // Divider: full width, 1 px high, with a 10 px top margin. Each row wraps
                        // its height and has 5 px side margins.
                        LinearLayout.LayoutParams lineParams = new LinearLayout
                                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        lineParams.setMargins(0, 10, 0, 0);
                        LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                                        .WRAP_CONTENT);
                        linearParams1.setMargins(5, 10, 5, 0);

                        LinearLayout linear = new LinearLayout(WeiXunAllContactsDetail.this);
                        linear.setPadding(0, 10, 0, 10);
                        // 添加属性
                        TextView tabType = new TextView(WeiXunAllContactsDetail.this);
                        tabType.setTextColor(Color.rgb(51, 51, 51));
                        tabType.setTextSize(16);
                        tabType.getPaint().setFakeBoldText(true);
                        tabType.setText(key);
                        linear.addView(tabType);

                        // The match works because key now holds the phone label. The mobile number
                        // is shown as a blue underlined link whose tap opens txtphone, unless the
                        // value is the literal "不公开".
                        if (key.equals(phone)) {
                            TextView tabValue = new TextView(WeiXunAllContactsDetail.this);
                            tabValue.setTextColor(Color.rgb(127, 127, 127));
                            tabValue.setTextSize(16);
                            tabValue.setText(Html.fromHtml("<font color=blue><u>" + value + "</u></font>"));
                            final String number = value;
                            tabValue.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!"不公开".equals(number)) {
                                        txtphone(number);
                                    }
                                }
                            });
                            linear.addView(tabValue);
                        } else if (key.equals(workphone)) {
                            TextView tabValue = new TextView(WeiXunAllContactsDetail.this);
                            tabValue.setTextColor(Color.rgb(127, 127, 127));
                            tabValue.setTextSize(16);
                            tabValue.setText(Html.fromHtml("<font color=blue><u>" + value + "</u></font>"));
                            final String number = value;
                            tabValue.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent pickdialIntent = new Intent(Intent.ACTION_CALL, Uri
                                            .parse("tel:" + number));
                                    startActivity(pickdialIntent);
                                }
                            });
                            linear.addView(tabValue);
                        } else {
                            TextView tabValue = new TextView(WeiXunAllContactsDetail.this);
                            tabValue.setTextColor(Color.rgb(127, 127, 127));
                            tabValue.setTextSize(16);
                            tabValue.setText(value);
                            linear.addView(tabValue);
                        }
                        // Every row is attached; its divider only while more keys remain.
                        linear.setLayoutParams(linearParams1);
                        linearlayout.addView(linear);
                        if (itor.hasNext()) {
                            View divider = new View(WeiXunAllContactsDetail.this);
                            divider.setLayoutParams(lineParams);
                            divider.setBackgroundColor(Color.rgb(200, 207, 212));
                            linearlayout.addView(divider);
                        }
                    }
                }
            }

            // 控制底部按钮的显示和隐藏
            if ("0".equals(whitelist)) {
                emailButton.setVisibility(View.GONE);
                messageButton.setVisibility(View.GONE);
                set_frequent_contact_btn.setVisibility(View.GONE);
            } else if ("1".equals(whitelist)) {
                emailButton.setVisibility(View.VISIBLE);
                messageButton.setVisibility(View.VISIBLE);
                set_frequent_contact_btn.setVisibility(View.VISIBLE);
            }
        }
    }

}
