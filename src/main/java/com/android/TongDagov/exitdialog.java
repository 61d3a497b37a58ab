/*
 * Confirms or cancels leaving the app from a dialog-style screen that ignores the first Back
 * press. On confirm it stops the background services and starts an asynchronous logout request
 * that carries the session saved at login. Both buttons return result code 1, so the caller has to
 * read the "exit" extra (1 for leave, 0 for stay) to tell them apart.
 */
package com.android.TongDagov;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.td.lib.HttpRequest;

public class exitdialog extends Activity {
	private SharedPreferences Shared;
	private HttpRequest httpRequest;
	private static String Psession;
	private static String OaUrl;
	private int imservercheck;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exitdialog);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		// Defaults to 0 when nothing was saved, and in that case OnOk also stops PushServer.
		imservercheck = Shared.getInt("imserverconfig", 0);

		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");

		httpRequest = new HttpRequest();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the first Back press means the screen can only close through one of the two
		// buttons, each of which sets a result.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void OnOk(View v) {
		stopService(new Intent(exitdialog.this, useronlientask.class));
		stopService(new Intent(exitdialog.this, UserIsOnlineService.class));
		if (imservercheck == 0) {
			stopService(new Intent(exitdialog.this, PushServer.class));
		}
		// htttprequest请求
		new logoutTask().execute();

		Intent intent = new Intent();
		intent.putExtra("exit", 1);
		this.setResult(1, intent);
		finish();
	}

	public void OnCancel(View v) {
		Intent intent = new Intent();
		intent.putExtra("exit", 0);
		this.setResult(1, intent);
		finish();
	}

	private class logoutTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			httpRequest.putRequest(OaUrl + "/mobile/default/logout", Psession);
			return null;
		}

	}

}
