/*
 * Shows one email from the outbox in a WebView inside a ViewFlipper. It lets the user step to the
 * neighbouring email with buttons or a horizontal swipe, delete it, resend to its recipient, or
 * download attachments. onCreate reads the login session and the intent extras, InitView wires the
 * title bar and footer, and InitNewWebView builds a page that loads detail_url with the session
 * cookie. The loaded page calls buildHead through the "Android" JavaScript bridge, which sets the
 * title and starts changebtnNextTask; that task fills jsonobjectLast and jsonobjectNext, which
 * lastWebview and nextWebview later read. Every list position visited is collected and returned to
 * the caller when the user goes back or deletes.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.TongDagov.R;
import com.android.TongDagov.newemail;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.isAppAvailible;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class emailDraftboxview extends BaseActivity {

    private WebView webview;
    /**
     * detail_url is rewritten on every navigation so it always points at the current email;
     * leftbtnfunc and title are filled by buildHead from the page's JSON.
     */
    private String detail_url, Psession, OaUrl, q_id,leftbtnname,leftbtnfunc,title;
    private SharedPreferences Shared;
    /**
     * Result codes handed back to the launching activity: 4 after a successful delete (with
     * deletedPosition), 5 on a normal return (readPositionList only).
     */
    public static final int DELETE_RESULT_CODE = 4;
    public static final int ISREAD_RESULT_CODE = 5;
    /**
     * Created with the activity on the main thread, so runnables posted from bridge callbacks run
     * on the UI thread.
     */
    private Handler mHandler = new Handler();
    private LinearLayout layout;
    private RelativeLayout layout2;
    private ImageView loadinggif;
    private ImageView imgDelete;
    private ImageView imgReply;
    private Button btnLeft;
    private AnimationDrawable anim;
    private TextView textTitle;
    private HttpRequest httprequest;
    private ViewFlipper viewFlipper;
    private Button btnLast;
    private Button btnNext;
    /**
     * Both stay null until the first neighbour response is parsed; the swipe handler tests for
     * null before reading them.
     */
    JSONObject jsonobjectLast;
    JSONObject jsonobjectNext;
    private String attachment_url, filename, filemimetype;
    /**
     * Every position shown, starting with the opening one; revisiting an email adds it again, so
     * duplicates are possible.
     */
    private ArrayList<Integer> positionList;
    /**
     * Index of the current email in the caller's list: lastWebview decrements it, nextWebview
     * increments it. Opening at 3 then Next, Next, Last gives positionList 3, 4, 5, 4.
     */
    private Integer position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emaildraftboxview);

        Shared = getSharedPreferences("login", Context.MODE_PRIVATE);// 获取用户登录信息的值
        Psession = Shared.getString("Psession", "");
        OaUrl = Shared.getString("OaUrl", "");

        Intent intent = getIntent();
        detail_url = intent.getStringExtra("detail_url");
        q_id = intent.getStringExtra("q_id");

        // Falls back to 0 when the caller passes no position.
        position = intent.getIntExtra("position", 0);
        positionList = new ArrayList<Integer>();
        positionList.add(position);

        // Initially the recipient of this email; after navigating, these hold the neighbour's
        // from_name and from_user_id instead, and OnReply sends to whoever is stored here.
        user_name = intent.getStringExtra("to_name");
        subject = intent.getStringExtra("subject");
        user_id = intent.getStringExtra("to_user_id");

        System.out.println("this email's detail_url============" + detail_url);

        anim = new AnimationDrawable();
        // Used only by the runnables that CountTimeThread posts.
        handler = new Handler();

        // InitView and the viewFlipper lookup must come before the first WebView loads, because
        // its page callbacks touch layout, loadinggif and viewFlipper.
        InitView();
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        viewFlipper.addView(InitNewWebView());

    }

    public void InitView() {
        layout = (LinearLayout) findViewById(R.id.linearLayout1);
        layout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        loadinggif = (ImageView) findViewById(R.id.imageView2);
        // The loading overlay stays hidden until onPageStarted shows it.
        layout.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        btnLeft=(Button)findViewById(R.id.btnLeft);
        textTitle=(TextView)findViewById(R.id.textTitle);
        // The left title button runs whatever page function buildHead last supplied.
        btnLeft.setOnClickListener(leftbtnclick);
        initbtnLastNext();
        initImagebtn();
    }

    public void initbtnLastNext() {
        btnLast = (Button) findViewById(R.id.btn_last_title);
        btnNext = (Button) findViewById(R.id.btn_next_title);

        btnLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastWebview();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextWebview();
            }
        });

        // Touch listeners only swap pressed and normal images; returning false lets the click
        // listener still fire.
        btnLast.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnLast.setBackgroundResource(R.mipmap.btn_last_title);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnLast.setBackgroundResource(R.mipmap.btn_last_title0);
                }
                return false;
            }
        });
        btnNext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnNext.setBackgroundResource(R.mipmap.btn_next_title);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnNext.setBackgroundResource(R.mipmap.btn_next_title0);
                }
                return false;
            }
        });
    }

    public void initImagebtn() {
        imgDelete = (ImageView) findViewById(R.id.img_delete);
        imgReply = (ImageView) findViewById(R.id.img_reply);

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("点击了下端的删除图标!!!!!!!!q_id-----" + q_id);
                deleteEmailDialog(q_id);
            }
        });

        imgReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("点击了下端的回复图标!!!!!!!!!!!!");
                OnReply();
            }
        });

        imgDelete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_DOWN){
                    imgDelete.setImageResource(R.mipmap.btn_delete0);
                }else if (event.getAction()==MotionEvent.ACTION_UP){
                    imgDelete.setImageResource(R.mipmap.btn_delete);
                }
                return false;
            }
        });

        imgReply.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_DOWN){
                    imgReply.setImageResource(R.mipmap.btn_resend0);
                }else if (event.getAction()==MotionEvent.ACTION_UP){
                    imgReply.setImageResource(R.mipmap.btn_resend);
                }
                return false;
            }
        });
    }

    /**
     * Asks for confirmation, then sends the delete request directly inside the dialog callback and
     * waits for its body before finishing or showing a failure toast.
     */
    public void deleteEmailDialog(final String q_id) {
        new AlertDialog.Builder(this).setTitle("删除提示!")
                .setIcon(android.R.drawable.ic_menu_delete)
                .setMessage("确认删除此邮件吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        System.out.println("点击删除！！！");
                        // Only the exact body "OK" counts as success; any other reply, including
                        // null, leads to the failure toast.
                        final String deleteResult = httprequest.putRequest(OaUrl + "/mobile/email/deleteoutbox/id/" + q_id, Psession);
                        if ("OK".equals(deleteResult)) {
                            System.out.println("删除成功！！！！！！！！！！！！！");
                            finishAndResultDelete();
                        } else {
                            Toast.makeText(emailDraftboxview.this, getString(R.string.delete_eamil_failure), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                }).create().show();
    }

    /**
     * Each call replaces the httprequest and webview fields, so both always refer to the most
     * recently created page; the left button and cookie sync act on that page.
     */
    public View InitNewWebView() {
        httprequest = new HttpRequest();
        webview = new WebView(emailDraftboxview.this);
        WebSettings websettings = webview.getSettings();

        //正确做法是将 HTML 代码中的用户交互设计为需要触发 JavaScript 代码执行的事件，而不是自动调用 JavaScript 代码。
        //执行 JavaScript 的正确方式是使用 loadUrl(String) 和 javascript: URI 方案（schema）。
        //由于 Java 方法默认不可以被 JavaScript 调用，应用程序必须通过 addJavascriptInterface(Object, String) 方法将 Java 对象绑定到 JavaScript 中。
        websettings.setJavaScriptEnabled(true);
        // Exposes the methods marked @JavascriptInterface (buildHead, backToList, showTips,
        // ShowPic) to page scripts as the object "Android".
        webview.addJavascriptInterface(this, "Android");
        // Cookies are synced before loadUrl so the first request already carries the session.
        httprequest.synCookies(emailDraftboxview.this, detail_url, Psession);
        webview.loadUrl(detail_url);
        System.out.println("emailOutboxview-------detail_url========" + detail_url);

        webview.setWebViewClient(new MyWebViewClient());
        webview.setDownloadListener(new MyWebViewDownLoadListener());

        // Swipe detection for moving between emails is attached to every new page.
        webview.setOnTouchListener(webviewOnTouchListener);
        return webview;
    }

    @SuppressLint("NewApi")
    private void changeBtnNextLast() {
        String response=httprequest.putRequest(OaUrl + "/mobile/email/getOutboxneighbor/Q_ID/" +
                        q_id,
                Psession);
        try {
            JSONObject jsonobject1=new JSONObject(response);
            jsonobjectLast=jsonobject1.getJSONObject("Last");
            jsonobjectNext=jsonobject1.getJSONObject("Next");
            System.out.println("Last===========" + jsonobjectLast);
            System.out.println("Next===========" + jsonobjectNext);

            // A q_id of "NODATA" marks that there is no email on that side.
            if (jsonobjectLast.getString("q_id").equals("NODATA")){
                btnLast.setVisibility(View.GONE);
            }else {
                btnLast.setVisibility(View.VISIBLE);
            }

            // With no Next button, Last is pinned to the right edge; the rule is removed only when
            // Next changes from GONE back to VISIBLE, so it is never removed twice.
            if (jsonobjectNext.getString("q_id").equals("NODATA")){
                btnNext.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnLast
                        .getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                btnLast.setLayoutParams(layoutParams);
            }else{
                if (btnNext.getVisibility()==View.GONE){
                    btnNext.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnLast
                            .getLayoutParams();
                    // removeRule needs API 17, hence the NewApi suppression on this method.
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    btnLast.setLayoutParams(layoutParams);
                }

            }

        }catch(JSONException e){
            e.printStackTrace();}
    }

    /**
     * Moves to the previous email using the cached neighbour JSON. If a JSONException occurs, the
     * fields read before it keep their new values and the rest keep their old ones.
     */
    private void lastWebview() {

        try {
            q_id = jsonobjectLast.getString("q_id");
            --position;
            positionList.add(position);
            System.out.println("lastWebview---position===" + position);
            user_name = jsonobjectLast.getString("from_name");
            subject = jsonobjectLast.getString("subject");
            user_id = jsonobjectLast.getString("from_user_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For example, a detail URL ending in "Q_ID/12" with the neighbour id 9 becomes one ending
        // in "Q_ID/9".
        detail_url = changeUrlID(detail_url, q_id);

        // The flipper briefly holds the old page at index 0 and the new one at index 1. showNext
        // displays index 1, and removing index 0 leaves a single child again.
        viewFlipper.addView(this.InitNewWebView());
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
        viewFlipper.showNext();
        viewFlipper.removeViewAt(0);
    }

    private void nextWebview() {
        try {
            q_id = jsonobjectNext.getString("q_id");
            ++position;
            positionList.add(position);
            System.out.println("nextWebview---position===" + position);
            user_name = jsonobjectNext.getString("from_name");
            subject = jsonobjectNext.getString("subject");
            user_id = jsonobjectNext.getString("from_user_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        detail_url = changeUrlID(detail_url, q_id);
        viewFlipper.addView(this.InitNewWebView());
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
        // With two children, showPrevious wraps from index 0 to 1 as well, so only the slide
        // direction differs from lastWebview.
        viewFlipper.showPrevious();
        viewFlipper.removeViewAt(0);
    }

    /**
     * Called by page script on the bridge thread, not the UI thread, so all view changes are
     * posted to mHandler. Expects JSON like {"left":{"n":...,"a":...},"title":...}; on a parse
     * error the earlier values stay and the post still runs.
     */
    @JavascriptInterface
    public void buildHead(String buildhead){
        try {
            JSONObject jsonObject = new JSONObject(buildhead);
            JSONObject btnleft=jsonObject.getJSONObject("left");
            leftbtnname=btnleft.getString("n");
            leftbtnfunc=btnleft.getString("a");
            title=jsonObject.getString("title");
        }catch (JSONException e){
            e.printStackTrace();
        }
       mHandler.post(new Runnable() {
            public void run() {
                btnLeft.setVisibility(View.VISIBLE);
                textTitle.setVisibility(View.VISIBLE);
                textTitle.setText(title);
                // Each page that reports its header triggers a fresh neighbour lookup for the
                // current q_id.
                new changebtnNextTask().execute();
            }
        });
    }
    private View.OnClickListener leftbtnclick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Wraps the stored function name in single quotes inside a javascript: URL, so the
            // page runs M.page.run with it.
            String url = "javascript:M.page.run('" + leftbtnfunc + "')";
            webview.loadUrl(url);
        }
    };

    @SuppressLint("NewApi")
    private class changebtnNextTask extends AsyncTask<Void,Void,String>{

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try {
                JSONObject jsonobject1=new JSONObject(response);
                jsonobjectLast=jsonobject1.getJSONObject("Last");
                jsonobjectNext=jsonobject1.getJSONObject("Next");
                System.out.println("Last===========" + jsonobjectLast);
                System.out.println("Next===========" + jsonobjectNext);

                if (jsonobjectLast.getString("q_id").equals("NODATA")){
                    btnLast.setVisibility(View.GONE);
                }else {
                    btnLast.setVisibility(View.VISIBLE);
                }

                if (jsonobjectNext.getString("q_id").equals("NODATA")){
                    btnNext.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnLast
                            .getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    btnLast.setLayoutParams(layoutParams);
                }else{
                    if (btnNext.getVisibility()==View.GONE){
                        btnNext.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnLast
                                .getLayoutParams();
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        btnLast.setLayoutParams(layoutParams);
                    }

                }

            }catch(JSONException e){
                // A reply that is not the expected JSON leaves the cached neighbours and the
                // buttons as they were.
                e.printStackTrace();}

        }

        @Override
        protected String doInBackground(Void... params) {
            String responselastnext = httprequest.putRequest(OaUrl + "/mobile/email/getOutboxneighbor/Q_ID/" +
                            q_id,
                    Psession);
            return responselastnext;
        }
    }

    /**
     * A drag counts as a swipe when it moves more than 50 px horizontally while staying within 20
     * px vertically of the touch-down point. For example, down at (100,200) then move to (160,210)
     * gives dx 60 and dy 10, which opens the Last email.
     */
    private View.OnTouchListener webviewOnTouchListener = new View.OnTouchListener() {
        float x, y, mx, my;
        boolean canSwipe;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    System.out.println("按下事件------DOWN");
                    x = event.getX();
                    y = event.getY();
                    // canSwipe is reset on each touch-down, so each gesture can trigger at most
                    // one navigation.
                    canSwipe = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    System.out.println("移动事件");
                    mx = event.getX();
                    my = event.getY();

                    if ((Math.abs(my - y) < 20) && (canSwipe == true)) {
                        if ((mx - x) > 50) {
                            canSwipe = false;
                            try {
                                // Shows a toast instead of navigating when the neighbour list is
                                // not yet loaded or that side is NODATA.
                                if (jsonobjectLast == null || jsonobjectLast.getString("q_id").equals("NODATA")) {
                                    Toast.makeText(emailDraftboxview.this, "无新邮件", Toast.LENGTH_SHORT).show();
                                }else{
                                    lastWebview();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if ((x - mx) > 50) {
                            canSwipe = false;
                            try {
                                if (jsonobjectNext == null || jsonobjectNext.getString("q_id").equals("NODATA")) {
                                    Toast.makeText(emailDraftboxview.this, "无新邮件", Toast.LENGTH_SHORT).show();
                                }else {
                                    nextWebview();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    System.out.println("抬起事件------UP");
                    break;
                default:
                    System.out.println("其他事件---------DEFAULT");
                    break;
            }

            // Returning false lets the WebView still scroll and handle the touch itself.
            return false;
        }
    };

    /**
     * Sends back the current position as deletedPosition along with every position viewed, then
     * closes.
     */
    private void finishAndResultDelete() {
        Intent intent = new Intent();
        intent.putExtra("deletedPosition", position.intValue());
        intent.putIntegerArrayListExtra("readPositionList", positionList);
        emailDraftboxview.this.setResult(DELETE_RESULT_CODE, intent);
        emailDraftboxview.this.finish();
    }

    /**
     * Shares backToList so this handler and the back key return the same result.
     */
    public void OnBackToMain(View v) {
        backToList();
    }

    /**
     * Also callable from page script; always returns ISREAD_RESULT_CODE with the visited
     * positions.
     */
    @JavascriptInterface
    public void backToList() {
        Intent intent = new Intent();
        intent.putIntegerArrayListExtra("readPositionList", positionList);
        emailDraftboxview.this.setResult(ISREAD_RESULT_CODE, intent);

        emailDraftboxview.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here; other keys return false so they are treated as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToList();
            return true;
        }
        return false;
    }

    //new 一个Thread 计时
    private class CountTimeThread extends Thread {

        /**
         * second holds the limit in 100 ms ticks; times counts ticks since the start or the last
         * reset.
         */
        private int second;
        private int times;

        public CountTimeThread(final int second) {
            // For example, 3 seconds gives 30 ticks. While times is below 30, each tick posts the
            // show runnable, at exactly 30 the hide runnable is posted once, and after that
            // nothing is posted until reset.
            this.second = second * 10;
            this.times = 0;
            // As a daemon thread, its endless loop does not keep the process alive.
            this.setDaemon(true);
        }

        /**
         * Zeroing times restarts the countdown, so the buttons are shown again.
         */
        public synchronized void reset() {
            this.times = 0;
        }

        @Override
        public void run() {
            times = 0;
            while (true) {
                ++times;
                if (times < second) {
                    System.out.println("小于时间");
                    handler.post(runnableUi_btnVISIBLE);
                } else if (times == second) {
                    System.out.println("等于时间");
                    handler.post(runnableUi_btnGONE);
                }
                try {
                    Thread.sleep(100);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The field starts as null when the activity is constructed; onCreate assigns it before
     * anything posts to it.
     */
    private Handler handler = null;

    Runnable runnableUi_btnVISIBLE = new Runnable() {
        @Override
        public void run() {
            btnLast.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
        }
    };
    Runnable runnableUi_btnGONE = new Runnable() {
        @Override
        public void run() {
            btnLast.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        }
    };

    /**
     * Posts a custom toast pinned to the top at full width, offset 50 dp from the top; at density
     * 2.0 the offset is 100 px.
     */
    @JavascriptInterface
    public void showTips(final String strtips) {
        mHandler.post(new Runnable() {
            public void run() {
                DisplayMetrics dm = new DisplayMetrics();
                dm = getResources().getDisplayMetrics();
                float density = dm.density;
                int height = (int) (50 * density);

                LayoutInflater inflater = getLayoutInflater();
                View toastView = inflater.inflate(R.layout.toast, null);
                Toast toast = new Toast(getApplicationContext());
                toast.setView(toastView);
                TextView tv = (TextView) toastView.findViewById(R.id.toastinfo);

                tv.setText(strtips);
                tv.setTextColor(Color.WHITE);
                toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, height);
                toast.show();

            }
        });
    }

    /**
     * Hands the URL, the file name and the session cookie to downloadprogress, which reports back
     * through onActivityResult.
     */
    public void downloadfile(String url, String filename) {
        Intent intentdownload = new Intent(emailDraftboxview.this, downloadprogress.class);
        intentdownload.putExtra("url", url);
        intentdownload.putExtra("filename", filename);
        intentdownload.putExtra("cookie", Psession);
        startActivityForResult(intentdownload, FILE_DOWNLOAD_CODE);
    }

    private static final int FILE_DOWNLOAD_CODE = 0;

    /**
     * Acts only when the result code equals FILE_DOWNLOAD_CODE (0). An empty filepath means the
     * download failed; otherwise the file is opened with its reported MIME type.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == FILE_DOWNLOAD_CODE) {
            String filepath = data.getStringExtra("filepath");
            String mimename = data.getStringExtra("mimetype");
            if (filepath.equals("")) {
                Toast.makeText(emailDraftboxview.this, R.string.download_failed, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(emailDraftboxview.this, getText(R.string.download_success) + filepath, Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                // Uses a custom intent action, so only an app that registers that action can open
                // the file.
                intent.setAction("com.olivephone.edit");
                intent.setDataAndType(Uri.fromFile(new File(filepath)), mimename);
                startActivity(intent);

            }
        }
    }

    private String subject;

    /**
     * Opens the compose screen with an empty subject, addressed to the stored user_id and
     * user_name; chooseintent 1 is passed as given.
     */
    public void OnReply() {
        Intent intentreply = new Intent(emailDraftboxview.this, newemail.class);
        intentreply.putExtra("subject", "");
        intentreply.putExtra("user_id", user_id);
        intentreply.putExtra("user_name", user_name);
        intentreply.putExtra("chooseintent", 1);
        startActivity(intentreply);
    }

    /**
     * Bridge method that opens the picture viewer for a page image.
     */
    @JavascriptInterface
    public void ShowPic(String picurl, String filename) {
        Intent intent = new Intent(emailDraftboxview.this, imageview.class);
        intent.putExtra("picurl", picurl);
        intent.putExtra("filename", filename);
        startActivity(intent);
    }

    //--------------------------------

    private String user_name, user_id;
    /**
     * Dialog id handled by onCreateDialog.
     */
    private static final int DIALOG_OFFICE_DOWNLOAD = 1;
    private String[] itemstring;

    /**
     * onJsAlert shows the page's alert as a native dialog and returns true to mark it handled.
     * onProgressChanged scales the page's 0–100 progress to the window's 0–10000 range, so 50
     * becomes 5000.
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            String dialogtitle = getString(R.string.dialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(emailDraftboxview.this);
            builder.setTitle(dialogtitle);
            builder.setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Every navigation is intercepted: URLs that HttpRequest.openElsewhere does not take are
     * cookie-synced and loaded in the same view, and returning true stops the WebView from loading
     * them on its own.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!HttpRequest.openElsewhere(emailDraftboxview.this, url, OaUrl)) {
                httprequest.synCookies(emailDraftboxview.this, url, Psession);
                view.loadUrl(url);
            }
            Log.v("url", url);

            return true;
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时不继续加载
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Hides the page and shows the loading overlay. Stopping before starting restarts the
            // animation from its first frame on every load.
            viewFlipper.setVisibility(View.GONE);
            loadinggif.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);

            Drawable imgload = loadinggif.getBackground();
            anim = (AnimationDrawable) imgload;
            anim.stop();
            anim.start();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Only layout is hidden again; layout2 stays visible once any page has started.
            anim.stop();
            layout.setVisibility(View.GONE);
            viewFlipper.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadResource(WebView view, String url) {

            // Only resources on the OA server's host get the session cookie.
            if (HttpRequest.sameHost(url, OaUrl)) {
                httprequest.synCookies(emailDraftboxview.this, url, Psession);
            }
            super.onLoadResource(view, url);
        }

    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {

            // The attachment details are stored in fields because attachshow's item callback reads
            // them later.
            attachment_url = url;
            filename = HttpRequest.nameInClosingQuotes(url, contentDisposition, mimetype);
            filemimetype = mimetype;
            attachshow();

        }
    }

    /**
     * Lists the choices from R.array.itemstring; only the first item does anything, starting the
     * download of the stored attachment.
     */
    public void attachshow() {
        isAppAvailible.isAvilible(this, "com.olivephone.edit");// 检查olivephone或wps是否安装
        itemstring = getResources().getStringArray(R.array.itemstring);
        String attachTitle = getString(R.string.attachweb_tosee);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                emailDraftboxview.this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(attachTitle);
        builder.setItems(itemstring, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                if (arg1 == 0) {
                    downloadfile(attachment_url, filename);
                }
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.create().show();
    }

    /**
     * Builds the install prompt for DIALOG_OFFICE_DOWNLOAD, whose positive button opens the
     * configured URL with ACTION_VIEW; any other id returns null.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;

        switch (id) {

            case DIALOG_OFFICE_DOWNLOAD:

                String message = getString(R.string.install);
                String td_oa = getString(R.string.td_oa);
                String downnow = getString(R.string.downloadnow);
                String notdown = getString(R.string.notdownload);
                final String url_olivephone = getString(R.string.url_olivephone);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        emailDraftboxview.this);
                builder.setMessage(message);
                builder.setTitle(td_oa);
                builder.setPositiveButton(downnow,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                Uri uri = Uri.parse(url_olivephone);
                                Intent browserintent = new Intent(
                                        Intent.ACTION_VIEW, uri);
                                startActivity(browserintent);
                            }
                        });

                builder.setNegativeButton(notdown,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                dialog = builder.create();

                break;
        }
        return dialog;
    }
    //--------------------------------

    // 将 url 中 "ID/" 之后的部分替换为新的 q_id
    private String changeUrlID(String url, String q_id1) {
        // Copies characters up to the first "ID/", then appends "ID/" and the new id and stops, so
        // everything after the old id, including any query, is dropped. A URL without "ID/" is
        // returned unchanged.
        int i, lenth = url.length();
        String str = "";
        for (i = 0; i < lenth; i++) {
            // The match is case-sensitive and the first occurrence wins, so in "…/Q_ID/12" the
            // "ID/" inside "Q_ID/" is the one replaced.
            if (url.charAt(i) == 'I') {
                if (url.charAt(i + 1) == 'D' && url.charAt(i + 2) == '/') {
                    str = str + "ID" + "/" + q_id1;
                    break;
                }
            }
            str = str + url.charAt(i);
        }
        return str;
    }

}
