/*
 * Shows a second-level list of periodical entries fetched from the server and opens a detail
 * screen for the tapped one. onCreate reads the server base URL, session and user id from the
 * "login" preferences, starts the loading animation and runs Getlist. Getlist's background step
 * calls getJSONArray on the base URL plus the "url" extra. Its onPostExecute hides the loading
 * layout and shows either the list or the no-data layout. Both the rows and the click handler read
 * the same mListItems list, so list positions line up with its entries.
 */
package com.td.list;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.view.PeriodicalView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 期刊二级菜单目录列表
 */
public class PeriodicalSecList extends BaseActivity 
{
	private TextView title;
	private LinearLayout layout, nodata_layout;
	private ImageView loadinggif;
	private ListView listview;	
	private SimpleAdapter adapter;
	private AnimationDrawable anim;
	/**
	 * Filled by Getlist and read by both the adapter and the click handler; each row map holds
	 * "id", "title" and "url" strings.
	 */
	private static LinkedList <Map<String,Object>> mListItems;
	private SharedPreferences Shared;
	private String OaUrl,Psession,Uid;
	private HttpRequest httprequest;
	private String weburl;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.periodicallist);
		
		title = (TextView)findViewById(R.id.textView1);
		Intent intent = getIntent();
		title.setText(intent.getStringExtra("title"));
		
		listview = (ListView)findViewById(R.id.listview);
		weburl = intent.getStringExtra("url");
		
		Shared = getSharedPreferences("login", Activity.MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		httprequest = new HttpRequest();
		
		layout = (LinearLayout)findViewById(R.id.linearLayout1);
		loadinggif = (ImageView)findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout) this.findViewById(R.id.nodata_layout);
		anim = new AnimationDrawable();
		
		//开始的时候加载动画
		loadinggif.setVisibility(View.VISIBLE);
		// The loading frames come from the image view's background drawable; stopping before
		// starting makes the animation restart from its first frame.
		anim = (AnimationDrawable)loadinggif.getBackground();
		anim.stop();
		anim.start();
		// Starts empty so that, if the fetch throws, onPostExecute still finds a list and shows
		// the no-data layout.
		mListItems = new LinkedList <Map<String,Object>>();
		new Getlist().execute();	
		
		//点击操作事件
    	listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				Intent intent = new Intent(PeriodicalSecList.this,PeriodicalView.class);
				// pos indexes mListItems directly, which matches the rows because the adapter is
				// built over this same list.
				intent.putExtra("title", mListItems.get(pos).get("title").toString());
				intent.putExtra("detail_url", mListItems.get(pos).get("url").toString());
				startActivity(intent);
			}
		});
	}	
	
	//异步
	private class Getlist extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>>
	{
		protected LinkedList<Map<String, Object>> doInBackground(Void... params) 
		{	
	     	try 
	    	{	    		
	    		// If this throws, mListItems keeps what it held before, which on a first load is
	    		// the empty list from onCreate.
	    		mListItems = getJSONArray(OaUrl+weburl);				
			} 
	    	catch (Exception e) 
	    	{
				e.printStackTrace();
			}
			return mListItems;
	     }
	     protected void onPostExecute(LinkedList<Map<String, Object>> result)
	     {	    	
	    	 anim.stop();
		     layout.setVisibility(android.view.View.GONE);
	    	 try
	    	 {
			    
	    		// Example: a server reply of "\"NODATA\"" yields an empty list, so the list view
	    		// is hidden and nodata_layout is shown instead.
	    		if(mListItems.size()==0)
	    		{
	    			listview.setVisibility(android.view.View.GONE);
	    			nodata_layout.setVisibility(android.view.View.VISIBLE);
	    		}
	    		else
	    		{
                    listview.setVisibility(android.view.View.VISIBLE);
	    	 		// Only the "title" key is bound, to the tv view of each periodical_item row.
	    	 		adapter = new SimpleAdapter(getApplicationContext(),mListItems,R.layout.periodical_item, new String[]{"title"},new int[]{R.id.tv});
	    	 
	    			listview.setAdapter(adapter);
	    		}
	    	 }
	    	 catch(Exception e)
	    	 {
	    	      e.printStackTrace();
	    	 }
            super.onPostExecute(result);
	      }
	}

	public LinkedList <Map<String,Object>> getJSONArray(String weburl) throws Exception 
	{  
		LinkedList <Map<String,Object>> mlist = new LinkedList<Map<String,Object>>();
		// Requests the list with the session, the fixed type "periodical" and the user id; a
		// normal reply is parsed below as a JSON array of objects.
		String json = httprequest.getDataList(weburl, Psession, "periodical", Uid);
		if(json.equals("\"NODATA\""))
		{	
			return mlist;
		}
		
		// An "IsLost" reply starts the login screen with a RELOGIN extra and closes this screen.
		if(json.equals("IsLost"))
		{
			Intent intent = new Intent();
			intent.putExtra("RELOGIN", "isLost");
			intent.setClass(this, login.class);
			startActivity(intent);
			this.finish();
		}
		
	    JSONArray arr = new JSONArray(json);
	    int len = arr.length();
	    for(int i=0; i<len; i++)
	    {
	        JSONObject item = arr.getJSONObject(i);
	        // getString throws if an item lacks id, title or url, which aborts the whole parse and
	        // leaves the caller's list unchanged.
	        String id = item.getString("id");
	        String title = item.getString("title");
	        String url = item.getString("url");
	        HashMap <String, Object> map = new HashMap<String, Object>();
	        map.put("id",id);
	        map.put("title", title);
	        map.put("url", url);
	        mlist.add(map);
	    }
	    return mlist;
	}
	//返回键方法
	public void OnBackToMain(View v)
	{
		// Closes this screen and returns to whatever started it.
		this.finish();
	}
}
