/*
 * Shows a web page in a WebView inside a native screen whose header (title, left button, optional
 * right button) is built by the page itself through a JavaScript bridge named "Android". onCreate
 * reads the session, server base URL, page version and attachment directory from the "login"
 * preferences. InitView then wires the header, and InitWebView loads the "detail_url" extra.
 * Header clicks call back into the page as javascript: URLs running M.page.run with the action
 * strings the page supplied. Attachment requests, from docFormAttachData or from WebView
 * downloads, store url, name and extension in shared fields and open a view/download dialog that
 * either opens a complete local copy or starts downloadprogress. Bridge methods run off the UI
 * thread, so their UI work is posted to mHandler.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.utils.MyFileUtils;
import com.td.utils.OpenAlreadyDownloadFileUtils;
import com.td.utils.ToastUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class newsview extends BaseActivity {
  private WebView webview;
  private LinearLayout layout;
  private RelativeLayout layout2;
  private ImageView loadinggif;
  /**
   * Created when the activity is constructed on the main thread, so runnables posted from bridge
   * calls run where views may be touched.
   */
  private Handler mHandler = new Handler();

  private Button btnLeft;
  private Button btnRight;
  private TextView textTitle;
  private AnimationDrawable anim;
  /**
   * Set by buildHead only when the page sends "opts"; nothing clears it afterwards.
   */
  private boolean isbtnrightvisible = false;
  /**
   * True while the attachment dialog is open; only the WebView download listener checks it, to
   * avoid stacking a second dialog.
   */
  private boolean isAttachShow = false;

  private String allAttachmentBaseDir;

  private SharedPreferences Shared;
  private String Psession;
  private String OaUrl;
  private String leftbtnname;
  private String leftbtnfunc;
  private String rightbtnname;
  private String rightbtnfunc;
  /**
   * Count of entries in "opts". Only the first entry supplies the label and action; the count
   * decides whether a right click shows the spinner.
   */
  private int jsonrightsize;

  private String webVersion;

  private String title;

  private String[] itemstring;

  private HttpRequest httprequest;

  /**
   * attachment_url, filename and fileExtension are shared by docFormAttachData, the download
   * listener, attachshow, downloadfile2 and onActivityResult, and each new attachment request
   * overwrites them.
   */
  private String attachment_url;
  private String filename;
  public String fileExtension;
  private String filemimetype;

  /**
   * Request code that marks "read" downloads, whose result onActivityResult opens.
   */
  private final static int FILE_DOWNLOAD_CODE = 0;
  private final static int DIALOG_OFFICE_DOWNLOAD = 1;
  private static final int REQUEST_DOWNLOAD_PATH = 6;

  public String tag = newsview.class.getSimpleName();

  private ImageView loadinghead;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.newsview);
    // Every value read below defaults to an empty string when the key is absent.
    Shared = this.getSharedPreferences("login", Activity.MODE_PRIVATE);
    Psession = Shared.getString("Psession", "");
    OaUrl = Shared.getString("OaUrl", "");
    webVersion = Shared.getString("Web_version", "");
    allAttachmentBaseDir = Shared.getString("AttachmentRoot", "");

    InitView();

    InitWebView();

  }

  public void InitView() {
    layout = (LinearLayout) findViewById(R.id.linearLayout1);
    layout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
    loadinggif = (ImageView) findViewById(R.id.imageView2);
    loadinghead = (ImageView) findViewById(R.id.loadinghead);
    // Both loading containers stay hidden until onPageStarted shows them.
    layout.setVisibility(View.GONE);
    layout2.setVisibility(View.GONE);

    btnLeft = (Button) findViewById(R.id.btnLeft);
    btnRight = (Button) findViewById(R.id.btnRight);
    textTitle = (TextView) findViewById(R.id.textTitle);
    btnLeft.setOnClickListener(leftbtnclick);
    btnRight.setOnClickListener(rightbtnclick);
  }

  @SuppressLint("SetJavaScriptEnabled")
  public void InitWebView() {
    httprequest = new HttpRequest();
    Intent intent = getIntent();
    String detail_url = intent.getStringExtra("detail_url");
    HttpRequest httprequest = new HttpRequest();
    webview = (WebView) findViewById(R.id.webView1);
    webview.getSettings().setLayoutAlgorithm(
        WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    webview.getSettings().setSupportZoom(true);
    webview.getSettings().setBuiltInZoomControls(true);
    // 设置是否启动js脚本反馈
    webview.getSettings().setJavaScriptEnabled(true);

    webview.getSettings().setDisplayZoomControls(false);
    // 使得js能够回调buildHead
    webview.addJavascriptInterface(this, "Android");
    // Done before loadUrl so whatever synCookies sets for detail_url is in place for the first
    // request.
    httprequest.synCookies(this, detail_url, Psession);
    webview.loadUrl(detail_url);
    // 使得所有的点击事件都在本应用中加载
    webview.setWebViewClient(new MyWebViewClient());
    // Downloads started by the page go to the attachment dialog instead of leaving the app.
    webview.setDownloadListener(new MyWebViewDownLoadListener());
  }

  // 加载webview对象调用
  @JavascriptInterface
  public void buildHead(String json) {
    // Expects {"title":..,"left":{"n":label,"a":action},"opts":[{"n":..,"a":..}]}. For example,
    // adding "opts":[{"n":"Save","a":"save"}] sets jsonrightsize to 1 and shows "Save". A missing
    // "left" or "title" throws, the error is only printed, and the header is still shown with the
    // fields set so far.
    try {
      JSONObject object = new JSONObject(json);
      JSONObject leftobject = object.getJSONObject("left");
      JSONArray rightobject = object.optJSONArray("opts");
      if (rightobject != null) {
        isbtnrightvisible = true;
        jsonrightsize = rightobject.length();
        JSONObject rightjson = rightobject.getJSONObject(0);
        rightbtnname = rightjson.getString("n");
        rightbtnfunc = rightjson.getString("a");
      }
      leftbtnname = leftobject.getString("n");
      leftbtnfunc = leftobject.getString("a");
      title = object.getString("title");

    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Runs on the main thread; anim stops whichever animation was assigned last, either the
    // page-loading one or the right-button spinner.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        anim.stop();
        // Hides the spinner that a single-option right click put in place of the button.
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

  private View.OnClickListener leftbtnclick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // For example, leftbtnfunc "goBack" becomes javascript:M.page.run('goBack'), which runs in
      // the current page.
      String url = "javascript:M.page.run('" + leftbtnfunc + "')";
      webview.loadUrl(url);
    }
  };
  private View.OnClickListener rightbtnclick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // With exactly one option, the button is swapped for a spinner until the page calls
      // buildHead again, which restores it. With several options, the action runs without a
      // spinner.
      if (jsonrightsize == 1) {
        loadinghead.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.GONE);
        Drawable animationDrawable = loadinghead.getBackground();
        anim = (AnimationDrawable) animationDrawable;
        // AnimationDrawable.start does nothing while already running, so stopping first restarts
        // it from the first frame.
        anim.stop();
        anim.start();
      }
      String url = "javascript:M.page.run('" + rightbtnfunc + "')";
      webview.loadUrl(url);
    }
  };

  public void OnBackToMain(View v) {
    this.finish();
  }

  // js掉调用结束该页回到list列表页
  @JavascriptInterface
  public void backToList() {
    this.finish();
  }

  // js调用弹出Toask
  @JavascriptInterface
  public void showTips(final String strtips) {
    mHandler.post(new Runnable() {
      public void run() {
        DisplayMetrics dm = new DisplayMetrics();
        float densty = newsview.this.getResources().getDisplayMetrics().density;
        View view = getLayoutInflater().inflate(R.layout.toast, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setView(view);
        TextView txt = (TextView) view.findViewById(R.id.toastinfo);
        txt.setText(strtips);
        txt.setTextColor(Color.WHITE);
        // Pins the toast to the top at full width, 50 dp down; at density 2.0 that is 100 px.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * densty));
        toast.show();
      }
    });
  }

  /**
   * 
   * @param json
   *          {edit_priv:int,file_ext:string,file_name:string,file_type:int,file_url:string,file_size:string,
   *          upload_url:string}
   */
  @JavascriptInterface
  public void docFormAttachData(String json) {
    // Null or empty input only shows a failure toast.
    if (TextUtils.isEmpty(json)) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(context, "查看附件失败！", Toast.LENGTH_SHORT).show();
        }
      });
      return;
    }
    try {
      JSONObject attachObj = new JSONObject(json);
      // The value is not kept, but a missing edit_priv still throws JSONException and aborts the
      // request.
      attachObj.getString("edit_priv");
      String file_ext = attachObj.getString("file_ext");
      String file_name = attachObj.getString("file_name");
      String file_type = attachObj.getString("file_type");
      String file_url = attachObj.getString("file_url");
      String upload_url = attachObj.getString("upload_url");
      // Optional key; only the exact string "1" allows the download item to work.
      String download_priv = attachObj.optString("download_priv");
      // file_size arrives as a string, e.g. "2048" becomes 2048; non-numeric text goes to the
      // NumberFormatException toast below.
      long fileSize = Long.valueOf(attachObj.getString("file_size"));
      boolean isCanDownload = false;
      if ("1".equals(download_priv)) {
        isCanDownload = true;
      }
      // Only file_type "1" with an image_list opens the gallery preview with the whole list and
      // the chosen image_id; every other case opens the same view/download dialog.
      if ("1".equals(file_type)) {
        if (attachObj.has("image_list")) {
          String image_id = attachObj.getString("image_id");
          JSONArray jsonArray = attachObj.getJSONArray("image_list");
          Intent intent = new Intent(this, PicturesPreviewActivity.class);
          intent.putExtra("jsonArray", jsonArray.toString());
          intent.putExtra("image_id", image_id);
          startActivity(intent);
        } else {
          // file_url is appended to the server base from preferences to make the absolute download
          // URL.
          attachment_url = OaUrl + file_url;
          filename = file_name;
          fileExtension = file_ext;
          // Posted because this method runs on a bridge thread and the dialog must be built on the
          // main thread.
          postAttachShow(isCanDownload, fileSize);
        }
      } else {
        attachment_url = OaUrl + file_url;
        filename = file_name;
        fileExtension = file_ext;
        postAttachShow(isCanDownload, fileSize);
      }
    } catch (JSONException e) {
      // Malformed JSON is only logged; the user sees no message.
      Log.e("---work_flowview2---", e.getMessage());
    } catch (NumberFormatException e) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(context, getString(R.string.file_size_format_error), Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  private void postAttachShow(final boolean isCanDownload, final long fileSize) {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        attachshow(isCanDownload, fileSize);
      }
    });
  }

  /**
   * Launched for a result so that onActivityResult can open the file once the "read" download
   * ends.
   */
  public void downloadfile(String url, String fileName) {
    Intent intent = new Intent(this, downloadprogress.class);
    intent.putExtra("url", url);
    intent.putExtra("filename", fileName);
    intent.putExtra("attachOperate", "read");
    startActivityForResult(intent, FILE_DOWNLOAD_CODE);
  }

  /**
   * Starts a "download" without waiting for a result, using the filename field from the last
   * attachment request.
   */
  public void downloadfile2(String url) {
    Intent intent = new Intent(this, downloadprogress.class);
    intent.putExtra("url", url);
    intent.putExtra("filename", filename);
    intent.putExtra("attachOperate", "download");
    startActivity(intent);
  }

  @SuppressLint("ShowToast")
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only "read" downloads are handled; an empty "filepath" extra means the download failed.
    if (requestCode == FILE_DOWNLOAD_CODE) {
      String filepath = data.getStringExtra("filepath");
      if (filepath.equals("")) {
        Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
        return;
      }

      // Uses the fileExtension stored when the dialog was opened.
      OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, fileExtension, filepath);
    }
  }

  // 附件点击弹出对话框
  public void attachshow(final boolean isCanDownload, final long fileSize) {
    isAttachShow = true;
    File mfile = new File(allAttachmentBaseDir, filename);
    // Item 0 views the attachment and item 1 downloads it, matching the switch below.
    itemstring = getResources().getStringArray(R.array.itemstring);
    String AttachWebTosee = getString(R.string.attachweb_tosee);
    AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
    alertdialog.setIcon(android.R.drawable.ic_dialog_info);
    alertdialog.setTitle(AttachWebTosee);
    alertdialog.setItems(itemstring, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 0: {
          // Viewing keeps its copy under ReadDownloadFiles, while downloading uses AttachmentRoot,
          // so the two actions check separate local files.
          String allReadAttachPath = Shared.getString("ReadDownloadFiles", "");
          File attachFile = new File(allReadAttachPath, filename);
          long localFileSize = attachFile.length();
          // 判断该文件是否已下载完整
          if (attachFile.exists() && (localFileSize == fileSize)) {
            // The extension is derived again from filename here, not taken from fileExtension.
            OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context,
                MyFileUtils.getFileExtensionName(filename), attachFile.getAbsolutePath());
          } else {
            // 如果文件不存在，就下载
            downloadfile(attachment_url, filename);
          }
        }
          break;
        case 1:
          if (isCanDownload) {
            String attachPath = Shared.getString("AttachmentRoot", "");
            File attachFile = new File(attachPath, filename);
            long localFileSize = attachFile.length();
            // 判断该文件是否已下载完整
            if (attachFile.exists() && attachFile.length() == fileSize) {
              // 文件已经存在，点击下载不做任何反应，提示用户文件已经存在
              if (webVersion.compareTo("2.0.20170731") >= 0) {
                ToastUtils.show(context, getString(R.string.toast_file_download_success));
              } else {
                ToastUtils.show(context, getString(R.string.file_exit_toast_text));
              }

            } else {
              // 如果文件不存在，就下载
              downloadfile2(attachment_url);
            }
          } else {
            // 没有下载权限，弹出提示
            ToastUtils.show(context, getString(R.string.not_download_permission));
          }
          break;
        default:
          break;
        }
        // Cleared after any item so later WebView downloads can open a new dialog.
        isAttachShow = false;
      }
    });

    // 监听对话框的取消事件
    alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // Back or outside-touch cancel also clears the flag; without it the download listener
        // would never show the dialog again.
        isAttachShow = false;
      }
    });

    alertdialog.setIcon(android.R.drawable.ic_dialog_info);
    AlertDialog alert = alertdialog.create();
    alert.show();
  }

  /**
   * For DIALOG_OFFICE_DOWNLOAD, builds a prompt whose positive button opens the url_olivephone
   * string resource with ACTION_VIEW; any other id gets null.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
    case DIALOG_OFFICE_DOWNLOAD: {
      String install = getString(R.string.install);
      String td_oa = getString(R.string.td_oa);
      String downloadnow = getString(R.string.downloadnow);
      String notdownload = getString(R.string.notdownload);
      final String url_olivephone = getString(R.string.url_olivephone);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(install);
      builder.setTitle(td_oa);
      builder.setPositiveButton(downloadnow, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          // 打开下载地址安装移动橄榄
          Uri uri = Uri.parse(url_olivephone);
          Intent it = new Intent(Intent.ACTION_VIEW, uri);
          startActivity(it);
        }
      });

      builder.setNegativeButton(notdownload, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      return builder.create();
    }
    default:
      return null;
    }
  }

  // js调用查看图片
  @JavascriptInterface
  public void ShowPic(String picUrl, String filename) {
    // The filename parameter shadows the field, so this call leaves the current attachment state
    // untouched.
    Intent intent = new Intent(this, imageview.class);
    intent.putExtra("picurl", picUrl);
    intent.putExtra("filename", filename);
    startActivity(intent);
  }

  // 继承系统类，下载附件
  private class MyWebViewDownLoadListener implements DownloadListener {
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
      attachment_url = url;
      // The name is derived from the URL, the content-disposition header and the mimetype.
      filename = HttpRequest.nameAfterQuotedFilename(url, contentDisposition, mimetype);
      if (!TextUtils.isEmpty(filename)) {
        // Takes the text after the last dot: "a.b.pdf" gives "pdf", and a name without a dot
        // yields the whole name because lastIndexOf returns -1.
        fileExtension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
      } else {
        Log.e(tag, "filename is empty");
      }
      filemimetype = mimetype;
      // Repeated download events while the dialog is open are ignored.
      if (isAttachShow == false) {
        // WebView downloads are always allowed, and contentLength serves as the expected size;
        // when the server reports -1, no local file matches and the file is downloaded again.
        attachshow(true, contentLength);
      }
    }
  }

  // 使得所有的点击事件都在本应用中加载，否则网页内的点击事件不能在本页生效
  public class MyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Session cookies are synced only for URLs on the same host as OaUrl; other hosts load
      // without that step.
      if (HttpRequest.sameHost(url, OaUrl)) {
        httprequest.synCookies(newsview.this, url, Psession);
      }
      // Returning true after loading the URL here keeps every link inside this WebView instead of
      // an external browser.
      view.loadUrl(url);
      Log.v("url", url);
      return true;
    }

    /**
     * Any certificate error cancels the request, so that page does not load.
     */
    @SuppressLint("NewApi")
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // 证书有误时拒绝加载
      handler.cancel();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // Hides the page behind the loading animation while it loads; onPageFinished shows the page
      // again and hides layout but not layout2.
      webview.setVisibility(View.GONE);
      loadinggif.setVisibility(View.VISIBLE);
      layout.setVisibility(View.VISIBLE);
      layout2.setVisibility(View.VISIBLE);

      Drawable animationDrawable = loadinggif.getBackground();
      // anim now refers to the page-loading animation, which onPageFinished and buildHead later
      // stop.
      anim = (AnimationDrawable) animationDrawable;
      anim.stop();
      anim.start();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      anim.stop();
      layout.setVisibility(View.GONE);
      webview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
      super.onLoadResource(view, url);
    }
  }
}
