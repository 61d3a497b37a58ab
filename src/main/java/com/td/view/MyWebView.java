/*
 * Hosts an in-app browser screen that opens a starting URL from the launching Intent and keeps a
 * navigation bar in step with the loaded page. Session data from the "login" preferences is
 * written as cookies for the OA server, and page loads toggle a loading overlay. Pages whose host
 * and port match OaUrl may call the methods exposed to JavaScript as "Android", which set header
 * buttons, show tips or open attachments. Attachment choices go through a dialog that either opens
 * an already cached copy or starts the downloadprogress activity, whose result comes back through
 * onActivityResult.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.OpenFileUseOtherAPP;
import com.td.lib.isAppAvailible;
import com.td.utils.MyFileUtils;
import com.td.utils.OpenAlreadyDownloadFileUtils;
import com.td.utils.ToastUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MyWebView extends BaseActivity {
    /**
     * Preferences file "login", read once in onCreate and again when an attachment choice is made.
     */
    private SharedPreferences Shared;
    private WebView webview;
    private Handler mHandler = new Handler();
    private HttpRequest httprequest;
    /**
     * Session value passed to HttpRequest.synCookies for every OA page load.
     */
    private String Psession;
    /**
     * leftbtnfunc and rightbtnfunc hold page function names sent back through M.page.run; OaUrl is
     * the base that relative "/mobile" paths and attachment file_url values are appended to.
     */
    private String detail_url, title, leftbtnfunc, rightbtnfunc, rightbtnname, OaUrl;
    private Button btnLeft, btnRight;
    private TextView textTitle;
    private AutoCompleteTextView textUrl;
    private LinearLayout layout;
    private RelativeLayout layout2, navigation_rl;
    private ImageView loadinggif, loadinghead;
    private AnimationDrawable anim;
    /**
     * Id passed to showDialog and matched in onCreateDialog to build the prompt offered when the
     * reader app is not installed.
     */
    private final static int DIALOG_OFFICE_DOWNLOAD = 1;
    private boolean isbtnrightvisible = false;
    String[] urlSuggestions = new String[]{"http://www.sina.com", "http://www.baidu.com",
            "http://qq.com", "www.baidu.com", "www.163.com", "www.sina.com",
            "www.sohu.com", "www.ifeng.com", "www.qq.com"};
    /**
     * Target of the next attachment download, set either by the WebView download listener or by
     * docFormAttachData.
     */
    private String attachment_url;
    private String filename, fileExtension, webVersion, allAttachmentBaseDir;
    /**
     * Guards against stacking attachment dialogs; the dialog's item click and cancel handlers both
     * clear it.
     */
    private boolean isAttachShow = false;
    /**
     * Volatile because it is written on the UI thread in onPageStarted and read on the WebView's
     * JavaScript bridge thread, which gates every exposed method.
     */
    private volatile boolean isOaPage = false;
    private String[] itemstring;
    private SystemBarTintManager tintManager;
    private static final int REQUEST_DOWNLOAD_PATH = 6;
    /**
     * Request code used by downloadfile and matched in onActivityResult.
     */
    private static final int FILE_DOWNLOAD_CODE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mywebview);

        // All four values default to an empty string, so an unset OaUrl makes isOaUrl return false
        // for every page.
        Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
        Psession = Shared.getString("Psession", "");
        OaUrl = Shared.getString("OaUrl", "");
        webVersion = Shared.getString("Web_version", "");
        allAttachmentBaseDir = Shared.getString("AttachmentRoot", "");
        anim = new AnimationDrawable();
        Intent intent = getIntent();
        detail_url = intent.getStringExtra("detail_url");
        if (!detail_url.startsWith("http")) {
            if (detail_url.startsWith("/mobile")) {
                detail_url = OaUrl + detail_url;
            } else {
                detail_url = "http://" + detail_url;
            }
        }
        // InitView must run first, because InitWebView's myBuildHead and WebChromeClient use the
        // buttons and text fields it looks up.
        InitView();
        InitWebView();
    }

    public void InitView() {
        navigation_rl = (RelativeLayout) findViewById(R.id.RelativeLayout01);
        layout = (LinearLayout) findViewById(R.id.linearLayout1);
        layout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        loadinggif = (ImageView) findViewById(R.id.imageView2);
        loadinghead = (ImageView) findViewById(R.id.loadinghead);
        // Both loading containers start hidden; onPageStarted shows them for each load.
        layout.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnRight = (Button) findViewById(R.id.btnRight);
        textTitle = (TextView) findViewById(R.id.textTitle);
        btnLeft.setOnClickListener(leftbtnclick);
        btnRight.setOnClickListener(rightbtnclick);
        // Tapping the title toggles the URL entry box between visible and gone.
        textTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (textUrl.getVisibility() == View.VISIBLE) {
                    textUrl.setVisibility(View.GONE);
                } else {
                    textUrl.setVisibility(View.VISIBLE);
                }
            }
        });
        textUrl = (AutoCompleteTextView) findViewById(R.id.textUrl);
        @SuppressWarnings("deprecation")
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, urlSuggestions);
        textUrl.setAdapter(adapter);
        // Enter loads whatever is typed, hides the keyboard and moves focus back to the WebView.
        textUrl.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String url = textUrl.getText().toString();
                    Pattern pattern = Pattern.compile("https?://([\\w-]+\\.)+[\\w-]+(/[\\w-\\./?%=]*)?");
                    Matcher matcher = pattern.matcher(url);
                    boolean isfind = matcher.find();
                    if (isfind) {

                    } else {
                        url = "http://" + url;
                    }
                    webview.loadUrl(url);
                    webview.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(webview.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        // Picking a suggestion applies the same scheme check and load as pressing Enter.
        textUrl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = textUrl.getText().toString();
                Pattern pattern = Pattern.compile("https?://([\\w-]+\\.)+[\\w-]+(/[\\w-\\./?%=]*)?");
                Matcher matcher = pattern.matcher(url);
                boolean isfind = matcher.find();
                if (isfind) {

                } else {
                    url = "http://" + url;
                }
                webview.loadUrl(url);
                webview.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(webview.getWindowToken(), 0);
            }
        });
    }

    /**
     * Configures zoom, wide viewport, JavaScript and DOM storage, exposes this activity to page
     * scripts, then starts the first load.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void InitWebView() {
        // Sets a default header whose left button closes the screen; an OA page can later replace
        // the title through buildHead.
        myBuildHead("我的浏览器");

        httprequest = new HttpRequest();
        webview = (WebView) findViewById(R.id.webView1);
        WebSettings ws = webview.getSettings();
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setJavaScriptEnabled(true);
        // Page scripts reach the @JavascriptInterface methods below as window.Android; each of
        // them returns early unless the current page is an OA page.
        webview.addJavascriptInterface(this, "Android");
        webview.getSettings().setDomStorageEnabled(true);

        // The session cookie is written before loadUrl, so the first request already carries it.
        httprequest.synCookies(this, detail_url, Psession);

        webview.loadUrl(detail_url);

        webview.setWebViewClient(new MyWebViewClient());
        webview.setDownloadListener(new MyWebViewDownLoadListener());
        WebChromeClient webchromeclient = new WebChromeClient() {

            // Every received title replaces the header text and fills the URL box with the current
            // address.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                System.out.println("WebChromeClient------TITLE=======" + title);
                textTitle.setText(title);
                textUrl.setText(view.getUrl());
            }
        };
        webview.setWebChromeClient(webchromeclient);
    }

    /**
     * Called by page script with JSON such as
     * {"title":"T","left":{"a":"back"},"opts":[{"n":"Save","a":"save"}]}; only the first entry of
     * "opts" is used. It runs on the bridge thread, so view changes are posted to mHandler. If
     * parsing fails, the fields keep their earlier values and the header is still refreshed.
     */
    @JavascriptInterface
    public void buildHead(String s) {
        if (!isOaPage) return;
        try {

            JSONObject jsonobject = new JSONObject(s);
            JSONObject jsonobjectleftbtn = jsonobject.getJSONObject("left");
            JSONArray jsonarrayrightbtn = jsonobject.optJSONArray("opts");
            if (jsonarrayrightbtn != null) {
                isbtnrightvisible = true;
                JSONObject rightbtn = jsonarrayrightbtn.getJSONObject(0);
                rightbtnname = rightbtn.getString("n");
                rightbtnfunc = rightbtn.getString("a");
            }
            leftbtnfunc = jsonobjectleftbtn.getString("a");
            title = jsonobject.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stops the loading-header animation and shows the page-supplied title, plus the right
        // button with its label once an "opts" entry has been seen.
        mHandler.post(new Runnable() {
            public void run() {
                anim.stop();
                loadinghead.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                textTitle.setVisibility(View.VISIBLE);
                textTitle.setText(title);
                if (isbtnrightvisible) {
                    btnRight.setVisibility(View.VISIBLE);
                    btnRight.setText(rightbtnname);
                }
            }
        });
    }

    /**
     * Header for local use: shows the left button and title and makes the left button close the
     * activity, replacing the listener InitView attached.
     */
    public void myBuildHead(String title) {
        System.out.println("LocalBuildHead-----------title==========" + title);
        btnLeft.setVisibility(View.VISIBLE);
        textTitle.setVisibility(View.VISIBLE);
        textTitle.setText(title);
        btnLeft.setOnClickListener(closeClick);
    }

    private View.OnClickListener closeClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();

        }
    };
    /**
     * Asks the page to run the function name from buildHead's "left.a" by loading a javascript:
     * URL.
     */
    private View.OnClickListener leftbtnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            String script = "javascript:M.page.run('" + leftbtnfunc + "')";
            webview.loadUrl(script);
        }
    };
    /**
     * Same as the left handler but with the name from the first "opts" entry.
     */
    private View.OnClickListener rightbtnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            String script = "javascript:M.page.run('" + rightbtnfunc + "')";
            webview.loadUrl(script);
        }
    };

    /**
     * Goes back one page in the WebView history, or closes the screen when there is none.
     */
    public void onGoBack(View v) {
        if (webview.canGoBack())
            webview.goBack();
        else
            this.finish();
    }

    public void onGoForward(View v) {
        if (webview.canGoForward())
            webview.goForward();
    }

    /**
     * The hardware back key walks WebView history first and falls through to the default behaviour
     * only at the first page.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void OnBackToMain(View v) {
        this.finish();
    }

    /**
     * Keeps all navigation inside this WebView and manages the loading overlay and the OA-page
     * flag for each load.
     */
    public class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isOaUrl(url)) {
                httprequest.synCookies(MyWebView.this, url, Psession);
            }
            view.loadUrl(url);

            Log.v("url", url);
            return true;
        }

        /**
         * Cancelling refuses any page with a certificate error instead of continuing with it.
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();

        }

        /**
         * The flag is updated here, before the new page's scripts can call the bridge, so a page
         * on another host cannot use calls allowed on the previous one.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            isOaPage = isOaUrl(url);
            webview.setVisibility(View.GONE);
            loadinggif.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
            // The animation is taken from loadinggif's background, replacing the empty drawable
            // made in onCreate; stop then start restarts it from the first frame.
            Drawable imgAnimation = loadinggif.getBackground();
            anim = (AnimationDrawable) imgAnimation;
            anim.stop();
            anim.start();
        }

        /**
         * Hides the overlay container and shows the WebView again once loading completes.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            anim.stop();
            layout.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);
        }

        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("weberror：", errorCode + ";" + description + ";" + failingUrl);
        }

    }

    /**
     * Handles links the WebView can't show by noting the URL, working out a file name and offering
     * the attachment dialog.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                final String contentDisposition, String mimetype,
                final long contentLength) {

            attachment_url = url;
            // For a header like attachment; filename="report.pdf", indexOf gives 12 and skipping
            // the ten characters filename=" gives index 22. Cutting off the closing quote yields
            // "report.pdf", and getName drops any directory part.
            int nameStart = contentDisposition == null ? -1 : contentDisposition.indexOf("filename");
            if (nameStart >= 0 && nameStart + 10 <= contentDisposition.length() - 1) {
                filename = new File(contentDisposition.substring(nameStart + 10, contentDisposition.length() - 1)).getName();
            } else {
                // Without a usable Content-Disposition the name is guessed from the URL and MIME
                // type.
                filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
            }
            if (!isAttachShow) {
                // Downloads from the WebView are always offered with download allowed.
                attachshow(true, contentLength);
            }
        }
    }

    /**
     * Read flow: the downloadprogress activity fetches the file and returns its path, which
     * onActivityResult opens.
     */
    public void downloadfile(String url, String filename2) {
        Intent intent = new Intent(this, downloadprogress.class);
        intent.putExtra("url", url);
        intent.putExtra("filename", filename2);
        intent.putExtra("attachOperate", "read");
        startActivityForResult(intent, FILE_DOWNLOAD_CODE);
    }

    /**
     * Save flow: starts downloadprogress in "download" mode with the current filename and expects
     * no result.
     */
    public void downloadfile2(String url) {
        Intent intent = new Intent(this, downloadprogress.class);
        intent.putExtra("url", url);
        intent.putExtra("filename", filename);
        intent.putExtra("attachOperate", "download");
        startActivity(intent);
    }

    /**
     * For the read flow an empty "filepath" extra means failure; otherwise the path is shown in a
     * toast and handed to another app to open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FILE_DOWNLOAD_CODE:
                String filepath = data.getStringExtra("filepath");
                if (filepath.equals("")) {
                    Toast.makeText(MyWebView.this, R.string.download_failed, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MyWebView.this, getText(R.string.download_success) + filepath,
                            Toast.LENGTH_LONG).show();
                    OpenFileUseOtherAPP.openFile(MyWebView.this, filepath);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows a two-item choice, read or download, for the file in attachment_url and filename.
     * contentLength is compared with any local copy's size to decide whether that copy can be
     * reused.
     */
    public void attachshow(final boolean isCanDownload, final long contentLength) {
        // Checks whether the package named by R.string.packagename_wps is installed; reading
        // without it goes through the install prompt.
        final boolean isavailible = isAppAvailible
                .isAvilible(this, getString(R.string.packagename_wps));
        itemstring = getResources().getStringArray(R.array.itemstring);
        String attachweb_tosee = getString(R.string.attachweb_tosee);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(attachweb_tosee);
        builder.setItems(itemstring, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (isavailible) {
                            // A cached copy is reused only if it is a regular file of exactly
                            // contentLength bytes. With an unknown length of -1 it never matches,
                            // because File.length is never negative, so the file is downloaded
                            // again.
                            String attachmentDir = Shared.getString("ReadDownloadFiles", "");
                            File file = new File(attachmentDir, filename);
                            long fileLength = file.length();
                            if (file.isFile() && fileLength == contentLength) {
                                String openExtension = MyFileUtils.getFileExtensionName(filename);
                                OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, openExtension, file.getAbsolutePath());
                            } else {
                                downloadfile(attachment_url, filename);
                            }
                        } else {
                            // Shows the prompt built in onCreateDialog, which offers the install
                            // link or a plain download.
                            showDialog(DIALOG_OFFICE_DOWNLOAD);
                        }
                        break;
                    case 1:
                        if (isCanDownload) {
                            // Saved copies live under AttachmentRoot, a different directory from
                            // the read cache.
                            String attachmentDir = Shared.getString("AttachmentRoot", "");
                            File file = new File(attachmentDir, filename);
                            long fileLength = file.length();
                            if (file.isFile() && fileLength == contentLength) {
                                // Plain string comparison of the stored web version against a
                                // fixed version string chooses which "already there" toast text is
                                // shown.
                                if (webVersion.compareTo("2.0.20170731") >= 0) {
                                    ToastUtils.show(context, getString(R.string.toast_file_download_success));
                                } else {
                                    ToastUtils.show(context, getString(R.string.file_exit_toast_text));
                                }
                            } else {
                                downloadfile2(attachment_url);
                            }
                        } else {
                            ToastUtils.show(context, getString(R.string.not_download_permission));
                        }
                        break;
                }
                // Cleared after either choice so that another dialog may be shown later.
                isAttachShow = false;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                isAttachShow = false;
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.create().show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {

            case DIALOG_OFFICE_DOWNLOAD:
                String install = getString(R.string.install);
                String tdoa = getString(R.string.td_oa);
                String download = getString(R.string.downloadnow);
                String notdownload = getString(R.string.notdownload);
                final String url_olivephone = getString(R.string.url_olivephone);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(install);
                builder.setTitle(tdoa);
                // The positive button opens the URL from R.string.url_olivephone in whatever app
                // handles ACTION_VIEW.
                builder.setPositiveButton(download, new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        Uri uri = Uri.parse(url_olivephone);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);

                    }
                });
                // The negative button skips the install and downloads the file for reading anyway.
                builder.setNegativeButton(notdownload, new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        downloadfile(attachment_url, filename);
                    }
                });
                dialog = builder.create();
                break;

            default:
                break;
        }
        return dialog;
    }

    @JavascriptInterface
    public void docFormAttachData(final String formData) {
        if (!isOaPage) return;

        mHandler.post(new Runnable() {
            public void run() {
        if (TextUtils.isEmpty(formData)) {
            Toast.makeText(context, "查看附件失败！", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // getString throws when any of the seven keys is missing, so all must be present;
                // the JSONException is only logged.
                JSONObject jsonObject = new JSONObject(formData);
                String edit_priv = jsonObject.getString("edit_priv");
                String file_ext = jsonObject.getString("file_ext");
                String file_name = jsonObject.getString("file_name");
                String file_type = jsonObject.getString("file_type");
                String file_url = jsonObject.getString("file_url");
                String upload_url = jsonObject.getString("upload_url");
                String download_priv = jsonObject.getString("download_priv");
                // file_size arrives as a string: "2048" becomes 2048, while a non-numeric value
                // raises NumberFormatException, which shows the size-format toast.
                long file_size = Long.valueOf(jsonObject.getString("file_size"));
                boolean isCanDownload = "1".equals(download_priv);
                // file_type "1" with an "image_list" opens the picture previewer with the whole
                // list and the selected image_id; any other attachment goes to the
                // read-or-download dialog.
                if ("1".equals(file_type)) {
                    if (jsonObject.has("image_list")) {
                        String image_id = jsonObject.getString("image_id");
                        JSONArray jArray = jsonObject.getJSONArray("image_list");
                        String jsonarrayformat = jArray.toString();
                        Intent intent = new Intent(MyWebView.this, PicturesPreviewActivity.class);
                        intent.putExtra("jsonArray", jsonarrayformat);
                        intent.putExtra("image_id", image_id);
                        startActivity(intent);
                    } else {

                        // file_url is relative to the OA server, so OaUrl is prefixed; getName
                        // keeps only the last path part of file_name.
                        attachment_url = OaUrl + file_url;
                        filename = new File(file_name).getName();
                        fileExtension = file_ext;
                        attachshow(isCanDownload, file_size);
                    }
                } else {
                    attachment_url = OaUrl + file_url;
                    filename = new File(file_name).getName();
                    fileExtension = file_ext;

                    attachshow(isCanDownload, file_size);
                }

            } catch (JSONException e) {

                Log.e("---work_flowview2---", e.getMessage());

            } catch (NumberFormatException e) {
                Toast.makeText(context, getString(R.string.file_size_format_error), Toast.LENGTH_SHORT).show();
            }
        }
            }
        });
    }

    @JavascriptInterface
    public void backtomain() {
        if (!isOaPage) return;
        this.finish();
    }

    @JavascriptInterface
    public void backToList() {
        if (!isOaPage) return;

        this.finish();
    }

    @JavascriptInterface
    public void hidenavigationbar() {
        if (!isOaPage) return;
        webview.post(new Runnable() {
            public void run() {
                initStatus();
                navigation_rl.setVisibility(View.GONE);

            }
        });

    }

    @JavascriptInterface
    public void showTips(final String strtips) {
        if (!isOaPage) return;

        mHandler.post(new Runnable() {
            public void run() {
                float density = getResources().getDisplayMetrics().density;
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast,
                        null);
                Toast toast = new Toast(getApplicationContext());
                toast.setView(layout);
                TextView tips = (TextView) layout.findViewById(R.id.toastinfo);
                tips.setText(strtips);
                tips.setTextColor(Color.WHITE);
                // The offset is 50dp converted to pixels: on a density-2.0 screen it is 100 px
                // below the top.
                toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
                        (int) (50 * density));
                toast.show();
            }
        });

    }

    @JavascriptInterface
    public void ShowPic(String filename, String picfilename) {
        if (!isOaPage) return;
        Intent intent = new Intent(this, imageview.class);
        intent.putExtra("picurl", filename);
        intent.putExtra("filename", picfilename);
        startActivity(intent);
    }

    private boolean isOaUrl(String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(OaUrl)) return false;
        Uri target = Uri.parse(url);
        Uri oa = Uri.parse(OaUrl);
        return HttpRequest.sameHost(url, OaUrl)
                && oa.getPort() == target.getPort();
    }

    /**
     * Only on KitKat and later: adds the translucent status flag and tints the bar transparent,
     * creating the tint manager once and reusing it on later calls.
     */
    private void initStatus() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (tintManager == null) {
                tintManager = new SystemBarTintManager(this);
            }
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(
                    android.R.color.transparent);
        }
    }
}
