/*
 * Collects a new password twice, checks that both fields are filled and match, then posts them
 * with the mobile number and SMS code from the launching Intent to the server's reset endpoint.
 * onCreate must run first, since it reads the OaUrl, mobile and sms_code extras that
 * requestModifyPwd sends. A "200" code in the JSON reply sets RESULT_OK and closes the screen; any
 * other code shows the server's msg.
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
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity{
	
	/**
	 * Server base address, joined with the reset path resource in requestModifyPwd; like mobile
	 * and sms_code it is null if the Intent lacked that extra.
	 */
	private String oaUrl;
	private String mobile;
	private String sms_code;
	
	private EditText pwd_et;
	private EditText confirm_pwd_et;
	
	private RequestCall requestModifyPwdCall;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		
		Intent intent = getIntent();
		oaUrl = intent.getStringExtra("OaUrl");
		mobile = intent.getStringExtra("mobile");
		sms_code = intent.getStringExtra("sms_code");
		
		pwd_et = (EditText) findViewById(R.id.pwd_et);
		confirm_pwd_et = (EditText) findViewById(R.id.confirm_pwd_et);
	}
	
	/**
	 * Checks run in order (empty password, empty confirmation, mismatch), only the first failure
	 * is shown, and the request is sent only when all three pass.
	 */
	public void onSubmitClick(View v) {
		String pwd = pwd_et.getText().toString();
		String confirmPwd = confirm_pwd_et.getText().toString();
		if(TextUtils.isEmpty(pwd)) {
			ToastUtils.show(context, getString(R.string.please_input_pwd));
			return;
		} else if(TextUtils.isEmpty(confirmPwd)) {
			ToastUtils.show(context, getString(R.string.please_input_confirm_pwd));
			return;
		} else if(!pwd.equals(confirmPwd)) {
			ToastUtils.show(context, getString(R.string.pwd_diffrence));
		} else {
			requestModifyPwd(pwd, confirmPwd);
		}
	}
	
	private void requestModifyPwd(final String pwd, final String confirmPwd) {
		String url = oaUrl + getString(R.string.reset_password_url);
		requestModifyPwdCall = OkHttpUtils.post().url(url)
				.addParams("user_id", mobile)
				.addParams("sms_code", sms_code)
				.addParams("password", pwd)
				.addParams("password_confirm", confirmPwd)
				.build();
		
		requestModifyPwdCall.execute(new StringCallback() {

			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				mpDialog.setMessage(getString(R.string.dialog_modifing));
				mpDialog.show();
			}

			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				mpDialog.dismiss();
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtils.show(context, getString(R.string.operate_error));
			}

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject json = new JSONObject(response);
					// A reply without a code key throws JSONException, which is only logged below,
					// so the screen stays open with no message.
					String code = json.getString("code");
					String msg = json.optString("msg");
					if("200".equals(code)) {
						ToastUtils.show(context, getString(R.string.dialog_pwd_set_succese));
						setResult(RESULT_OK);
						ResetPasswordActivity.this.finish();
					} else {
						ToastUtils.show(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void OnBack(View v) {
		ResetPasswordActivity.this.finish();
	}
}
