/*
 * Application object that sets up the app's shared services once per process and holds the
 * logged-in user's session values in memory. onCreate installs the crash handler, creates the
 * Baidu location client with its listener, and registers activity lifecycle callbacks. It then
 * sets up file logging, the image loader, the map SDK, JPush, a shared OkHttp client, and copies
 * the font assets to external storage, in that order. Activities read and write the user id, name,
 * session, OA address and related values through the Get/Set pairs, and ask isRunInBackground
 * whether any activity is still started. A static block sets the SmartRefreshLayout default header
 * and footer when the class loads, before onCreate runs.
 */
package com.android.TongDagov;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.td.utils.CrashHandler;
import com.td.utils.LogToFile;
import com.td.utils.MyFileUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 这个类用于向其它活动页面传递信息，比如连接地址，用户ID等
 */

public class Userinfo extends MultiDexApplication {
	//用于显示的定位信息
	private String mData; public TextView mTv;
	private String Uid;//用户ID
	private String User_name;//用户姓名
	private String Web_version;//版本号信息
	private String Psession;//Psession通行证
	private String OaUrl;//OA连接地址
	private String Last_update;//最后的更新信息
	private String login_func_str;//web_func
	private String app_title;//app 名称
	private String secure_key;//secure_key
	/**
	 * Starts at 0 and changes only through SetMessageView; any int is accepted.
	 */
	private int ismessageview = 0;//是否显示通告桌面
	
	//百度地图变量
	   public LocationClient mLocationClient = null;
	    /**
	     * Created by the field initializer, so it already exists when onCreate registers it with
	     * the location client.
	     */
	    public MyLocationListenner myListener = new MyLocationListenner();
	    public NotifyLister mNotifyer=null;
	    public Vibrator mVibrator01;
	    
	    
    public static String TAG  = "LocTestDemo";
    @Override
	public void onCreate() {
		
		// Runs before every other step in onCreate, ahead of even super.onCreate().
		CrashHandler.getInstance().init(this);
		
		//百地图相关设置
	    /***
	     * 初始化定位sdk，建议在Application中创建
	     */
	    mLocationClient = new LocationClient(this);
	    // Each location fix is handed to myListener.onReceiveLocation, which formats it and passes
	    // it to logMsg.
	    mLocationClient.registerLocationListener( myListener);    //注册监听函数
	   
		super.onCreate();
		
		// Registered during Application.onCreate, before any activity can start, so appCount sees
		// every onActivityStarted.
		initBackgroundCallBack();

		LogToFile.init(Userinfo.this);//初始化日志系统
		//Universal-Image-Loader图片加载缓存组建设置
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)//打开内存缓存选项
		.cacheOnDisc(true)//打开磁盘缓存选项
		.showImageOnLoading(R.mipmap.ic_empty)//网络加载时显示图片
		.showImageForEmptyUri(R.mipmap.empty_photo)//加载资源发生错误时显示图片
		.showImageOnFail(R.mipmap.empty_photo)//加载失败时显示图片
		.build();

		// The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and at 100 files.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
		getApplicationContext()).defaultDisplayImageOptions(options)
		.discCacheSize(50 * 1024 * 1024)//缓存到磁盘中的文件总大小上限
		.discCacheFileCount(100)//缓存到磁盘中文件数量上限
		.writeDebugLogs()
		.build();
		//全局初始化此配置
		ImageLoader.getInstance().init(configuration);
		
		//百度地图mCallback register.
				SDKInitializer.initialize(getApplicationContext());
				
				//初始化极光推送
				JPushInterface.setDebugMode(false); 	
				JPushInterface.init(this); 
				
				 // 30000 ms is 30 seconds for connecting and for each read; once passed to
				 // initClient, requests made through OkHttpUtils use these limits.
				 OkHttpClient okHttpClient = new OkHttpClient.Builder()
		         .connectTimeout(30000L, TimeUnit.MILLISECONDS)
		         .readTimeout(30000L, TimeUnit.MILLISECONDS)
		         .build();
				 OkHttpUtils.initClient(okHttpClient);
				 
			//保存点聚字体	 
				saveCaltemexFontStyleToSDCard2();
	}
	//----------------------点聚字体库---------------------------------------
	public static String FirstFolder = "TongDa";
	/**
	 * The paths below are built from these values when the class loads, so assigning new folder
	 * names later leaves ALBUM_PATH and Second_PATH unchanged.
	 */
	public static String SecondFolder = "CalteMex";
	/**
	 * Built once, when the class loads. For example, <external storage>/TongDa/ gives Second_PATH
	 * <external storage>/TongDa/CalteMex/.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + File.separator + FirstFolder + File.separator;
    private static final String Second_PATH = ALBUM_PATH + SecondFolder + File.separator;
	
	
	private void saveCaltemexFontStyleToSDCard2(){

		// Copies the assets folder "caltemex" into Second_PATH.
		MyFileUtils.CopyAssets(getApplicationContext(), "caltemex", Second_PATH);

	}

	/**
	 * Returns true at once if DroidSansFallback.ttf already exists in Second_PATH with a nonzero
	 * length. Otherwise it creates the folder if needed, copies the asset in 1024-byte chunks, and
	 * returns true only if the copy reached end of stream and both streams closed without error.
	 */
	boolean saveDiajuFontStypeToSDCard()
	{
		File f = new File(Second_PATH + "DroidSansFallback" +".ttf");

		// A zero-length file fails this check and is copied again. createNewFile below can leave
		// such a file if the copy then fails.
		if (f.isFile()) {
			if (f.length() > 0) {

				return true;
			}

		}

		boolean saved = false;
		InputStream input = null;
		FileOutputStream output=null;
		try
		{
			input = getAssets().open("caltemex"+ File.separator +"DroidSansFallback" +".ttf");
			File dir = new File(Second_PATH);
			if (!dir.exists()) {
				dir.mkdirs();

			}
			File saveFile = new File(dir, "DroidSansFallback" +".ttf");
			if (!saveFile.exists()) {
				saveFile.createNewFile();

			}
			// Opening the stream truncates any existing file, so the copy always starts from byte
			// 0.
			output = new FileOutputStream(saveFile);
			byte[]buffer=new byte[1024];
			int len;
			while((len = input.read(buffer))!=-1)
			{
				output.write(buffer, 0, len);
			}
			// Reached only after read() returns -1, meaning the whole asset was written.
			saved = true;
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			Log.e(tag, "向sd卡中写入点聚字体文件" + "DroidSansFallback" +".ttf错误！");
		}finally{

			try
			{
				if (input!= null) {
					input.close();

				}
				if (output!= null) {
					output.close();

				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
				Log.e(tag,e.getMessage());
				// A failed close turns an otherwise finished copy into a false result.
				saved = false;
			}
		}
		return saved;
	}
	
	
	
	/**
	 * When executed, doInBackground runs the asset copy on a worker thread instead of the main
	 * thread, and returns null because the result type is Void.
	 */
	private  class SaveDiajuFontStypeTask extends android.os.AsyncTask<Void,Void,Void>
	{

		@Override
		protected Void doInBackground(Void... arg0) {
			saveCaltemexFontStyleToSDCard2();
			return null;
		}

	}
	
	
	
	/**
	 * These fields live only in this object's memory. Each stays null until its setter runs, and
	 * none is written to storage here, so the values are gone when the process ends.
	 */
	public String GetUid()
	{
		return this.Uid;
	}
	public void SetUid(String uid)
	{
		this.Uid=uid;
	}
	public String GetUser_name()
	{
		return this.User_name;
	}
	public void SetUser_name(String user_name)
	{
		this.User_name=user_name;
	}
	public String GetWeb_version()
	{
		return this.Web_version;
	}
	public void SetWeb_version(String web_version)
	{
		this.Web_version=web_version;
	}
	
	public String GetPsession()
	{
		return this.Psession;
	}
	public void SetPsession(String psession)
	{
		this.Psession=psession;
	}
	public String GetOaUrl()
	{
		return this.OaUrl;
	}
	public void SetOaUrl(String oaurl)
	{
		this.OaUrl=oaurl;
	}
	public String GetLast_update()
	{
		return this.Last_update;
	}
	public void SetLast_update(String last_update)
	{
		this.Last_update=last_update;
	}
	public String Getlogin_func_str()
	{
		return this.login_func_str;
	}
	public void Setlogin_func_str(String login_func_str)
	{
		this.login_func_str=login_func_str;
	}
	public String Getapp_title()
	{
		return this.app_title;
	}
	public void Setapp_title(String app_title)
	{
		this.app_title=app_title;
	}
	public void SetMessageView(int messageview)
	{
		this.ismessageview=messageview;
	}
	public int GetMessageView()
	{
		return this.ismessageview;
	}
	
	//获取和设置secure_key
	public String GetSecure_Key()
	{
		return this.secure_key;
	}
	public void SetSecure_Key(String str)
	{
		this.secure_key=str;
	}

    /**
     * mTv is public and null by default. The text is shown only if some code has assigned a view,
     * but it is always kept in mData.
     */
    public void logMsg(String str) {
        try {
            mData = str;
            if ( mTv != null )
                mTv.setText(mData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
//百度地图定位实例化类(提示框)
    public class NotifyLister extends BDNotifyListener{
    	/**
    	 * Vibrates for 1000 ms, which is 1 second.
    	 */
    	public void onNotify(BDLocation mlocation, float distance){
    		mVibrator01.vibrate(1000);
    	}
    }
    
	
 // 实现实位回调监听
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is dropped without logging.
            if (location == null)
                return;
            //Receive Location
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());
            // GPS fixes add speed and satellite count, network fixes add the address, and any
            // other type adds neither.
            if (location.getLocType() == BDLocation.TypeGpsLocation){
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
            } 
            sb.append("\nsdk version : ");
            sb.append(mLocationClient.getVersion());
            sb.append("\nisCellChangeFlag : ");
            sb.append(location.isCellChangeFlag());
            // The same text goes to the optional view through logMsg and to logcat under TAG.
            logMsg(sb.toString());
            Log.i(TAG, sb.toString());
        }
    }
    
    
   //应用程序生命周期回调方法【Application Life Cycle Callback】补充
    
    /**
     * 是否在应用后台
     */
    private boolean isRunInBackground;
    
    /**
     * Counts activities that are started but not yet stopped. Zero means none is visible.
     */
    private int appCount;

    /**
     * 应用程序生命周期回调
     */
    private void initBackgroundCallBack()
    {
        // Example: A starts (1), then A opens B. B starts (2) before A stops (1), so the count
        // never passes through 0. Pressing Home stops B (0), and leaveApp sets the flag. Returning
        // starts B (1), and because the flag is true, back2App clears it.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                // 同一时刻只会有一个activity onResume，而stop回调的执行在新的acitivty resume之后。

                appCount--;

                if(appCount == 0)
                {
                    leaveApp(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

                appCount++;

                if(isRunInBackground)
                {
                    back2App(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }
        });
    }

    private void back2App(Activity activity) {
        isRunInBackground = false;
    }

    private void leaveApp(Activity activity) {
        isRunInBackground = true;
    }

    /**
     * Starts false because boolean fields default to false. It becomes true only after appCount
     * drops to 0.
     */
    public boolean isRunInBackground()
    {
        return  isRunInBackground;
    }

    /**
     * Instance initializers run before any method, so tag is set before saveDiajuFontStypeToSDCard
     * can log with it.
     */
    private String tag = Userinfo.class.getSimpleName();

    static{

        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Applies to every SmartRefreshLayout that gets no explicit header, because the
                // static block runs on class load before any layout is created.
                return new ClassicsHeader(context);//指定为经典Header，默认是 贝塞尔雷达Header
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
            // Default footer for layouts without their own, with its drawable size set to 20.
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer，默认是 BallPulseFooter
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }
}
