/*
 * Shows a city picker. City names and their pinyin strings come from two parallel string-array
 * resources and are built into maps in mlist, with alllist holding a copy of the full set. Typing
 * in the search field refills mlist with the matching entries. Touching a letter on the side bar
 * shows that letter briefly and scrolls to the first entry whose pinyin starts with it. Choosing a
 * city, pressing back, or tapping the back view finishes with result code 0 and a "CurrCity"
 * extra, which is empty when no city was chosen.
 */
package com.td.list;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.CityAdapter;
import com.td.lib.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class citylist extends BaseActivity implements SideBar.OnTouchingLetterChangedListener{
	private ArrayList<Map<String,Object>> mlist=new ArrayList<Map<String,Object>>();
	private ArrayList<Map<String,Object>> alllist=new ArrayList<Map<String,Object>>();
	private ListView mainLv;
	private SideBar sideBar;
	private TextView letterTv;
    private EditText edit;
	private CityAdapter adapter;
	/**
	 * Builds a new adapter over whatever list mlist currently refers to. Clearing the search
	 * replaces mlist with a clone, so an older adapter would still show the discarded list.
	 */
	private Handler listViewHandler=new Handler(){
		public void handleMessage(Message msg) {
			adapter =new CityAdapter(citylist.this, mlist);
			mainLv.setAdapter(adapter);
			super.handleMessage(msg);
		}
	};

    private Handler _handler = new Handler();
    private Runnable hideLetterTask = new Runnable(){
            @Override
            public void run() {
                letterTv.setVisibility(View.GONE);
            }
    };
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.citylist);
        initWidget();
        // The message is queued and handled after onCreate returns, so the adapter is built over
        // mlist after the loop below has filled it.
        listViewHandler.sendEmptyMessage(0);
        edit=(EditText)findViewById(R.id.editText1);
        Resources res=getResources();
        String[] name=res.getStringArray(R.array.city);
        String[] py=res.getStringArray(R.array.citypy);
        // Assumes py has at least as many entries as name; a shorter array throws an index
        // exception.
        for(int i=0;i<name.length;i++)
        {
        	Map<String,Object> item=new HashMap<String,Object>();
        	item.put("name", name[i]);
        	item.put("py", py[i]);
        	mlist.add(item);
        }
        // Shallow clone: both lists share the same map objects, but clearing mlist leaves alllist
        // full.
        alllist=(ArrayList<Map<String,Object>>)mlist.clone();
        edit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
				String s=arg0.toString();
				if(s.length()==0)
				{
					mlist.clear();
					adapter.notifyDataSetChanged();
					mlist=(ArrayList<Map<String,Object>>)alllist.clone();
					listViewHandler.sendEmptyMessage(0);
				}
				else
				{
					mlist.clear();
					for(int i=0;i<alllist.size();i++)
					{
						Map<String,Object> tmp=alllist.get(i);
						String a=tmp.get("name").toString();
						String b=tmp.get("py").toString();
						// For example, with pinyin "Beijing", typing "Bei" matches directly and
						// "bei" matches through the lower-cased copy. City names are matched
						// case-sensitively.
						if(a.contains(s)||b.contains(s)||b.toLowerCase().contains(s))
						{
							mlist.add(tmp);
						}
					}
					// Filtering refills the same list object the adapter holds, so notifying it is
					// enough.
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
        });

    }
	private void initWidget() {
		mainLv = (ListView) findViewById(R.id.mainLv);
		mainLv.setTextFilterEnabled(true);
		
        
		letterTv = (TextView) findViewById(R.id.letterTv);
		sideBar = (SideBar) findViewById(R.id.mySideBar);
		sideBar.setOnTouchingLetterChangedListener(this);
		 mainLv.setOnItemClickListener(new ClickEvent());
	}
	 private class ClickEvent implements AdapterView.OnItemClickListener {
     	@Override
     	public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
     		// Reads the shown row text rather than the map, so each row layout must contain
     		// cityname.
     		String currcity = (String) ((TextView)v.findViewById(R.id.cityname)).getText();
     		Intent intent = new Intent();
     		intent.putExtra("CurrCity", currcity);
     		setResult(0, intent);  
     		finish();
     	}
    }
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) 
		 {
			 	Intent intent = new Intent();
			 	intent.putExtra("CurrCity","");
            	setResult(0, intent);  
            	this.finish();
		 }
		// Returns false for every key, including back after finishing.
		return false;	 
	 }
	 public void OnBack(View v)
	 {
		 	Intent intent = new Intent();
		 	intent.putExtra("CurrCity","");
        	setResult(0, intent);  
        	this.finish();
	 }
	public void onTouchingLetterChanged(String s) {
		letterTv.setText(s);
		letterTv.setVisibility(View.VISIBLE);
		
		// 移除尚未执行的隐藏任务
        _handler.removeCallbacks(hideLetterTask);
        // Removing the pending task first means the letter hides one second after the last touch,
        // not the first.
        _handler.postDelayed(hideLetterTask, 1000);
        
		// A match at index 0 and no match both return 0, so the first entry is checked directly.
		if(alphaIndexer(s) > 0 || (mlist.size() > 0 && ((String) mlist.get(0).get("py")).startsWith(s))) {
			// For example, if the first entry's pinyin starts with "a", touching "a" gives 0 and
			// passes the first-entry check, so the list scrolls to the top. A letter with no match
			// also gives 0 but fails that check, so the list does not move.
			int position = alphaIndexer(s);
			mainLv.setSelection(position);
			
		}
	}
	/**
	 * 返回第一个拼音以 s 开头的城市位置, 没有则返回 0.
	 */
	public int alphaIndexer(String s) {
        // Zero means both "found at the first entry" and "not found".
        int position = 0;
        for (int i = 0; i < mlist.size(); i++) {
            String sortStr = (String) mlist.get(i).get("py");
            if(sortStr.startsWith(s)) {
                position = i;
                break;
            }
        }       
        return position;
    }
}
