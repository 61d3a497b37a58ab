/*
 * Shows an upload's progress by listening for local broadcasts with the action
 * "event.mo.internal". beforeTaskInternal requires a sessionId extra. performTaskInternal
 * registers a receiver that passes failure, progress and completion events to cancelTask,
 * notifyTaskProgress and notifyTaskComplete. The receiver is unregistered on cancel and on
 * destroy.
 */
package com.evtania.app.view.loading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.RuntimeSessionId;
import com.evtania.app.support.appcompat.SerializableSessionId;
import com.evtania.app.support.internal.event.DocumentUploadProgressEvent;

public class UploadingProgressActivity extends TaskLoadingActivity {

	private BroadcastReceiver mSDKMessageReceiver;
	private String warningMessage;
	
	private SerializableSessionId sessionId;
	private boolean uploadComplete;
	
	@Override
	protected String getWarningMessageOnCancel() {
		return warningMessage;
	}
	
	@Override
	protected boolean beforeTaskInternal(Bundle bundle) {
		// The default warning applies when the extra is absent.
		warningMessage = bundle.getString("warningMessage", "取消上传后，服务端的文档将不会更新。");
		sessionId = bundle.getParcelable("sessionId");
		// A missing sessionId makes the base class cancel with the invalid-parameters message.
		return sessionId != null;
	}

	@Override
	protected String getMessageOnRunning() {
		return "正在保存文档到服务器";
	}

	@Override
	protected boolean cancelable() {
		// Cancel is allowed until an UPLOAD_COMPLETE event arrives.
		return !uploadComplete;
	}

	@Override
	protected void performTaskInternal() {		
		mSDKMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					InternalEventType postEvent = intent.getParcelableExtra("PostEvent");
					if (postEvent != null) {

						InternalEventType.TypeName typeName = postEvent.getTypeName();
						SerializableSessionId sessionId = intent.getParcelableExtra("SessionId");
						// Only events whose SessionId extra is a RuntimeSessionId are handled; the
						// id is checked for its type only.
						if (typeName != null && sessionId != null
								&& (sessionId instanceof RuntimeSessionId)) {
							switch (typeName) {
							case UPLOAD_FAILED:								
								// Set before cancelTask, so the failure message stays for 2000 ms
								// before notifyTaskCanceled finishes the activity.
								CANCEL_DELAY_MILLIS = 2000;
								cancelTask("文档上传失败");
								break;

							case UPLOAD_PROGRESS:
								Parcelable parcelable = postEvent.getEventArgs();
								if (parcelable != null
										&& parcelable instanceof DocumentUploadProgressEvent) {
									DocumentUploadProgressEvent event = (DocumentUploadProgressEvent) parcelable;
									notifyTaskProgress(event.getBytesUploaded(),
											event.getTotalBytes());
								}
								break;
								
							case UPLOAD_COMPLETE:
								notifyTaskComplete("文档上传完毕");
								// From here on cancelable returns false and cancelTaskInternal
								// returns early.
								uploadComplete = true;
								break;

							default:
								break;
							}
						}
					}
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(mSDKMessageReceiver,
				new IntentFilter("event.mo.internal"));				
	}

	@Override
	protected void cancelTaskInternal() {
		// After completion nothing is unregistered and no delayed finish is scheduled from here.
		if(uploadComplete){
			return;
		}
		if(null!= mSDKMessageReceiver){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mSDKMessageReceiver);
		}
		notifyTaskCanceled();
	}

	@Override
	protected void onDestroy() {
		if(null!= mSDKMessageReceiver){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mSDKMessageReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void closeInternal() {
		// The close button reaches this only when closable returns true, and this class keeps the
		// default of false.
		cancelTaskInternal();
	}
}
