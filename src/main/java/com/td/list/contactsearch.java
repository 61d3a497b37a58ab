/*
 * Shows a searchable, letter-indexed list of people fetched from the OA server and can copy their
 * phone numbers into the device contacts. On create, Getlist posts to OaUrl+weburl in the
 * background, sorts the records by their py key and hands them to MyListAdapter through
 * mListItems, keeping a shallow copy in alllist. The search box rebuilds mListItems from alllist,
 * and SideBar touches scroll to the first row whose py starts with the touched letter. The sync
 * button shows mpDialog and runs GetAlllist, which fetches name and phone records and inserts each
 * person whose number is not already found in the contacts provider.
 */
package com.td.list;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PinyinUtils;
import com.td.lib.PreferenceHelper;
import com.td.lib.SideBar;
import com.td.view.contactview;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class contactsearch extends BaseActivity implements SideBar.OnTouchingLetterChangedListener{
	private LinearLayout layout;
	private ImageView loadinggif;
	private AnimationDrawable anim;
	private TextView title;
	private LinearLayout datanull;
	private ListView mlistview;
	private SharedPreferences Shared;
	/**
	 * Rows the adapter shows right now; it is reassigned on load and on every search, and
	 * MyListAdapter reads this field on each call, so it sees the new list.
	 */
	private ArrayList<Map<String, Object>> mListItems = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> mListAllItems = new ArrayList<Map<String, Object>>();
	private HttpRequest httprequest;
	private String phpsessidName,weburl,OaUrl,Psession;
	private MyListAdapter adapter;
	/**
	 * Shared by getView and ClickEvent; each call overwrites it with the holder of the row it is
	 * handling.
	 */
	private ViewHolder holder = null;
	private ArrayList<Map<String, Object>> alllist = new ArrayList<Map<String, Object>>();
	private SideBar sideBar;
	private  TextView letterTv;
	/**
	 * Sent as KWORD by both request methods when non-empty; the search box handler uses its own
	 * local variable and does not change this field.
	 */
	private String searchtext = "";
	private EditText edit;
	private Button btnsynchronizations = null;
	private ProgressDialog mpDialog ;
	private Handler _handler = new Handler();
	private int theme;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.contactsearch);
		//取设置的cookie名
		phpsessidName = getString(R.string.sessid_name);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		weburl = getString(R.string.url_contact);
		// OaUrl and Psession come from the "login" preferences, so both default to "" if nothing
		// was saved there.
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		title=(TextView) findViewById(R.id.textView1);
		Intent intent = getIntent();
		String titlename = intent.getStringExtra("title");

		title.setText(titlename);	
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		anim = new  AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		datanull = (LinearLayout) findViewById(R.id.nodata);
		
		mlistview = (ListView) findViewById(R.id.contactlist);
        sideBar = (SideBar) findViewById(R.id.mySideBar);
        sideBar.setOnTouchingLetterChangedListener(this);
        //初始化汉语拼音首字母弹出提示框
        letterTv = (TextView) findViewById(R.id.letterTv);
        btnsynchronizations = (Button) findViewById(R.id.btnsynchronizations);
		httprequest = new HttpRequest();
		btnsynchronizations.setOnClickListener(new btnsynchronizationsClickListener());
		
		edit = (EditText) findViewById(R.id.editname);
		
		edit.addTextChangedListener(new TextWatcher() {
			//搜索框开始输入时触发的方法：刚输入字符时
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
			}

	
			@Override
			public void afterTextChanged(Editable s) {
				
				// The local variable shadows the searchtext field, so typing never adds KWORD to a
				// server request.
				String searchtext = s.toString();

			
				if (searchtext.length() == 0) {
					
					 // mListItems is a different list object from alllist after onPostExecute, so
					 // clearing it leaves the full list intact.
					 mListItems.clear();
					 
					 
					 // An empty box restores every row as a fresh shallow copy of alllist, so
					 // later filtering that clears mListItems cannot empty alllist.
					 mListItems = (ArrayList<Map<String, Object>>) alllist.clone();
					
			
				} else {
					mListItems.clear();
					
					for (int i = 0; i < alllist.size(); i++) {
						 Map<String, Object> addressRecord = alllist.get(i);
						 String psn_name = addressRecord.get("psn_name").toString();
						 String py = addressRecord.get("py").toString();
						 py.toLowerCase();
						 Boolean b = py.toLowerCase().contains(searchtext);

						 // Names are matched case-sensitively; py is matched with both sides
						 // lowercased as well, so typing "ab" finds a py of "AB".
						 if (psn_name.contains(searchtext) || py.contains(searchtext)||py.toLowerCase().contains(searchtext)||py.toLowerCase().contains(searchtext.toLowerCase())) {
							
							 mListItems.add(addressRecord);
						 }
					}
					
				}
			
				
		
				// adapter is null until a non-empty list has loaded, and in that case there is
				// nothing to refresh.
				if(adapter !=null)
				{
					adapter.notifyDataSetChanged();
				}
				
			}

		});

		
		mlistview.setTextFilterEnabled(true);
	    mlistview.setOnItemClickListener(new ClickEvent());
	    InitProgress();
		// The ImageView background must be an AnimationDrawable or this cast throws; stop() before
		// start() makes the animation restart from its first frame.
		anim = (AnimationDrawable)loadinggif.getBackground();
		anim.stop();
		anim.start();
		new  Getlist().execute();
		
		// Read after the task starts, but getView only runs after onPostExecute, which runs on the
		// main thread after onCreate returns, so theme is set by then.
		theme = PreferenceHelper.getTheme(getApplicationContext());
		
	}
	 /**
	  * Unlike getJSONArray, the session goes in the "P" form field rather than a cookie. A non-200
	  * reply yields an empty list; a missing psn_name, mobil_no or tel_no_dept key makes getString
	  * throw, and the exception is rethrown to the caller.
	  */
	 public ArrayList<Map<String,Object>> getAllJSONArray(String url) throws Exception {
	 	
	 	ArrayList<Map<String, Object>> searchresult = new ArrayList<Map<String, Object>>();
	 	 HttpPost httppost = new HttpPost(url);
	 	  List<NameValuePair> params = new ArrayList<NameValuePair>();
	 	  params.add(new BasicNameValuePair("P", Psession));
	 	  params.add(new BasicNameValuePair("ATYPE", "getAllList"));
	 	  if(searchtext.length()>0)
	 	  {
	 		  params.add(new BasicNameValuePair("KWORD", searchtext));
	 	  }
	 	 
	      
		try {
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		 	HttpResponse httpResponse = new DefaultHttpClient().execute(httppost);
		 	StringBuilder builder = new StringBuilder(); 
		  	if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
		  	BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(
		  			httpResponse.getEntity().getContent())); 
		  	// readLine drops line breaks, so the body is joined into one string before JSON
		  	// parsing; this is fine for JSON, where newlines are only whitespace.
		  	for (String s = bufferedReader2.readLine(); s != null; s = bufferedReader2.readLine()) { 
		  	builder.append(s); 
		  	} 
		  	String json = builder.toString(); 
			JSONArray array = new JSONArray(json);
			int len=array.length();
            for (int i = 0; i < len; i++) {
	            JSONObject object = array.getJSONObject(i);
	        	String psn_name = object.getString("psn_name");  
	        	String mobil_no = object.getString("mobil_no");  
	            String tel_no_dept = object.getString("tel_no_dept");  
	            
	            Map<String, Object> map = new HashMap<String, Object>();	           
	            map.put("psn_name", psn_name);
	            map.put("mobil_no", mobil_no);
	            map.put("tel_no_dept", tel_no_dept);
	            searchresult.add(map);
	        	
       }
	}

	} catch (Exception e) 
	{
		
		e.printStackTrace();
		throw e;
	}
	return searchresult;
	
	 }

	/**
	 * Fetches the display list with the session sent as a cookie. Any error is printed and
	 * swallowed, so the caller gets whatever was built before the failure, possibly an empty list.
	 */
	public ArrayList<Map<String,Object>> getJSONArray(String url) throws Exception {
		
		ArrayList<Map<String, Object>> searchresult = new ArrayList<Map<String, Object>>();
		 HttpPost httppost = new HttpPost(url);
	     httppost.setHeader("Cookie", phpsessidName+"="+Psession);
	     List<NameValuePair> params = new ArrayList<NameValuePair>();
	     params.add(new BasicNameValuePair("ATYPE", "getPsnList"));
	     if(searchtext.length()>0)
	 	  {
	 		  params.add(new BasicNameValuePair("KWORD", searchtext));
	 	  }
	     

         	try {
		            httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		         	HttpResponse httpResponse = new DefaultHttpClient().execute(httppost);
		         	StringBuilder builder = new StringBuilder(); 
		          	if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
		          	BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(
		          			httpResponse.getEntity().getContent())); 
		          	for (String s = bufferedReader2.readLine(); s != null; s = bufferedReader2.readLine()) { 
		          	builder.append(s); 
		          	} 
		          	String json = builder.toString(); 
		          	JSONArray array = new JSONArray(json);
            int len=array.length();
            for (int i = 0; i < len; i++) {
	            JSONObject object = array.getJSONObject(i);
	            String q_id = object.getString("q_id");  
	        	// All whitespace is removed from the stored name, e.g. "张 三" becomes "张三", so
	        	// search matches it without spaces.
	        	String psn_name = object.getString("psn_name").replaceAll(" +","").replaceAll("\\s*","");
	           
	        	// Punctuation is stripped only for computing the py key; the stored psn_name keeps
	        	// it.
	        	String pist = format(psn_name);
	            String py = PinyinUtils.getAlpha(pist);
	            Map<String, Object> map = new HashMap<String, Object>();	           
	            map.put("q_id", q_id);
	            map.put("psn_name", psn_name);
	            map.put("py", py);	       
	            searchresult.add(map);
	        
	    }
	}

	} catch (Exception e) 
	{
		e.printStackTrace();
	}
	return searchresult;
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams and
	 * returns every byte read.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
		outSteam.write(buffer, 0, len);
		}
		outSteam.close();
		inStream.close();
		return outSteam.toByteArray();
		}
	public void OnBackToMain(View v)
	{
		  // Hides the soft keyboard before finishing, so it does not stay open over the previous
		  // screen.
		  InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
	      imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		this.finish();
		
	}

	@Override
	public void onTouchingLetterChanged(String s) {
	
        //该字母首次出现的位置     
		letterTv.setText(s);
		letterTv.setVisibility(View.VISIBLE);
		//延迟删除
		_handler.removeCallbacks(hideLetterTask);
		_handler.postDelayed(hideLetterTask, 1000);
        // alphaIndexer returns 0 both when nothing matches and when the first row matches, so only
        // a match after row 0 moves the list.
        if(alphaIndexer(s) > 0){
             int position = alphaIndexer(s);                     
            mlistview.setSelection(position);
        }
	}
	
	
	private Runnable hideLetterTask = new Runnable() {	
		@Override
		public void run() {
			letterTv.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Linear scan for the first row whose py starts with s, compared case-sensitively. With py
	 * values "AB", "BC", "CD" and s = "C" it returns 2. Every row must have a String py, or the
	 * cast or startsWith fails.
	 */
	public int alphaIndexer(String s){
		int position = 0;
		for(int i=0; i<mListItems.size(); i++){
            if(((String) mListItems.get(i).get("py")).startsWith(s)){
                 position = i;
                 break;
       }
   }                            
        return position;
	}
	
 /* * 添加联系人的方法 * @param name 联系人姓名 * @param phoneNumber 手机号 * 
 @return true添加成功，false添加失败 */  
  public boolean insertContact(String name, String phoneNumber1,String phoneNumber2) 
  {  
	  // The raw contact row is inserted first because the name and phone rows need its id. If a
	  // later insert throws, false is returned but the rows already inserted remain.
	  try 
	  {
		   //创建一个空的ContentValues  
		   ContentValues values = new ContentValues();  
		   //获取一个空的contactid  
		   Uri rawContactUri = getContentResolver().insert(RawContacts.CONTENT_URI, values);  
		   long rawContactsId = ContentUris.parseId(rawContactUri);  
		   values.clear();
		   //添加姓名  
		   values.put(CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactsId);  
		   values.put(CommonDataKinds.StructuredName.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);  
		   values.put(CommonDataKinds.StructuredName.GIVEN_NAME, name);  
		   getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);  
		   values.clear();  
		   //添加手机号  
		   values.put(CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactsId);  
		   values.put(CommonDataKinds.Phone.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);  
		   values.put(CommonDataKinds.Phone.NUMBER, phoneNumber1);  
		   values.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE); 
		 //执行插入  
		   getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		   // Both phone rows are inserted even when a number is an empty string; the mobile number
		   // gets TYPE_MOBILE and the second number gets TYPE_HOME.
		   values.clear(); 
		   values.put(CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactsId);  
		   values.put(CommonDataKinds.Phone.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);  
		   values.put(CommonDataKinds.Phone.NUMBER, phoneNumber2);  
		   values.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_HOME); 
		   //执行插入  
		   getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		   return true; 
	  } catch (Exception e)
	   {
		   return false; }
	  
 }
  
  /** 
   * 获取一个联系人电话并校验这个联系人是否存在 
   * @param number 
   * @return 存在返回true，否则返回false 
   */
  public boolean hasContactForPhone(String number) 
  {  
	  
   // The number is appended to the phone filter path as is, and the provider matches it against
   // stored numbers; any returned row counts as a match.
   Uri personUri = Uri.parse("content://com.android.contacts/data/phones/filter/" + number);
   ContentResolver cr = getContentResolver();  
   Cursor cursor = cr.query(personUri, new String[]{CommonDataKinds.Phone.NUMBER}, null, null, null);  
   if(cursor.moveToFirst())
   {  
	    cursor.close();  
	    return true;
   }  
   else 
   {   
	   cursor.close();
	   return false;
   } 
  
  }
    /**
     * Built once in onCreate and reused: the sync click shows it and GetAlllist.onPostExecute
     * cancels it. Touches outside the dialog do not dismiss it.
     */
    private void InitProgress()
    {
   	   String waitText = getString(R.string.synchronizing_please_wait);//获得资源文件
   	 
   	   mpDialog = new ProgressDialog(this);
   	   mpDialog.setCanceledOnTouchOutside(false); //false为不允许触碰ProgressDialog弹出框以外的区域
   	   mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
   	   mpDialog.setMessage(waitText);
   	   mpDialog.setIndeterminate(false);//设置进度条是否为不明确   
   	  
   	   
     }
    
    public static String format(String str) {  
        // Deletes every character listed in the class, both ASCII and full-width punctuation,
        // before pinyin conversion.
        str = str.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]","");  
         return str;  
     }
	
	private class ClickEvent implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// q_id is read from the row's hidden textId view, which getView fills from the same
			// position, rather than from mListItems.
			holder = (ViewHolder) view.getTag();
	        String q_id = (String) holder.textQid.getText();
	        Intent intent = new Intent(contactsearch.this,contactview.class);
	        intent.putExtra("q_id", q_id);
	        startActivity(intent);
		}
		
	}
	/**
	 * Loads the display list in the background and sorts it by py with String.compareTo, which is
	 * case-sensitive and orders by character code. A record with a null py makes compare throw;
	 * that is caught and the list is returned as far as it was sorted.
	 */
	private class Getlist extends AsyncTask<Void,Void, ArrayList<Map<String, Object>>> {
		@Override
		protected ArrayList<Map<String, Object>> doInBackground(Void... params)
		{
			ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			
			try 
			{
				items  = getJSONArray(OaUrl+weburl);   
				// alllist is copied from the sorted list in onPostExecute, so the search results
				// built from it keep the sorted order. The copy is shallow, so both lists share
				// the same map objects.
			      if(!items.isEmpty())
		            {
		               Collections.sort(items, new Comparator<Map<String, Object>>() {        
		                    public int compare(Map<String, Object> o1,Map<String, Object> o2) { //o1,o2为list中的map，value为排序的字段
		                        String str1 = (String) o1.get("py");//获取map中的value
		                        String str2 = (String) o2.get("py");
		                        return str1.compareTo(str2);
		                    }
		                   
		                });
		            }
			    
				
			} 
			 catch (Exception e) 
			{
			
				e.printStackTrace();
			}
			
			
			return items;
		}
		
		protected void onPostExecute(ArrayList<Map<String, Object>> feed)
		{
			anim.stop();
			layout.setVisibility(View.GONE);
			// mListItems takes the task's list itself, while alllist gets a shallow copy, so the
			// search box can clear and rebuild mListItems without losing the source rows.
			mListItems = feed;
			alllist = (ArrayList<Map<String, Object>>) feed.clone();
			try{
				    // With no rows, the list and the search box are hidden and the empty-state
				    // layout is shown; no adapter is created, so later text changes skip
				    // notifyDataSetChanged.
				    if(mListItems.size() == 0)
				    {
				    	
				    	mlistview.setVisibility(View.GONE);
				    	datanull.setVisibility(View.VISIBLE);
				    	edit.setVisibility(View.GONE);
				    	
				    }
				    else
				    {
				    	 adapter = new MyListAdapter(getApplicationContext());		   
				    	 mlistview.setAdapter(adapter);	
				    }
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			 super.onPostExecute(feed);
		}
		
	}

	/**
	 * Runs the sync download in the background and the contact inserts in onPostExecute, so the
	 * contacts provider calls run on the main thread while mpDialog is showing.
	 */
	private class GetAlllist extends AsyncTask<Void,Void, ArrayList<Map<String, Object>>> {
		@Override
		protected ArrayList<Map<String, Object>> doInBackground(Void... params)
		{
			
			try 
			{
				
				// Nulling first means a failed getAllJSONArray, which throws, leaves null, and
				// onPostExecute turns that into the failure toast.
				mListAllItems = null;
				mListAllItems  = getAllJSONArray(OaUrl+weburl);   
			    
				
			} 
			 catch (Exception e) 
			{
			
				e.printStackTrace();
			}
			
			
			return mListAllItems;
		}
		
		protected void onPostExecute(ArrayList<Map<String, Object>> feed)
		{
			
			
			String name ;
			String mobileNo;
			String deptTelNo;
			
			try{
				    	
						if(feed == null)
						{
							throw new Exception("contact list not loaded");
						}
						// A record is skipped when both numbers are empty. Otherwise the mobile
						// number is looked up, or the department number if the mobile is "", and
						// the person is inserted only when that lookup finds nothing. For example,
						// mobile "" and department "123" checks "123".
						for(int i=0;i<feed.size();i++)
				    	{
				    		// A missing key makes get return null, and toString then throws; that
				    		// is caught and the failure toast is shown for the whole run, although
				    		// earlier records stay inserted.
				    		name = feed.get(i).get("psn_name").toString();
				    		mobileNo = feed.get(i).get("mobil_no").toString();
				    		deptTelNo = feed.get(i).get("tel_no_dept").toString();
				    		if(!mobileNo.equals("")||!deptTelNo.equals(""))
				    		{
				    			boolean a  = hasContactForPhone(mobileNo.equals("") ? deptTelNo : mobileNo);
			       			 if(!a)
			       			 {
			       				 // The insert result is not checked, so the success toast appears
			       				 // whenever the loop finishes, even if some inserts returned
			       				 // false.
			       				 boolean m =  insertContact(name,mobileNo,deptTelNo);			
								
			       			 }
				    		}
			       		}
			 	Toast.makeText(contactsearch.this, R.string.synchronization_true, Toast.LENGTH_SHORT).show();
			
	       }catch(Exception e)
			{
	           Toast.makeText(contactsearch.this, R.string.synchronization_false, Toast.LENGTH_SHORT).show();
			   e.printStackTrace();
			}
		
			   // Runs after both the success and the failure path, so the dialog is always closed
			   // once the task ends.
			   mpDialog.cancel();
			   
			 super.onPostExecute(feed);
	}
		
	}
	private class btnsynchronizationsClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
	        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			
			// The dialog is shown before the task starts and stays up until
			// GetAlllist.onPostExecute cancels it.
			mpDialog.show();
			new GetAlllist().execute();
			
		}

	}
	/**
	 * Cached in each row view's tag so getView and ClickEvent reach the three TextViews without
	 * calling findViewById again; catalog is the section letter header.
	 */
	public final class ViewHolder
	{
		public TextView textQid;
		public TextView textPsn_name;
		public TextView catalog;
	
	}
	
	/**
	 * Every method reads the mListItems field at call time, so a reassigned list takes effect on
	 * the next notifyDataSetChanged or layout pass.
	 */
	public class  MyListAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		
		public MyListAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			
			return mListItems.size();
		}

		@Override
		public Object getItem(int position) {
			
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			// The id is just the row position, not q_id; ClickEvent reads q_id from the row view
			// instead.
			return position;
		}
		@Override  
        public View getView(int position, View convertView, ViewGroup parent) 
		
		{
 			if(convertView == null)
 			{
 				holder = new ViewHolder();
 				
 				convertView =inflater.inflate(R.layout.contact_item, null);
 				// The background is chosen only when a row view is inflated; recycled views keep
 				// it, so a theme change needs new views.
 				if(theme == R.style.AppTheme_Black) {
 	    			convertView.setBackgroundResource(R.drawable.item_background2);
 	    		} else {
 	    			convertView.setBackgroundResource(R.drawable.item_background1);
 	    		}
 				holder.textPsn_name=(TextView)convertView.findViewById(R.id.textName);
 				holder.textQid=(TextView)convertView.findViewById(R.id.textId);			
 				holder.catalog=(TextView)convertView.findViewById(R.id.catalogTv);
 				
 				convertView.setTag(holder);
 			}
 			else
 			{
 				holder = (ViewHolder)convertView.getTag();
 			}
 		   //获取position位置的拼音首字母
 			String catalog = "";
 			String py = (String) mListItems.get(position).get("py");
 			
 			// Rows with an empty or null py get catalog "", so a run of such rows shows at most
 			// one empty header.
 			if(!TextUtils.isEmpty(py))
 			catalog = ((String) mListItems.get(position).get("py")).substring(0,1);
 			
 			// A row shows its header only when its first py character differs from the previous
 			// row's. With py values "AB", "AC", "BD", headers appear at rows 0 ("A") and 2 ("B");
 			// row 1's is hidden. Row 0 always shows its header.
 			if(position==0 ){  
 			    holder.catalog.setVisibility(View.VISIBLE);                
 			    holder.catalog.setText(catalog);              
 			}else{
 				String text = "";
 				String py_list = (String) mListItems.get(position-1).get("py");
 				if(!TextUtils.isEmpty(py_list)) 
 					text = ((String) mListItems.get(position-1).get("py")).substring(0,1);
 				if(catalog.equals(text)){
 					holder.catalog.setVisibility(View.GONE);					
 				}else{
 					holder.catalog.setVisibility(View.VISIBLE);                
 					holder.catalog.setText(catalog);                              
 				}
            
 			}
 			
 			
 			
 			String  mqid = (String) mListItems.get(position).get("q_id");
        
 			
 			String  mname = (String) mListItems.get(position).get("psn_name");
 			holder.textPsn_name.setText(mname);
 			// q_id goes into the hidden textId view because ClickEvent reads it back from there to
 			// open contactview.
 			holder.textQid.setText(mqid);
            
 			
 			
        return convertView;
        
        }
	
	}
	

}
