/*
 * Browses a server-side tree of workflow folders and categories, starting from the root (Q_ID
 * "0"). Getlist loads the root through getJSONArray, and each tapped folder sets root_id and runs
 * GetFolder, which fetches that level through getFolderArray. Both write the static mListItems
 * that MyListAdapter reads. A tapped non-folder entry opens new_workflow with its q_id and name
 * and closes this screen. OnBack climbs using parent_sort, which getFolderArray keeps updated, and
 * reloads the root when it is "0". Every request is a POST to OaUrl + weburl with a session cookie
 * taken from the "login" preferences.
 */
package com.td.list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.new_workflow;
import com.td.lib.BaseActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class new_workflow_list extends BaseActivity {
	/**
	 * Psession and OaUrl come from the "login" preferences in onCreate. root_id must be set before
	 * each GetFolder run because that task reads it.
	 */
	private String Psession, OaUrl, weburl, root_id;
	/**
	 * Both start at "0", the value OnBack treats as being at the root.
	 */
	private String now_sort = "0", parent_sort = "0";
	private String phpsessidName;
	private AnimationDrawable	anim;
	private ImageView loadinggif ;
	private Button btnbacktomain,btnback;
	
	private float density;
	private MyListAdapter 		adapter;
	private SharedPreferences Shared;

	private TextView textnull;
	private ListView mlistview,actualListView; 
	private LinearLayout layout;

	/**
	 * Static list shared by Getlist, which replaces it, and GetFolder, which replaces it with the
	 * list built by getFolderArray, and the adapter reads it on every call.
	 */
	private static LinkedList<Map<String, Object>> mListItems;
	/**
	 * Reset to null at the start of each getFolderArray call, so null means no new list was
	 * parsed. GetFolder replaces mListItems only when this is non-null.
	 */
	private LinkedList<Map<String, Object>> pendingFolderItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_workflow_list);
		// Cookie name for the session id, combined with Psession into the Cookie header of every
		// request.
		phpsessidName = getString(R.string.sessid_name);
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		weburl = getString(R.string.url_work_category);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		layout=(LinearLayout)findViewById(R.id.linearLayout1);
		loadinggif = (ImageView)findViewById(R.id.imageView2);
		anim = new AnimationDrawable(); 
		loadinggif.setVisibility(View.VISIBLE);

		btnbacktomain = (Button) findViewById(R.id.btnbacktomain);
		btnback= (Button) findViewById(R.id.btnback);
		textnull = (TextView) findViewById(R.id.textnull);
		mlistview = (ListView) findViewById(R.id.filelist);
		// The ImageView's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		anim =(AnimationDrawable) loadinggif.getBackground();  
		// start() does nothing on an animation that is already running, so stopping first restarts
		// it from the first frame.
		anim.stop();
		anim.start();
		Getlist gl = new Getlist();
	    gl.execute();
		DisplayMetrics dm = new DisplayMetrics();
		// Used by showtoast to turn its 50dp offset into pixels. For example, density 2.0 gives
		// 100px.
		density=getResources().getDisplayMetrics().density;

		mlistview.setOnItemClickListener(new ClickEvent());
		mlistview.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

	}
	
	/**
	 * Posts FTYPE, Q_ID and A as a UTF-8 form. On HTTP 200 it reads the body and parses it as a
	 * JSON array of objects with q_id, file_type and name. Any other status gives an empty list.
	 * Any exception is printed and swallowed, so the caller gets whatever items were added before
	 * the failure, which may be none.
	 */
	public LinkedList<Map<String, Object>> getJSONArray(String url, String id) throws Exception {
		LinkedList<Map<String, Object>> plist = new LinkedList<Map<String, Object>>();
		HttpPost request = new HttpPost(url);
		String cookie = phpsessidName+"="+Psession;
		request.setHeader("Cookie", cookie);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("FTYPE", "personal"));
		params.add(new BasicNameValuePair("Q_ID", id));
		params.add(new BasicNameValuePair("A", "loadList"));
		try {
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient  client = new DefaultHttpClient ();
			HttpResponse response = client.execute(request);
			StringBuilder sb = new StringBuilder();
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity()
                                .getContent()));
                String line = "";
                line = reader.readLine();
                // readLine strips line breaks, so the lines are joined without them. JSON
                // tolerates this because line breaks may only appear between tokens.
                while (line != null) {
                        sb.append(line);
                        line = reader.readLine();
                }
                String strResult = sb.toString();//返回的JSON数据
			if (strResult != null) {
				// A body that is not a JSON array, such as plain text, throws here. The catch then
				// returns the empty list.
				JSONArray jsonarr = new JSONArray(strResult);
				int count = jsonarr.length();
				for (int i = 0; i < count; i++) {
					JSONObject obj = jsonarr.getJSONObject(i);
					// getString throws when a key is missing. Parsing stops there, and only the
					// items before it are kept.
					String q_id = obj.getString("q_id");
					String file_type = obj.getString("file_type");
					String name = obj.getString("name");
					
					Map<String, Object> item = new HashMap<String, Object>();					
					item.put("q_id", q_id);
					item.put("file_type", file_type);
					item.put("name", name);
					plist.add(item);
				}
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return plist;
	}
	/**
	 * Sends the same request as getJSONArray but builds a list that GetFolder puts in mListItems, and updates now_sort and
	 * parent_sort. It returns "NODATA" when the body is exactly that text, and "OK" otherwise,
	 * even when the request or parsing failed.
	 */
	public String getFolderArray(String url, String id) throws Exception {
		pendingFolderItems = null;
		HttpPost request = new HttpPost(url);
		String cookie = phpsessidName+"="+Psession;
		request.setHeader("Cookie", cookie);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("FTYPE", "personal"));
		params.add(new BasicNameValuePair("Q_ID", id));
		params.add(new BasicNameValuePair("A", "loadList"));
		try {
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient  client = new DefaultHttpClient ();
			HttpResponse response = client.execute(request);
			StringBuilder sb = new StringBuilder();
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line = "";
                line = reader.readLine();
                while (line != null) {
                        sb.append(line);
                        line = reader.readLine();
                }
                String strResult = sb.toString();//返回的JSON数据
			if (strResult.equals("NODATA")) {
				return strResult;
			}else{
			if (strResult != null) {
				// The new list is started only after the body is known not to be "NODATA", so an empty
				// folder leaves the previous listing on screen.
				LinkedList<Map<String, Object>> folderItems = new LinkedList<Map<String, Object>>();
				pendingFolderItems = folderItems;
				JSONArray jsonarr = new JSONArray(strResult);
				int count = jsonarr.length();
				for (int i = 0; i < count; i++) {
					JSONObject obj = jsonarr.getJSONObject(i);
					String q_id = obj.getString("q_id");
					String file_type = obj.getString("file_type");
					String name = obj.getString("name");
					// optString yields "" for a missing key, so only entries that carry these keys
					// move now_sort or parent_sort. The last such entry wins: category_id "12"
					// followed by "15" leaves now_sort as "15".
					String category_id = obj.optString("category_id");
					String parent_id = obj.optString("parent_id");
					if (category_id.length() > 0)
						now_sort = category_id;
					if (parent_id.length() > 0)
						parent_sort = parent_id;
					Map<String, Object> item = new HashMap<String, Object>();					
					item.put("q_id", q_id);
					item.put("file_type", file_type);
					item.put("name", name);
					folderItems.add(item);
				}
			}
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after success and after a swallowed exception alike. A failed load therefore
		// looks like a normal result to GetFolder.
		return "OK";
	}
	

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1. It closes the input stream, so
	 * the caller must not read from it afterwards.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		inputStream.close();
		return bout.toByteArray();
	}

	public void OnBackToMain(View v) {
		finish();
	}

	/**
	 * At parent_sort "0" it reloads the root and swaps the two buttons back. Otherwise it loads
	 * the parent folder through GetFolder, which sets the buttons itself.
	 */
	public void OnBack(View v) {
			if (parent_sort.equals("0")) {
				Getlist gl = new Getlist();
			    gl.execute();
			    btnback.setVisibility(View.GONE);
			    btnbacktomain.setVisibility(View.VISIBLE);
		
			} else {
				root_id = parent_sort;
				GetFolder gf = new GetFolder();
				gf.execute();
			}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch(keyCode){
	    case KeyEvent.KEYCODE_BACK:
	        if (event.getRepeatCount() == 0) {
	        	if(btnbacktomain.getVisibility() == View.VISIBLE)
	        		btnbacktomain.performClick();
	        	else
	        		btnback.performClick();
	            return true;
	        }
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows a custom-layout toast stretched across the top of the screen, 50dp down.
	 */
	public void showtoast(){
		String message = getString(R.string.folder_is_empty);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast,
				null);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(layout);
		TextView text = (TextView) layout.findViewById(R.id.toastinfo);
		text.setTextColor(Color.WHITE);
		text.setText(message);
		toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, (int) (50*density));
		toast.show();
	}
	
	//显示根目录
	public void BackToRoot(View v){
		Getlist gl = new Getlist();
	    gl.execute();
	    btnback.setVisibility(View.GONE);
	    btnbacktomain.setVisibility(View.VISIBLE);
	}
		
	/**
	 * Reads the static mListItems on every call. The list is refreshed by replacing mListItems and
	 * attaching a new adapter. getView inflates a fresh row each time instead of reusing
	 * convertView.
	 */
	public class MyListAdapter extends BaseAdapter  
    {     
        private LayoutInflater inflater; 
        
        // 构造器  
        public MyListAdapter(Context context)  
        {  
            inflater = LayoutInflater.from(context);  
        }
        
        public int getCount()  
        {  
            return  mListItems.size();  
        }  
        public Object getItem(int position)  
        {  
            return  mListItems.get(position);  
        }  
        public long getItemId(int position)  
        {  
            return position;  
        }  
        //视图，用于每行显示  
        public View getView(int position, View convertView, ViewGroup parent)  
        {  
            convertView = inflater.inflate(R.layout.new_workflow_item, null); 
            TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
        
            TextView filetypeText = (TextView) convertView.findViewById(R.id.filetypeText);
            TextView q_idText = (TextView) convertView.findViewById(R.id.q_idText);
            ImageView imgfile =(ImageView)convertView.findViewById(R.id.imgfile);
            
            nameText.setText((String)mListItems.get(position).get("name")); 
            filetypeText.setText((String)mListItems.get(position).get("file_type")); 
            q_idText.setText((String)mListItems.get(position).get("q_id")); 
            
            // "folder" gets the folder icon and any other file_type gets the category icon.
            // ClickEvent uses the same test to decide between drilling down and opening an entry.
            if(((String)filetypeText.getText()).equals("folder")){
            	imgfile.setBackgroundResource(R.mipmap.file_icon_folder);
            }else{
            	imgfile.setBackgroundResource(R.mipmap.flow_category);
            }

            return convertView;  
        } 
    } 
	

	/**
	 * Fetches the folder named by root_id on a background thread. A "NODATA" result only shows the
	 * empty-folder toast and keeps the current list. Any other result updates the back buttons,
	 * swaps in pendingFolderItems when present and re-attaches the adapter.
	 */
	private class GetFolder extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			String jsondata = "";
			try {
				jsondata = getFolderArray(OaUrl + weburl, root_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsondata;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result.equals("NODATA")){
				showtoast();
			}else{
				if (now_sort == parent_sort) {
					btnback.setVisibility(View.GONE);
					btnbacktomain.setVisibility(View.VISIBLE);
				} else{
					btnback.setVisibility(View.VISIBLE);
					btnbacktomain.setVisibility(View.GONE);
				}
				if (pendingFolderItems != null)
					mListItems = pendingFolderItems;
				// A new adapter makes the ListView drop its old rows and reload from mListItems.
				adapter = new MyListAdapter(getApplicationContext());
				mlistview.setAdapter(adapter);
			}
			super.onPostExecute(result);
		}
	}

/**
 * Loads the root level (Q_ID "0") and assigns mListItems on the background thread. onPostExecute
 * stops the loading animation and hides the loading layout. It then shows textnull for an empty
 * list or attaches the adapter, with any exception from that step printed and ignored.
 */
private class Getlist extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {
	@Override
	protected  LinkedList<Map<String, Object>> doInBackground(Void... params) {
		try{
			mListItems = getJSONArray(OaUrl + weburl, "0");
		}catch(Exception e){
			e.printStackTrace();
		}		
		return mListItems;
	}
	@Override
	protected void onPostExecute(LinkedList<Map<String, Object>> result) {
		anim.stop(); 
		layout.setVisibility(View.GONE);
		try{
			if (mListItems.size() == 0) {
				textnull.setVisibility(View.VISIBLE);
				actualListView.setVisibility(View.GONE);
			} else {
					adapter = new MyListAdapter(getApplicationContext());
					mlistview.setAdapter(adapter);
			}		
		}
		catch(Exception e){
			e.printStackTrace();
		}	
		
		super.onPostExecute(result);
	}
	
}

private class ClickEvent implements AdapterView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's type, id and name are read back from the text views that MyListAdapter filled,
		// not from mListItems.
		TextView filetypeText = (TextView) view.findViewById(R.id.filetypeText);
		TextView q_idText = (TextView) view.findViewById(R.id.q_idText);
		TextView nameText = (TextView) view.findViewById(R.id.nameText);
		String file_type = (String) filetypeText.getText();
		String q_id = (String) q_idText.getText();
		String name = (String) nameText.getText();
		// A folder sets root_id for GetFolder to fetch. Anything else opens new_workflow and
		// finishes this screen, so returning from it does not come back here.
		if (file_type.equals("folder")) {
			root_id = q_id;
			GetFolder gf = new GetFolder();
			gf.execute();
		} else {
			Intent myIntent = new Intent(new_workflow_list.this, new_workflow.class);
			myIntent.putExtra("q_id", q_id);
			myIntent.putExtra("q_name", name);	 
			startActivity(myIntent);
			finish() ;
		}
		
	}
}

}
