package com.zalrofen.accidentreatment;

import android.os.Bundle;
import android.view.View;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;

/**
 * 拍照示例：说明事故现场各类照片应当怎样拍。
 */
public class PhotoExample extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_example);
	}

	public void OnBackToMain(View view) {
		finish();
	}
}
