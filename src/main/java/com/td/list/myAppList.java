/*
 * Lists the installed apps that lack the system flag and returns the one the user taps to the
 * calling screen. onCreate starts Getlist, which builds appList off the main thread with
 * getAppInfo(). Its onPostExecute then hides the loading layout and attaches MyAdapter. The
 * adapter and OnItemClickListenerImpl both read the shared appList, so they only work once that
 * task has finished. A tap packs the app's name, package name and icon bitmap into the result
 * intent and finishes the activity.
 */
package com.td.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用列表
 */
public class myAppList extends BaseActivity
{
	private ListView myListView;
	private GridView myGridView = null;

	private LayoutInflater mInflater;
	/**
	 * Filled by setupUI with three titles and three bitmaps, index for index.
	 */
	private ArrayList<String> mListItems;// 存放文字
	private ArrayList<Bitmap> mImageList;//存放图片

    private Bitmap 			mIcon1; // 状态图标1
    private Bitmap 			mIcon2; // 状态图标2  
    private Bitmap 			mIcon3; // 状态图标3  
    private LinearLayout loadingLayout; 

	/**
	 * Null until Getlist.doInBackground assigns it. MyAdapter and the click listener index into it
	 * by row position, so they rely on the task having finished first.
	 */
	ArrayList<AppInfo> appList;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_app_list);
    	loadingLayout  = (LinearLayout) findViewById(R.id.loadingLayout);
    	// The task can start before myListView is looked up. onPostExecute runs on the main
    	// thread, which is busy until onCreate returns, so myListView is always set by the time
    	// the adapter is attached.
    	Getlist gl = new Getlist();
		gl.execute();
		myListView = (ListView)findViewById(R.id.myListView);
		myListView.setFooterDividersEnabled(true);//显示footer 尾部分割线
		myListView.setOnItemClickListener(new OnItemClickListenerImpl());//添加点击监听
		
    }
    
    /**
     * Prepares the inflater, the three row titles and the three matching bitmaps from mipmap
     * resources.
     */
    private void setupUI() {  
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
          
        // 图标和标题的初始化  
        mListItems = new ArrayList<String>();    
        mListItems.add("办公系统");    
        mListItems.add("随手拍");    
        mListItems.add("GIS地图");    
  
        // 状态图标和选中图标的初始化  
        PreferenceHelper.getTheme(getApplicationContext());   
        mIcon1 = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
        mIcon2 = BitmapFactory.decodeResource(getResources(), R.mipmap.addpic_nor);
        mIcon3 = BitmapFactory.decodeResource(getResources(), R.mipmap.addpic_pressed);
        
        mImageList = new ArrayList<Bitmap>();  
        mImageList.add(mIcon1);  
        mImageList.add(mIcon2); 
        mImageList.add(mIcon3);  
    }  
    
	/**
	 * Walks every installed package, with flags 0 so no extra package data is requested, and keeps
	 * those without FLAG_SYSTEM. For each it loads the label and icon through PackageManager. That
	 * is slow for many packages, which is why it runs on Getlist's background thread.
	 */
	private ArrayList<AppInfo> getAppInfo()
	{
	    PackageManager pm = this.getPackageManager();
	    ArrayList<AppInfo> appList = new ArrayList<AppInfo>(); 
	    
	    List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
	    for(int i = 0; i < packageInfos.size(); i++)
	    {
	        PackageInfo packageInfo = packageInfos.get(i);
	        
	        //过滤掉系统app
	        if ( (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 )
	        {
	            continue;
	        }

	        AppInfo Info = new AppInfo();  
	        //应用程序信息
	        Info.appName = packageInfo.applicationInfo.loadLabel(this.getPackageManager() ).toString();  
	        Info.packageName = packageInfo.packageName; 
	        //版本名称
	        Info.versionName = packageInfo.versionName;  
	        //版本号
	        Info.versionCode = packageInfo.versionCode;  
	        //图标
	        Info.appIcon = packageInfo.applicationInfo.loadIcon(this.getPackageManager());  
	        appList.add(Info);
	    }
	    return appList;
	}
	/**
	 * Plain data holder. Strings default to "" except id and appType, which stay null unless set,
	 * and versionCode defaults to 0.
	 */
	public static class AppInfo
	{
	    public String appName = "";  
	    public String packageName = ""; 
	    public String versionName = ""; 
	    public int versionCode = 0; 
	    public Drawable appIcon = null;
	    public Bitmap appBitMap=null;
	    public String id ;
	    public String appType ;
	    public String apkDownloadUrl = ""; 
	    public String image_url ="";
	    /**
	     * Draws appIcon, of any drawable kind (adaptive icons too), into a bitmap. Expects appIcon to be set.
	     */
	    public Bitmap getIconBitmap() {
			// getIntrinsicWidth/Height return -1 for drawables with no natural size, and
			// createBitmap rejects sizes below 1. For example, a size of -1 becomes a 1x1 bitmap.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, appIcon.getIntrinsicWidth()), Math.max(1, appIcon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The bounds cover the whole canvas so the drawable is scaled to fill the bitmap.
			appIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			appIcon.draw(canvas);
	        return bitmap;
	    }
	    
	    public void print()
	    {  
	        System.out.println("app----Name:"+appName+" Package:"+ packageName);  
	        System.out.println("app----Name:"+appName+" versionName:"+ versionName);  
	        System.out.println("app----Name:"+appName+" versionCode:"+ versionCode);  
	    }  
	}
	/**
	 * Linear scan over all installed packages that returns on the first package-name match. It
	 * returns null when nothing matches, and unlike getAppInfo() it does not skip system apps.
	 */
	public AppInfo getAppInfo(String packageName)
	{
	    AppInfo retInfo = null;
	    PackageManager pm = this.getPackageManager();
	    List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
	    for(int i = 0; i < packageInfos.size(); i++)
	    {
	        PackageInfo packageInfo = packageInfos.get(i);
	        if ( packageInfo.packageName.equals(packageName) == true )
	        {
				retInfo = new AppInfo();
			    //应用程序信息
		        retInfo.appName = packageInfo.applicationInfo.loadLabel(this.getPackageManager() ).toString();  
		        retInfo.packageName = packageInfo.packageName; 
		        //版本名称
		        retInfo.versionName = packageInfo.versionName;  
		        //版本号
		        retInfo.versionCode = packageInfo.versionCode;  
		        //图标
		        retInfo.appIcon = packageInfo.applicationInfo.loadIcon(this.getPackageManager());  
	            break;
	        }        
	    }
	    return retInfo;
	}
	
	//------------------------------------------listview--------------------------------
		static class ViewHolder{
			public ImageView img;
			public TextView title;
			public TextView num;
		}
		public class MyAdapter extends BaseAdapter {
		    private LayoutInflater mInflater = null;
		   
		    private MyAdapter(Context context){
		        //根据context上下文加载布局
		        this.mInflater = LayoutInflater.from(context);
		    }
		   
		    /**
		     * Only valid once appList is set. That holds because the adapter is created in
		     * Getlist.onPostExecute.
		     */
		    @Override
		    public int getCount() {
		        //How many items are in the data set represented by this Adapter.
		        //在此适配器中所代表的数据集中的条目数
		    	return appList.size();
		    }
		
		    /**
		     * Returns the boxed position, not the AppInfo. Row data has to be read with
		     * appList.get(position).
		     */
		    @Override
		    public Object getItem(int position) {
		        // Get the data item associated with the specified position in the data set.
		        //获取数据集中与指定索引对应的数据项
		        return position;
		    }
		
		    @Override
		    public long getItemId(int position) {
		        //Get the row id associated with the specified position in the list.
		        //取在列表中与指定索引对应的行id
		        return position;
		    }
		    
		    @SuppressLint("NewApi")
			@Override
		    public View getView(final int position, View convertView, ViewGroup parent) {
		        //Get a View that displays the data at the specified position in the data set.
		        //获取一个在数据集中指定索引的视图来显示数据
		        ViewHolder holder = null;
		        //如果缓存convertView为空，则需要创建View
		        if(convertView == null) {
		            holder = new ViewHolder();
		            //根据自定义的Item布局加载布局
		            convertView = mInflater.inflate(R.layout.myapp_list_adapter, null);
		           
		            holder.img = (ImageView)convertView.findViewById(R.id.img);
		            holder.title = (TextView)convertView.findViewById(R.id.tv);
		            holder.num = (TextView)convertView.findViewById(R.id.num);
		            //将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
		            convertView.setTag(holder);       
		        } else {
		            holder = (ViewHolder)convertView.getTag();
		        }
		        
		        // The shared Drawable from AppInfo is set as the view background, so it stretches
		        // to the ImageView's size.
		        holder.img.setBackgroundDrawable(appList.get(position).appIcon);
		        holder.title.setText(appList.get(position).appName);
		        holder.num.setText(appList.get(position).packageName);
		        return convertView;
		    }
		}

		/**
		 * doInBackground only builds the list. All view changes happen in onPostExecute on the
		 * main thread.
		 */
		private class Getlist extends AsyncTask<Void, Void, Void> {
			@Override
			protected Void doInBackground(Void... arg0) {
				appList = getAppInfo();
			    return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				loadingLayout.setVisibility(View.GONE);
				MyAdapter adapter = new MyAdapter(myAppList.this);
				myListView.setAdapter(adapter);
	            super.onPostExecute(result);
			}
	    }
		
		
		/**
		 * Uses the View-parameter form of an onClick handler. It finishes without setResult, so
		 * the caller gets RESULT_CANCELED and no data intent.
		 */
		public void OnBackToMain(View v) {
			finish();
		}
		private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The title and package name are read from the row's views only for logging. The
				// returned data comes from appList at the same position.
				TextView num  = (TextView)view.findViewById(R.id.num);
				TextView title  = (TextView)view.findViewById(R.id.tv);
				ImageView img =(ImageView)view.findViewById(R.id.img);
	            String appName = (String)title.getText();
	        	String packageName = (String)num.getText();
	        	
	        	System.out.println("appName====="+appName);
	        	System.out.println("packageName====="+packageName);
	        	
	        	AppInfo info = appList.get(position);
	        	Intent intent = new Intent();
	        	intent.putExtra("appName", info.appName); //透传数据
	        	intent.putExtra("packageName", info.packageName);
	        	// A Drawable cannot be put into an Intent, so the icon is drawn into a Bitmap,
	        	// which is Parcelable.
	        	intent.putExtra("appIcon", info.getIconBitmap());

				// A pick also returns RESULT_CANCELED, but with this data intent. A caller can
				// only tell a pick from a plain close by whether the data intent is present.
				myAppList.this.setResult(RESULT_CANCELED, intent);
				myAppList.this.finish();
			}
		}

	
}
