/*
 * Loads a list of assignable users from the server, shows it sorted and grouped by a letter key,
 * and opens AssginTaskActivity for the user the person taps. In onCreate, Getlist fetches the list
 * on a background thread through getJSONArray, sorts it by its "py" key and keeps a copy in
 * alllist. onPostExecute then attaches MyListAdapter, which always reads the current mListItems.
 * The search box rebuilds mListItems from alllist on each edit, and the SideBar scrolls to the
 * first row whose key starts with the touched letter. Two helpers write to and query the device
 * contacts provider.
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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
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

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PinyinUtils;
import com.td.lib.PreferenceHelper;
import com.td.lib.SideBar;
import com.td.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarAssginUserList extends BaseActivity implements SideBar.OnTouchingLetterChangedListener {
	/**
	 * Rows on screen, each a map with String values under "q_id", "psn_name" and "py". The adapter
	 * reads this field on every call, so assigning a new list here shows up at the next
	 * notifyDataSetChanged.
	 */
	private ArrayList<Map<String,Object>> mListItems = new ArrayList<Map<String,Object>>();
	private ArrayList<Map<String,Object>> mListAllItems = new ArrayList<Map<String,Object>>();
	/**
	 * Full sorted result of the last load, which the search filter reads from; it stays empty
	 * until Getlist has finished.
	 */
	private ArrayList<Map<String,Object>> alllist = new ArrayList<Map<String,Object>>();
    private ProgressDialog mpDialog;
    private MyListAdapter adapter;
    private TextView title;
    private ListView mlistview;
    private EditText edit; 
    private LinearLayout datanull,layout;
    private String weburl;
    private int theme;
    private SideBar sideBar;
    private TextView letterTv;
    private ViewHolder holder = null;
    private String OaUrl,Psession,searchtext = "";
    private Button btnsynchronizations = null;
    private HttpRequest httprequest;
	private SharedPreferences Shared;
	private String phpsessidName;
	private AnimationDrawable anim;
	private ImageView loadinggif;
    private Handler _handler = new Handler();
    /**
     * Hides the big letter overlay; onTouchingLetterChanged reposts it so the letter disappears
     * one second after the last touch.
     */
    private Runnable hideLetterTask = new Runnable() {
        @Override
        public void run() {
            letterTv.setVisibility(View.GONE);
        }
    };
    
@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_assgin_user);   
        
		theme = PreferenceHelper.getTheme(getApplicationContext());
		
		phpsessidName = getString(R.string.sessid_name);
		Shared = getSharedPreferences("login" , MODE_PRIVATE);
		weburl = getString(R.string.assgin_users_url);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
        title=(TextView) findViewById(R.id.textView1);
        
        Intent i = getIntent();
		String titleString = i.getStringExtra("title");
        title.setText(titleString);
        
        layout = (LinearLayout)findViewById(R.id.linearLayout1);
        loadinggif = (ImageView)findViewById(R.id.imageView2);
        anim = new AnimationDrawable();
        loadinggif.setVisibility(View.VISIBLE);
        
        datanull = (LinearLayout)findViewById(R.id.nodata);
        mlistview = (ListView)findViewById(R.id.contactlist);
        
        sideBar = (SideBar) this.findViewById(R.id.mySideBar); 
        sideBar.setOnTouchingLetterChangedListener(this); 
        letterTv = (TextView) findViewById(R.id.letterTv); 
        
        btnsynchronizations = (Button)findViewById(R.id.btnsynchronizations);
        //访问网络
        httprequest = new HttpRequest();      
        edit = (EditText)findViewById(R.id.editname);
		mlistview.setTextFilterEnabled(true);
        // 注册一个侦听器监听单击事件。
		mlistview.setOnItemClickListener(new ClickEvent());
        //初始化ProgressDialog
		InitProgress();
		// The drawable set as the ImageView background replaces the one created above, and it is
		// stopped before start so the loading animation runs from its first frame.
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();
		 
		// The listener is registered before the load completes, so text typed earlier filters an
		// empty alllist and shows no rows.
		setViewListener();
		new Getlist().execute();       
	}
	
	private void setViewListener() {
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// An empty query restores the full list; otherwise a row matches when its name
				// contains the text or its py key contains it, ignoring case for py.
				String temp = s.toString();
				if (temp.length()==0){
					mListItems.clear();
					// alllist was cloned after sorting, so clearing the search restores the py
					// order.
					mListItems=(ArrayList<Map<String,Object>>) alllist.clone();
				}
				else{
					mListItems.clear();
					int i = 0;
					// Rows are scanned in alllist order, so matches keep the sorted order and
					// section headers still group correctly.
					while (i < alllist.size()) {
						Map<String,Object> map = alllist.get(i);
						String psn = map.get("psn_name").toString();
						String py = map.get("py").toString();
						String lowpy = py.toLowerCase();
						Boolean psnT = psn.contains(temp);
						Boolean pyT = py.contains(temp);
						Boolean lowpyT = py.toLowerCase().contains(temp);
						Boolean lowpyTT = py.toLowerCase().contains(temp.toLowerCase());	
						// Example: py "ABC" and query "bc" — the plain checks fail, but
						// "abc".contains("bc") is true, so the row is kept.
						if (psnT || pyT || lowpyT || lowpyTT) {
							mListItems.add(map);
						}
						i++;
					}
				}
				// adapter is null until onPostExecute creates it, so edits made before then only
				// change the list.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
		});
	}
	
	/**
	 * Posts to OaUrl+weburl with the saved session and turns the JSON array reply into row maps in
	 * reply order. The url argument is not read.
	 */
	public ArrayList<Map<String,Object>> getJSONArray(String url) throws Exception{
		ArrayList<Map<String,Object>> mlistItems = new ArrayList<Map<String,Object>>();
		String urlpath = OaUrl+weburl;
		String json = httprequest.putRequest(urlpath,Psession);
		try {
			JSONArray jsonArray = new JSONArray(json);
			int size = jsonArray.length();
			for(int i =0;i<size;i++){
				JSONObject object = jsonArray.getJSONObject(i);				
			    String q_id = object.getString("q_id");
			    // Runs of spaces go first, then every remaining whitespace character, so "Li
			    // Ming" becomes "LiMing" for display, search and the key.
			    String psn_name = object.getString("psn_name").replaceAll(" +","");
	            String pinjian = psn_name.replaceAll("\\s*", "");
	            String pin = StringUtils.format(pinjian);
			    // py is the key used for sorting, section headers, sidebar jumps and search.
			    String py = PinyinUtils.getAlpha(pin);
			    Map<String,Object> map = new HashMap<String, Object>();	    				
				map.put("q_id", q_id);
				map.put("psn_name", pinjian);
				map.put("py", py);		
				mlistItems.add(map);	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mlistItems;
	}
	
	/**
	 * Copies a stream to a byte array in 1024-byte chunks until read returns -1, then closes both
	 * streams; a read exception leaves them open.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
       
	/**
	 * Caches the three TextViews of a row so recycled rows skip findViewById.
	 */
	public final class ViewHolder{
		public TextView textQid;
		public TextView textPsn_name;
		public TextView catalog;		
	}

	public class MyListAdapter extends BaseAdapter{
	    private LayoutInflater inflater;

		public MyListAdapter(Context context){
			this.inflater = LayoutInflater.from(context);
		 }
		
		@Override
		public int getCount() {
			return mListItems.size();
		}
		
		@Override
		public Object getItem(int index) {
			return mListItems.get(index);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * A letter header shows on a row only when its first py letter differs from the row above.
		 * Example: keys "Aa", "Ab", "Ba" show "A" on row 0, nothing on row 1, "B" on row 2.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			if(convertView == null){
				holder  = new ViewHolder();
				
				convertView = this.inflater.inflate(R.layout.item_assgin_user, null);
				// The row background follows the theme read in onCreate.
				if(theme==R.style.AppTheme_Black){
					convertView.setBackgroundResource(R.drawable.item_background2);
				}else{
					convertView.setBackgroundResource(R.drawable.item_background1);
				}
				holder.textPsn_name = (TextView)convertView.findViewById(R.id.textName);
				holder.textQid = (TextView)convertView.findViewById(R.id.textId);
				holder.catalog = (TextView)convertView.findViewById(R.id.catalogTv);  
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			String section = "";	
			// An empty or null key gives an empty section; two such rows in a row share one blank
			// header.
			if (!TextUtils.isEmpty(((String) mListItems.get(position).get("py")))) {
				section = ((String) mListItems.get(position).get("py")).substring(0,1);
			}
			if (position == 0) {
				holder.catalog.setVisibility(View.VISIBLE);
				holder.catalog.setText(section);
			} else {
				String lastCatalog = "";
				if (!TextUtils.isEmpty(((String) mListItems.get(position - 1).get("py")))) {
					lastCatalog = ((String) mListItems.get(position - 1).get("py")).substring(0, 1);
				}
				if (section.equals(lastCatalog)) {
					holder.catalog.setVisibility(View.GONE);
				} else {
					holder.catalog.setVisibility(View.VISIBLE);
					holder.catalog.setText(section);
				}
			}
			final String q_id = (String)(mListItems.get(position).get("q_id"));
			final String psn_name = (String)(mListItems.get(position).get("psn_name"));
			holder.textPsn_name.setText(psn_name);
			// The id is put in its own TextView on every row.
			holder.textQid.setText(q_id);
			return convertView;
		}
	}
	
	/**
	 * Hides the soft keyboard of the search field before finishing, so it does not stay open over
	 * the screen underneath.
	 */
	public void OnBackToMain(View view){
		InputMethodManager imm = (InputMethodManager)CalendarAssginUserList.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		CalendarAssginUserList.this.finish();
	}
	
    /**
     * Shows the touched letter, restarts the one-second hide timer, then scrolls the list.
     */
    @Override  
    public void onTouchingLetterChanged(String s) {  
        letterTv.setText(s);  
        letterTv.setVisibility(View.VISIBLE);  
        _handler.removeCallbacks(hideLetterTask);  
        _handler.postDelayed(hideLetterTask, 1000);  
        // Row 0 is never selected here, because alphaIndexer returns 0 both for "no match" and for
        // a match on the first row.
        if (alphaIndexer(s)>0) {
        	int alphaIndexer = alphaIndexer(s);
        	mlistview.setSelection(alphaIndexer);  
        }
    }
    
    /**
     * Returns the index of the first shown row whose key starts with s, case-sensitive, or 0 when
     * none does. Example: keys "Aa","Ba","Bb" and "B" give 1.
     */
    public int alphaIndexer(String s){
    	int j = 0 ;
        for (int i = 0; i < mListItems.size(); i++) {  
        	Object object = mListItems.get(i).get("py");           
        	String pyString2 = (String) object;               
            if(pyString2.startsWith(s)){  
            	j= i; 
            	break;
            }   
        } 
        return j;  
    } 
	
    /**
     * Adds a device contact as one raw contact plus three data rows: a given name and two phone
     * numbers, the first stored as TYPE_MOBILE and the second as TYPE_HOME. Returns false on any
     * exception; rows inserted before it stay.
     */
    public boolean insertContact(String name, String phoneOfficeNumber, String phoneMobileNumber) {
		try {
			ContentValues values = new ContentValues();
			// An empty raw contact is inserted first, and the id parsed from its URI links each
			// following data row to it.
			Uri rawContactUri = this.getContentResolver().insert(RawContacts.CONTENT_URI, values);
			long rawContactId = ContentUris.parseId(rawContactUri);
			values.clear();
			// 向data表插入姓名数据
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
			CalendarAssginUserList.this.getContentResolver().insert(Data.CONTENT_URI, values);
	
			values.clear();
			// 向data表插入电话数据
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, phoneOfficeNumber);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			CalendarAssginUserList.this.getContentResolver().insert(Data.CONTENT_URI, values);
	
			values.clear();
			// 向data表插入电话数据
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, phoneMobileNumber);
			values.put(Phone.TYPE, Phone.TYPE_HOME);
			CalendarAssginUserList.this.getContentResolver().insert(Data.CONTENT_URI, values);
		} catch (Exception e) {
			 return false;
		}
		return true;	
	}
	
	/**
	 * Looks the number up through the contacts phone filter URI and returns true when at least one
	 * row comes back.
	 */
	public boolean hasContactForPhone(String phonenumber) {
		Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/"+ phonenumber);
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(uri,new String[] { ContactsContract.CommonDataKinds.Phone.DATA1 },null, null, null);
		if (cursor.moveToFirst()) {
			return true;
		}else {
			return false;
		}	
	}
	
    /**
     * Sets up a spinner dialog that cannot be dismissed by touching outside it.
     */
    private void InitProgress() {
    	String string = getString(R.string.synchronizing_please_wait);
    	mpDialog = new ProgressDialog(CalendarAssginUserList.this);  
    	mpDialog.setCanceledOnTouchOutside(false);
    	mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	mpDialog.setMessage(string);  
    	mpDialog.setIndeterminate(false);  	
    }

    /**
     * Opens AssginTaskActivity for the tapped row, passing its q_id as "user_id" and its name as
     * "psn_name".
     */
    private class ClickEvent implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
    		holder = (ViewHolder)view.getTag();
    		// position indexes mListItems, so after a search the tap maps to the filtered row, not
    		// to alllist.
    		Map<String,Object> map = mListItems.get(position);
    		String q_id = (String) map.get("q_id");
			String PSN_NAME = (String) map.get("psn_name");
			Intent intent = new Intent(CalendarAssginUserList.this,AssginTaskActivity.class);
			intent.putExtra("user_id", q_id);
			intent.putExtra("psn_name", PSN_NAME);
			startActivity(intent);
		}
	}
    
    /**
     * Loads, sorts and copies the user list off the UI thread, then shows it or the empty view on
     * the UI thread.
     */
    private class Getlist extends AsyncTask<Void, Void, ArrayList<Map<String,Object>>> {
        @Override
        protected ArrayList<Map<String,Object>> doInBackground(Void... params) {
            try {
        		mListItems = getJSONArray(OaUrl+weburl);
				if (!mListItems.isEmpty()) {
					// String.compareTo orders by UTF-16 code unit, so upper-case keys sort before
					// lower-case ones: "Zh" comes before "ab".
					Collections.sort(mListItems, new Comparator<Map<String,Object>>() {
			 			@Override
						public int compare(Map<String,Object> o1, Map<String,Object> o2) {
			 				String py1 = (String) o1.get("py");
			 				String py2 = (String) o2.get("py");
			 				return py1.compareTo(py2);
					    }
					 });
				}
        		// Cloned after sorting, so search results and a cleared search keep the py order.
        		alllist=(ArrayList<Map<String,Object>>) mListItems.clone();
			} catch (Exception e) {
				e.printStackTrace();
			} 
            return mListItems;
        }
        
        @Override
        protected void onPostExecute(ArrayList<Map<String,Object>> result) {
            super.onPostExecute(result);
            anim.stop();
            layout.setVisibility(View.GONE);
			try {
				// With no rows the list and search box are hidden and the no-data view is shown
				// instead of attaching an adapter.
				if (mListItems.size()==0) {
		            mlistview.setVisibility(View.GONE);
	                datanull.setVisibility(View.VISIBLE);
	                edit.setVisibility(View.GONE);
				}else{	
					adapter = new MyListAdapter(getApplicationContext());
					mlistview.setAdapter(adapter);
	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
    
   
}
