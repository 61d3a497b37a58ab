/*
 * Lets the user pick a city for weatherview, either from a fixed list of seven string resources or
 * by typing a name. Both paths start weatherview with the city text in the "City" extra. Pressing
 * Enter in the text field calls OnSearch.
 */
package com.td.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.view.weatherview;

import java.util.ArrayList;
import java.util.List;

public class weathersearch extends BaseActivity {

	private ListView listview;
	private EditText edittext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weathersearch);

		listview = (ListView) findViewById(R.id.listView1);

		edittext = (EditText) findViewById(R.id.editCity);

		edittext.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN event of Enter triggers the search, so one key press opens
				// one activity rather than one for down and one for up. Returning true consumes
				// that event.
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					weathersearch.this.OnSearch(v);
					return true;
				}
				return false;
			}
		});
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item, R.id.textView1,
				getCity());

		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the city from the row's textView1, the same view the ArrayAdapter fills
				// with each list entry.
				TextView textView = (TextView) view.findViewById(R.id.textView1);

				String city = textView.getText().toString();
				Intent intent = new Intent(weathersearch.this, weatherview.class);
				intent.putExtra("City", city);
				startActivity(intent);
			}

		});
	}

	/******************** ArrayAdapter Data ********************/
	private List<String> getCity() {
		// The order in which the names are added below is the order in which they are displayed;
		// the names themselves come from string resources.
		String Bei_Jing = getString(R.string.beijing);
		String Shang_Hai = getString(R.string.shanghai);
		String Guang_Zhou = getString(R.string.guangzhou);
		String Shen_Zhen = getString(R.string.shenzhen);
		String Xiang_gang = getString(R.string.xianggang);
		String Chong_qing = getString(R.string.chongqing);
		String Nan_jing = getString(R.string.nanjing);

		List<String> data = new ArrayList<String>();
		data.add(Bei_Jing);
		data.add(Shang_Hai);
		data.add(Guang_Zhou);
		data.add(Shen_Zhen);
		data.add(Xiang_gang);
		data.add(Chong_qing);
		data.add(Nan_jing);

		return data;
	}

	public void OnSearch(View v) {
		Intent into = new Intent(this, weatherview.class);
		// Sends the typed text as it is, without trimming, and it may be empty.
		into.putExtra("City", edittext.getText().toString());
		startActivity(into);
	}

	public void OnBackToMain(View v) {
		finish();

	}
}
