/*
 * Shows a server-side file listing for one of three categories (personal, share, public) and lets
 * the user open folders and step back out of them. Two AsyncTasks do the loading. Getlist fetches
 * the category root (Q_ID "0") through getJSONArray. GetFolderArrayTask fetches one folder through
 * getFolderArray. Both POST A=loadList with the current FTYPE and the stored session cookie, and
 * both place their result in the static mListItems before building a new MyListAdapter, which
 * reads that list directly. ClickEvent pushes onto parentIDList when a folder row is opened, and
 * OnBack pops it to choose whether to reload the root or a parent folder.
 */
package com.td.list;

import android.app.ProgressDialog;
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
import com.td.view.fileview;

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

public class filelist extends BaseActivity
{
	private SharedPreferences Shared;
	private ProgressDialog progressDialog;
	private Button btnback,btnbacktomain;
	private AnimationDrawable animation;
	private LinearLayout textnull,layout;
	private ImageView loadinggif;
	private String weburl;
	/**
	 * now_sort and parentID are overwritten by getFolderArray from the loaded items and compared
	 * there to pick which back button shows. FTYPE is read by the background request, so it must
	 * be set before a task is executed.
	 */
	private String phpsessidName,now_sort="0",FTYPE = "personal";
	private String OaUrl, Psession,parentID = "0";
	/**
	 * Stack of parent_id values, one pushed per folder opened in ClickEvent. OnBack pops it, and
	 * getFolderArray pops it again when the opened folder replies NODATA, which discards that
	 * navigation step.
	 */
	private LinkedList<String> parentIDList=new LinkedList<String>();
	private ListView mlistview;
	private MyListAdapter adapter;
	/**
	 * Shared by both tasks and MyListAdapter: each task's onPostExecute replaces it and then
	 * installs a new adapter that indexes into it. Being static, it survives past a single
	 * activity instance.
	 */
	private static LinkedList<Map<String, Object>> mListItems;
	private float density;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filelist);

		progressDialog = mpDialog;
		phpsessidName = getString(R.string.sessid_name);
		// Every request is built as OaUrl+weburl and carries phpsessidName=Psession as its Cookie
		// header, both read here from the "login" preferences.
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		weburl = getString(R.string.url_file_folder);

		OaUrl = Shared.getString("OaUrl", "");
		Psession =Shared.getString("Psession", "");
		
		layout = (LinearLayout)findViewById(R.id.linearLayout1);
		loadinggif=(ImageView)findViewById(R.id.imageView2);
		loadinggif.setVisibility(View.VISIBLE);
		btnbacktomain = (Button)findViewById(R.id.btnbacktomain);
		btnback = (Button)findViewById(R.id.btnback);
		textnull = (LinearLayout)findViewById(R.id.nodata_layout);
		mlistview = (ListView)findViewById(R.id.filelist);

		// The loading image's background must be an AnimationDrawable or this cast fails.
		// Getlist's constructor starts it and its onPostExecute stops it.
		animation=(AnimationDrawable)loadinggif.getBackground();
		// animation must already be assigned before this line, because Getlist's constructor uses
		// it.
		new Getlist().execute();
		
		new DisplayMetrics();
		// Kept for showtoast, which converts its 50 dp top offset to pixels with it.
		density = getResources().getDisplayMetrics().density ;

		mlistview.setOnItemClickListener(new ClickEvent());
		mlistview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	

	/**
	 * Each category button sets FTYPE before starting Getlist and clears the folder stack, since
	 * the view returns to the root of the new category.
	 */
	public void personalfile(View view)
	{
		System.out.println("点击个人文件");
		FTYPE = "personal";
		
		new Getlist().execute();
		parentIDList.clear();
	}
	

	public void sharefile(View view)
	{
		System.out.println("点击共享文件");
		FTYPE = "share";
		
		new Getlist().execute();
		parentIDList.clear();
	}
	

	public void publicfile(View view)
	{
		System.out.println("点击公共文件");
		FTYPE = "public";
		
		new Getlist().execute();
		parentIDList.clear();
	}
	
	
	/**
	 * Posts the list request for current_id and turns the JSON array reply into one map per entry,
	 * with keys q_id, file_type, name, send_time, file_ext and has_attachment. Failures inside the
	 * try are caught here. A non-200 status yields an empty list. A missing key or bad JSON
	 * returns the entries parsed before the error.
	 */
	public LinkedList<Map<String, Object>> getJSONArray(String url,String current_id) throws Exception
	     {
		LinkedList<Map<String, Object>> listItems = new LinkedList<Map<String, Object>>();
			String q_id = "";
			String file_type = "";
			String name = "";
			String send_time = "";
			String file_ext = "";
			String has_attachment = "";

			HttpPost httpRequest = new HttpPost(url);	
			httpRequest.setHeader("Cookie", phpsessidName +"="+Psession);
			
			List <NameValuePair> params = new ArrayList <NameValuePair>();
			params.add(new BasicNameValuePair("A", "loadList"));
			params.add(new BasicNameValuePair("FTYPE", FTYPE));
			params.add(new BasicNameValuePair("Q_ID", current_id));
			
        try
        {
        	httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
        	HttpClient client = new DefaultHttpClient();    //创建一个http请求对象
			HttpResponse response = client.execute(httpRequest);  //发送请求并等待响应
			BufferedReader bufferedReader;
			StringBuilder builder;
			builder=new StringBuilder();
        	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {//若状态码为200 ok
				bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				// readLine strips line breaks while the body is rebuilt. This does not change how
				// the JSON parses.
				String line = bufferedReader.readLine();
				while (line != null) {
					builder.append(line);
					line = bufferedReader.readLine();
				}
				String result=builder.toString();
                System.out.println("result----------" + result);
                JSONArray jsonAry = new JSONArray(result);
                int arraySize = jsonAry.length();
               
                for (int i = 0; i < arraySize; i++){
                	JSONObject jsonObj = jsonAry.getJSONObject(i);
                    q_id = jsonObj.getString("q_id");
                    file_type = jsonObj.getString("file_type");
                    name = jsonObj.getString("name");
                    send_time = jsonObj.getString("send_time");
                    file_ext = jsonObj.getString("file_ext");
                    has_attachment = jsonObj.getString("has_attachment");
                    
                    Map<String, Object> listItem = new HashMap<String, Object>();
                    listItem.put("q_id", q_id);
                    listItem.put("file_type", file_type);
                    listItem.put("name", name);
                    listItem.put("send_time", send_time);
                    listItem.put("file_ext", file_ext);
                    listItem.put("has_attachment", has_attachment);

                    listItems.add(listItem);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return listItems;
    }
	
	/**
	 * Same request as getJSONArray, used for opening a folder or returning to one. It also stores
	 * each item's parent_id in the row map, updates now_sort and parentID, and swaps the visible
	 * back button to match the folder just loaded.
	 */
	public LinkedList<Map<String, Object>> getFolderArray(String url,String current_id) throws Exception
    {
		LinkedList<Map<String, Object>> listItems = new LinkedList<Map<String, Object>>();
		String q_id = "";
		String file_type = "";
		String name = "";
		String send_time = "";
		String file_ext = "";
		String has_attachment = "";
			
		HttpPost httpRequest = new HttpPost(url);	
		httpRequest.setHeader("Cookie", phpsessidName +"="+Psession);
			
		List <NameValuePair> params = new ArrayList <NameValuePair>();
		params.add(new BasicNameValuePair("A", "loadList"));
		params.add(new BasicNameValuePair("FTYPE", FTYPE));
		params.add(new BasicNameValuePair("Q_ID", current_id));
			
    try
    {
    	httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
    	HttpClient client = new DefaultHttpClient();    //创建一个http请求对象
		HttpResponse response = client.execute(httpRequest);  //发送请求并等待响应
		BufferedReader bufferedReader;
		StringBuilder builder;
		builder=new StringBuilder();
    	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){//若状态码为200 ok
			bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = bufferedReader.readLine();
			while (line != null) {
				builder.append(line);
				line = bufferedReader.readLine();
			}
			String result=builder.toString();
            
            // A reply that is exactly the JSON string "NODATA" means the folder has no entries.
            // The user is told through showtoast, the stack entry pushed for this navigation is
            // popped, and the current mListItems is returned, so the displayed list stays as it
            // was.
            if (result.equals("\"NODATA\"")){
      		  runOnUiThread(new Runnable () {
    				public void run() {
    					showtoast();
      				}
      			});
            	parentIDList.removeLast();
      			return mListItems;
      		}else{
                JSONArray jsonAry = new JSONArray(result);
                int arraySize = jsonAry.length();
                
                for (int i = 0; i < arraySize; i++)
                {
                	JSONObject jsonObj = jsonAry.getJSONObject(i);
                    q_id = jsonObj.getString("q_id");
                    file_type = jsonObj.getString("file_type");
                    name = jsonObj.getString("name");
                    send_time = jsonObj.getString("send_time");
                    file_ext = jsonObj.getString("file_ext");
                    has_attachment = jsonObj.getString("has_attachment");
                    // sort_id and parent_id are optional. When present they overwrite the fields,
                    // so the last item carrying them decides the values, and a reply without them
                    // keeps the earlier ones.
                    String sortid = jsonObj.optString("sort_id");
                    String parentid = jsonObj.optString("parent_id");
                    if(sortid.length()>0){
              		  now_sort = sortid;
              	  }
              	  if(parentid.length()>0){
              		  parentID = parentid;
              	  }
                    
                    Map<String, Object> listItem = new HashMap<String, Object>();
                    listItem.put("q_id", q_id);
                    listItem.put("file_type", file_type);
                    listItem.put("name", name);
                    listItem.put("send_time", send_time);
                    listItem.put("file_ext", file_ext);
                    listItem.put("has_attachment", has_attachment);
                    // Stored so the row can display it and ClickEvent can push it when this row is
                    // a folder.
                    listItem.put("parent_id", parentid);
                    listItems.add(listItem);
                }
      		  // View changes must run on the UI thread, while this method runs in doInBackground.
      		  // Example: now_sort "5" with parentID "5" shows only the return-to-main button,
      		  // while now_sort "5" with parentID "2" shows only the back button.
      		  runOnUiThread(new Runnable() 
                  {
                      public void run() 
                      {
                     	 if(now_sort.equals(parentID)){
                     		btnback.setVisibility(View.GONE);
                     		btnbacktomain.setVisibility(View.VISIBLE);
                      	  }else{
                      		btnback.setVisibility(View.VISIBLE);
                      		btnbacktomain.setVisibility(View.GONE);
                      	  }
                      }
                  });
            }
    	}
    }
    catch (Exception e){
        e.printStackTrace();
    }
    return listItems;
} 
	
	/**
	 * Copies the whole stream into a byte array in 1024-byte chunks, then closes both streams.
	 * Read errors propagate to the caller.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception  
    {  
        ByteArrayOutputStream bout = new ByteArrayOutputStream();  
        byte[] buffer = new byte[1024];  
        int len=0;  
        while((len=inputStream.read(buffer))!=-1)
        {  
            bout.write(buffer, 0, len);  
        }  
        bout.close();  
        inputStream.close();  
  
        return bout.toByteArray();  
    } 

	public void OnBackToMain(View view) {
		finish();
	}
	
	/**
	 * Empty stack closes the activity. A popped "0" reloads the category root with Getlist. Any
	 * other popped id reloads that folder with GetFolderArrayTask. The popped value also becomes
	 * parentID.
	 */
	public void OnBack(View view) {
		if(parentIDList.isEmpty()){
			finish();
		}
		else
		{	
			parentID = parentIDList.removeLast();
			System.out.println("OnBack--------parentID====="+parentID);
			
			if(parentID.equals("0"))
			{
				try    
				{
					btnback.setVisibility(View.GONE);
					btnbacktomain.setVisibility(View.VISIBLE);
					new Getlist().execute();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					new GetFolderArrayTask().execute(OaUrl+weburl,parentID);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	 //屏蔽手机上的返回键
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {

	      // Only the first back-key event is handled; repeats fall through to the default
	      // handling. It is forwarded to whichever button is visible, so the key behaves exactly
	      // like tapping OnBackToMain or OnBack. Returning true keeps the default back action from
	      // running.
	      if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
				if(btnbacktomain.getVisibility()==View.VISIBLE){
					btnbacktomain.performClick();
				}else{
					btnback.performClick();
				}
				return true; 
	       }
		return super.onKeyDown(keyCode, event);
	  }


	/**
	 * Builds a custom-layout toast pinned to the top edge. With density 2.0 the offset is
	 * (int)(50*2.0) = 100 pixels. getFolderArray calls it through runOnUiThread.
	 */
	public void showtoast(){
		String message = this.getString(R.string.folder_is_empty);
        View layout = this.getLayoutInflater().inflate(R.layout.toast, null);
        
        Toast toast = new Toast(this.getApplicationContext()); // 获取新Toast实例
        toast.setView(layout); // 设置Toast的View，即自定义的View
        TextView toastinfo = (TextView) layout.findViewById(R.id.toastinfo); // 设置自定义View中的TextView上的字符
        toastinfo.setTextColor(Color.WHITE);
        toastinfo.setText(message);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int)(50*density)); // 设置Toast的位置及偏移量
        toast.show(); // 显示Toast
	}
	
	/**
	 * Reloads the category root and shows only the return-to-main button. Unlike the category
	 * buttons, it leaves parentIDList untouched.
	 */
	public void BackToRoot(View v){
		new Getlist().execute();
		btnback.setVisibility(View.GONE);
		btnbacktomain.setVisibility(View.VISIBLE);
	}

	/**
	 * Loads the root listing of the current FTYPE. The constructor runs on the creating thread,
	 * which is the UI thread at every call site here. It shows the loading layout and stops any
	 * running animation before starting it.
	 */
	private class Getlist extends AsyncTask<Void,Void,LinkedList<Map<String, Object>>> 
	{	
		public Getlist()    
		{ 
			layout.setVisibility(View.VISIBLE);
			if(animation.isRunning())  
			animation.stop();
			animation.start();
		}
		
		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... params) 
		{	
			try
			{
				// The result is stored in the static mListItems in onPostExecute, since
				// MyListAdapter reads it directly. The adapter is rebuilt there, after the list
				// has been replaced.
				return getJSONArray(OaUrl+weburl,"0");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Reached when getJSONArray throws, for instance when new HttpPost rejects the URL
			// before its try block. The previous list is then returned. That is null before any
			// load has succeeded, and the size check in onPostExecute then lands in its catch.
			return mListItems;
		}
		
		@Override
        protected void onPostExecute(LinkedList<Map<String, Object>> result)  
        {  
            super.onPostExecute(result);  
            mListItems = result;
            animation.stop();
            layout.setVisibility(View.GONE);
            try
            {
            	// An empty result, including one from a failed request or non-200 reply, shows the
            	// no-data layout instead of the list.
            	if(mListItems.size()==0)    //若条数为零，提示无数据
	            {
	            	textnull.setVisibility(View.VISIBLE);
	            	mlistview.setVisibility(View.GONE);
	            }
	            else
	            {
	            	textnull.setVisibility(View.GONE);
	            	mlistview.setVisibility(View.VISIBLE);
	            	adapter = new MyListAdapter(getApplicationContext());
	            	mlistview.setAdapter(adapter);
	            }
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
        }
	}
	
    /**
     * Loads one folder from params (url, folder id). The constructor shows the dialog from
     * BaseActivity, and onPostExecute dismisses it.
     */
    private class GetFolderArrayTask extends AsyncTask<String, Void, Void> {
		private LinkedList<Map<String, Object>> folderItems;
		
		public GetFolderArrayTask()    
		{    
			progressDialog.setMessage("正在加载,请稍后...");
			progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(String... params) {
            String url = params[0];
            String folderid = params[1];
            try {
                folderItems = getFolderArray(url, folderid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)  
        {  
            //运行在主线程  
            super.onPostExecute(result);
            // folderItems stays null if getFolderArray threw, or if it returned a null mListItems
            // on a NODATA reply. The current list is then kept.
            if (folderItems != null) mListItems = folderItems;
            progressDialog.dismiss();
            if(mListItems.size()==0)    //若条数为零，提示无数据
            {
            	mlistview.setVisibility(View.GONE);
            	textnull.setVisibility(View.VISIBLE);
            }
            else
            {
            	mlistview.setVisibility(View.VISIBLE);
            	textnull.setVisibility(View.GONE);
	            // A new adapter is built here because MyListAdapter has no cached copy of the list
	            // and relies on being reinstalled after mListItems changes.
	            adapter = new MyListAdapter(filelist.this);
	            mlistview.setAdapter(adapter);
            }
        }
    }
	
	/**
	 * Serves rows straight from the static mListItems. Both tasks create a fresh instance after
	 * replacing that list.
	 */
	public class MyListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		
		public MyListAdapter(Context context)   
        {  
            this.inflater = LayoutInflater.from(context);  
        } 
		
		@Override
		public int getCount() 
		{
			return mListItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored. Because of this,
			// no state such as a visible attachment icon carries over from another row.
			convertView=inflater.inflate(R.layout.fileitem, null);
			TextView nameText = (TextView)convertView.findViewById(R.id.nameText);
			TextView typeText = (TextView)convertView.findViewById(R.id.filetypeText);
			TextView timeText = (TextView)convertView.findViewById(R.id.send_timeText);
			// q_id, file type and parent_id are written into the row's views because ClickEvent
			// reads them back from the tapped view rather than from mListItems.
			TextView idText = (TextView)convertView.findViewById(R.id.q_idText);
			TextView extText = (TextView)convertView.findViewById(R.id.fileextText);
			ImageView imgfile = (ImageView)convertView.findViewById(R.id.imgfile); 
			ImageView attach = (ImageView)convertView.findViewById(R.id.imgattach); 
			TextView parentidText = (TextView)convertView.findViewById(R.id.parent_idText);

			String file_ext = (String)mListItems.get(position).get("file_ext");
			nameText.setText((String)mListItems.get(position).get("name"));
			typeText.setText((String)mListItems.get(position).get("file_type"));
			timeText.setText((String)mListItems.get(position).get("send_time"));
			idText.setText((String)mListItems.get(position).get("q_id"));
			extText.setText(file_ext);
			parentidText.setText((String)mListItems.get(position).get("parent_id"));
			String type = (String) typeText.getText();
			String attachment = (String)mListItems.get(position).get("has_attachment");
			
			// Folders are recognised by type "folder" with an empty extension. Other entries get
			// their icon from an exact extension match. For example, "docx" gives the Word icon,
			// while "PDF" gets the other icon because equals is case-sensitive.
			if(file_ext.equals("") && type.equals("folder")){
				imgfile.setBackgroundResource(R.mipmap.file_icon_folder);
			}
			else{
				if(file_ext.equals("doc") | file_ext.equals("docx")){
					imgfile.setBackgroundResource(R.mipmap.file_icon_word);
				}
				else if(file_ext.equals("xls") | file_ext.equals("xlsx")){
					imgfile.setBackgroundResource(R.mipmap.file_icon_excel);
				}
				else if(file_ext.equals("ppt") | file_ext.equals("pptx")){
					imgfile.setBackgroundResource(R.mipmap.file_icon_ppt);
				}
				else if(file_ext.equals("pdf")){
					imgfile.setBackgroundResource(R.mipmap.file_icon_pdf);
				}
				else if(file_ext.equals("jpg")  | file_ext.equals("jpeg")   | file_ext.equals("png") | file_ext.equals("gif")){
					imgfile.setBackgroundResource(R.mipmap.file_icon_image);
				}
				else{
					imgfile.setBackgroundResource(R.mipmap.file_icon_other);
				}
			}
			// Only the value "1" shows the attachment marker. The freshly inflated row otherwise
			// keeps the layout's default visibility.
			if(attachment.equals("1")){
				attach.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
	
	private class ClickEvent implements AdapterView.OnItemClickListener 
	{
		public ClickEvent()
		{
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView textview1 = (TextView) view.findViewById(R.id.filetypeText);
			TextView textview2 = (TextView) view.findViewById(R.id.q_idText);
			String fileType = (String) textview1.getText();
			String qid = (String) textview2.getText();

			if(fileType.equals("folder"))
			{
				try{
					TextView parentidView = (TextView)view.findViewById(R.id.parent_idText);
					parentID = parentidView.getText().toString();
			       	// Pushed before the task starts, so getFolderArray can pop it again on a
			       	// NODATA reply.
			       	parentIDList.add(parentID);
					new GetFolderArrayTask().execute(OaUrl+weburl,qid);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				Intent intent = new Intent(filelist.this,fileview.class);
				intent.putExtra("q_id", qid);
				startActivity(intent);
			}
		}
	}
}
