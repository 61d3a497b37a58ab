/*
 * Wraps WebView so that page events reach one Listener while the host can still supply its own
 * clients. init installs internal WebViewClient and WebChromeClient objects through super; the
 * public setters only store the host's clients, which the internal ones call after the Listener.
 * Headers added with addHttpHeader go with the one-argument loadUrl and with every http(s)
 * navigation caught in shouldOverrideUrlLoading. File upload works in two steps: showFileChooser
 * keeps the page's callback and starts a picker from the activity given to setListener, and the
 * host must pass its onActivityResult here to complete it.
 */
package com.evtania.app.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 带页面事件回调的 WebView：页面开始、结束、出错、下载请求和外部链接都通知 Listener；
 * 每次加载都带上 addHttpHeader 设置的请求头；支持网页选择文件上传、地理位置、Cookie 和混合内容设置。
 */
public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType,
                                 long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    /**
     * Request code for the picker; onActivityResult ignores any other code.
     */
    private static final int REQUEST_CODE_FILE_PICKER = 51426;

    /**
     * Held weakly so the view does not keep a finished activity alive. File upload is refused when
     * this is null or has been cleared.
     */
    private WeakReference<Activity> mActivity;
    private Listener mListener;
    private WebViewClient mCustomWebViewClient;
    private WebChromeClient mCustomWebChromeClient;
    private boolean mGeolocationEnabled;
    /**
     * The page's pending upload callback, non-null only while a picker is open; at most one is
     * kept at a time.
     */
    private ValueCallback<Uri[]> mFileUploadCallback;
    /**
     * Once the map is non-empty, its headers are sent with every load. Entries are only added or
     * replaced, never removed.
     */
    private final Map<String, String> mHttpHeaders = new HashMap<>();

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);

        // Installed through super because setWebViewClient is overridden to only store the host's
        // client.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mListener != null) {
                    mListener.onPageStarted(url, favicon);
                }
                if (mCustomWebViewClient != null) {
                    mCustomWebViewClient.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mListener != null) {
                    mListener.onPageFinished(url);
                }
                if (mCustomWebViewClient != null) {
                    mCustomWebViewClient.onPageFinished(view, url);
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mListener != null) {
                    mListener.onPageError(errorCode, description, failingUrl);
                }
                if (mCustomWebViewClient != null) {
                    mCustomWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // overrideUrl decides first; the host client is asked only if it returned false. A
                // non-http(s) link or a header reload therefore never reaches the host client.
                return overrideUrl(view, request.getUrl().toString())
                        || (mCustomWebViewClient != null && mCustomWebViewClient.shouldOverrideUrlLoading(view, request));
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same logic for WebView versions that call the older String overload.
                return overrideUrl(view, url)
                        || (mCustomWebViewClient != null && mCustomWebViewClient.shouldOverrideUrlLoading(view, url));
            }
        });

        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Only title and progress are passed on to the host's chrome client; its other
                // callbacks are never called.
                if (mCustomWebChromeClient != null) {
                    mCustomWebChromeClient.onReceivedTitle(view, title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mCustomWebChromeClient != null) {
                    mCustomWebChromeClient.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants or denies according to mGeolocationEnabled. retain=false means the answer
                // is not remembered, so the prompt comes back on later requests.
                callback.invoke(origin, mGeolocationEnabled, false);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // A false return tells WebView no chooser was shown, and in that case the callback
                // is not kept.
                return showFileChooser(filePathCallback, fileChooserParams);
            }
        });

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimeType, long contentLength) {
                if (mListener != null) {
                    // Derives a file name from the URL, Content-Disposition and MIME type. With no
                    // listener set, the download request is dropped.
                    String suggestedFilename = android.webkit.URLUtil.guessFileName(url, contentDisposition, mimeType);
                    mListener.onDownloadRequested(url, suggestedFilename, mimeType, contentLength,
                            contentDisposition, userAgent);
                }
            }
        });
    }

    /**
     * http(s) 页面在本视图中打开，其它协议（tel:、mailto: 等）交给 onExternalPageRequest
     */
    private boolean overrideUrl(WebView view, String url) {
        // A relative URL or one without a scheme has a null scheme and goes on to the header
        // check.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // For example, a mailto: link goes to the listener, and returning true stops WebView from
        // loading it.
        if (scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            if (mListener != null) {
                mListener.onExternalPageRequest(url);
            }
            return true;
        }
        // With headers set, the navigation is cancelled and restarted with loadUrl(url, headers),
        // because WebView's own navigation would not carry them.
        if (!mHttpHeaders.isEmpty()) {
            view.loadUrl(url, mHttpHeaders);
            return true;
        }
        // Returning false lets WebView load the page itself, without extra headers.
        return false;
    }

    public void setListener(Activity activity, Listener listener) {
        // A null activity clears the stored one, which turns file upload off.
        mActivity = activity != null ? new WeakReference<>(activity) : null;
        mListener = listener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // The client is only stored; the internal client from init stays attached and forwards to
        // it. Passing null stops the forwarding.
        mCustomWebViewClient = client;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        mCustomWebChromeClient = client;
    }

    @SuppressWarnings("deprecation")
    public void setGeolocationEnabled(boolean enabled) {
        mGeolocationEnabled = enabled;
        // The field drives the answer to the prompt, and the setting controls whether pages can
        // ask at all.
        getSettings().setGeolocationEnabled(enabled);
    }

    public void setMixedContentAllowed(boolean allowed) {
        // Below Lollipop this call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(allowed
                    ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    public void setCookiesEnabled(boolean enabled) {
        // CookieManager is process-wide, so this affects every WebView in the app, not just this
        // one.
        CookieManager.getInstance().setAcceptCookie(enabled);
    }

    public void setThirdPartyCookiesEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Applies to this view only, and has no effect below Lollipop.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled);
        }
    }

    public void addHttpHeader(String name, String value) {
        // Adding the same name again replaces its value.
        mHttpHeaders.put(name, value);
    }

    @Override
    public void loadUrl(String url) {
        // Only the one-argument form is overridden here; calls to the two-argument loadUrl use
        // exactly the headers they are given.
        if (mHttpHeaders.isEmpty()) {
            super.loadUrl(url);
        } else {
            super.loadUrl(url, mHttpHeaders);
        }
    }

    private boolean showFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        Activity activity = mActivity != null ? mActivity.get() : null;
        if (activity == null) {
            return false;
        }
        // Answers an earlier pending request with null before replacing it, so that request is
        // closed rather than left open.
        if (mFileUploadCallback != null) {
            mFileUploadCallback.onReceiveValue(null);
        }
        mFileUploadCallback = callback;
        // Without params, a generic picker for any content type is used. CATEGORY_OPENABLE limits
        // the results to content that can be opened as a stream.
        Intent intent = params != null ? params.createIntent() : new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_CODE_FILE_PICKER);
            return true;
        } catch (ActivityNotFoundException e) {
            // If no app can pick files, the callback is dropped and false goes back to WebView.
            mFileUploadCallback = null;
            return false;
        }
    }

    /**
     * 由界面的 onActivityResult 转交，把选中的文件交给网页
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE_FILE_PICKER || mFileUploadCallback == null) {
            return;
        }
        Uri[] result = null;
        // A cancelled or empty pick yields null, which tells the page that nothing was chosen.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            result = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
        }
        mFileUploadCallback.onReceiveValue(result);
        // Cleared so that a later result with the same code is ignored.
        mFileUploadCallback = null;
    }

    /**
     * 有上一页时后退并返回 false；没有时返回 true，由界面自行处理返回键
     */
    public boolean onBackPressed() {
        if (canGoBack()) {
            // goBack runs asynchronously; the history changes after this method returns.
            goBack();
            return false;
        }
        return true;
    }

    public void onDestroy() {
        // Detaches from the parent first. A null parent or one that is not a ViewGroup throws, and
        // the exception is ignored.
        try {
            ((android.view.ViewGroup) getParent()).removeView(this);
        } catch (Exception ignore) {
        }
        try {
            removeAllViews();
        } catch (Exception ignore) {
        }
        // destroy comes last; the view must not be used after this.
        destroy();
    }

    /**
     * 用系统下载管理器下载文件到公共下载目录；下载管理器不可用时返回 false
     */
    public static boolean handleDownload(Context context, String fromUrl, String toFilename) {
        // Static and independent of any view instance. The file is saved under its given name in
        // the public Downloads directory, and the notification stays visible after the download
        // completes.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fromUrl));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, toFilename);
        // If the service is null, enqueue throws NullPointerException, which the catch turns into
        // false.
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            downloadManager.enqueue(request);
            return true;
        } catch (IllegalArgumentException | SecurityException | NullPointerException e) {
            return false;
        }
    }
}
