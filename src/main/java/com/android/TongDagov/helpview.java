/*
 * Shows an about screen with the app's version name from the package manager and the server's web
 * version saved in the "login" preferences, each after a localized label. A link opens a fixed URL
 * in an external viewer.
 */
package com.android.TongDagov;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.td.lib.BaseActivity;

public class helpview extends BaseActivity {
	private SharedPreferences Shared;
	String version;

	TextView versiontext;
	private TextView web_version_code_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpview);

		versiontext = (TextView) findViewById(R.id.versiontext);
		web_version_code_tv = (TextView) this
				.findViewById(R.id.web_version_code_tv);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		// Empty when no web version was saved, so only the label is shown.
		String web_version_code = Shared.getString("Web_version", "");
		String web_version_code_text = getString(R.string.web_serve_version_text);
		
		web_version_code_tv.setText(web_version_code_text+web_version_code);
		
		
		PackageManager packageManager = this.getPackageManager();
		// If the lookup fails, version stays null and the concatenation below shows the label
		// followed by "null".
		try {
			version = packageManager.getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		String versions=getString(R.string.versions);
		versiontext.setText(versions+version);
	}

	public void OnBack(View v) {

		finish();
	}
	
	
	public void openOaWeb(View v){
		Intent intent=new Intent();
		// ACTION_VIEW with a URI lets the system choose the handler; startActivity throws if no
		// app can handle it.
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getString(R.string.url_oa_cn)));
		startActivity(intent);
	}

}
