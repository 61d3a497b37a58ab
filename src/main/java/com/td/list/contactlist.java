/*
 * Shows a list of people fetched from a server, filtered by the name and department passed in the
 * launching intent. onCreate reads the server address and session value from the "login"
 * preferences, starts a loading animation and runs Getlist. Getlist's background step calls
 * getJSONArray, which POSTs the query and parses the JSON reply into maps stored in the static
 * mListItems. Back on the UI thread the loading layout is hidden, and either an empty-result text
 * or the list, backed by MyListAdapter reading mListItems, is shown. Tapping a row reads the q_id
 * from that row's ViewHolder and opens contactview with it.
 */
package com.td.list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.view.contactview;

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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class contactlist extends BaseActivity{

	
	/**
	 * strName and strDept come from the intent and are sent as filters; the full request address
	 * is OaUrl followed by weburl.
	 */
	private String strName,strDept,Psession,OaUrl,weburl;
	/**
	 * Static list filled by the background task and read directly by the adapter, so it must be
	 * assigned before the adapter is created.
	 */
	private static LinkedList<Map<String, Object>> mListItems;
	private MyListAdapter adapter;
	private ListView mlistview;
	/**
	 * One holder shared by getView and the click listener; each overwrites it with the holder of
	 * the row it is handling, so its value means something only inside the call that set it.
	 */
	private ViewHolder holder = null;
	private SharedPreferences Shared;
	private static String phpsessidName;
	private ImageView loadinggif;
	private LinearLayout layout;
	private AnimationDrawable anim;
	private TextView textnull;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactlist);
        phpsessidName = getString(R.string.sessid_name);
        // Missing keys fall back to empty strings; an empty OaUrl leaves the request address as
        // weburl alone.
        Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
        weburl=getString(R.string.url_contact);
        OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		
        layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		textnull = (TextView) findViewById(R.id.textnull);
		mlistview = (ListView) findViewById(R.id.contactlist);
        
        Intent intent = getIntent();
		strName = intent.getStringExtra("strName");
		strDept = intent.getStringExtra("strDept");	
		mlistview.setOnItemClickListener(new ClickEvent());
		
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		// The animation is the image view's background drawable, so the instance created just
		// above is replaced; stopping before starting restarts it from the first frame.
		anim =(AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();
		// Network work runs off the UI thread, and the views are bound first so onPostExecute can
		// use them.
		new Getlist().execute();
	}
	

	private class Getlist extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {
		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... arg0) {
            // 执行后台耗时的方法  
			String w = OaUrl+weburl;
			try {
				// getJSONArray catches its own failures and returns the items collected so far, so
				// a network or parse error normally ends in the empty-result view.
				mListItems = getJSONArray(w);
			} catch (Exception e) {
				e.printStackTrace();
			}
            return mListItems;
		}
		
		@SuppressWarnings("deprecation")
		@Override  
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {  
				anim.stop();
				layout.setVisibility(LinearLayout.GONE);
					
				try {
					// Reads the static field, which holds the same list as result; zero items
					// hides the list and shows textnull instead.
					if(mListItems.size()==0){
						mlistview.setVisibility(View.GONE);
			            textnull.setVisibility(View.VISIBLE);
					}else{
						// The context only supplies the layout inflater, so the application
						// context is enough.
						adapter = new MyListAdapter(getApplicationContext());
						mlistview.setAdapter(adapter);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}			

		        super.onPostExecute(result);
		 }

	}
	/**
	 * Sends ATYPE=getPsnList with the name and department filters, passing the session as a cookie
	 * named by the sessid_name resource. On HTTP 200 the body is parsed as a JSON array, and each
	 * element becomes a map with keys q_id, group_name, psn_name, dept_name and sex. Any other
	 * status returns an empty list. An element missing one of these keys makes getString throw, so
	 * only the elements before it are returned.
	 */
	public LinkedList<Map<String, Object>> getJSONArray(String actionUrl) throws Exception{
		
		LinkedList<Map<String, Object>> items = new LinkedList<Map<String, Object>>();
		HttpPost httpRequest=new HttpPost(actionUrl);
		httpRequest.setHeader("Cookie", phpsessidName+"="+Psession);
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("ATYPE","getPsnList"));
		params.add(new BasicNameValuePair("PSN_NAME",strName));
		params.add(new BasicNameValuePair("DEPT_NAME",strDept));
		try
	       {
			 httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
		     HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);
		     StringBuilder builder = new StringBuilder();
		     
		     if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
		     {
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				// Lines are joined without their line breaks; JSON treats those only as whitespace
				// between tokens, so the parse is unaffected.
				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
				    builder.append(s);
				  }
				String result= builder.toString();		        
		     		     
		        JSONArray jsonarray = new JSONArray(result);  
		        int len = jsonarray.length(); 

		        for (int i = 0; i < len; i++) {    	        
		            JSONObject jsonobject = jsonarray.getJSONObject(i);
		            String q_id = jsonobject.getString("q_id");
		            String group_name = jsonobject.getString("group_name");
		            String psn_name = jsonobject.getString("psn_name");		            
		            String dept_name = jsonobject.getString("dept_name");
		            String sex = jsonobject.getString("sex");

					Map<String, Object> map = new HashMap<String, Object>();

					map.put("q_id", q_id);
					map.put("group_name", group_name);
					map.put("psn_name", psn_name);
					map.put("dept_name", dept_name);
					map.put("sex", sex);

					items.add(map);
		        }
		    }
	       }catch(Exception e)
	       {
	    	   e.printStackTrace();
	    }
	    return items;	
	}
	
	public class MyListAdapter extends BaseAdapter {  
		  
        private LayoutInflater inflater;  
        public MyListAdapter(Context context) {  
            this.inflater = LayoutInflater.from(context); 
        }  
	  
	    @Override  
	    public int getCount() {  
	        // The count and items come straight from the static list, so replacing it while the
	        // adapter is attached changes what the list sees.
	        return mListItems.size();  
	    }  
	  
	    @Override  
	    public Object getItem(int position) {  
	        return mListItems.get(position);  
	    }  
	  
	    @Override  
	    public long getItemId(int position) {  
	         // Position doubles as the id, since items carry no other stable id here.
	         return position;  
	    }  
	  
	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	    
	        // Rows are recycled: a row is inflated and its five text views are cached in a
	        // ViewHolder tag only when convertView is null; otherwise the cached holder is reused.
	        if (convertView == null) {
	        	holder = new ViewHolder();  
	            convertView = inflater.inflate(R.layout.contactitem, null);
	            holder.textGroup_name = (TextView) convertView.findViewById(R.id.textView1);
	            holder.textPsn_name = (TextView) convertView.findViewById(R.id.textView2);
	            holder.textSex = (TextView) convertView.findViewById(R.id.textView4);
	            holder.textDept_name = (TextView) convertView.findViewById(R.id.textView5);
	            // Holding q_id in a view lets the click listener read it back from the tapped row.
	            holder.textQid = (TextView) convertView.findViewById(R.id.textView3);
	            convertView.setTag(holder);
	        }else{
	        	holder = (ViewHolder) convertView.getTag();
	        }
	      
	        String q_id = (String) mListItems.get(position).get("q_id");
	        String psn_name = (String) mListItems.get(position).get("psn_name");
	        String sex = (String) mListItems.get(position).get("sex");
	        String group_name = (String) mListItems.get(position).get("group_name"); 
	        String dept_name = (String) mListItems.get(position).get("dept_name"); 
	        
	        holder.textPsn_name.setText(psn_name);	        
	        // Sex is wrapped in parentheses and group name in brackets; sex "M" and group "Sales"
	        // display as "(M)" and "[Sales]".
	        holder.textSex.setText("("+sex+")");
	        holder.textDept_name.setText(dept_name);
	        holder.textQid.setText(q_id);
	        holder.textGroup_name.setText("["+group_name+"]");
	        return convertView;  
	    }
	    
	}    	  
	public final class ViewHolder {  
	       
	    public TextView textGroup_name;	
	    public TextView textPsn_name;	
	    public TextView textSex;
	    public TextView textDept_name;
	    public TextView textQid;
	}  
	
	
      
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams,
	 * including the caller's.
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

	/**
	 * Finishing returns to the previous activity on the back stack.
	 */
	public void OnBackToMain(View v){

		finish();
	}
	
	private class ClickEvent implements AdapterView.OnItemClickListener {
 
		@Override
		public void onItemClick(AdapterView<?> parent, final View v, int position,
				long id) {
			    // The row's tag is the ViewHolder set in getView, so the q_id is taken from the
			    // text shown in that row rather than from mListItems.
			    holder = (ViewHolder) v.getTag(); 			    
			    String qid=(String)holder.textQid.getText();
			    Intent intent = new Intent();
		        intent.putExtra("q_id",qid);
		        intent.setClass(contactlist.this, contactview.class);
		        startActivity(intent);

		}
		
	}

}
