/*
 * Shows a server-side tree of public files and folders as a list, loaded by HTTP POST with the
 * session token saved in the "login" preferences. At start and when returning to the root, the
 * Getlist task loads the top level through getJSONArray. Opening a folder or going up runs
 * getFolderArray on a plain thread, and that call also records the current and parent sort ids
 * that decide which back button is shown. When a load brings rows, they are swapped into the
 * static list mListItems on the UI thread and the ListView gets a new MyListAdapter that reads
 * that list. Tapping a row that is not a folder opens publicfileview with its q_id.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.view.publicfileview;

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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state is split between the static row list and the now_sort/parent_sort pair. Only
 * getFolderArray writes that pair, and Backs and the item click read it to decide where to go
 * next.
 */
public class publicfilelist extends BaseActivity{
	private ListView actualListView;
	/**
	 * Static, so it is shared by every instance of this screen. The adapter reads it by position
	 * each time a row is drawn, and the code always replaces it on the UI thread.
	 */
	private static LinkedList<Map<String, Object>> mListItems;
	private MyListAdapter adapter;
	private Button btnback,btnbacktomain;
	private TextView textnull;
	private SharedPreferences Shared;
	private ListView mlistview;
	private ImageView loadinggif;
	private LinearLayout layout;
	private AnimationDrawable anim;
	private float density;
	private String OaUrl,weburl,Psession;
	/**
	 * Ids of the listed folder and its parent, as last sent by the server. Both start at "0",
	 * which Backs treats as the root.
	 */
	private String now_sort = "0",parent_sort = "0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publicfilelist);
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		weburl = getString(R.string.url_file_folder);
		// Every request URL is OaUrl followed by weburl, and Psession goes out as the P field of
		// every POST.
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		layout = (LinearLayout)this.findViewById(R.id.linearLayout1);
		loadinggif = (ImageView)this.findViewById(R.id.imageView2);
		anim=new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);		
		btnbacktomain = (Button) this.findViewById(R.id.btnbacktomain);
		btnback = (Button) this.findViewById(R.id.btnback);
		textnull = (TextView)findViewById(R.id.textnull);
		mlistview = (ListView)this.findViewById(R.id.filelist);
		actualListView = mlistview;
		// The animation played is the ImageView's own background, cast to AnimationDrawable.
		// Stopping it before starting makes it run from its first frame.
		anim=(AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();
		// The first load is the root listing. Its onPostExecute stops this animation and hides the
		// loading layout.
		new Getlist().execute();	//執行下載並解析
		DisplayMetrics dm = new DisplayMetrics();
		// density scales the toast offset in showtoast, e.g. 50 * 2.0 = 100 pixels on a density-2
		// screen.
		density=this.getResources().getDisplayMetrics().density;

		//點選顯示單則內容
        mlistview.setOnItemClickListener(new ClickEvent());	
        mlistview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	} 
	
    //解析JSON
	public LinkedList<Map<String, Object>> getJSONArray(String url)throws Exception  
	{
		// Posts the root listing request (ATYPE refreshList, A loadList, FTYPE public) and turns
		// each object of the returned JSON array into a map of six strings, which the adapter
		// reads. Network errors, a non-200 status or bad JSON are caught and logged. The caller
		// then gets whatever rows were parsed before the failure, which is an empty list for a
		// non-200 reply.
		StringBuilder builder = new StringBuilder();
		LinkedList<Map<String, Object>> dataItems = new LinkedList<Map<String, Object>>();
		
		HttpPost request = new HttpPost(url);
		// 使用名值對傳遞需要返回的值  
		List<NameValuePair> params=new ArrayList<NameValuePair>();  
		params.add(new BasicNameValuePair("P",Psession));  
		params.add(new BasicNameValuePair("ATYPE","refreshList"));  
		params.add(new BasicNameValuePair("A","loadList")); 
		params.add(new BasicNameValuePair("FTYPE","public")); 
		try {  
			      
			request.setEntity(new UrlEncodedFormEntity(params,"UTF-8")); 
			HttpClient httpClient=new DefaultHttpClient();  
			HttpResponse response = httpClient.execute(request);  	
				
			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				
				BufferedReader reader = new BufferedReader  
				(new InputStreamReader(response.getEntity().getContent()));  
			// Lines are joined without separators; the JSON parser does not need them.
			for(String s = reader.readLine(); s != null; s = reader.readLine()){  
					builder.append(s); 	
			}
			String result=builder.toString();
			
			JSONArray jsonArray = new JSONArray(result);  	
			int count = jsonArray.length();  
			
			for(int i=0;i<count;i++){  
				JSONObject jsonObject = jsonArray.getJSONObject(i);  
				// getString throws if any of the six keys is missing. That ends the loop at that
				// object, and rows parsed before it are kept.
				String q_id=jsonObject.getString("q_id");	
				String file_type=jsonObject.getString("file_type");
				String name=jsonObject.getString("name");	
				String send_time=jsonObject.getString("send_time");
				String file_ext=jsonObject.getString("file_ext");
				String has_attachment=jsonObject.getString("has_attachment");
				Map<String, Object> map = new HashMap<String, Object>();  
				map.put("q_id", q_id); 
				map.put("file_type", file_type); 
				map.put("name", name); 
				map.put("send_time", send_time); 
				map.put("file_ext", file_ext); 
				map.put("has_attachment", has_attachment); 
				dataItems.add(map); 
			}  
			
			} 
		} catch (Exception e) { 
			e.printStackTrace();  
		}  
		return dataItems;  
	}    
	
    //解析JSON
	public LinkedList<Map<String, Object>> getFolderArray(String url,String packetID)throws Exception  
	{
		// Posts a getListContent request for the folder whose id is packetID and parses the same
		// six fields per row. It blocks on the network, so callers run it on a background thread.
		// Its own UI work goes through runOnUiThread.
		StringBuilder builder = new StringBuilder();
		LinkedList<Map<String, Object>> dataItems = new LinkedList<Map<String, Object>>();
		
		HttpPost request = new HttpPost(url);
		// 使用名值對傳遞需要返回的值  
		List<NameValuePair> params=new ArrayList<NameValuePair>();  
		params.add(new BasicNameValuePair("P",Psession));  
		params.add(new BasicNameValuePair("ATYPE","getListContent"));  
		params.add(new BasicNameValuePair("P_ID",packetID));  
		try {  
			      
			request.setEntity(new UrlEncodedFormEntity(params,"UTF-8")); 
			HttpClient httpClient=new DefaultHttpClient();  
			HttpResponse response = httpClient.execute(request);  	
				
			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				
				BufferedReader reader = new BufferedReader  
				(new InputStreamReader(response.getEntity().getContent()));  
			for(String s = reader.readLine(); s != null; s = reader.readLine()){  
					builder.append(s); 	
			}
			String result=builder.toString();
			
			// NOMOREDATA is a plain-text reply, not JSON, so it is checked before parsing. The
			// current shared list is returned for it, so callers get back the rows already on
			// screen.
			if(result.equals("NOMOREDATA")){
				// This runs on the caller's background thread, so the toast goes to the UI thread.
				runOnUiThread(new Runnable(){
					public void run(){
						showtoast();
					}
				});
				return mListItems;
			}
			
			JSONArray jsonArray = new JSONArray(result);  	
			int count = jsonArray.length();  
			
			for(int i=0;i<count;i++){  
				JSONObject jsonObject = jsonArray.getJSONObject(i);  
				String q_id=jsonObject.getString("q_id");	
				String file_type=jsonObject.getString("file_type");
				String name=jsonObject.getString("name");	
				String send_time=jsonObject.getString("send_time");
				String file_ext=jsonObject.getString("file_ext");
				String has_attachment=jsonObject.getString("has_attachment");
				// Each row overwrites these fields, so after the loop they hold the last row's
				// values. With an empty array they keep their previous values.
				now_sort=jsonObject.getString("now_sort");
				parent_sort=jsonObject.getString("parent_sort");
				Map<String, Object> map = new HashMap<String, Object>();  
				map.put("q_id", q_id); 
				map.put("file_type", file_type); 
				map.put("name", name); 
				map.put("send_time", send_time); 
				map.put("file_ext", file_ext); 
				map.put("has_attachment", has_attachment); 
				dataItems.add(map); 
			} 
		    
			// Equal ids mean this is a top-level folder. Only the button that leaves the screen is
			// shown then. The buttons change on the UI thread.
			runOnUiThread(new Runnable(){
				public void run(){
					if(now_sort.equals(parent_sort)){
						btnback.setVisibility(View.GONE);//隱藏
						btnbacktomain.setVisibility(View.VISIBLE);//顯示
					}else{
						btnback.setVisibility(View.VISIBLE);//顯示
						btnbacktomain.setVisibility(View.GONE);//隱藏
					}
				}
			});
			
			
			} 
		} catch (Exception e) { 
			e.printStackTrace();  
		}  
		return dataItems;  
	}   
	
	/**
	 * Copies the stream into a byte array 1024 bytes at a time until read returns -1. It then
	 * closes inStream itself, so the caller must not read it afterward.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
		}
		outputStream.close();
		inStream.close();
		return outputStream.toByteArray();
	}   
	

	//返回點擊後執行方法
 	public void OnBackToMain(View view){     
		this.finish();  
	}
 	
 	public void BackToRoot(View view){     
 		// Reloads the root listing. The buttons switch at once, before the asynchronous load
 		// finishes.
 		new Getlist().execute();	//執行下載並解析
		btnback.setVisibility(View.GONE);//隱藏
		btnbacktomain.setVisibility(View.VISIBLE);//顯示
	}

public void Backs(View view){     
 		
		// A parent_sort of "0" is reloaded as the root through Getlist. Any other value is fetched
		// as a folder through getFolderArray.
		if(parent_sort.equals("0")){
			new Getlist().execute();	//執行下載並解析
			btnback.setVisibility(View.GONE);//隱藏
			btnbacktomain.setVisibility(View.VISIBLE);//顯示
		}
 		
		//抓手機ListView資料
		else{
			// The folder is fetched on a background thread and shown on the UI thread.
			new Thread(){
				public void run(){
					try {
						// That reply resets now_sort and parent_sort from its rows, unless the
						// folder is empty. So the next Backs goes up from the folder just loaded.
						final LinkedList<Map<String, Object>> folderItems = getFolderArray(OaUrl+weburl,parent_sort);
						runOnUiThread(new Runnable(){
							public void run(){
								mListItems = folderItems;
								// An empty folder hides the list and shows textnull. The previous
								// adapter stays set on the hidden list.
								if(mListItems.size() == 0){
									actualListView.setVisibility(View.GONE);//隱藏
									textnull.setVisibility(View.VISIBLE);//顯示
								}else{
									actualListView.setVisibility(View.VISIBLE);//顯示
									textnull.setVisibility(View.GONE);//隱藏
									adapter = new MyListAdapter(publicfilelist.this);
									mlistview.setAdapter(adapter);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key acts as whichever on-screen button is visible: it leaves the
		// screen at top level and goes up a folder otherwise. Returning true consumes the key, so
		// the default back handling does not also run. Repeats from a held key fall through to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK &&
				event.getRepeatCount()==0){
			if(btnbacktomain.getVisibility() == View.VISIBLE){
				btnbacktomain.performClick();
			}else{
				btnback.performClick();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	
	/**
	 * Reads the clicked row's type and id back from its TextViews rather than from mListItems. It
	 * therefore relies on getView having filled filetypeText and q_idText.
	 */
	private class ClickEvent implements AdapterView.OnItemClickListener {
		
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		    TextView textfiletype = (TextView) view.findViewById(R.id.filetypeText);
			TextView textfileid = (TextView) view.findViewById(R.id.q_idText);
			String fileType=(String) textfiletype.getText();	
			String q_id=(String) textfileid.getText();	
			
			// A "folder" row is opened in place by fetching its contents. Any other type opens the
			// viewer screen.
			if(fileType.equals("folder")){
				
		    //抓手機ListView資料
			new Thread(){
				public void run(){
					try {
						final LinkedList<Map<String, Object>> folderItems = getFolderArray(OaUrl+weburl,q_id);
						runOnUiThread(new Runnable(){
							public void run(){
								// An empty result keeps the current list and adapter, so the list on
								// screen stays as it was.
								if(folderItems.size() == 0){
									return;
								}
								mListItems = folderItems;
								adapter = new MyListAdapter(publicfilelist.this);
								mlistview.setAdapter(adapter);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			
			
			}
			else{

			Intent intent = new Intent(publicfilelist.this, publicfileview.class); 
			intent.putExtra("q_id", q_id); 	 
			// sort_id is the id of the folder currently listed, as set by the last getFolderArray
			// reply, or "0" before any.
			intent.putExtra("sort_id", now_sort); 	 
			startActivity(intent);  
			
			}
			
		}
		
	}
	/**
	 * Holds no rows of its own: count, items and views all read mListItems at call time. That is
	 * why a new adapter is set after each swap of the list.
	 */
	public class MyListAdapter extends BaseAdapter{

		private LayoutInflater inflater;

		public MyListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			return mListItems.size();
		}

		public Object getItem(int position) {
			return mListItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row from fileitem. The icon and the attachment mark start
			// from the layout's defaults, and only the branches below change them.
			convertView = inflater.inflate(R.layout.fileitem, null);
			TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
			TextView filetypeText = (TextView) convertView.findViewById(R.id.filetypeText);
			TextView send_timeText = (TextView) convertView.findViewById(R.id.send_timeText);
			TextView q_idText = (TextView) convertView.findViewById(R.id.q_idText);
			TextView filextText= (TextView) convertView.findViewById(R.id.fileextText);
			ImageView imagefile= (ImageView) convertView.findViewById(R.id.imgfile);
			ImageView imageattach= (ImageView) convertView.findViewById(R.id.imgattach);
			
			
		   String file_ext=(String) mListItems.get(position).get("file_ext");
	
		    
		    nameText.setText((String) mListItems.get(position).get("name"));
			filetypeText.setText((String) mListItems.get(position).get("file_type"));
			send_timeText.setText((String) mListItems.get(position).get("send_time"));
			q_idText.setText((String) mListItems.get(position).get("q_id"));
			filextText.setText(file_ext);
			
			String has_attachment=(String) mListItems.get(position).get("has_attachment");	//是否有附件
			String filetype=(String) filetypeText.getText();	        					//檔案類型
			
			// Folders are recognised by an empty extension together with file_type "folder". Other
			// extensions pick an icon by exact, case-sensitive match, e.g. "PDF" or "txt" keeps
			// the layout's default image.
			if(file_ext.equals("")&&filetype.equals("folder")){
				imagefile.setBackgroundResource(R.mipmap.folder_64);	//資料夾圖示				        			
	        }	
	        
	        else if(file_ext.equals("doc")||file_ext.equals("docx")){
		        imagefile.setBackgroundResource(R.mipmap.file_word_64);	//word圖示
	        }else if(file_ext.equals("xls")||file_ext.equals("xlsx")){
	        	imagefile.setBackgroundResource(R.mipmap.file_excel_64);	//xls圖示	
	        }
	        
	        else if(file_ext.equals("ppt")||file_ext.equals("pptx")){
	        	imagefile.setBackgroundResource(R.mipmap.file_powerpoint_64);	//ppt圖示	
	        }
	        else if(file_ext.equals("pdf")){
	        	imagefile.setBackgroundResource(R.mipmap.file_pdf_64);	//pdf圖示				        	
	        }
			else if(file_ext.equals("jpg")|file_ext.equals("jpeg")|file_ext.equals("png")|file_ext.equals("gif")){
				imagefile.setBackgroundResource(R.mipmap.file_image_64);	//jpg圖示			
			}
			
			// Only "1" shows the attachment icon. Any other value leaves it as the layout sets it.
			if(has_attachment.equals("1")){
				imageattach.setVisibility(View.VISIBLE);
				System.out.println(has_attachment);
			}
			
			return convertView;
		}
	}
		
	//非同步下載清單
	private class Getlist extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {	//下載程式
		private LinkedList<Map<String, Object>> items = mListItems;
		
		/**
		 * Keeps the new list for onPostExecute, which makes it the shared list on the UI thread, so
		 * the adapter still showing the old rows never reads it.
		 */
		protected LinkedList<Map<String, Object>> doInBackground(Void... params) {
			try {
				items=getJSONArray(OaUrl+weburl);					
			} catch (Exception e) {
				e.printStackTrace();
			}
			return items;
		}
		

		protected void onPostExecute(LinkedList<Map<String, Object>> result){		//更新
			// items and result are the same list here, since doInBackground returns items.
			mListItems = items;
			
			anim.stop();						//loading結束
			layout.setVisibility(View.GONE);	//隱藏loading				        			
			try {
				// An empty root hides the list and shows textnull. The loading layout is hidden in
				// either case.
				if(mListItems.size() == 0 ){
					textnull.setVisibility(View.VISIBLE);//顯示
					actualListView.setVisibility(View.GONE);//隱藏
				}else{
					actualListView.setVisibility(View.VISIBLE);//顯示
					textnull.setVisibility(View.GONE);//隱藏
					adapter = new MyListAdapter(getApplicationContext());						
					mlistview.setAdapter(adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result); 
		}
		
	}
	
	//自定義Toast
	public void showtoast(){
		
		// Builds a toast from the custom toast layout with white text, stretched across the top
		// and set 50 * density pixels down. It touches views, so it runs on the UI thread, which
		// is how getFolderArray calls it.
		String toastmsg=getString(R.string.folder_is_empty);  //資料夾內沒資料
		View layout = getLayoutInflater().inflate(R.layout.toast,null);
		Toast toast = new Toast(getApplicationContext());	
		toast.setView(layout);
		TextView toast_info=(TextView)layout.findViewById(R.id.toastinfo);//找到toast裡面的id
		toast_info.setTextColor(Color.WHITE);
		toast_info.setText(toastmsg);								//給字串加值
		toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, (int)(50*density));	//顯示位置
		toast.show();	
		
	}
	
}
