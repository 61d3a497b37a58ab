/*
 * Shows the document menu: a fixed list of document categories, each with an icon and a pending
 * count, split by two header rows. getData builds the rows from the count fields; GetNum fetches
 * the counts in the background on create and on every restart, then rebuilds data and sets a new
 * MyAdapter. A click maps the row position to the matching list activity. The Operation button
 * toggles a popup of extra actions over a mask, and hasClickOptation tracks whether it is open.
 */
package com.td.list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.view.documentStatistView;
import com.td.view.documentlist_unread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class documentTable extends BaseActivity {
	private SharedPreferences Shared;
	private HttpRequest httprequest;
	private String OaUrl,Psession,webVersion;
	private ListView myListView;
	private TextView titleText;
	private String todoNum = "",overNum = "",agentNum = "",unReadNum = "",unsignread="",alreadyReadNum = "",alreadySignNum = "",docDraftNum="";
    private List<Map<String, Object>> data;
    private LinearLayout operation_btn;
    private View mask;
    /**
     * View types for MyAdapter: ordinary category rows, and the header rows at positions 4 and 9.
     */
    private final int
    FIRST_ITEM_TYPE = 0,
    SENCOND_ITEM_TYPE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documenttable);
		 // 声明SharedPreferences
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");
        webVersion = Shared.getString("Web_version", "");
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        httprequest = new HttpRequest();
        titleText = (TextView)findViewById(R.id.titleText);
        titleText.setText(title);
        operation_btn = (LinearLayout)findViewById(R.id.operation_btn);
        mask = findViewById(R.id.mask);
        // Tapping the mask closes the popup and resets the flag, as a second press of the
        // Operation button does.
        mask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operation_btn.setVisibility(View.GONE);
				mask.setVisibility(View.GONE);
				hasClickOptation = false;
			}
		});
        // The list below is first filled with empty counts; when GetNum completes, it replaces
        // data and the adapter with the fetched values.
        GetNum readTask=new GetNum();
        readTask.execute();
    	myListView = (ListView)findViewById(R.id.myListView);
        myListView.setFooterDividersEnabled(true);
    	data = getData();    
    	MyAdapter myAdapter = new MyAdapter(this);     
    	myListView.setAdapter(myAdapter);      
    	myListView.setOnItemClickListener(new OnItemClickListenerImpl());
	}
	@Override
	protected void onRestart() {
		// Fetches the counts again each time the activity returns to the front after being
		// stopped.
		GetNum readTask=new GetNum();
        readTask.execute();
	    super.onRestart();
	}
	private void getNum(){
		List<String> numList = new ArrayList<String>();
		numList.add("todo");
		numList.add("agent");
		numList.add("unread");
		numList.add("unsignread");
		numList.add("draft");
		numList = httprequest.getMessageNumList(OaUrl + "/mobile/document/getNum", Psession, numList);
		
		System.out.println("numList====="+numList);
		// An empty reply keeps the previous counts.
		if(numList.size()!=0){
			 for(int i=0;i<numList.size();i++){
				 if(i==0){
					 todoNum =numList.get(0).toString();
				 }else if(i==1){
					 agentNum = numList.get(1).toString();
				 }else if(i==2){
					 unReadNum = numList.get(2).toString();
				 }else if(i==3){
					 unsignread = numList.get(3).toString();
				 }else if(i==4){
					 docDraftNum = numList.get(4).toString();
				 }
			 }
		 }
	}
	private List<Map<String, Object>> getData(){        
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		putMap(R.mipmap.document_todo, 
		getString(R.string.doc_todo_text), todoNum, list);
		
		putMap(R.mipmap.document_toread, 
		getString(R.string.unread_text), unReadNum, list);
		
		// This row shows agentNum, matching the "agent" ftype that position 2 opens.
		putMap(R.mipmap.document_tosign,
		getString(R.string.doc_unsign_text),agentNum, list);
		
		putMap(R.mipmap.doc_wait_piyue,
		getString(R.string.doc_wait_piyue_text), unsignread, list);
		//增加为某一类型条目（即标题）
		putMap(R.mipmap.ic_launcher, 
		getString(R.string.TextView), "", list);
		
		putMap(R.mipmap.document_alredo, 
		getString(R.string.doc_over_text), overNum, list);
		
		putMap(R.mipmap.document_alreread, 
		getString(R.string.already_read_text), alreadyReadNum, list);
		
		putMap(R.mipmap.document_alresign, 
		getString(R.string.doc_already_sign_text), alreadySignNum, list);
		
		// Always given an empty count, so no number is shown.
		putMap(R.mipmap.doc_already_piyue,
				getString(R.string.doc_already_piyue_text), "", list);
		
		//增加为某一类型条目（即标题）
		putMap(R.mipmap.ic_launcher, 
		getString(R.string.TextView), "", list);
		 
		putMap(R.mipmap.doc_draft_pic, 
		getString(R.string.doc_draft_text), docDraftNum, list);
		return list; 
	}
	private void putMap(int img,String title,String num,List<Map<String, Object>> list){
		Map<String, Object> map = new HashMap<String, Object>(); 
		map.put("img", img); 
		map.put("title", title); 
		// Wraps the count in parentheses, e.g. "5" becomes "(5)" and "" becomes "()", the value
		// MyAdapter checks to hide the count.
		map.put("num", "("+num+")"); 
		list.add(map);
	}
	public void OnBackToMain(View v)
	{
		finish(); 
	}
	/**
	 * True while the popup and mask are showing; each path that hides them resets it.
	 */
	boolean hasClickOptation = false;
	public void Operation(View v) 
	{ 
		if(hasClickOptation){
			operation_btn.setVisibility(View.GONE);
			mask.setVisibility(View.GONE);
			hasClickOptation = false;
		}else{
			hasClickOptation = true;
			mask.setVisibility(View.VISIBLE);
			operation_btn.setVisibility(View.VISIBLE);

			//新拟公文
			RelativeLayout new_doc_rl = (RelativeLayout)findViewById(R.id.new_doc_rl);
			// A string comparison, not a numeric one: "2.0.20170801" is at or above "2.0.20170731"
			// and shows the item, while an empty stored version compares below and hides it.
			if (webVersion.compareTo("2.0.20170731") >= 0) {
				new_doc_rl.setVisibility(View.VISIBLE);
			} else {
				new_doc_rl.setVisibility(View.GONE);
			}
			// Listeners are set again on each opening, each replacing the earlier one, and each
			// action also closes the popup.
			new_doc_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					NewDocument();	
					operation_btn.setVisibility(View.GONE);
					mask.setVisibility(View.GONE);
					hasClickOptation = false;
				}
			});
			//发文统计
			RelativeLayout group_chat = (RelativeLayout)findViewById(R.id.group_chat);
			group_chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					OnStatist();	
					operation_btn.setVisibility(View.GONE);
					mask.setVisibility(View.GONE);
					hasClickOptation = false;
				}
			});
			//检索按钮 
			RelativeLayout selected = (RelativeLayout) findViewById(R.id.single_chat);
			selected.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					OnSearch();	
					operation_btn.setVisibility(View.GONE);
					mask.setVisibility(View.GONE);
					hasClickOptation = false;
				}
			});
		}
    } 
	
	private void NewDocument(){
		Intent intent = new Intent(context,NewDocumentList.class);
		startActivity(intent);
	}
	private void OnStatist(){
		Intent intent = new Intent(documentTable.this, documentStatistView.class);
		intent.putExtra("detail_url", "/mobile/document/total");
		startActivity(intent);
	}
	private void OnSearch(){
		System.out.println("点击了搜索按钮。");
		Intent intent = new Intent(this, document_search.class);
		startActivity(intent);
	}
	//ListView 中某项被选中后的逻辑     
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {          
	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {  
		// Positions 4 and 9 are headers and fall to default, doing nothing; the cases must match
		// the order built in getData.
		switch (position) {
		case 0://待办文件
			Intent it = new Intent(documentTable.this, documentlist_todo.class);
			startActivity(it);
		    break;
		case 1://未阅文件
			Intent ut = new Intent(documentTable.this, documentlist_unread.class);
			startActivity(ut);
		    break;
		case 2://待签文件
			Intent it1 = new Intent(documentTable.this, documentlist.class);
			it1.putExtra("ftype", "agent");
			startActivity(it1);
		    break;
		case 3://待批待阅
			Intent it2 = new Intent(documentTable.this, documentlist.class);
			it2.putExtra("ftype", "waitPiyue");
			startActivity(it2);
		    break;
		case 5://已办文件
			Intent it3 = new Intent(documentTable.this, documentlist_over.class);
			startActivity(it3);
		    break;
		case 6://已阅文件
			Intent it4 = new Intent(documentTable.this, documentlist.class);
			it4.putExtra("ftype", "alreadyread");
			startActivity(it4);
		    break;
		case 7://已签文件
			Intent it5 = new Intent(documentTable.this, DocumentAlreadySign.class);
			startActivity(it5);
		    break;
		case 8://已批待阅
			// Opens the same activity as position 7, differing only by the ftype extra
			// alreadyPiyue.
			Intent it7 = new Intent(documentTable.this, DocumentAlreadySign.class);
			it7.putExtra("ftype", "alreadyPiyue");
			startActivity(it7);
		    break;
		case 10://电子公文草稿
			Intent it11 = new Intent(documentTable.this, DocumentlistDraft.class);
			startActivity(it11);
		    break;
		default:
		    break;
		}
	}         
	}
	
	public class MyAdapter extends BaseAdapter {            
		private LayoutInflater mInflater = null;            
		private MyAdapter(Context context) {                
			//根据context上下文加载布局                
			mInflater = LayoutInflater.from(context);            
			}                    
		@Override            
		public int getCount() {                
			//How many items are in the data set represented by this Adapter.                
			//在此适配器中所代表的数据集中的条目数                
			return data.size();            
			}                    
		@Override            
		public Object getItem(int position) {                
			//获取数据集中与指定索引对应的数据项（这里直接返回索引）                
			return position;            
			}                    
		@Override            
		public long getItemId(int position) {                
			//Get the row id associated with the specified position in the list.                
			//获取在列表中与指定索引对应的行id                
			return position;            
			}                  
				
		@Override
		public int getItemViewType(int position) {
			// Positions 4 and 9 are the header rows from getData.
			if(position==4){
				return SENCOND_ITEM_TYPE;
			} else if(position==9) {
				return SENCOND_ITEM_TYPE;
			} else {
				return FIRST_ITEM_TYPE;
			}
		}

		@Override
		public int getViewTypeCount() {
			// With two types the ListView hands back only a recycled view of the same type, so the
			// tag casts below match the layout.
			return 2;  //两种布局，所以这里固定返回2
		}                  
		/**
		 * Holders are fields overwritten for each row; getView reads only the one set for the
		 * current position.
		 */
		ViewHolder holder = null;     
		ViewHolder2 holder2 = null;
		@Override            
		public View getView(int position, View convertView, ViewGroup parent){                
			//Get a View that displays the data at the specified position in the data set.                
			//You can either create a View manually or inflate it from an XML layout file.                
			//When the View is inflated, the parent View (GridView, ListView...)                 
			//will apply layout parameters
			if (convertView == null) {  
				switch (getItemViewType(position)) {  
				case FIRST_ITEM_TYPE:                 
					holder = new ViewHolder();      
					convertView = mInflater.inflate(R.layout.email_list_adapter, null);
					holder.img = (ImageView) convertView.findViewById(R.id.img);
	            	holder.title = (TextView) convertView.findViewById(R.id.tv);              
	            	holder.num = (TextView) convertView.findViewById(R.id.num);
					//为view设置标签
	            	convertView.setTag(holder);							
					break; 
				case SENCOND_ITEM_TYPE: 
					holder2 = new ViewHolder2();                 
					convertView = mInflater.inflate(R.layout.item_lv_two_documenttable, null);
					holder2.textView = (TextView) convertView.findViewById(R.id.textview);
					//为view设置标签
	            	convertView.setTag(holder2);
					break;
				default:  
					break;               
				}
			}else {  
				//取出holder  
				switch (getItemViewType(position)) {  
				case FIRST_ITEM_TYPE:
					holder = (ViewHolder) convertView.getTag(); 
					break; 
				case SENCOND_ITEM_TYPE: 
					holder2 = (ViewHolder2) convertView.getTag(); 
					break;  
				default: 
					break;                  
				} 
			}
			//设置资源
			switch (getItemViewType(position)) {  
			case FIRST_ITEM_TYPE:
				convertView.setBackgroundColor(0xffffffff);
				holder.img.setBackgroundResource((Integer) data.get(position).get("img")); 
				holder.title.setText((String) data.get(position).get("title"));
				holder.num.setText((String) data.get(position).get("num"));
				// A count of "()" means no number, so the count view is hidden; otherwise it is
				// shown again, because a recycled row may have been hidden.
				if(data.get(position).get("num").equals("()")){
					holder.num.setVisibility(View.GONE);
				}else{
					holder.num.setVisibility(View.VISIBLE);
				}
				break; 
			case SENCOND_ITEM_TYPE: 
				holder2.textView.setText("");
				break;  
			default:  
				break;                  
			}        
			// When the stored version is below this string (an empty one included), the draft row
			// at position 10 is hidden and the other rows are reset to VISIBLE, because a recycled
			// view may have been hidden; at or above it, visibility is left as is.
			if (webVersion.compareTo("2.0.20171116") < 0) {//低于该版本时隐藏电子公文草稿
				if (position==10) {//电子公文草稿
					convertView.setVisibility(View.GONE);
				} else {
					convertView.setVisibility(View.VISIBLE);
				}
			}
			return convertView;            
			} 
		}       
	
	/**
	 * Holds the views of a category row so that a recycled row skips findViewById.
	 */
	static class ViewHolder {
		public ImageView img;     
		public TextView title;    
		public TextView num;
	}
	
	 class ViewHolder2 {    
        public TextView textView;
	}
	private class GetNum extends AsyncTask<Void,Void,String>{
		 
		@Override
		protected String doInBackground(Void... params) {
			// getNum runs on the worker thread; the list is rebuilt only in onPostExecute, on the
			// main thread.
			getNum();
			return "OK";
		}
		 
		//当doInBackground方法执行结束时,onPostExecute方法会被调用，可修改异步生成的UI
		@Override
		protected void onPostExecute(String str){
			// Rebuilds the rows with the fetched counts and binds a fresh MyAdapter, which reads
			// the outer data field.
			data = getData();
	        MyAdapter myAdapter = new MyAdapter(documentTable.this);     
	        myListView.setAdapter(myAdapter);
			super.onPostExecute(str);
			}
	}
}
