/*
 * Shows the department tree as an expandable list and returns a picked department to the calling
 * activity. onCreate starts the loading animation and launches Getlist, whose background step
 * fetches the whole tree as JSON into mAllDepts and the root rows into mShownDepts; onPostExecute
 * then hides the animation and binds TreeViewAdapter to mShownDepts. ClickEvent expands or
 * collapses a row by inserting into or removing from that same shared list and then notifying the
 * adapter. The result is always sent with code 2: the row's name and id from its checkbox, or
 * empty strings from Finish.
 */
package com.td.list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.DeptTreeElement;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class depttreelist extends BaseActivity{
	private String OaUrl;
	private String Psession;
	private SharedPreferences Shared;
	private LinearLayout  layout;//加载动画视图
	private ImageView loadinggif;//加载动画
	private ListView listview;
	private AnimationDrawable anim;//加载动画
	private String weburl;
	private static String phpsessidName;
	/**
	 * Rows currently visible, in display order; the adapter holds this same list, so edits here
	 * appear after notifyDataSetChanged.
	 */
	private ArrayList<DeptTreeElement> mShownDepts = new ArrayList<DeptTreeElement>();
	/**
	 * Every department from the server, shown or not; expansion looks up children here.
	 */
	private ArrayList<DeptTreeElement> mAllDepts = new ArrayList<DeptTreeElement>();
	private TreeViewAdapter treeViewAdapter = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.depttreelist);
		phpsessidName = this.getString(R.string.sessid_name);
		Shared = this.getSharedPreferences("login", Context.MODE_PRIVATE);
		weburl = this.getString(R.string.url_depttree);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		layout= (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		listview = (ListView) findViewById(R.id.treeviewlist);
		
		// AnimationDrawable.start() does nothing while the animation is already running, so it is
		// stopped first to make the start take effect.
		anim=(AnimationDrawable)loadinggif.getBackground();
		anim.stop();
		anim.start();
 		// The request runs off the main thread; the list has no adapter until Getlist finishes.
 		Getlist readTask=new Getlist();
 		readTask.execute();
 		
		this.registerForContextMenu(listview);
		//构造OnItemClickListener接口对象响应用户单击选项的事件
		listview.setOnItemClickListener(new ClickEvent());
	}
	/**
	 * Runs on Getlist's background thread. Any failure (network, a body that is not a JSON array,
	 * a missing key) is printed and swallowed, keeping whatever rows were added so far; a non-200
	 * status leaves both lists empty.
	 */
	private void initialData(){
        HttpGet httpget = null;
        DefaultHttpClient httpClient = null;
        try {
	       // 设置请求参数
	       httpget = new HttpGet(OaUrl+weburl);
	       // Sends the stored login session as a cookie named by the sessid_name resource.
	       httpget.setHeader("Cookie", phpsessidName + "=" + Psession);
	       httpClient = new DefaultHttpClient();
	       HttpResponse response = httpClient.execute(httpget);
	       if ( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	            String result = EntityUtils.toString(response.getEntity());
	            JSONArray jsonMList = new JSONArray(result);
		        for (int i =0 ;i< jsonMList.length();i++){
		        	JSONObject jo = jsonMList.getJSONObject(i);
		        	String dept_id = jo.getString("dept_id");
		        	String dept_name = jo.getString("dept_name");
		        	// parseBoolean yields true only for the text "true" in any case; any other
		        	// value, "1" included, gives false.
		        	boolean mhasParent =Boolean.parseBoolean(jo.getString("mhasParent"));
		        	boolean mhasChild = Boolean.parseBoolean(jo.getString("mhasChild"));
		        	String rate = jo.getString("rate");
		        	int level = jo.getInt("level");
		        	DeptTreeElement Element = new DeptTreeElement(dept_id, dept_name, mhasParent,mhasChild,rate,level,false);	
		        	// Only rows whose rate is "0" are shown at start; the rest stay in mAllDepts
		        	// until their parent is expanded.
		        	if (rate.equals("0")) {
		        		mShownDepts.add(Element); 
		        		}
		        	mAllDepts.add(Element);
	        	}
        	}
	    } catch (Exception e) {
	        e.printStackTrace();
	    } 
	}
	
	
	
	
	/**
	 * 继承AsyncTask，执行异步耗时任务
	 *
	 */
	private class Getlist extends AsyncTask<Void,Void,String>{
	@Override
	protected String doInBackground(Void... params) {
		try{
			initialData();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		return "OK";
	}
	 
	//当doInBackground方法执行结束时,onPostExecute方法会被调用，可修改异步生成的UI
	@Override
	protected void onPostExecute(String str){
		anim.stop();//停止加载动画
		layout.setVisibility(View.GONE);//隐藏加载动画视图
		treeViewAdapter = new TreeViewAdapter(depttreelist.this, R.layout.depttreeitem, mShownDepts); 
		listview.setAdapter(treeViewAdapter);
		super.onPostExecute(str);
		}
	}
	
	private class ClickEvent implements AdapterView.OnItemClickListener {
		@Override
		/** 当选项被单击的时候调用此方法
		 * parent 发生单击的AdapterView
		 * view  在AdapterView中被单击的视图
		 * position 视图在适配器中的位置
		 * id 被单击对象所在行的id
		 */
		public void onItemClick(AdapterView<?> parent,View view,int position,long id){
			// A row without children only shows a toast with its name.
			if (!mShownDepts.get(position).isMhasChild()) {	
				Toast.makeText(depttreelist.this, mShownDepts.get(position).getDept_name(), 2000).show(); 
			} else { 
				if (mShownDepts.get(position).isExpanded()) { 
					mShownDepts.get(position).setExpanded(false);
					
					DeptTreeElement element = mShownDepts.get(position); 
					
					ArrayList<DeptTreeElement> temp = new ArrayList<DeptTreeElement>();
					
					int j=position+1;
					// Collapsing removes the run of rows right after this one that are deeper than
					// it, stopping at the first row at the same or a shallower level. E.g. an
					// expanded level-0 row at 2, followed by rows 3 (level 1), 4 (level 2) and 5
					// (level 0), loses rows 3 and 4, so opened grandchildren go too.
					while (j<mShownDepts.size() && element.getLevel() < mShownDepts.get(j).getLevel()) {
						temp.add(mShownDepts.get(j)); 
						j++; } 
						mShownDepts.removeAll(temp); 
						treeViewAdapter.notifyDataSetChanged(); 
						} else {
								mShownDepts.get(position).setExpanded(true); 
								
								// Children take the parent's current level plus one, replacing the
								// level parsed from the server, so indentation follows the depth
								// as opened.
								int level =mShownDepts.get(position).getLevel() + 1; 
								
								// 子节点都插在当前节点之后
								int i =position + 1; 
								// Every element whose getParent() equals the clicked row's dept_id
								// is reset to collapsed and inserted at position + 1, so each
								// match lands directly below the parent and the children end up in
								// reverse of their mAllDepts order.
								for(DeptTreeElement items : mAllDepts ){
									if (items.getParent().equals(mShownDepts.get(position).getDept_id())) { 
										items.setLevel(level); 
										items.setExpanded(false);
										mShownDepts.add(i,items); 
										} 
								}
								treeViewAdapter.notifyDataSetChanged();
					
			}
		}
			
	}
}
	
	private class TreeViewAdapter extends ArrayAdapter { 
		private LayoutInflater mInflater; 
		private Bitmap mIconCollapse; 
		private Bitmap mIconExpand; 
		
		private List<DeptTreeElement> deptitems;
		/**
		 * The list passed in is kept by reference, so the adapter reads the activity's mShownDepts
		 * directly.
		 */
		public TreeViewAdapter(Context context, int rowLayoutId, List<DeptTreeElement> deptitems) {
			super(context, rowLayoutId, deptitems);
			mInflater = LayoutInflater.from(context); 
			this.deptitems = deptitems;
			mIconCollapse = BitmapFactory.decodeResource(context.getResources(), R.drawable.outline_list_collapse);
			mIconExpand = BitmapFactory.decodeResource(context.getResources(),R.drawable.outline_list_expand);
	    }
		@Override
		public int getCount() {
			return deptitems.size();
			}
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the element.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		class ViewHolder {
			ImageView icon; 
			TextView dept_nameText; 
			TextView dept_idText; 
			CheckBox check;
			} 
		
		@Override
		
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row gets
			// fresh views and listeners.
			convertView = mInflater.inflate(R.layout.depttreeitem, null);
			 
			final ViewHolder holder = new ViewHolder();	
			
			holder.dept_nameText = (TextView) convertView.findViewById(R.id.dept_nameText); 
			holder.dept_idText = (TextView) convertView.findViewById(R.id.dept_idText); 
			holder.icon = (ImageView) convertView.findViewById(R.id.icon); 
			holder.check = (CheckBox) convertView.findViewById(R.id.check);
			
			
			convertView.setTag(holder); 
			
			int level = deptitems.get(position).getLevel();
			
			// Indents the icon by 25 px per level plus one step, e.g. level 2 gives 75 px of left
			// padding.
			holder.icon.setPadding((level + 1) * 25, holder.icon.getPaddingTop(), 0,holder.icon.getPaddingBottom());
			
			holder.dept_nameText.setText(deptitems.get(position).getDept_name());
			
			final String name = deptitems.get(position).getDept_name();
			final String id = deptitems.get(position).getDept_id();
			
			holder.dept_idText.setText(deptitems.get(position).getDept_id());
			
			
			// Ticking the checkbox ends the picker at once, returning this row's name and id with
			// result code 2.
			holder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(); 
					it.putExtra("dept_name", name);
					it.putExtra("dept_id", id);
					depttreelist.this.setResult(2, it);  
					finish();	
					}
				});
			
			// A leaf's icon is made invisible, not removed. It keeps its
			// space, so leaf names line up with their siblings.
			if (deptitems.get(position).isMhasChild() && !deptitems.get(position).isExpanded()) { 
				holder.icon.setImageBitmap(mIconCollapse);
				} else	if (deptitems.get(position).isMhasChild() && deptitems.get(position).isExpanded()) { 
					holder.icon.setImageBitmap(mIconExpand);
					} else if (!deptitems.get(position).isMhasChild()) {
						holder.icon.setImageBitmap(mIconCollapse);
						holder.icon.setVisibility(View.INVISIBLE);
						} 
			return convertView;
			}
	}
	
	public void OnBack(View v){
		Finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event calls Finish; every key returns true, so no key event
		// reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Finish();
		}
		return true;
		}
	/**
	 * Ends with result code 2 and empty dept_name and dept_id, the same code the checkbox sends
	 * with real values.
	 */
	public void Finish(){
			Intent mainMenu= new Intent();   
			mainMenu.putExtra("dept_name", "");
  			mainMenu.putExtra("dept_id", "");
  			depttreelist.this.setResult(2,mainMenu);      //通过intent对象返回结果，必须要调用一个setResult方法，setResult(resultcode, data);

			finish(); 
	}
}
