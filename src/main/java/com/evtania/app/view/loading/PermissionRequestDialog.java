/*
 * Runs a permission step and, when a serial number is supplied, activates the documents library
 * before reporting completion. beforeTaskInternal calls checkPermission, reads the optional serial
 * number, sets the title, hides the message, and returns true only when permissionGranted() is
 * false. With a serial number, performTaskInternal completes the task inside the activation
 * callback and broadcasts PERMISSION_GRANTED under a new RuntimeSessionId. Without one it
 * completes at once with a message. The screen can be closed but not cancelled.
 */
package com.evtania.app.view.loading;

import android.os.Bundle;

import com.evtania.app.support.DocumentsLibrary;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.Product;
import com.evtania.app.support.appcompat.RuntimeSessionId;
import com.evtania.app.support.internal.InternalIntents;
import com.evtania.app.vm.AppSerialNumbers;

public class PermissionRequestDialog extends TaskLoadingActivity {
    private AppSerialNumbers serialNumber;

    @Override
    protected boolean beforeTaskInternal(Bundle arguments) {
        checkPermission();
        // An absent serial number selects the path in performTaskInternal that completes at once
        // without activation.
        serialNumber = arguments.getParcelable("serialNumber");

        setDialogTitle("应用权限设定");
        hideMessageView(true);
        // permissionGranted() is read after checkPermission() has run.
        return !permissionGranted();
    }

    @Override
    protected void performTaskInternal() {
        if(serialNumber != null) {
            DocumentsLibrary.getInstance().activate(PermissionRequestDialog.this,
                    Product.safeGet(serialNumber.getProduct()),
                    serialNumber.getSerialNumber(),
                    serialNumber.getWpsSerialNumber(),
                    new DocumentsLibrary.ActivationCallback() {
                        @Override
                        public void onActivation(boolean boxGranted) {
                            // The message view hidden in beforeTaskInternal is shown again before
                            // completion; the broadcast that follows has a null event.
                            hideMessageView(false);
                            notifyTaskComplete();

                            InternalIntents.broadcastSync(PermissionRequestDialog.this,
                                    InternalEventType.TypeName.PERMISSION_GRANTED,
                                    null,
                                    new RuntimeSessionId());
                        }
                    });
        } else {
            // Without a serial number, no activation runs and no PERMISSION_GRANTED broadcast is
            // sent.
            notifyTaskComplete("应用权限已设定");
        }
    }

    @Override
    protected boolean closable() {
        return true;
    }

    @Override
    protected boolean cancelable() {
        // Cancel is turned off while close stays on, so closeInternal is how the user leaves.
        return false;
    }

    @Override
    protected boolean hasTitleView() {
        return true;
    }

    @Override
    protected void cancelTaskInternal() {
        notifyTaskCanceled();
    }

    @Override
    protected void closeInternal() {
        // Unlike cancelTaskInternal, closing reports the cancellation with a user-cancelled
        // message.
        notifyTaskCanceled("用户取消");
    }

    @Override
    protected String getMessageOnRunning() {
        // No running message is given, which fits the message view being hidden in
        // beforeTaskInternal.
        return null;
    }

    @Override
    protected String getWarningMessageOnCancel() {
        return null;
    }
}
