/*
 * Base activity that applies a saved colour theme and provides a shared progress dialog. The theme
 * comes from PreferenceHelper on a fresh start or from saved state, and it is applied before
 * super.onCreate. onResume restarts the activity when the stored preference has changed.
 */
package com.td.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.TongDagov.R;

public class BaseActivity extends Activity{

	
	private final String TAG=this.getClass().getSimpleName();
	  public Context context;
	  public  ProgressDialog	mpDialog;
	  public int mTheme = R.style.AppTheme_Red;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    context = this;
	    if (savedInstanceState == null) {
	      mTheme = PreferenceHelper.getTheme(this);
	    } else {
	      mTheme = savedInstanceState.getInt("theme");
	    }

	    // setTheme must come before super.onCreate and setContentView for the theme to take
	    // effect.
	    setTheme(mTheme);
		// Sets up a default dialog, so subclasses can show mpDialog without calling LoadingShow
		// first.
		InitProgress("正在发送，请稍候");;
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// If the theme was changed on another screen, the activity restarts so the new theme is
		// applied.
		if (mTheme != PreferenceHelper.getTheme(this)) {
	      reload();
	    }
	}
	
	  @Override
	  protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putInt("theme", mTheme);
	  }
	  
	  /**
	   * Finishes and restarts with the same intent, with transitions suppressed so the restart is
	   * not animated.
	   */
	  protected void reload() {
	    Intent intent = getIntent();
	    overridePendingTransition(0, 0);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    finish();

	    overridePendingTransition(0, 0);
	    startActivity(intent);
	  }
	
	/**
	 * Any dialog already showing is dismissed and replaced by a new one with the new message.
	 */
	public void LoadingShow(String message) {
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		InitProgress(message);
		mpDialog.show();
	}
	public void LoadingHide() {
		mpDialog.dismiss();
	}
	private void	InitProgress(String message) {
		mpDialog = new ProgressDialog(this);
		mpDialog.setCanceledOnTouchOutside(false);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(message);
		mpDialog.setIndeterminate(false);
	}
}
