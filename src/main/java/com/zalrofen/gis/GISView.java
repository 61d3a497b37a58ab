package com.zalrofen.gis;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 足迹详情：从 footprints_url 读回本人上传过的足迹点（新的在前），每点显示时间、地址和经纬度。
 */
public class GISView extends BaseActivity {

	private String OaUrl, Psession, Uid;
	private ListView listView;
	private TextView nodata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gis_view);
		SharedPreferences shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = shared.getString("OaUrl", "");
		Psession = shared.getString("Psession", "");
		Uid = shared.getString("UID", "");
		listView = (ListView) findViewById(R.id.footprint_list);
		nodata = (TextView) findViewById(R.id.footprint_nodata);
		new GetFootprints().execute();
	}

	public void OnBackToMain(View view) {
		finish();
	}

	private class GetFootprints extends AsyncTask<Void, Void, List<Map<String, String>>> {
		@Override
		protected List<Map<String, String>> doInBackground(Void... params) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			String resp = new HttpRequest().getDataList(OaUrl + getString(R.string.footprints_url), Psession, "footprint", Uid);
			try {
				// 一页 10 个点：其后各页用 getDataMore 接着取，直到 "NOMOREDATA"
				while (!resp.equals("\"NOMOREDATA\"")) {
					JSONArray array = new JSONArray(resp);
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("title", o.getString("loc_time") + "  " + o.getString("address"));
						map.put("point", o.getString("latitude") + ", " + o.getString("longitude"));
						list.add(map);
					}
					resp = new HttpRequest().getDataMore(OaUrl + getString(R.string.footprints_url), Psession, "footprint", String.valueOf(list.size()));
				}
			} catch (Exception e) {
				// "NODATA" 或掉线时没有足迹可显示
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			nodata.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
			listView.setAdapter(new SimpleAdapter(GISView.this, result, android.R.layout.simple_list_item_2,
					new String[] { "title", "point" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		}
	}
}
