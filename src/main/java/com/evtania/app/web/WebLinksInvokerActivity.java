package com.evtania.app.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.evtania.app.R;
import com.evtania.app.support.DocumentsCompatAgent;
import com.evtania.app.support.DocumentsLibrary;
import com.evtania.app.support.LifecycleListenerImpl;
import com.evtania.app.support.appcompat.Product;
import com.evtania.app.support.callback.LifecycleListener;
import com.evtania.app.utils.StringUtils;
import com.evtania.app.view.compat.ResourceCompatActivity;
import com.evtania.app.web.args.OfficeArgsExtractor;
import com.evtania.app.web.launcher.OfficeWebLauncherImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLinksInvokerActivity extends ResourceCompatActivity {

    private static final String TAG = "示例 移动编辑";

    /**
     * Created only by initSDK, so it stays null when no request was recognised.
     */
    private DocumentsCompatAgent officeSDK;

    /**
     * Each reported outcome sets its own result code and finishes the activity.
     */
    private final LifecycleListener lifecycleListener = new LifecycleListenerImpl() {
        @Override
        public void onDocumentOpenFailed(Throwable t) {
            Log.i(TAG, "文件打开失败: " + t.getMessage());
            errorOut();
        }

        @Override
        public void onDocumentClosed(String fullPath, boolean dirty) {
            Log.i(TAG, "文件已经关闭：" + fullPath + "，变动: " + dirty);
            imOut();
        }

        @Override
        public void onDownloadFailed(int status, String message, Throwable error) {
            Log.i(TAG, "文件下载失败 ===> " + status + ":" + message);
            if (error != null) {
                error.printStackTrace();
            }
            errorOut();
        }
    };

    /**
     * Creates the SDK as a deep-link origin and initialises it with the two serial-number string
     * resources. It attaches the listener before processJSONRequest launches anything.
     */
    private void initSDK() {
        officeSDK = DocumentsLibrary.getInstance()
                .createSDKInstance(this, DocumentsCompatAgent.Original.DEEP_LINK)
                .init(Product.OFFICE_ENT,
                        getString(R.string.SDKPDFSerialNumber),
                        getString(R.string.SDKWPSSerialNumber))
                .setLifecycleListener(lifecycleListener);
    }

    /**
     * Calls the library's destroy with this activity rather than with the agent. The officeSDK
     * check keeps activities that never ran initSDK from touching the library.
     */
    private void destroySDK() {
        if (officeSDK != null) {
            DocumentsLibrary.getInstance().destroy(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rhmo_activity_deep_link);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        Uri linkUri = intent.getData();
        boolean processed = false;

        // The scheme alone decides the source. A rhmo intent reads only the URI, and any other
        // intent reads only the json extra, so a rhmo link whose args value fails validString is
        // rejected even if extras exist.
        if ("rhmo".equals(intent.getScheme())) {
            if (linkUri != null &&
                    linkUri.getHost() != null &&
                    "open.oav.app".equals(linkUri.getHost())) {
                String args = linkUri.getQueryParameter("args");
                if (StringUtils.validString(args)) {
                    initSDK();
                    processed = processJSONRequest(args);
                }
            }
        } else {
            if (extras != null) {
                String json = extras.getString("json", null);
                if (json != null) {
                    initSDK();
                    processed = processJSONRequest(json);
                }
            }
        }

        // processed is false when no request was found or when parsing threw a JSONException.
        if (!processed) {
            setResult(404);
            finish();
        }
    }

    /**
     * Returns true once launch has been called. Only a JSONException thrown inside the try block
     * yields false; other exceptions propagate to onCreate.
     */
    private boolean processJSONRequest(String json) {
        try {
            JSONObject request = new JSONObject(json);
            OfficeArgsExtractor extractor = new OfficeArgsExtractor();
            extractor.extract(request);
            OfficeWebLauncherImpl.withArgsExtractor(this, extractor).launch(officeSDK);
            return true;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The SDK is released before the superclass teardown runs.
        destroySDK();
        super.onDestroy();
    }

    private void errorOut() {
        setResult(404);
        finish();
    }

    private void imOut() {
        setResult(200);
        finish();
    }
}
