/*
 * Holds back an activity's setup until a fixed list of runtime permissions is granted. onCreate
 * either runs onPermissionsGranted at once or shows a dialog whose OK requests the missing
 * permissions. Permission results and returns from other activities check again; if anything is
 * still missing, a second dialog appears whose OK calls openAppDetails. onResume checks too and
 * dismisses both dialogs once everything is granted. mPermissionGrantedCalled stops onResume and
 * postCheckPermissions from running the subclass hook again, and onDestroy resets it.
 */
package com.evtania.app.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.evtania.app.R;
import com.evtania.app.view.compat.AppCompatAlertDialog;
import com.evtania.app.vm.PermissionRequirement;

import java.lang.ref.WeakReference;

public abstract class BasicActivity extends AbstractActivity {

    /**
     * Shared by every check; subclasses reach this same object through getPermissions.
     */
    protected final PermissionRequirement PERMISSION_REQUIREMENT = new PermissionRequirement();

    protected static final int PERMISSIONS_REQUEST_CODE = 1;

    private AlertDialog permissionDialog;

    private AlertDialog rationalPermissionDialog;

    private Bundle mLastSavedInstanceState;

    private boolean mPermissionGrantedCalled;

    {
        // The instance initializer runs for every instance before any constructor body, so each
        // subclass starts with these five permissions required.
        PERMISSION_REQUIREMENT.getRequired().add(Manifest.permission.INTERNET);
        PERMISSION_REQUIREMENT.getRequired().add(Manifest.permission.READ_PHONE_STATE);
        PERMISSION_REQUIREMENT.getRequired().add(Manifest.permission.ACCESS_WIFI_STATE);
        PERMISSION_REQUIREMENT.getRequired().add(Manifest.permission.ACCESS_NETWORK_STATE);
        PERMISSION_REQUIREMENT.getRequired().add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public BasicActivity() {
        super();
    }

    protected PermissionRequirement getPermissions() {
        return PERMISSION_REQUIREMENT;
    }


    @Override
    protected PermissionRequirement checkPermission() {

        // Pending is cleared and refilled with each required permission denied right now. For
        // example, if only storage is denied, it ends holding just WRITE_EXTERNAL_STORAGE.
        PERMISSION_REQUIREMENT.clearPending();

        for (String permission : PERMISSION_REQUIREMENT.getRequired()) {
            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                PERMISSION_REQUIREMENT.getPending().add(permission);
            }
        }
        return PERMISSION_REQUIREMENT;
    }

    @Override
    protected void requestPermission() {
        if (!PERMISSION_REQUIREMENT.permissionGranted()) {
            // Asks only for the pending permissions, tagged with PERMISSIONS_REQUEST_CODE so
            // onRequestPermissionsResult can pick out its own results.
            ActivityCompat.requestPermissions(this, PERMISSION_REQUIREMENT.getPending().toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is examined. Pending is reset and keeps each required permission that
        // was denied.
        if (requestCode == PERMISSIONS_REQUEST_CODE && grantResults.length > 0) {
            PERMISSION_REQUIREMENT.updatePending(permissions, grantResults);
        }
        // Runs even when the update was skipped, as for an empty result array, and then decides on
        // the pending set as it stood.
        postCheckPermissions();
    }

    private void postCheckPermissions() {
        if (PERMISSION_REQUIREMENT.permissionGranted()) {
            if (!mPermissionGrantedCalled) {
                onPermissionsGranted(getLastSavedInstanceState());
            }
        } else {
            // Kept in a field so onResume can dismiss it once the permissions are found granted.
            rationalPermissionDialog =
                    AppCompatAlertDialog.showAlert(this, getString(R.string.rhmo_wait_permission_grant), "应用需要请求您设备的读写和网络权限", "确定", new RationalPermissionReqHandler(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPermission();
        if (PERMISSION_REQUIREMENT.permissionGranted()) {
            // Either dialog may still be open when the user returns with everything granted;
            // dismissing both stops a stale prompt.
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            if (rationalPermissionDialog != null && rationalPermissionDialog.isShowing()) {
                rationalPermissionDialog.dismiss();
            }
            if(!mPermissionGrantedCalled){
                onPermissionsGranted(getLastSavedInstanceState());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored for the deferred hook calls made later from onResume, the dialog handlers and
        // activity results.
        mLastSavedInstanceState = savedInstanceState;

        checkPermission();

        if (PERMISSION_REQUIREMENT.permissionGranted()) {
            onPermissionsGranted(savedInstanceState);
        } else {
            permissionDialog =
                    AppCompatAlertDialog.showAlert(this, "授予权限", "应用需要请求设备的文件读写和网络权限", "确定", new PermissionReqHandler(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPermissionGrantedCalled = false;
    }

    protected void setupView(Configuration configuration) {
        // nop
    }

    protected abstract void postOnPermissionsGranted(@Nullable Bundle savedInstanceState);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from any started activity reads the permission state again before choosing
        // between the hook and the rationale dialog.
        checkPermission();
        postCheckPermissions();
    }


    private void onPermissionsGranted(@Nullable Bundle savedInstanceState) {
        // Set first, so the guards in onResume and postCheckPermissions skip any later call.
        mPermissionGrantedCalled = true;
        postOnPermissionsGranted(savedInstanceState);
        setupView(getResources().getConfiguration());
    }


    private Bundle getLastSavedInstanceState() {
        // With no saved state, as on first launch, the launching intent's extras stand in; the
        // result may still be null.
        if (mLastSavedInstanceState == null) {
            return getIntent().getExtras();
        }
        return mLastSavedInstanceState;
    }


    private static class RationalPermissionReqHandler extends Handler {
        /**
         * Held weakly so the handler does not keep the activity alive; messages that arrive after
         * it is gone are ignored.
         */
        protected WeakReference<BasicActivity> context;

        RationalPermissionReqHandler(BasicActivity activity) {
            this.context = new WeakReference<>(activity);
        }

        BasicActivity getContext() {
            return context.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if (getContext() != null) {
                // A what of 0 means OK; any other value is treated as cancel.
                if (msg.what == 0) {
                    // ok
                    handleOKInternal();
                } else {
                    // cancel
                    handleCancelInternal();
                }
            }
        }

        protected void handleOKInternal() {
            getContext().openAppDetails();
        }

        protected void handleCancelInternal() {
            Toast.makeText(getContext(), "应用权限请求失败", Toast.LENGTH_SHORT).show();
        }
    }

    private static class PermissionReqHandler extends RationalPermissionReqHandler {

        WeakReference<BasicActivity> activityWeakReference;

        PermissionReqHandler(BasicActivity activity) {
            super(activity);
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected void handleOKInternal() {
            BasicActivity activity = activityWeakReference.get();
            // Relies on the pending set from the last check: if nothing was missing the hook runs
            // directly, otherwise the request goes out again.
            if(activity != null && activity.PERMISSION_REQUIREMENT.permissionGranted()){
                activity.onPermissionsGranted(activity.getLastSavedInstanceState());
            }else {
                getContext().requestPermission();
            }
        }

    }
}
