/*
 * Runs a subclass's task behind a progress screen, holds it until the required runtime permissions
 * are granted, and lets the user cancel it through a dialog. onCreate reads the intent extras and
 * passes them to beforeTaskInternal; if they are accepted, performTask starts the task, otherwise
 * cancelTask runs at once. If permissions are missing, a snackbar asks for them and
 * postCheckPermissions starts the task once they arrive. Subclasses report back through
 * notifyTaskProgress, notifyTaskComplete and notifyTaskCanceled, which move currentLoadingState
 * between LOADING, FINISHED and CANCELING. While cancelInProgress is set, a completion is held on
 * screen instead of closing the activity.
 */
package com.evtania.app.view.loading;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evtania.app.R;
import com.evtania.app.database.helper.SQLitDbHelper;
import com.evtania.app.database.helper.SerialNumberVerificationDbHelper;
import com.evtania.app.view.AbstractActivity;
import com.evtania.app.vm.PermissionRequirement;
import com.evtania.app.vm.SerialNumberVerification;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/***
 * Base activity that shows the progress of a task and lets the user cancel it.
 * */
public abstract class TaskLoadingActivity extends AbstractActivity
		implements CancelTaskDialog.Listener {
	
	/**
	 * Static and shared by every subclass. UploadingProgressActivity and FileDownloadingTaskActivity
	 * set it to 2000 on failure, and nothing here resets it, so later cancels in any instance also
	 * wait 2000 ms.
	 */
	public static long CANCEL_DELAY_MILLIS = 500l;
	
	/**
	 * onRequestPermissionsResult updates the pending list only for results that carry this code.
	 */
	protected static final int PERMISSIONS_REQUEST_CODE = 1;
	/**
	 * Static, so every instance and subclass shares one required list and one pending list;
	 * checkPermission rebuilds the pending list on each call.
	 */
	protected static final PermissionRequirement PERMISSION_REQUIREMENT = new PermissionRequirement();
	
	static {
		// Runs once, when the class loads, so the required list holds these five permissions
		// without duplicates.
		PERMISSION_REQUIREMENT.getRequired().add(Manifest.permission.INTERNET);
		PERMISSION_REQUIREMENT.getRequired().add(Manifest.permission.READ_PHONE_STATE);
		PERMISSION_REQUIREMENT.getRequired().add(Manifest.permission.ACCESS_WIFI_STATE);
		PERMISSION_REQUIREMENT.getRequired().add(Manifest.permission.ACCESS_NETWORK_STATE);
		PERMISSION_REQUIREMENT.getRequired().add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
	
	/**
	 * LOADING is set on start, FINISHED by notifyTaskComplete and CANCELING by cancelTask; once
	 * CANCELING is set, later completions are ignored.
	 */
	public enum LoadingState{ LOADING, FINISHED, CANCELING }
	
	private LinearLayout rootView;
	
	private ProgressBar primaryProgressBar;
	private ProgressBar secondaryProgressBar;
	private TextView infoLabel;
	private TextView messageLabel;
	private LinearLayout titleView;
	private TextView titleLabel;
	
	private CancelTaskDialog cancelDialog;

	/**
	 * Defaults to true when extras exist but lack the key, and stays false when the intent has no
	 * extras at all.
	 */
	private boolean corpInfoVisible;

	/**
	 * Holds the negated result of beforeTaskInternal: true means the extras were rejected. cancelTask
	 * reads it.
	 */
	private AtomicBoolean failedOnCheck = new AtomicBoolean(false);
	/**
	 * Set when the user taps the snackbar action; postCheckPermissions acts only while it is true,
	 * and prepareAndPerformTask clears it so the task cannot start twice.
	 */
	private AtomicBoolean pendingTaskOnPermission = new AtomicBoolean(false);
	/**
	 * True while the cancel dialog is open or a cancel is under way; it blocks back presses and
	 * makes notifyTaskComplete hold the screen open instead of finishing.
	 */
	private AtomicBoolean cancelInProgress = new AtomicBoolean(false);
	private LoadingState currentLoadingState = LoadingState.LOADING;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so a touch outside a dialog-styled window does not finish
		// the activity mid-task.
		setFinishOnTouchOutside(false);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rhmo_activity_loading);

		rootView = (LinearLayout) findViewById(R.id.rhmo_root_view);
		primaryProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
		secondaryProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar2);
		// Stays hidden until notifyTaskProgress reports a positive total.
		secondaryProgressBar.setVisibility(View.INVISIBLE);
		
		infoLabel = (TextView) rootView.findViewById(R.id.rhmo_info_view);
		messageLabel = (TextView) rootView.findViewById(R.id.rhmo_message_view);
		
		titleView = (LinearLayout) rootView.findViewById(R.id.rhmo_title_layout);
		titleLabel = (TextView) titleView.findViewById(R.id.rhmo_dialog_title);		
		titleView.findViewById(R.id.rhmo_dialog_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(closable()) {
					closeInternal();
				}
			}
		});
		// Only subclasses that override hasTitleView get the title bar, and its close button acts
		// only when closable returns true, which defaults to false.
		titleView.setVisibility(hasTitleView() ? View.VISIBLE : View.GONE);

		// Stays null when the intent has no extras, and is passed to beforeTaskInternal as null in
		// that case.
		Bundle bundle = null;

		Intent intent = getIntent();
		if (intent != null) {
			bundle = intent.getExtras();
			if (bundle != null) {
				corpInfoVisible = bundle.getBoolean("corpInfoVisible", true);
			}
		}
		
		setupInfoLabel();

		// failedOnCheck is stored before cancelTask reads it, so invalid extras still cancel a
		// subclass that is not cancelable.
		boolean check = beforeTaskInternal(bundle);
		failedOnCheck.set(!check);
		
		if (check) {
			performTask();
		} else {			
			cancelTask(getString(R.string.rhmo_invalid_parameters));
		}
	}

	private void setupInfoLabel() {
		// Clears the info label first, so it stays blank when no verification rows are stored.
		setSecondaryErrorMessage("");
		
		SQLitDbHelper dbHelper =	new SQLitDbHelper(TaskLoadingActivity.this);
		SerialNumberVerificationDbHelper verificationDbHelper =
				dbHelper.getSerialNumberVerificationDbHelper();
		verificationDbHelper.createTableIfNotExists();
		List<SerialNumberVerification> verificationList = verificationDbHelper.queryAll();
		if(verificationList==null||verificationList.isEmpty()) return;
		// Only the first stored row is shown.
		setSecondaryMessage(safeGetCorp(verificationList.get(0).getCorporation()));
	}

	/**
	 * Returns "" when corp info is hidden, when corp is null, or when it is "any" in any case with
	 * surrounding spaces; for example " Any " gives "", while "Acme" is returned unchanged.
	 */
	private String safeGetCorp(String corp) {
		if(!corpInfoVisible) return "";
		if(corp==null||corp.trim().equalsIgnoreCase("any")) return "";
		return corp;
	}
	
	protected boolean permissionGranted() {
		return PERMISSION_REQUIREMENT.permissionGranted();
	}
	
	@Override
	protected PermissionRequirement checkPermission() {
		PERMISSION_REQUIREMENT.clearPending();
		for(String p : PERMISSION_REQUIREMENT.getRequired()){
			int rc = ActivityCompat.checkSelfPermission(this, p);
			if(rc == PackageManager.PERMISSION_DENIED) {
				PERMISSION_REQUIREMENT.getPending().add(p);
			}
		}
		return PERMISSION_REQUIREMENT;
	}
	
	@Override
	protected void requestPermission() {
		// Requests only the pending permissions, so checkPermission must have run first to fill
		// that list.
		if(!PERMISSION_REQUIREMENT.permissionGranted()){
			String[] permissions = PERMISSION_REQUIREMENT.getPending().toArray(new String[]{});					
			ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_CODE);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Every result is examined, and pending is rebuilt from the denied ones.
		// postCheckPermissions runs whatever the request code.
		if (PERMISSIONS_REQUEST_CODE == requestCode
				&& grantResults.length > 0) {
			PERMISSION_REQUIREMENT.updatePending(permissions, grantResults);
		}
		postCheckPermissions();
	}
	
	/**
	 * Resumes only a task the user asked to unblock through the snackbar. If permissions are still
	 * missing, the message label becomes a tappable warning that calls openAppDetails, and
	 * onActivityResult checks again on return.
	 */
	private void postCheckPermissions() {
		if(pendingTaskOnPermission.get()){
			if(PERMISSION_REQUIREMENT.permissionGranted()){
				prepareAndPerformTask();
			}else{
				setWarningMessage(getString(R.string.rhmo_click_to_grant_permission));
				messageLabel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setMessage(getString(R.string.rhmo_wait_permission_grant));
						openAppDetails();
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Removes the tap handler, then re-reads the grants, which may have changed in the
		// settings screen, before trying the task again.
		messageLabel.setOnClickListener(null);
		checkPermission();
		postCheckPermissions();			
	}

	@Override
	public void onCancelButtonClicked() {
		cancelDialog.dismissAllowingStateLoss();
		cancelDialog = null;
		
		cancelInProgress.set(true);
		messageLabel.setOnClickListener(null);
		
		switch (currentLoadingState) {
		case LOADING:
			cancelTask(getString(R.string.rhmo_task_canceling));
			break;
		case FINISHED:
			messageLabel.setText(R.string.rhmo_task_finishing);
			Toast.makeText(this, "无法取消已经完成的任务", Toast.LENGTH_SHORT).show();
			removeTaskLoader();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onContinueButtonClicked() {
		cancelDialog.dismissAllowingStateLoss();
		cancelDialog = null;

		cancelInProgress.set(false);
		
		if(LoadingState.FINISHED.equals(currentLoadingState)){
			messageLabel.setText(R.string.rhmo_task_finishing);
			removeTaskLoader();				
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored while the dialog is open or a cancel is running.
		if(cancelInProgress.get()){
			return;
		}
		
		// A finished task cannot be canceled, so back only shows a toast.
		if (currentLoadingState == LoadingState.FINISHED) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(TaskLoadingActivity.this, R.string.rhmo_task_finishing, Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		if ((null != cancelDialog && cancelDialog.isVisible())) {
			return;
		}
		
		// The flag is set before the post, so a second back press that arrives before the dialog
		// is added is ignored.
		cancelInProgress.set(true);
		new Handler(Looper.getMainLooper()).post(new Runnable() {				
			@Override
			public void run() {
				cancelDialog = new CancelTaskDialog();
				cancelDialog.setCancelable(false);
				cancelDialog.setSecondaryMessage(getWarningMessageOnCancel());					
				getSupportFragmentManager().beginTransaction()
						.add(cancelDialog, "CancelTaskDialog").commitAllowingStateLoss();
			}
		});
	}

	protected abstract String getWarningMessageOnCancel();

	protected boolean cancelable() {
		return true;
	}

	protected boolean closable() {
		return false;
	}
	
	protected abstract boolean beforeTaskInternal(Bundle bundle);

	protected abstract void performTaskInternal();

	protected void cancelTask(String errMessage) {
		// Cancel is refused only when the subclass is not cancelable and the startup check
		// passed. The refusal resets cancelInProgress so back works again.
		if (!cancelable() && !failedOnCheck.get() ) {
			cancelInProgress.set(false);
			Toast.makeText(this, "不能取消当前进行的操作", Toast.LENGTH_SHORT).show();
			return;
		}

		// Brings back the indeterminate primary bar while the cancel runs.
		primaryProgressBar.setVisibility(View.VISIBLE);
		secondaryProgressBar.setVisibility(View.GONE);		
		
		// CANCELING is set before cancelTaskInternal, so a completion that arrives late is
		// ignored.
		currentLoadingState = LoadingState.CANCELING;
		setErrorMessage(errMessage);
		cancelTaskInternal();
	}

	protected abstract void cancelTaskInternal();
	
	protected abstract void closeInternal();
	
	private void performTask() {
		// Fills the pending list before checking it. If anything is pending, the task waits behind
		// an indefinite snackbar whose action requests the permissions.
		checkPermission();
		if (PERMISSION_REQUIREMENT.permissionGranted()) {
			prepareAndPerformTask();
		} else {
			Snackbar snackbar = Snackbar.make(rootView,
					"应用需要请求设备的文件读写和网络权限！", 
					Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.YELLOW);
			snackbar.setAction("授予权限", new OnClickListener() {
				@Override
				public void onClick(View v) {
					pendingTaskOnPermission.set(true);
					requestPermission();
				}
			});
			snackbar.show();
		}
	}

	private void prepareAndPerformTask() {
		pendingTaskOnPermission.set(false);
		currentLoadingState = LoadingState.LOADING;
		setMessage(getMessageOnRunning());
		performTaskInternal();	
	}
	
	protected abstract String getMessageOnRunning();

	private void removeTaskLoader() {
		// Resets both bars and finishes 500 ms later so the final message stays visible; the
		// Handler uses the calling thread's looper.
		primaryProgressBar.setProgress(0);
		secondaryProgressBar.setProgress(0);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 500l);
	}

	/**
	 * Totals of zero or less are ignored. The values are cast to int, so 512 of 2048 shows a bar
	 * one quarter full, while totals above Integer.MAX_VALUE wrap.
	 */
	protected void notifyTaskProgress(final long progress, final long total) {
		if (total > 0) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					primaryProgressBar.setVisibility(View.GONE);
					secondaryProgressBar.setVisibility(View.VISIBLE);										
					secondaryProgressBar.setMax((int)(total));
					secondaryProgressBar.setProgress((int)progress);
				}
			});
		}
	}
	
	/**
	 * Unlike the other updates, the bars are hidden directly on the calling thread rather than
	 * posted.
	 */
	protected void notifyTaskComplete() {	
		notifyTaskComplete(getString(R.string.rhmo_task_finishing));		
		
		primaryProgressBar.setVisibility(View.GONE);
		secondaryProgressBar.setVisibility(View.GONE);
	}
	
	protected void notifyTaskComplete(String msg) {
		// A completion after a cancel has begun is dropped.
		if(currentLoadingState==LoadingState.CANCELING) return;
		currentLoadingState = LoadingState.FINISHED;
		// While the dialog is open, the on-hold text is shown and disableCancelButton is called,
		// so onContinueButtonClicked or onCancelButtonClicked closes the activity later.
		setMessage(cancelInProgress.get() ? getString(R.string.rhmo_task_complete_on_hold) : msg,
				R.color.rhmo_blue);
		if(!cancelInProgress.get()){
			removeTaskLoader();
		}else if(null!=cancelDialog && cancelDialog.isVisible()){
			cancelDialog.disableCancelButton();
		}
	}

	/**
	 * Sets cancelInProgress so back is ignored, then finishes after CANCEL_DELAY_MILLIS, read when
	 * the delay is posted.
	 */
	protected void notifyTaskCanceled() {
		cancelInProgress.set(true);
		setErrorMessage(getString(R.string.rhmo_task_canceled));
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {						
			@Override
			public void run() {
				finish();
			}
		}, CANCEL_DELAY_MILLIS);
	}
	
	/**
	 * Same as the no-argument form, but shows the caller's message.
	 */
	protected void notifyTaskCanceled(String err) {
		cancelInProgress.set(true);
		setErrorMessage(err);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {						
			@Override
			public void run() {
				finish();
			}
		}, CANCEL_DELAY_MILLIS);
	}
	
	protected boolean hasTitleView(){
		return false;
	}
	
	/**
	 * This and the message setters below post to the main looper, so subclasses can call them from
	 * any thread.
	 */
	protected void setDialogTitle(final String title){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				titleLabel.setText(title);		
			}
		});
	}
	
	protected void showDialog(final boolean showTitle){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				titleView.setVisibility( showTitle ? View.VISIBLE : View.GONE );
			}
		});
	}
	
	protected void hideMessageView(final boolean hide){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				messageLabel.setVisibility( hide ? View.INVISIBLE : View.VISIBLE);
				infoLabel.setVisibility( hide ? View.INVISIBLE : View.VISIBLE);
			}
		});
	}

	protected void setMessage(final String message, final int color) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				messageLabel.setTextColor(ContextCompat.getColor(TaskLoadingActivity.this, color));
				messageLabel.setText(message);
			}
		});
	}

	protected void setMessage(String message) {
		setMessage(message, R.color.rhmo_info);
	}

	protected void setErrorMessage(String message) {
		setMessage(message, R.color.rhmo_red);
	}

	protected void setWarningMessage(String message) {
		setMessage(message, R.color.rhmo_warning);
	}

	/**
	 * Secondary messages go to the info label above the main message.
	 */
	protected void setSecondaryMessage(final String message, final int color){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				infoLabel.setTextColor(ContextCompat.getColor(TaskLoadingActivity.this, color));
				infoLabel.setText(message);
			}
		});
	}

	protected void setSecondaryMessage(String message) {
		setSecondaryMessage(message, R.color.rhmo_info);
	}
	
	protected void setSecondaryErrorMessage(String message) {
		setSecondaryMessage(message, R.color.rhmo_red);
	}

	protected void setSecondaryWarningMessage(String message) {
		setSecondaryMessage(message, R.color.rhmo_warning);
	}

}
