/*
 * Shows a full-screen AdvancedWebView pointed at a server address stored in the "docflow_settings"
 * preferences, set up in postOnPermissionsGranted. The activity forwards its lifecycle, activity
 * results and back presses to the view. It receives page and download events through the
 * AdvancedWebView.Listener callbacks, which only toggle visibility and write log lines.
 */
package com.evtania.app.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtania.app.view.BasicActivity;

public class DocflowWebViewerActivity extends BasicActivity implements AdvancedWebView.Listener {
    /**
     * Null until postOnPermissionsGranted runs, yet every lifecycle override below calls into it.
     */
    private AdvancedWebView mWebView;

    @Override
    protected void postOnPermissionsGranted(@Nullable Bundle savedInstanceState) {
        mWebView = new AdvancedWebView(this);
        setContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Routes page start, finish, error, download and external-page events to the Listener
        // methods of this class.
        mWebView.setListener(this, this);
        mWebView.setGeolocationEnabled(false);
        mWebView.setMixedContentAllowed(true);
        mWebView.setCookiesEnabled(true);
        mWebView.setThirdPartyCookiesEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("示例移动", "Page loaded: " + url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        mWebView.addHttpHeader("X-Requested-With", "Docflow-Client-AndroidSDK");
        // The URL comes only from the "server" preference, read with an empty-string default;
        // nothing in this class writes that entry.
        mWebView.loadUrl(getSharedPreferences("docflow_settings", MODE_PRIVATE).getString("server", ""));
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // The view resumes after the activity and pauses before it, so the two calls mirror each
        // other.
        mWebView.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // When the view's onBackPressed returns false the activity stays open; only true falls
        // through to the inherited back handling.
        if (!mWebView.onBackPressed()) { return; }
        super.onBackPressed();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // The view is hidden while a page loads and made visible again in onPageFinished.
        mWebView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageFinished(String url) {
        mWebView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        Log.e("示例移动", "onPageError(errorCode = " + errorCode + ",  description = " + description + ",  failingUrl = " + failingUrl + ")");
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        Log.d("示例移动", "onDownloadRequested(url = " + url + ",  suggestedFilename = " + suggestedFilename + ",  mimeType = " + mimeType + ",  contentLength = " + contentLength + ",  contentDisposition = " + contentDisposition + ",  userAgent = " + userAgent + ")");
        // The boolean from handleDownload only picks which log line is written; no other action
        // follows either way.
        if (AdvancedWebView.handleDownload(this, url, suggestedFilename)) {
            Log.d("示例移动", "download successfully handled: " + url);
        } else {
            Log.e("示例移动", "download couldn't be handled because user has disabled download manager app on the device: " + url);
        }
    }

    @Override
    public void onExternalPageRequest(String url) {
        Log.d("示例移动", "onExternalPageRequest(url = " + url + ")");
    }

}
