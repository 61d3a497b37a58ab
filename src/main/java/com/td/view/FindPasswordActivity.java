/*
 * First step of password recovery. onGetCodeClick posts the entered mobile number to the SMS-code
 * endpoint and toasts the server's msg. onNextClick passes the mobile number, the code and the
 * server base URL on to ResetPasswordActivity. The code is not checked on this screen, only passed
 * along. When that screen returns RESULT_OK this one finishes as well.
 */
package com.td.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 找回密码：输入手机号，向服务器索取短信验证码，填入验证码后交给 ResetPasswordActivity 设置新密码。
 */
public class FindPasswordActivity extends BaseActivity {
	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int RESET_PASSWORD = 1;

	private String oaUrl;
	private EditText mobile_et;
	private EditText sms_code_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		// Server base URL from the launching intent; endpoint paths are appended to it.
		oaUrl = getIntent().getStringExtra("OaUrl");
		mobile_et = (EditText) findViewById(R.id.mobile_et);
		sms_code_et = (EditText) findViewById(R.id.sms_code_et);
	}

	public void onGetCodeClick(View v) {
		String mobile = mobile_et.getText().toString().trim();
		// A mobile number that is empty after trimming gets a toast, and no request is sent.
		if (TextUtils.isEmpty(mobile)) {
			ToastUtils.show(context, getString(R.string.please_input_mobile));
			return;
		}
		OkHttpUtils.post().url(oaUrl + getString(R.string.send_sms_code_url))
				.addParams("mobile", mobile).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtils.show(context, getString(R.string.operate_error));
			}

			@Override
			public void onResponse(String response, int id) {
				try {
					// The server's msg is shown as is, or "" when it is absent; a reply that is
					// not JSON shows operate_error.
					ToastUtils.show(context, new JSONObject(response).optString("msg"));
				} catch (Exception e) {
					ToastUtils.show(context, getString(R.string.operate_error));
				}
			}
		});
	}

	public void onNextClick(View v) {
		String mobile = mobile_et.getText().toString().trim();
		String smsCode = sms_code_et.getText().toString().trim();
		// The mobile number is checked before the code, so only the first missing field is
		// reported.
		if (TextUtils.isEmpty(mobile)) {
			ToastUtils.show(context, getString(R.string.please_input_mobile));
		} else if (TextUtils.isEmpty(smsCode)) {
			ToastUtils.show(context, getString(R.string.please_input_sms_code));
		} else {
			Intent intent = new Intent(this, ResetPasswordActivity.class);
			intent.putExtra("OaUrl", oaUrl);
			intent.putExtra("mobile", mobile);
			intent.putExtra("sms_code", smsCode);
			startActivityForResult(intent, RESET_PASSWORD);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESET_PASSWORD && resultCode == RESULT_OK) {
			// The reset succeeded, so this screen closes too.
			finish();
		}
	}

	public void OnBack(View v) {
		finish();
	}
}
