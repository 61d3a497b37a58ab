/*
 * Shows the home grid of module tiles after login and sends each tap to an internal screen, a web
 * view, a server-configured app or a user-added installed app. onCreate reads session and layout
 * settings from the "login" preferences and InitGrid fills lstImageItem. MyThread then posts to
 * MyHandler, which cuts that list into GridView pages on the main thread. CheckNew runs GetNewPush
 * off the main thread on resume, on page changes and on matching push broadcasts; it writes badge
 * counts into the tile maps and then redraws every page adapter. User-added apps in lstImageItem
 * mirror mAppList at offset lstImageItemInitialSize and are saved in onPause.
 */
package com.android.TongDagov;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalrofen.Illegalparking.IllegalParkingList;
import com.zalrofen.accidentreatment.accidentTableList;
import com.zalrofen.gis.Footprint;
import com.td.lib.AppAdapter;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.MySDcardFile;
import com.td.lib.PageControlView;
import com.td.lib.PreferenceHelper;
import com.td.lib.ScrollLayout;
import com.td.list.DiscussAreaList;
import com.td.list.DocToDoAndOverActivity;
import com.td.list.DocUnSignAndAreadySignAct;
import com.td.list.DocUnreadAndAlreadyReadAct;
import com.td.list.FileSplitActivity;
import com.td.list.LeaderSchedule;
import com.td.list.NoteCategoryList;
import com.td.list.PeriodicalList;
import com.td.list.UserCustomeActivity;
import com.td.list.WorkflowTodoAndOverAct;
import com.td.list.calendarlist;
import com.td.list.collectlist;
import com.td.list.contactsearch;
import com.td.list.diarylist;
import com.td.list.documentTable2;
import com.td.list.emailTable;
import com.td.list.filelist;
import com.td.list.hrlist;
import com.td.list.meetinglist;
import com.td.list.myAppList;
import com.td.list.newslist;
import com.td.list.notifylist;
import com.td.list.supervisionlist;
import com.td.list.timelinelist;
import com.td.list.workflowTable;
import com.td.model.NotifyModelInfo;
import com.td.utils.DensityUtil;
import com.td.view.MotivateCheck;
import com.td.view.MyWebView;
import com.td.view.NewWeatherview;
import com.td.view.SignInView;
import com.td.view.downloadprogress;
import com.td.view.weatherview;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds lstImageItem as the one model that every page adapter, click handler and badge refresh
 * reads. The tile maps use the keys ItemImage or ItemBitmap, ItemText, ItemTemp, PushNum, appType,
 * id and download_url, and not every tile has all of them.
 */
public class siximage extends BaseActivity {

    /**
     * Request code for downloadprogress. onActivityResult tests it in a separate if, so it is
     * handled whatever the other branches did, and a non-empty returned path is opened as an APK
     * install.
     */
    private final static int FILE_DOWNLOAD_CODE = 101;

    /**
     * Request code whose result is read for an exit extra. A value of 1 finishes this activity and
     * then ends the whole process with System.exit.
     */
    private static final int EXIT_DIALOG = 1;

    /**
     * Request code for the myAppList picker opened from the add-app tile. onActivityResult only
     * adds an app when that result comes back as RESULT_CANCELED with non-null data.
     */
    private static final int ADD_OTHER_APP = 2;

    public int n = 0;

    /**
     * Each of these index fields stays 99 until addMap appends the matching tile and stores
     * lstImageItem.size() - 1, which is the tile's position at that moment.
     */
    private int intemail = 99;//邮件在lstImageItem中的下标

    private int intnotify = 99;//公告

    private int intnews = 99;//新闻

    private int intworkflow = 99;//工作流

    private int intcalendar = 99;//日程安排

    private int intdocument = 99;//公文

    /**
     * Stored on the Userinfo application object in onCreate, so code that holds the application
     * can reach this view.
     */
    private TextView mTv = null;//显示位置

    private Vibrator mVibrator01 = null;

    /**
     * Set whenever mAppList changes: a user add, a removal, or a server mismatch in getWebAppList.
     * onPause writes mAppList to the mAppList file only while this is true, then clears it.
     */
    private Boolean isAppListChanged = false;

    private LocationClient mLocClient;

    /**
     * Created in onCreate before any page exists. MyHandler binds it to mScrollLayout after adding
     * the pages, and that binding installs the page-change listener that starts CheckNew.
     */
    private DataLoading dataLoad;

    /**
     * Display names from the gridtexts resource array. addMap uses index n for both this text and
     * mThumbIds[n], and innerApp matches a tile's target against these same entries, so
     * overwriting one through the two-argument addMap also changes routing.
     */
    private String[] gridtext;

    DataReceiver dataReceiver;

    private TextView title;

    private MySDcardFile mySDcardFile;

    /**
     * Decoded once in onCreate and reused for every add-app tile that addApp() appends.
     */
    private Bitmap addAppIcon = null;

    private String OaUrl;

    /**
     * Session value read once in onCreate. Icon downloads and downloadfile send this copy, while
     * GetNewPush rereads the preference on every call.
     */
    private String Psession;

    /**
     * Compared as a string in the item click listener to choose between type-based routing and the
     * older name-based innerApp path. The empty default always takes the older path.
     */
    private String web_version;

    /**
     * JSON array of server-configured apps. When it is the empty string, InitGrid builds tiles
     * from login_func_str instead.
     */
    private String user_app_list;

    private SharedPreferences Shared;

    private String UID;

    /**
     * A value of "1" makes onCreate shorten the stored password once and then blank this
     * preference.
     */
    private String secure_key;

    private String app_title;

    /**
     * Searched with contains in innerApp. The substrings accident, illegal, footprint and
     * attendance each unlock one screen; without the matching one, a no_buy toast appears instead.
     */
    private String components;

    private HttpRequest httpRequest;

    /**
     * Created in onCreate before MyThread starts, because MyThread.run sends its message through
     * this field.
     */
    public MyHandler myHandler;

    /**
     * Starts as the stored value, or INIT if none is stored. GetNewPush sends it as LAST_UPDATE
     * and, after each successful reply, replaces it in memory and in preferences with the server's
     * last_update.
     */
    private String last_update;

    /**
     * Built in onCreate from OaUrl, so it follows the server address stored at login.
     */
    private String CheckNewUrl;

    private static String phpsessidName;

    /**
     * Comma-separated module tokens such as email or news. They are used only when user_app_list
     * is empty, and unknown tokens produce no tile.
     */
    private String login_func_str;//有权限的模块


    private ScrollLayout mScrollLayout;
    private PageControlView pageControl;
    /**
     * A float, so appSize / APP_PAGE_SIZE in MyHandler divides without truncation before
     * Math.ceil. MyHandler sets it to 16 before each build, replacing this starting value of 12.
     */
    public static float APP_PAGE_SIZE = 12;

    /**
     * Position where the mAppList tiles begin, captured in InitGrid after the module tiles and
     * before the cached apps; mAppList index i sits at lstImageItem index lstImageItemInitialSize
     * + i. For example, with 5 module tiles and 2 cached apps this is 5, the apps sit at 5 and 6,
     * and the add-app tile is at 7.
     */
    private int lstImageItemInitialSize;

    /**
     * Ordered as module or server tiles, then mAppList tiles, then one add-app tile last.
     * addApp(AppInfo) and removeApp rely on that order when they edit by index.
     */
    private ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<>();

    /**
     * Every AppAdapter created by MyHandler. CheckNew walks this list after each badge fetch so
     * that all pages redraw their PushNum values.
     */
    private ArrayList<AppAdapter> myAdapterList;

    //用户添加的本机应用
    private ArrayList<myAppList.AppInfo> mAppList;
    /**
     * Apps built from user_app_list by getUserAppList. localAppForServerSetting and the
     * old-version fallback look them up by displayed title to launch them or offer a download.
     */
    private ArrayList<myAppList.AppInfo> userAppList;
    /**
     * Filled by getWebAppList with server entries that have no identical mAppList entry; each one
     * already has its icon fetched.
     */
    private ArrayList<myAppList.AppInfo> webAppList;

    /**
     * True when Build.MODEL contains EBEN. MyHandler then uses 38dp row spacing instead of 9dp.
     */
    private boolean isEben = false;

    /**
     * Gets one NotifyModelInfo, with index -1, for each user_app_list entry whose app_type is 5
     * when getNotifyModel runs.
     */
    private List<NotifyModelInfo> notifyList = new ArrayList<NotifyModelInfo>();

    /**
     * Icon set for the default theme. All three sets hold 17 drawables at matching positions, and
     * addMap reads index n alongside gridtext[n], so a new module needs an entry at the same
     * position in each set.
     */
    private Integer[] mThumbIds1 = {
            R.drawable.btnemail_red, R.drawable.btnnotify_red,
            R.drawable.btnworkflow_red, R.drawable.btnnews_red,
            R.drawable.btncalendar_red, R.drawable.btndiary_red,
            R.drawable.btnpersonal_file_red, R.drawable.btnaddress_red,
            R.drawable.btnweather_red, R.drawable.btnuser_red,
            R.drawable.btndocument_red, R.drawable.btntimeline_red,
            R.drawable.btnsupervise_red, R.drawable.btnscanning_red,
            R.drawable.information_submitted_red, R.drawable.btnmeeting_red,
            R.drawable.btnmeeting_red};
    private Integer[] mThumbIds2 = {
            R.drawable.btnemail_phy, R.drawable.btnnotify_phy,
            R.drawable.btnworkflow_phy, R.drawable.btnnews_phy,
            R.drawable.btncalendar_phy, R.drawable.btndiary_phy,
            R.drawable.btnpersonal_file_phy, R.drawable.btnaddress_phy,
            R.drawable.btnweather_phy, R.drawable.btnuser_phy,
            R.drawable.btndocument_phy, R.drawable.btntimeline_phy,
            R.drawable.btnsupervise_phy, R.drawable.btnscanning,
            R.drawable.btnemail_phy,
            R.drawable.btnmeeting, R.drawable.btnmeeting};
    private Integer[] mThumbIds3 = {
            R.drawable.btnemail_red, R.drawable.btnnotify_red,
            R.drawable.btnworkflow_red, R.drawable.btnnews_red,
            R.drawable.btncalendar_red, R.drawable.btndiary_red,
            R.drawable.btnpersonal_file_red, R.drawable.btnaddress_red,
            R.drawable.btnweather_red, R.drawable.btnuser_red,
            R.drawable.btndocument_red, R.drawable.btntimeline_red,
            R.drawable.btnsupervise_red, R.drawable.btnscanning_red,
            R.drawable.information_submitted_red, R.drawable.btnmeeting_red,
            R.drawable.leadership_agenda_red};
    /**
     * Points at one of the three sets, chosen in onCreate from the saved theme before InitGrid
     * reads it.
     */
    private Integer[] mThumbIds;

    @SuppressLint({"WorldWriteableFiles", "WorldReadableFiles"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.siximage);

        // This model check only affects the grid row spacing in MyHandler.
        if (Build.MODEL.indexOf("EBEN") != -1) {
            isEben = true;
        } else {
            isEben = false;
        }

        //------获取本地session--------------
        Resources res = getResources();
        phpsessidName = getString(R.string.sessid_name);
        gridtext = res.getStringArray(R.array.gridtexts);
        // Session, server and permission data all come from the private login preferences. Most
        // reads default to an empty string, so a missing key behaves like an unset value rather
        // than null.
        Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");
        web_version = Shared.getString("Web_version", "");
        Log.w("TestOnLine", "---------siximage读取的session--------");
        login_func_str = Shared.getString("login_func_str", "");
        user_app_list = Shared.getString("user_app_list", "");
        UID = Shared.getString("UID", "");
        secure_key = Shared.getString("secure_key", "");
        app_title = Shared.getString("app_title", "");
        components = Shared.getString("components", "");
        myAdapterList = new ArrayList<>();
        mAppList = new ArrayList<>();
        userAppList = new ArrayList<>();
        webAppList = new ArrayList<>();
        httpRequest = new HttpRequest();
        mySDcardFile = new MySDcardFile();
        addAppIcon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.addpic_nor);
        // The theme must be resolved before InitGrid, because addMap indexes mThumbIds. Red uses
        // set 3, Black uses set 2, and any other theme uses set 1.
        int theme = PreferenceHelper.getTheme(getApplicationContext());
        if (theme == R.style.AppTheme_Red) {
            mThumbIds = mThumbIds3;
        } else if (theme == R.style.AppTheme_Black) {
            mThumbIds = mThumbIds2;
        } else {
            mThumbIds = mThumbIds1;
        }
        // The location client, this location text view and the vibrator are shared through the
        // Userinfo application object, and this activity stops the client whenever it opens
        // another screen.
        mTv = (TextView) findViewById(R.id.location);
        //地图
        mLocClient = ((Userinfo) getApplication()).mLocationClient;
        ((Userinfo) getApplication()).mTv = mTv;
        mVibrator01 = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        ((Userinfo) getApplication()).mVibrator01 = mVibrator01;

        if (secure_key.equals("1")) {
            String cpPass = Shared.getString("password", null);
            // The end index is clamped at 0: a 10-character value keeps its first 4 characters,
            // and a 4-character value becomes the empty string.
            cpPass = cpPass.substring(0, Math.max(0, cpPass.length() - 6));
            // 每次登录只截一次动态口令：清掉 secure_key，界面重建时不再截
            Shared.edit().putString("password", cpPass).putString("secure_key", "").commit();
        }

        // Restarts PushServer and starts the two online-status services each time this screen is
        // created.
        startMyService();

        Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
        // INIT is what GetNewPush sends when no earlier count reply has been stored.
        last_update = Shared.getString("last_update", "INIT");
        CheckNewUrl = OaUrl + "/mobile/default/count";//获取消息推送

        title = (TextView) findViewById(R.id.textView1);
        title.setText(app_title);

        // InitGrid must run after gridtext, mThumbIds and user_app_list are set, and before
        // MyThread, because the page count is taken from lstImageItem's size.
        InitGrid();
        dataLoad = new DataLoading();
        mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
        myHandler = new MyHandler(this, 1);
        // Clears pages from any earlier build; MyHandler appends fresh GridViews after MyThread
        // posts.
        mScrollLayout.removeAllViews();

        // The Runnable only posts a message, so MyHandler builds the grid on the main thread
        // shortly after onCreate returns.
        MyThread Thread1 = new MyThread();
        new Thread(Thread1).start();

    }


    /**
     * Stops PushServer before starting it, so each call restarts it. From Android O on, services
     * started from here go through startForegroundService, and each such service has to call
     * startForeground within a short time limit.
     */
    private void startMyService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent PushServer = new Intent(siximage.this, PushServer.class);
            stopService(PushServer);
            startForegroundService(PushServer);
            startForegroundService(new Intent(siximage.this, useronlientask.class));
            startForegroundService(new Intent(siximage.this, UserIsOnlineService.class));
        } else {
            Intent PushServer = new Intent(siximage.this, PushServer.class);
            stopService(PushServer);
            startService(PushServer);
            startService(new Intent(siximage.this, useronlientask.class));
            startService(new Intent(siximage.this, UserIsOnlineService.class));
        }
    }

    /**
     * 添加服务器配置的应用
     */
    private void addUserApp(myAppList.AppInfo appInfo) {
        // Appends to userAppList and lstImageItem together, so the tile lands at the index
        // lstImageItem had before this call. getUserAppList relies on that when it hands the index
        // to GetAppIconTask. ItemTemp holds the detail URL, which GetNewPush compares with the
        // module keys of the count reply.
        userAppList.add(appInfo);
        HashMap<String, Object> map = new HashMap<>();
        map.put("ItemBitmap", appInfo.appBitMap);
        map.put("ItemText", appInfo.appName);
        map.put("ItemTemp", appInfo.packageName);
        map.put("PushNum", "0");
        map.put("appType", appInfo.appType);
        map.put("id", appInfo.id);
        map.put("download_url", appInfo.apkDownloadUrl);
        lstImageItem.add(map);
    }

    /**
     * 更改appIndex处应用的图标
     */
    private void changeAppIcon(String appTitle, Bitmap bitmap, int appIndex) {
        // Replaces only ItemBitmap in the existing map; the text, badge and routing keys stay as
        // they were. appIndex must still point at the same tile, which holds as long as
        // lstImageItem is not reordered between scheduling and completion of the icon task.
        HashMap<String, Object> map = lstImageItem.get(appIndex);
        map.put("ItemBitmap", bitmap);
        lstImageItem.set(appIndex, map);
    }

    private void getNotifyModel() {
        JSONArray data = null;
        try {
            // Parses user_app_list again. A parse error is printed and leaves notifyList with the
            // entries added before the failure.
            data = new JSONArray(user_app_list);
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                String app_type = item.optString("app_type");
                String detail_url = item.optString("detail_url");
                // Only type 5 entries are kept, with detail_url stored as the model name.
                if ("5".equals(app_type)) {
                    NotifyModelInfo modelInfo = new NotifyModelInfo();
                    modelInfo.setModelName(detail_url);
                    modelInfo.setModelIndex(-1);
                    notifyList.add(modelInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取服务器返回的应用列表
     *
     * @param jsonString
     */
    private void getUserAppList(String jsonString) {
        JSONArray data = null;
        try {
            data = new JSONArray(jsonString);
            // An empty array still continues after the permission toast, so the grid ends up with
            // only cached apps and the add-app tile.
            if (data.length() == 0) {
                Toast.makeText(siximage.this, "未分配模块权限，请联系系统管理员！", Toast.LENGTH_SHORT).show();
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject app = data.getJSONObject(i);
                // title, image_url and detail_url are required. If one is missing, getString
                // throws, the catch ends the loop, and apps added before it stay in place.
                String appTitle = app.getString("title");
                String imagePath = app.getString("image_url");
                String detailUrl = app.getString("detail_url");
                // Optional fields default to a single space, so a missing update_time still gives
                // a usable file name.
                String downloadUrl = app.optString("download_url", " ");
                String update_time = app.optString("update_time", " ");
                String app_type = app.optString("app_type");
                String id = app.optString("id");
                Bitmap bitmap = null;
                // The cache name is the last path segment plus the update time. For example,
                // image_url /icons/mail.png with update_time 42 gives mail.png_42.png, so a new
                // update_time misses the cache and triggers a fresh download.
                String imageName = imagePath.substring(imagePath
                        .lastIndexOf("/") + 1);
                //加时间戳
                imageName = imageName + "_" + update_time + ".png";
                // Cached icons load synchronously; a FileNotFoundException leaves bitmap null for
                // this tile.
                if (mySDcardFile.hasFile(imageName)) {
                    try {
                        bitmap = mySDcardFile.getBitmap(imageName);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Shows a placeholder now and fetches the real icon in the background.
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            R.mipmap.orca_attach_photo_pressed);
                    // This is the index the tile will take once addUserApp appends it below, and
                    // GetAppIconTask writes the downloaded icon there. Because this code runs on
                    // the main thread, the task's onPostExecute cannot run before the loop has
                    // added the tile.
                    int appIndex = lstImageItem.size();
                    GetAppIconTask task = new GetAppIconTask(appTitle,
                            imageName, appIndex);
                    task.execute(imagePath);
                }

                myAppList.AppInfo appInfo = new myAppList.AppInfo();
                appInfo.appName = appTitle;
                appInfo.appBitMap = bitmap;
                appInfo.packageName = detailUrl;
                appInfo.apkDownloadUrl = downloadUrl;
                appInfo.image_url = imagePath;
                appInfo.appType = app_type;
                appInfo.id = id;
                addUserApp(appInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取服务器返回的应用列表
     *
     * @param jsonString
     */
    private void getWebAppList(String jsonString) {
        // Collects every server title so that the second pass can drop mAppList entries the server
        // no longer lists.
        ArrayList<String> data_set = new ArrayList<>();
        JSONArray data = null;
        try {
            data = new JSONArray(jsonString);
            for (int i = 0; i < data.length(); i++) {
                JSONObject app = data.getJSONObject(i);
                String appTitle = app.getString("title");
                data_set.add(appTitle);
                String imagePath = app.getString("image_url");
                String detailUrl = app.getString("detail_url");
                String downloadUrl = app.optString("download_url", " ");
                System.out.println("download_urldownload_urldownload_url====" + downloadUrl);
                int ii = 0;
                // Scans mAppList for this title. An entry with the same name but a different
                // detail URL, download URL or image path is removed from mAppList and from its
                // offset slot in lstImageItem, and ii-- makes the loop recheck the element that
                // shifted into that index.
                while (ii < mAppList.size()) {
                    if (mAppList.get(ii).appName.equals(appTitle)) {
                        if (mAppList.get(ii).packageName.equals(detailUrl)
                                && mAppList.get(ii).apkDownloadUrl
                                .equals(downloadUrl)
                                && mAppList.get(ii).image_url
                                .equals(imagePath)) {
                            System.out.println("download_url000000000000000000000");
                            // A full match stops the scan early and leaves ii below the list size,
                            // so no new entry is built.
                            break;
                        } else {
                            System.out.println("download_ur--------l1111111111111111111111");
                            System.out.println("mAppList.get(ii).packageName=="
                                    + mAppList.get(ii).packageName);
                            System.out.println("mAppList.get(ii).apkDownloadUrl==="
                                    + mAppList.get(ii).apkDownloadUrl);
                            isAppListChanged = true;
                            mAppList.remove(ii);
                            lstImageItem
                                    .remove(lstImageItemInitialSize + ii);
                            ii--;
                        }
                    }
                    ii++;
                }
                // ii equals the size only when no identical entry exists, including after a
                // mismatched one was removed; in that case the server entry is added to
                // webAppList.
                if (ii == mAppList.size()) {
                    Bitmap bitmap = null;
                    System.out.println("OaUrl+image_url======" + OaUrl + imagePath);
                    // Fetches the icon synchronously on the calling thread and falls back to the
                    // placeholder when the download returns null.
                    bitmap = httpRequest.GetImageBitmap(OaUrl + imagePath,
                            Psession);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getResources(),
                                R.mipmap.orca_attach_photo_pressed);
                    }
                    myAppList.AppInfo appInfo = new myAppList.AppInfo();
                    appInfo.appName = appTitle;
                    appInfo.appBitMap = bitmap;
                    appInfo.packageName = detailUrl;
                    appInfo.apkDownloadUrl = downloadUrl;
                    appInfo.image_url = imagePath;
                    System.out
                            .println("appInfo.apkDownloadUrl====" + appInfo.apkDownloadUrl);
                    webAppList.add(appInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Second pass: any mAppList entry whose name is not in data_set is removed, unless its
        // download URL is MyApp, the marker onActivityResult gives apps the user picked. If
        // parsing failed before any title was read, data_set is empty and every non-MyApp entry is
        // removed.
        int i = 0;
        while (i < mAppList.size()) {
            int j = 0;
            for (j = 0; j < data_set.size(); j++) {
                if (mAppList.get(i).appName.equals(data_set.get(j))) {
                    break;
                }
            }
            if (j == data_set.size()
                    && !mAppList.get(i).apkDownloadUrl.equals("MyApp")) {
                isAppListChanged = true;
                mAppList.remove(i);
                lstImageItem.remove(lstImageItemInitialSize + i);
                i--;
            }
            i++;
        }
    }


    private void addAppListCache() {
        // Runs in InitGrid after lstImageItemInitialSize is captured, so these tiles start exactly
        // at that offset and line up with mAppList.
        if (mySDcardFile.hasFile("mAppList")) {
            try {
                mAppList.addAll(mySDcardFile.getAppInfoArrayList("mAppList"));
            } catch (Exception e) {
                Toast.makeText(this, "缓存文件错误,自动清理缓存", Toast.LENGTH_SHORT).show();
                mySDcardFile.deleteSDFile("mAppList");
            }
            for (int i = 0; i < mAppList.size(); i++) {
                Bitmap bitmap = mAppList.get(i).appBitMap;
                String appTitle = mAppList.get(i).appName;
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ItemBitmap", bitmap);
                map.put("ItemText", appTitle);
                map.put("PushNum", "0");
                // Every cached app gets the same ItemTemp marker, so these tiles are told apart
                // only by title, which is what the mAppList lookups in the click paths compare.
                map.put("ItemTemp", "myLocalApp");
                lstImageItem.add(map);
            }
        }
    }


    // 初始化所有的模块
    public void InitGrid() {
        // Without server app data, tiles come from the comma-separated login_func_str. For
        // example, email,foo,news gives two tiles, because addMap adds nothing for foo and the
        // size check below then skips it.
        if ("".equals(user_app_list)) {
            StringTokenizer st = new StringTokenizer(login_func_str, ",");
            int counter = st.countTokens();
            for (int i = 0; i < counter; i++) {
                String token = st.nextToken();
                int added = lstImageItem.size();
                addMap(token);   //添加app
                // Only when addMap really appended a tile does that tile get ItemTemp set to the
                // token and appType 2. appType 2 is the value newVersionClickItem routes to
                // innerApp, and the token is also the key GetNewPush matches for badges.
                if (lstImageItem.size() > added) {
                    // 按模块名打开内置模块
                    lstImageItem.get(added).put("ItemTemp", token);
                    lstImageItem.get(added).put("appType", "2");
                }
            }

        } else {
            getUserAppList(user_app_list);
        }

        // Marks where mAppList tiles will begin. It must be read after the module tiles and before
        // addAppListCache.
        lstImageItemInitialSize = lstImageItem.size();
        addAppListCache();
        // The add-app tile goes last; addApp(AppInfo) depends on this when it removes the final
        // element.
        addApp();
    }

    /**
     * Appends one built-in tile for a known token, using the same index n for mThumbIds and
     * gridtext, and records the positions of the email, notify, workflow, news, calendar and
     * document tiles. Unknown tokens add nothing. This form has no branches for meeting or qrcode,
     * so those tokens add no tile here.
     */
    private void addMap(String token) {
        if (token.equals("email")) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[0]);
            map.put("ItemText", gridtext[0]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            intemail = lstImageItem.size() - 1;
        } else if (token.equals("notify")) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[1]);
            map.put("ItemText", gridtext[1]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            intnotify = lstImageItem.size() - 1;
        } else if (token.equals("workflow")) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[2]);
            map.put("ItemText", gridtext[2]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            intworkflow = lstImageItem.size() - 1;
        } else if (token.equals("news")) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[3]);
            map.put("ItemText", gridtext[3]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            intnews = lstImageItem.size() - 1;
        } else if (token.equals("calendar")) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[4]);
            map.put("ItemText", gridtext[4]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            intcalendar = lstImageItem.size() - 1;
        } else if (token.equals("diary")) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[5]);
            map.put("ItemText", gridtext[5]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
        } else if (token.equals("file")) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[6]);
            map.put("ItemText", gridtext[6]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
        } else if (token.equals("address")) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[7]);
            map.put("ItemText", gridtext[7]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
        } else if (token.equals("weather")) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[8]);
            map.put("ItemText", gridtext[8]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
        } else if (token.equals("user")) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[9]);
            map.put("ItemText", gridtext[9]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
        } else if (token.equals("document")) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[10]);
            map.put("ItemText", gridtext[10]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            intdocument = lstImageItem.size() - 1;
        } else if (token.equals("timeline")) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[11]);
            map.put("ItemText", gridtext[11]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
        } else if (token.equals("supervise")) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[12]);
            map.put("ItemText", gridtext[12]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
        } else if (token.equals("collect")) {
            HashMap<String, Object> map = new HashMap<>();
            // collect uses index 14 and schedule uses index 16; indices 13 and 15 are mapped only
            // by the two-argument form.
            map.put("ItemImage", mThumbIds[14]);
            map.put("ItemText", gridtext[14]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
        } else if (token.equals("schedule")) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", mThumbIds[16]);
            map.put("ItemText", gridtext[16]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
        }
    }

    //添加app
    private Boolean addMap(String token, String value) {
        // Works like the one-argument form, but first overwrites gridtext at the module's index
        // with value, and returns whether the token was known. Because innerApp compares tile
        // targets with gridtext, the new value also becomes the name that routes to that module.
        if (token.equals("email")) {
            gridtext[0] = value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[0]);
            map.put("ItemText", gridtext[0]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            intemail = lstImageItem.size() - 1;
            return true;
        } else if (token.equals("notify")) {
            gridtext[1] = value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[1]);
            map.put("ItemText", gridtext[1]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            intnotify = lstImageItem.size() - 1;
            return true;
        } else if (token.equals("workflow")) {
            gridtext[2] = value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[2]);
            map.put("ItemText", gridtext[2]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            intworkflow = lstImageItem.size() - 1;
            return true;
        } else if (token.equals("news")) {
            gridtext[3] = value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[3]);
            map.put("ItemText", gridtext[3]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            intnews = lstImageItem.size() - 1;
            return true;
        } else if (token.equals("calendar")) {
            gridtext[4] = value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[4]);
            map.put("ItemText", gridtext[4]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            intcalendar = lstImageItem.size() - 1;
            return true;
        } else if (token.equals("diary")) {
            gridtext[5] = value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[5]);
            map.put("ItemText", gridtext[5]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            return true;
        } else if (token.equals("file")) {
            gridtext[6] = value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[6]);
            map.put("ItemText", gridtext[6]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            return true;
        } else if (token.equals("address")) {
            gridtext[7] = value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[7]);
            map.put("ItemText", gridtext[7]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            return true;
        } else if (token.equals("weather")) {
            gridtext[8] = value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[8]);
            map.put("ItemText", gridtext[8]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            return true;
        } else if (token.equals("user")) {
            gridtext[9] = value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[9]);
            map.put("ItemText", gridtext[9]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            return true;
        } else if (token.equals("document")) {
            gridtext[10] = value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[10]);
            map.put("ItemText", gridtext[10]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            intdocument = lstImageItem.size() - 1;
            return true;
        } else if (token.equals("timeline")) {
            gridtext[11] = value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[11]);
            map.put("ItemText", gridtext[11]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            return true;
        } else if (token.equals("supervise")) {
            gridtext[12] = value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[12]);
            map.put("ItemText", gridtext[12]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            return true;
        } else if (token.equals("collect")) {
            gridtext[14] = value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[14]);
            map.put("ItemText", gridtext[14]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            return true;
        } else if (token.equals("meeting")) {
            gridtext[15] = value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[15]);
            map.put("ItemText", gridtext[15]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            return true;
        } else if (token.equals("qrcode")) {
            // qrcode maps to index 13, which innerApp sends to CaptureActivity.
            gridtext[13] = value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[13]);
            map.put("ItemText", gridtext[13]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            return true;
        } else if (token.equals("schedule")) {
            gridtext[16] = value;
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", mThumbIds[1]);
            map.put("ItemText", gridtext[16]);
            map.put("PushNum", "0");
            lstImageItem.add(map);
            return true;
        } else {
            return false;
        }
    }

    //获取消息
    public void GetNewPush(String modules) {
        // Reads the session from preferences on every call rather than from the field, so a
        // session refreshed elsewhere is used. The same value goes into the cookie and into the p
        // parameter as UID;session.
        String Psession = Shared.getString("Psession", "");
        HttpPost httppost = new HttpPost(CheckNewUrl);
        httppost.setHeader("Cookie", phpsessidName + "=" + Psession);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("UID", UID));
        params.add(new BasicNameValuePair("LAST_UPDATE", last_update));
        params.add(new BasicNameValuePair("MODULES", modules));
        params.add(new BasicNameValuePair("p", UID + ";" + Psession));
        try {
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
                    "UTF-8");
            httppost.setEntity(formEntity);
            HttpClient httpclient = new DefaultHttpClient();
            // Does blocking network I/O, so it has to run off the main thread, as it does inside
            // CheckNew. Any failure, including a body that is not JSON, is printed by the catch
            // below and leaves the badges unchanged.
            HttpResponse response = httpclient.execute(httppost);
            StringBuilder builder = new StringBuilder();
            // Non-200 responses are ignored completely: no badge change, no stored last_update and
            // no broadcast.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));
                // Lines are joined without separators, which does not affect JSON parsing.
                String str = reader.readLine();
                while (str != null) {
                    builder.append(str);
                    str = reader.readLine();
                }
                String result = builder.toString();
                System.out.println("GetNewPush----result=====" + result);
                if (result.startsWith("<!DOCTYPE html") || result.startsWith("<html")) {
                    //返回的是HTML页面时，下方的JSON解析会抛出异常并被捕获
                }
                JSONObject resultJson = new JSONObject(result);
                // last_update is saved before the module parsing, so a later failure in this reply
                // still moves the marker forward for the next request.
                last_update = resultJson.getString("last_update");
                //更新SharedPreferences记录的last_update数据
                Shared.edit().putString("last_update", last_update).commit();
                JSONArray json = resultJson.getJSONArray("module");
                // Only the first object of the module array is read. Its keys are compared with
                // tile ItemTemp values, and its values become the badge counts.
                JSONObject j = json.getJSONObject(0);
                HashMap<String, Object> data = new HashMap<>();
                Iterator<String> it = j.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    data.put(key, j.get(key));
                }
                Set<String> keys = data.keySet();
                // Tiles are matched by ItemTemp: built-in tiles carry their token and server tiles
                // their detail URL. Each count value is cast to String, so it must arrive as a
                // JSON string; a number makes the cast throw, and the catch then skips the
                // broadcast. The shared maps are changed here on the worker thread, and CheckNew
                // redraws them afterwards on the main thread.
                for (int i = 0; i < lstImageItem.size(); i++) {
                    String itemKey = (String) lstImageItem.get(i).get("ItemTemp");
                    if (keys.contains(itemKey)) {
                        String pushNum = (String) data.get(itemKey);
                        lstImageItem.get(i).remove("PushNum");
                        lstImageItem.get(i).put("PushNum", pushNum);
                    }
                }
                //发送广播说明消息推送数据有更新。
                Intent i = new Intent();
                // Passes the whole module array, not only its first object, to any listener for
                // messagepush.
                i.setAction("messagepush");
                i.putExtra("jsonData", json.toString());
                sendBroadcast(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof HttpHostConnectException) {
                //服务器连接失败
            }
        }
    }

    /**
     * Reports whether any tile before the last one has ItemTemp equal to name. The loop bound of
     * size - 1 leaves out the final element, which is the add-app tile.
     */
    private boolean isHave(String name) {
        int j = 0;
        while (j < lstImageItem.size() - 1) {
            String itemName = lstImageItem.get(j).get("ItemTemp").toString();
            if (name.equals(itemName)) {
                return true;
            }
            j++;
        }
        return false;
    }

    @Override
    protected void onStart() {
        // Registered here and unregistered in onStop, so push broadcasts refresh badges only while
        // the screen is visible. A new receiver is made on each start to keep that pairing.
        dataReceiver = new DataReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("pushoa");
        registerReceiver(dataReceiver, filter);
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //当前activity被其他activity覆盖或隐藏时调用.
        //onStop()在下一个activity中的onResume()之后被调用
        if (isAppListChanged) {
            // Saving in onPause means the list is written before the next screen takes over, and
            // addAppListCache reads the same file on the next onCreate.
            mySDcardFile.saveAppInfoArrayList(mAppList, "mAppList");
            isAppListChanged = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must mirror the registration in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(dataReceiver);
        Log.w("TestOnLine", "---------siximage onStop--------");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w("TestOnLine", "---------siximage onDestroy--------");
    }

    @Override
    protected void onRestart() {
        //重启activity
        super.onRestart();
    }

    /**
     * Returns false without calling super, so this class consumes no key and Activity's own
     * onKeyDown handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //不处理按键事件
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes badge counts each time the screen comes to the foreground, including the first
        // time after onCreate.
        new CheckNew().execute();
    }

    /**
     * Hands the URL, target file name and session cookie to downloadprogress. Its result comes
     * back through onActivityResult under FILE_DOWNLOAD_CODE, with the saved path in filepath.
     */
    public void downloadfile(String url, String filename) {
        Intent i = new Intent(siximage.this, downloadprogress.class);
        i.putExtra("url", url);
        i.putExtra("filename", filename);
        i.putExtra("cookie", Psession);
        startActivityForResult(i, FILE_DOWNLOAD_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned exit extra of 1 finishes the activity and ends the process; any other value
        // leaves the screen open.
        if (requestCode == EXIT_DIALOG) {
            if (data.getIntExtra("exit", 0) == 1) {
                finish();
                System.exit(0);
            }
        } else if (requestCode == ADD_OTHER_APP) {
            // The picker reports a chosen app as RESULT_CANCELED plus data; a cancel with null
            // data adds nothing.
            if (resultCode == RESULT_CANCELED) {
                if (null != data) {
                    myAppList.AppInfo appInfo = new myAppList.AppInfo();
                    appInfo.appName = data.getStringExtra("appName");
                    appInfo.packageName = data.getStringExtra("packageName");
                    appInfo.appBitMap = data
                            .getParcelableExtra("appIcon");
                    // MyApp marks user-picked apps, so getWebAppList's cleanup keeps them even
                    // though the server does not list them.
                    appInfo.apkDownloadUrl = "MyApp";
                    appInfo.print();
                    Toast.makeText(siximage.this, "长按应用图标可移除", Toast.LENGTH_SHORT)
                            .show();
                    isAppListChanged = true;
                    // Adding to mAppList before addApp keeps the mirror intact. With m apps
                    // already present, the new app gets mAppList index m, and addApp puts its tile
                    // at lstImageItemInitialSize + m, where the add-app tile used to be.
                    mAppList.add(appInfo);
                    addApp(appInfo);
                }
            }
        }
        // Checked separately from the branches above; an empty filepath means the download failed.
        if (requestCode==FILE_DOWNLOAD_CODE&&data!=null) {
            String filename = data.getStringExtra("filepath");
            if (filename.equals("")) {
                Toast.makeText(siximage.this, R.string.download_failed,
                        Toast.LENGTH_LONG).show();
            } else {
                File file = new File(filename);
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // Opens the file with the APK MIME type so the system package installer handles
                // it, and NEW_TASK lets it start as its own task.
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                startActivity(intent);
            }
        }
    }

    /**
     * Appends the add-app tile with the fixed label that the click paths compare titles against.
     * This tile has no ItemTemp, appType or id.
     */
    private void addApp() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ItemBitmap", addAppIcon);
        map.put("ItemText", "添加应用");
        map.put("PushNum", "0");
        lstImageItem.add(map);
    }

    public void addApp(myAppList.AppInfo appInfo) {
        Bitmap bitmap = appInfo.appBitMap;
        String text = appInfo.appName;
        // Removes the current add-app tile, appends the new app, then re-adds the add-app tile so
        // that it stays last. The pages are then cleared and rebuilt through MyThread and
        // MyHandler.
        lstImageItem.remove(lstImageItem.size() - 1);
        HashMap<String, Object> map = new HashMap<>();
        map.put("ItemBitmap", bitmap);
        map.put("ItemText", text);
        map.put("PushNum", "0");
        lstImageItem.add(map);
        addApp();
        mScrollLayout.removeAllViews();
        MyThread Thread1 = new MyThread();
        new Thread(Thread1).start();
    }

    /**
     * posion is an index into mAppList, and the matching tile is at lstImageItemInitialSize +
     * posion. For example, with an offset of 5, removing app 1 drops tile 6, later tiles shift
     * down, and all pages are rebuilt.
     */
    public void removeApp(int posion) {
        isAppListChanged = true;
        mAppList.remove(posion);
        lstImageItem.remove(lstImageItemInitialSize + posion);
        mScrollLayout.removeAllViews();
        MyThread Thread1 = new MyThread();
        new Thread(Thread1).start();
    }

    /**
     * Builds the grid pages on the thread whose looper it uses. The two-argument constructor calls
     * Handler's default constructor, which binds to the current thread's looper, here the main
     * thread in onCreate; its int argument is not stored.
     */
    class MyHandler extends Handler {
        private siximage mContext;

        public MyHandler(Looper looper) {
            super(looper);
        }

        public MyHandler(Context context, int i) {
            mContext = (siximage) context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String rmsg = data.getString("rmsg");
            // Only messages carrying rmsg "1", which MyThread sends, trigger a rebuild.
            if ("1".equals(rmsg)) {
                int appSize = lstImageItem.size();   //每个模块的总数
                if(isEben){
                    APP_PAGE_SIZE = 16;
                }else{
                    APP_PAGE_SIZE = 16;
                }
                // appSize is divided by the float page size before rounding up. For example, 20
                // tiles give 1.25 and so 2 pages, 16 tiles give exactly 1 page, and an empty list
                // gives none.
                int pageCount = (int) Math.ceil(appSize / APP_PAGE_SIZE);
                for (int i = 0; i < pageCount; i++) {
                    GridView gv = new GridView(mContext);
                    gv.setVerticalScrollBarEnabled(false);
                    if(isEben){
                        gv.setNumColumns(4);
                        gv.setVerticalSpacing(DensityUtil.dip2px(context,38));
                    }else{
                        gv.setNumColumns(4);
                        gv.setVerticalSpacing(DensityUtil.dip2px(context,9));//行间距
                    }
                    // Every page adapter gets the full list plus its page index, so all pages
                    // share the same maps that GetNewPush and changeAppIcon edit.
                    AppAdapter myAdapter = new AppAdapter(mContext, lstImageItem,i);
                    gv.setAdapter(myAdapter);
                    gv.setOnItemClickListener(listener);
                    gv.setOnItemLongClickListener(itemLongClickListener);
                    gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    gv.setBackgroundColor(Color.TRANSPARENT);
                    mScrollLayout.addView(gv);
                    myAdapterList.add(myAdapter);
                }
                // Binding comes after all pages are added, because DataLoading counts the
                // ScrollLayout's children at bind time.
                pageControl = (PageControlView) findViewById(R.id.pageControl);
                pageControl.bindScrollViewGroup(mScrollLayout);
                dataLoad.bindScrollViewGroup(mScrollLayout);
            }
        }
    }

    /**
     * Reads the tile's values back from the view holder stored in the view's tag, not from
     * lstImageItem, then routes on them.
     */
    public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            AppAdapter.AppItem tagItem = (AppAdapter.AppItem) view.getTag();
            String downloadUrl;

            String detailUrl = (String) tagItem.ItemTemp.getText();
            String title = (String) tagItem.itemText.getText();
            String appType = tagItem.appTypeTv.getText().toString();
            String id1 = tagItem.idTv.getText().toString();

            downloadUrl = tagItem.download_url_tv.getText().toString();

            // web_version is compared as text, character by character. The empty default sorts
            // below the fixed version and takes the innerApp path with isOldVersion true, where
            // titles that match no module fall back to the mAppList and userAppList lookups.
            if (web_version.compareTo("2.0.20170516") >= 0) {
                newVersionClickItem(detailUrl, title, appType, id1, downloadUrl);
            } else {
                innerApp(detailUrl, title, true);
            }


        }
    };

    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // Only tiles whose text matches an mAppList name can be removed; for other tiles, a
            // long press does nothing. The first matching name wins, and its mAppList index is
            // kept in a final local for the confirm button.
            AppAdapter.AppItem tagItem = (AppAdapter.AppItem) view.getTag();
            String title = (String) tagItem.itemText.getText();
            title.equals("添加应用");
            System.out.println("position=======" + position);
            System.out.println("id=======" + id);
            System.out.println("tag=======" + title);
            int i = 0;
            while (i < mAppList.size()) {
                System.out.println("mAppList.get(i).appName==="
                        + mAppList.get(i).appName);
                System.out.println("mAppList.size()===" + mAppList.size());
                if (mAppList.get(i).appName.equals(title)) {
                    final int mAppListID = i;
                    new AlertDialog.Builder(siximage.this)
                            .setTitle("删除应用")
                            .setIcon(android.R.drawable.ic_menu_delete)
                            .setMessage("确认从平台移除此应用吗？")
                            .setPositiveButton(R.string.confirm,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            removeApp(mAppListID);
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    }).create().show();
                    break;
                }
                i++;
            }
            // Returns true for every tile, so a long press is always consumed here.
            return true;
        }
    };

    /**
     * Routes by the tile's app type: 0 opens the detail URL in MyWebView, 1 looks up a
     * server-configured app by title, 2 goes to the built-in modules, 3 does nothing, 4 opens
     * split document or workflow screens, and 5 opens notifylist with the detail URL as its model.
     * Any other tile is either the add-app tile, recognised by its label, or a user-added app
     * launched by title.
     */
    private void newVersionClickItem(String detailUrl, String title, String appType, String id, String downloadUrl) {
        if ("0".equals(appType)) {//appType==0使用webview

            Intent i = new Intent(siximage.this, MyWebView.class);
            i.putExtra("detail_url", detailUrl);
            startActivity(i);

        } else if ("1".equals(appType)) {
            localAppForServerSetting(title);
        } else if ("2".equals(appType)) {
            innerApp(detailUrl, title, false);
        } else if ("3".equals(appType)) {
            //分离型模块
        } else if ("4".equals(appType)) {
            //公文审批
            splitApp(detailUrl, title, id);
        } else if ("5".equals(appType)) {
            //通知公告类模块
            Intent i = new Intent(siximage.this, notifylist.class);
            i.putExtra("title", title);
            i.putExtra("model", detailUrl);
            startActivity(i);
        } else if ("添加应用".equals(title)) {
            System.out.println("点击了添加应用。");
            Intent i = new Intent(siximage.this, myAppList.class);
            startActivityForResult(i, ADD_OTHER_APP);
            // Location updates are stopped whenever the user leaves for another screen from here.
            mLocClient.stop();
        } else {//本地已安装的APP
            localAppForUserAdd(title);
        }
    }

    /**
     * Opens notifylist for the given model only when id is notify; any other id does nothing.
     */
    private void handleFiveTypeApp(String appName, String title, String id) {
        if ("notify".equals(id)) {
            Intent i = new Intent(siximage.this, notifylist.class);
            i.putExtra("title", title);
            i.putExtra("model", appName);
            startActivity(i);
        }

    }

    /**
     * Matches appName by prefix in order, so the longer custom_document and custom_workflow
     * prefixes must stay before the plain custom check, which would otherwise catch them too. A
     * name that matches no prefix opens nothing.
     */
    private void splitApp(String appName, String title, String id) {
        if (appName.startsWith("custom_document")) {
            Intent i = new Intent(siximage.this, DocToDoAndOverActivity.class);
            i.putExtra("id", id);
            startActivity(i);
        } else if (appName.startsWith("docread")) {
            Intent i = new Intent(siximage.this, DocUnreadAndAlreadyReadAct.class);
            i.putExtra("id", id);
            startActivity(i);
        } else if (appName.startsWith("docinbox")) {
            Intent i = new Intent(siximage.this, DocUnSignAndAreadySignAct.class);
            i.putExtra("id", id);
            startActivity(i);
        } else if (appName.startsWith("custom_workflow")) {
            Intent i = new Intent(siximage.this, WorkflowTodoAndOverAct.class);
            i.putExtra("id", id);
            startActivity(i);
        } else if (appName.startsWith("filepublic")) {
            Intent i = new Intent(siximage.this, FileSplitActivity.class);
            i.putExtra("id", id);
            // Public and private files open the same screen and are told apart by ftype.
            i.putExtra("ftype", "public");
            i.putExtra("title", title);
            startActivity(i);
        } else if (appName.startsWith("fileprivate")) {
            Intent i = new Intent(siximage.this, FileSplitActivity.class);
            i.putExtra("id", id);
            i.putExtra("ftype", "personal");
            i.putExtra("title", title);
            startActivity(i);
        } else if (appName.startsWith("custom")) {
            Intent i = new Intent(siximage.this, UserCustomeActivity.class);
            i.putExtra("id", id);
            i.putExtra("title", title);
            startActivity(i);
        }
    }


    /**
     * Launches the first mAppList app whose name equals the title. For a package that is not
     * installed, the launch intent is null, so startActivity throws and the catch shows a
     * not-installed toast.
     */
    private void localAppForUserAdd(String mgsTitle) {
        int i = 0;
        while (i < mAppList.size()) {
            if (mAppList.get(i).appName.equals(mgsTitle)) {
                String packageName = mAppList.get(i).packageName;
                try {
                    startActivity(getPackageManager()
                            .getLaunchIntentForPackage(packageName));
                } catch (Exception e) {
                    Toast.makeText(siximage.this,
                            "没有安装此应用:" + mAppList.get(i).appName,
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
            i++;
        }
    }

    /**
     * Finds the first userAppList entry with this title. A package field starting with http is
     * opened as a web page; anything else is launched as an installed package.
     */
    private void localAppForServerSetting(String msgTitle) {
        int i = 0;
        while (i < userAppList.size()) {
            if (userAppList.get(i).appName.equals(msgTitle)) {
                final String packageName = userAppList.get(i).packageName;
                //判断是不是网络链接，如果是网路链接则跳转到Webview界面
                if (packageName.startsWith("http")) {
                    Intent i1 = new Intent(siximage.this, MyWebView.class);
                    i1.putExtra("detail_url", packageName);
                    startActivity(i1);
                } else {
                    try {
                        startActivity(getPackageManager()
                                .getLaunchIntentForPackage(packageName));
                    } catch (Exception e) {
                        // When the package cannot be launched, the user is offered a download of
                        // the entry's APK. It is saved as the app name plus .apk and installed
                        // when downloadprogress returns.
                        final String appName = userAppList.get(i).appName;
                        final String apkDownloadUrl = userAppList.get(i).apkDownloadUrl;
                        new AlertDialog.Builder(siximage.this)
                                .setTitle("本机无此应用!")
                                .setIcon(android.R.drawable.ic_menu_info_details)
                                .setMessage("您并未安装" + appName + "，是否下载安装？")
                                .setPositiveButton("确认",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                try {
                                                    downloadfile(
                                                            apkDownloadUrl,
                                                            appName + ".apk");
                                                } catch (Exception e1) {
                                                    Log.e("siximage", e1.getMessage());
                                                }
                                            }
                                        }
                                )
                                .setNegativeButton("取消", null)
                                .create().show();
                    }
                }
                break;
            }
            i++;
        }
    }

    //跳转到内部应用
    private void innerApp(String detailUrl, String title, boolean isOldVersion) {
        // Compares detailUrl with the gridtext entries in order and opens the first matching
        // screen, stopping location updates each time. Indices 17 to 20 also need the matching
        // substring in components.
        if (detailUrl.equals(gridtext[0])) {
            Intent i = new Intent(siximage.this, emailTable.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[1])) {
            Intent i = new Intent(siximage.this, notifylist.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[2])) {
            Intent i = new Intent(siximage.this, workflowTable.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[3])) {
            Intent i = new Intent(siximage.this, newslist.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[4])) {
            Intent i = new Intent(siximage.this, calendarlist.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[5])) {
            Intent i = new Intent(siximage.this, diarylist.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[6])) {
            Intent i = new Intent(siximage.this, filelist.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[7])) {
            Intent i = new Intent(siximage.this, contactsearch.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[8])) {
            Intent i = new Intent(siximage.this, weatherview.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[9])) {
            Intent i = new Intent(siximage.this, hrlist.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[10])) {
            Intent i = new Intent(siximage.this, documentTable2.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[11])) {
            Intent i = new Intent(siximage.this, timelinelist.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[12])) {
            Intent i = new Intent(siximage.this, supervisionlist.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[13])) {
            Intent i = new Intent(siximage.this, CaptureActivity.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[14])) {
            Intent i = new Intent(siximage.this, collectlist.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[15])) {
            Intent i = new Intent(siximage.this, meetinglist.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[16])) {
            Intent i = new Intent(siximage.this, LeaderSchedule.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[17])) {
            // contains is a substring test, so any components text that holds accident unlocks
            // this screen.
            if (!TextUtils.isEmpty(components) && components.contains("accident")) {
                Intent i = new Intent(siximage.this, accidentTableList.class);
                i.putExtra("title", title);
                startActivity(i);
                mLocClient.stop();
            } else {
                Toast.makeText(siximage.this, getString(R.string.no_buy), Toast.LENGTH_LONG).show();
            }
        } else if (detailUrl.equals(gridtext[18])) {
            if (!TextUtils.isEmpty(components) && components.contains("illegal")) {
                Intent i = new Intent(siximage.this, IllegalParkingList.class);
                i.putExtra("title", title);
                startActivity(i);
                mLocClient.stop();
            } else {
                Toast.makeText(siximage.this, getString(R.string.no_buy), Toast.LENGTH_LONG).show();
            }
        } else if (detailUrl.equals(gridtext[19])) {
            if (!TextUtils.isEmpty(components) && components.contains("footprint")) {
                Intent i = new Intent(siximage.this, Footprint.class);
                i.putExtra("title", title);
                startActivity(i);
                mLocClient.stop();
            } else {
                Toast.makeText(siximage.this, getString(R.string.no_buy), Toast.LENGTH_LONG).show();
            }
        } else if (detailUrl.equals(gridtext[20])) {
            if (!TextUtils.isEmpty(components) && components.contains("attendance")) {
                Intent i = new Intent(siximage.this, MotivateCheck.class);
                i.putExtra("title", title);
                startActivity(i);
                mLocClient.stop();
            } else {
                Toast.makeText(siximage.this, getString(R.string.no_buy), Toast.LENGTH_LONG).show();
            }
        } else if (detailUrl.equals(gridtext[21])) {
            Intent i = new Intent(siximage.this, PeriodicalList.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[22])) {
            Intent i = new Intent(siximage.this, DiscussAreaList.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[23])) {
            Intent i = new Intent(siximage.this, NewWeatherview.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (detailUrl.equals(gridtext[24])) {
            Intent i = new Intent(siximage.this, NoteCategoryList.class);
            i.putExtra("title", title);
            startActivity(i);
            mLocClient.stop();
        } else if (title.equals("添加应用")) {
            // The add-app tile opens the picker whose result onActivityResult handles under
            // ADD_OTHER_APP.
            System.out.println("点击了添加应用。");
            Intent i = new Intent(siximage.this, myAppList.class);
            startActivityForResult(i, ADD_OTHER_APP);
            mLocClient.stop();
        } else {
            //本地已安装的APP
            if (isOldVersion) {
                // Only the old-version path falls back to title lookups here. Both loops run, so a
                // title present in mAppList and in userAppList is looked up in each list.
                int i = 0;
                while (i < mAppList.size()) {
                    if (mAppList.get(i).appName.equals(title)) {
                        String packageName = mAppList.get(i).packageName;
                        try {
                            startActivity(getPackageManager()
                                    .getLaunchIntentForPackage(packageName));
                        } catch (Exception e) {
                            Toast.makeText(siximage.this,
                                    "没有安装此应用:" + mAppList.get(i).appName,
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    i++;
                }

                int j = 0;
                while (j < userAppList.size()) {
                    if (userAppList.get(j).appName.equals(title)) {
                        String packageName = userAppList.get(j).packageName;
                        //判断是不是网络链接，如果是网路链接则跳转到Webview界面
                        if (packageName.startsWith("http")) {
                            Intent i1 = new Intent(siximage.this, MyWebView.class);
                            i1.putExtra("detail_url", packageName);
                            startActivity(i1);
                        } else {
                            try {
                                startActivity(getPackageManager()
                                        .getLaunchIntentForPackage(packageName));
                            } catch (Exception e) {
                                final String appName = userAppList.get(j).appName;
                                final String apkDownloadUrl = userAppList.get(j).apkDownloadUrl;
                                new AlertDialog.Builder(siximage.this)
                                        .setTitle("本机无此应用!")
                                        .setIcon(android.R.drawable.ic_menu_info_details)
                                        .setMessage("您并未安装" + appName + "，是否下载安装？")
                                        .setPositiveButton("确认",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog, int which) {
                                                        try {
                                                            downloadfile(
                                                                    apkDownloadUrl,
                                                                    appName + ".apk");
                                                        } catch (Exception e1) {
                                                            Log.e("siximage", e1.getMessage());
                                                        }
                                                    }
                                                }
                                        )
                                        .setNegativeButton("取消", null)
                                        .create().show();
                            }
                        }
                        break;
                    }
                    j++;
                }
            }
        }
    }

    // 设置定位参数
    private void setLocationOption() {
        // Builds a fresh option set and applies it to the client shared through the Userinfo
        // application object; this method does not start the client.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); //打开GPS
        option.setCoorType("bd09ll"); //返回的定位结果是百度经纬度
        option.setScanSpan(5000);   //设置发起定位请求的间隔时间为5000ms
        option.setIsNeedAddress(true);   //返回的定位结果包含地址信息
        mLocClient.setLocOption(option);
    }


    /**
     * Public with a single View parameter, the signature Android requires for a layout onClick
     * handler; it opens SignInView.
     */
    public void Location(View view) {
        Intent i = new Intent(siximage.this, SignInView.class);
        startActivity(i);
    }

    /**
     * Hooks page changes on the ScrollLayout, so each switch of page fetches the badge counts
     * again.
     */
    class DataLoading {
        private int count;

        public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
            // Records how many pages existed at bind time; MyHandler binds only after adding them.
            this.count = scrollViewGroup.getChildCount();
            scrollViewGroup.setOnScreenChangeListenerDataLoad(new ScrollLayout.OnScreenChangeListenerDataLoad() {
                @Override
                public void onScreenChange(int currentIndex) {
                    generatePageControl(currentIndex);
                    System.out.println("siximage---DataLoading---onScreenChange()");
                    new CheckNew().execute();
                }
            });
        }

        private void generatePageControl(int currentIndex) {
            int count = this.count;
        }
    }

    //监听推送广播，收到新消息时刷新角标
    private class DataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // oadata must be present in the broadcast. Only payloads starting with n^ trigger a
            // badge refresh; all others are ignored.
            String oadata = intent.getStringExtra("oadata");
            if (oadata.startsWith("n^")) {
                new CheckNew().execute();
            }
        }
    }

    /**
     * Runs GetNewPush with INIT as the module list on a background thread. Then, on the main
     * thread, it tells each page adapter to redraw from the updated tile maps; the result value 1
     * is not read.
     */
    private class CheckNew extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... arg0) {
            GetNewPush("INIT");
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            for (AppAdapter myAdapter : myAdapterList) {
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Only sends the rebuild message; MyHandler does the actual page building on the main thread.
     */
    class MyThread implements Runnable {
        @Override
        public void run() {
            // 任何UI控件更新不能放在这里，通过Handler通知主线程
            Message myMessage = new Message();
            Bundle b = new Bundle();
            b.putString("rmsg", "1");
            myMessage.setData(b);
            myHandler.sendMessage(myMessage);//发送消息
        }

    }

    //获取App图标
    private class GetAppIconTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * One task per missing icon. It downloads off the main thread with the session cookie and,
         * on success, saves the bitmap under the timestamped cache name and swaps it into the tile
         * at itemindex. A null download keeps the placeholder and saves nothing, so the next start
         * tries again.
         */
        String title = null;
        String imagename = null;
        int itemindex = 0;

        protected GetAppIconTask(String title, String imagename, int itemindex) {
            this.title = title;
            this.imagename = imagename;
            this.itemindex = itemindex;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return httpRequest.GetImageBitmap(OaUrl + params[0], Psession);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                mySDcardFile.saveBitMap(imagename, result);
                changeAppIcon(title, result, itemindex);
            }
            super.onPostExecute(result);
        }
    }

}
