/*
 * Builds the rows of a group chat list from a caller-owned LinkedList of ChatEntity and fills each
 * row by message kind: text with emoji images or a "lat|lon|address" location, voice, image, or
 * file attachment. getView inflates a new layout for every call and binds click handlers and a
 * PopupList menu to the content view. Voice clips are stored under a VoiceMessage folder on
 * external storage. The play handler starts a DownVoice task when the clip is missing, and that
 * task clicks the button again once the file is stored. Images load through ImageLoader while
 * DownImage writes a local copy for later rows. Menu actions delete through requestDeleteOneMsg,
 * copy to the clipboard, download through downloadFile, or forward through the listener set by
 * setWeiXunForwardListener.
 */
package com.td.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.td.constans.MyConstans;
import com.td.ui.widget.PopupList;
import com.td.ui.widget.WeiXunPickDialog;
import com.td.ui.widget.WeiXunPickDialogListener;
import com.td.utils.ToastUtils;
import com.td.view.GroupMessageview;
import com.td.view.downloadprogress;
import com.td.view.imageview;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This is the Adapter for diffirent Contents Listview in ChatWindow
 */
public class GroupChatAdapter extends BaseAdapter {

    // return if the item can be clicked
    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled, this tells the ListView that rows are not uniformly enabled, so
        // it does not handle row clicks itself.
        return false;
    }

    // return if the item at position can be clicked
    @Override
    public boolean isEnabled(int arg0) {
        // Every position reports disabled, so ListView item clicks and selection never fire; all
        // interaction comes from the listeners that getView attaches to views inside the row.
        return false;
    }

    /**
     * Static root folder under external storage; ALBUM_PATH and Second_PATH are derived from it
     * once, when each adapter instance is created.
     */
    public static String FirstFolder = "TongDa/WeiXun";
    // the information list in this listview ,and I use a custom Chatentity
    private LinkedList<ChatEntity> list;
    private Context ctx;
    /**
     * One player is shared by every row; each play click creates a new one, and the pause branch
     * acts on whichever player was created last.
     */
    private MediaPlayer mp;
    private BitmapUtils bitmapUtils;
    String SecondFolder = "VoiceMessage";
    /**
     * Resolved once at construction, giving "<external storage>/TongDa/WeiXun/" and, below it,
     * "<external storage>/TongDa/WeiXun/VoiceMessage/".
     */
    String ALBUM_PATH = Environment.getExternalStorageDirectory() + File.separator + FirstFolder + File.separator;
    String Second_PATH = ALBUM_PATH + SecondFolder + File.separator;
    /**
     * Adapter-wide rather than per row: while any clip plays, a click on any voice button takes
     * the pause branch instead of starting that row's clip.
     */
    private boolean isplaying = false;
    private AnimationDrawable anim;
    /**
     * Psession is sent as a session cookie; messageurl prefixes voice downloads, while OaUrl
     * prefixes image, file, delete and download URLs.
     */
    private String Psession, messageurl, OaUrl;
    private float density;
    private int screenWidth;
    private ListView listview;
    private AsyncImageLoader asyncImageLoader;
    private SharedPreferences shared;
    private final String TAG = getClass().getSimpleName();
    private final String phpsessidName;
    private IWeiXunGoupForwardListener weiXunForwardListener;
    /**
     * Server web version read from preferences and compared as a plain string to choose between
     * the older and newer popup menus.
     */
    private final String webVersion;

    /**
     * Stores references and reads OaUrl and Web_version from the "login" preferences once, so
     * later changes to those values are not seen. A missing Web_version gives "", which compares
     * below any non-empty version, so the older menus are used.
     */
    public GroupChatAdapter(GroupMessageview context, LinkedList<ChatEntity> msglist, ListView listView, String psession,
                            String messageurl, float density, int screenWidth) {
        // clipBoard is a final field declared further down and is assigned here before any handler
        // can use it.
        clipBoard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ctx = context;
        // Cookie name for delete requests comes from a string resource, whereas getvoicefile sends
        // a fixed cookie name.
        phpsessidName = this.ctx.getString(R.string.sessid_name);
        this.screenWidth = screenWidth;
        list = msglist;
        Psession = psession;
        this.messageurl = messageurl;
        this.density = density;
        bitmapUtils = new BitmapUtils(this.ctx);
        shared = ctx.getSharedPreferences("login", Context.MODE_PRIVATE);
        OaUrl = shared.getString("OaUrl", "");
        webVersion = shared.getString("Web_version", "");

        asyncImageLoader = new AsyncImageLoader();

        // Kept so that a successful delete can re-attach this adapter and force the list to
        // redraw.
        listview = listView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The id is just the position, so after a delete every later message takes a different id.
        return arg0;
    }

    /**
     * Overwritten by every image row; DownImage copies the value when it is constructed, so later
     * rows do not change the target of a pending save.
     */
    private String imagePath = "";

    @Override
    public View getView(final int position, final View convertview, ViewGroup arg2) {
        //从传入的数据里拿到一条数据
        final ChatEntity entity = list.get(position);
        // 声明参加上下文的view对象
        int chatlayoutID;
        //接收的消息使用左侧布局，发出的消息使用右侧布局
        chatlayoutID = entity.getLayoutID();
        // Fresh wrapper for each row; inflating with attachToRoot true makes the layout's views
        // children of it, so the findViewById calls below search only this row.
        final LinearLayout chatlayout = new LinearLayout(ctx);
        //动态加载两种布局
        LayoutInflater myInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 绑定聊天框
        myInflater.inflate(chatlayoutID, chatlayout, true);
        //定义需要用到的一些控件
        final TextView duration = (TextView) chatlayout.findViewById(R.id.textduration);
        final TextView text = (TextView) chatlayout.findViewById(R.id.txvInfo);
        final TextView send_time = (TextView) chatlayout.findViewById(R.id.send_timeText);
        // 绑定聊天内容
        final ImageView iv = (ImageView) chatlayout.findViewById(R.id.avatar);
        final Button bt = (Button) chatlayout.findViewById(R.id.button1);
        final ImageView pic = (ImageView) chatlayout.findViewById(R.id.imageView2);
        LinearLayout locationLayout = (LinearLayout) chatlayout.findViewById(R.id.location_ll);
        ImageView locationIcon = (ImageView) chatlayout.findViewById(R.id.icon_location);
        TextView locationTx = (TextView) chatlayout.findViewById(R.id.location_text);
        ImageView imagepic = (ImageView) chatlayout.findViewById(R.id.icon_image);
        final Button btncopy = (Button) chatlayout.findViewById(R.id.btncopy);
        final TextView sendNameTv = (TextView) chatlayout.findViewById(R.id.send_nameText);
        RelativeLayout fileTypeRl = (RelativeLayout)chatlayout.findViewById(R.id.file_relativelayout);
        ImageView fileTypeIv = (ImageView)chatlayout.findViewById(R.id.file_type_pic_iv);
        TextView fileNameTv = (TextView)chatlayout.findViewById(R.id.file_name_tv);
        TextView fileSizeTv = (TextView)chatlayout.findViewById(R.id.file_size_tv);

        final String avatarUrl = entity.getavatar_Url();
        final String msg_type_name = entity.getMsg_type_name();
        final String send_name = entity.getSend_name();
        // the chat message type (0 text/location, 1 voice, 2 image, 3 file)
        final String messageKind = entity.getisvoicemsg();
        final int layoutID = chatlayoutID;
        final String attachment_url = entity.getattachment_url();
        final String attachment_name = entity.getattachment_name();
        // 设置显示发送者名字
        sendNameTv.setVisibility(View.VISIBLE);
        sendNameTv.setText(send_name);

        // Hides the copy button when it receives a message whose what value is positive.
        final Handler copyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Auto dismiss the copy button
                if (msg.what > 0) {
                    btncopy.setVisibility(View.GONE);
                }
            }
        };

        // play the animation set as voice message hint animation
        anim = new AnimationDrawable();
        chatlayout.setOnClickListener(new View.OnClickListener() {
            //click on the background view to dismiss the copy button
            @Override
            public void onClick(View v) {
                btncopy.setVisibility(View.GONE);
            }
        });

        // if the message is text message, set the text into the textview, and set
        // the voice button and imageview as gone
        if ("0".equalsIgnoreCase(messageKind)) {
            // Html.fromHtml removes markup and entities first, so the location pattern is tested
            // against plain text.
            String contentText = entity.getContent();
            contentText = Html.fromHtml(contentText).toString();
            // Example: "31.2304|121.4737|Main Street" gives latitude "31.2304" (before the first
            // '|'), lontitude "121.4737" (between the first and last '|') and address "Main
            // Street".
            if (isLocation(contentText)) {
                final String latitude = contentText.substring(0, contentText.indexOf("|"));
                final String lontitude = contentText.substring(contentText.indexOf("|") + 1,
                        contentText.lastIndexOf("|"));
                String address = contentText.substring(contentText.lastIndexOf("|") + 1);
                text.setVisibility(View.GONE);
                locationIcon.setVisibility(View.VISIBLE);
                bt.setVisibility(View.GONE);
                pic.setVisibility(View.GONE);
                locationLayout.setVisibility(View.VISIBLE);
                locationTx.setText(address);
                locationLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The coordinates are passed as Double extras, parsed from the strings cut
                        // out above.
                        Intent intent = new Intent(ctx, MyBaiduMap.class);
                        intent.putExtra("isShowLocation", true);
                        intent.putExtra("latitude", Double.valueOf(latitude));
                        intent.putExtra("lontitude", Double.valueOf(lontitude));
                        ctx.startActivity(intent);
                    }
                });
                // Menu type 1: any item chosen leads to deleting the message.
                String[] iteamString = ctx.getResources().getStringArray(R.array.weixun_itemtext_one);
                List<String> listStr = Arrays.asList(iteamString);
                setPopupView(locationLayout, position, listStr, 1);
            } else {
                bt.setVisibility(View.GONE);
                pic.setVisibility(View.GONE);
                // Leaves 140 dp of the screen width for avatar and margins; for example, 1080 px
                // at density 3 gives 1080 - 420 = 660 px.
                text.setMaxWidth((int) (screenWidth - 140 * density));
                // The raw content is passed, not the stripped text, so handleText can still find
                // emoji codes and turn them into inline images.
                handleText(entity.getContent(), text);

                btncopy.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Copies the text as currently displayed, which is the output of
                        // handleText and not the stored content.
                        clipBoard.setText(text.getText());
                        btncopy.setVisibility(View.GONE);
                    }
                });

                // String comparison goes character by character, not numerically. Versions at or
                // above this one get menu type 4 (forward, copy, delete); older ones get type 2
                // (copy, delete).
                if (webVersion.compareTo("2.0.20170731") >= 0) {
                    String[] iteamString = ctx.getResources().getStringArray(R.array.weixun_itemtext_four);
                    List<String> listStr = Arrays.asList(iteamString);
                    setPopupView(text, position, listStr, 4);
                } else {
                    String[] iteamString = ctx.getResources().getStringArray(R.array.weixun_itemtext_two);
                    List<String> listStr = Arrays.asList(iteamString);
                    setPopupView(text, position, listStr, 2);
                }
            }
        } else if (messageKind.equals("1")) { // if it is voice message,
            //set the textduration  as the duration time,and add onclicklistener to the
            //voice button to listen to the voice message
            //the imageview set as gone, and the textview as the duration too

            String durationStr = !TextUtils.isEmpty(entity.getDuration())?entity.getDuration():"0";
            int durationSec = Integer.parseInt(durationStr);
            // Button width grows with length: under 5 s it is 75 dp; 5 to 9 s gives 15 dp per
            // second, so 7 s gives 105 dp; 10 s and longer is capped at 150 dp.
            if (durationSec < 5) {
                bt.setWidth((int) (75 * density));
            } else if (durationSec > 4 && durationSec < 10) {
                int width = durationSec * 15;
                bt.setWidth((int) (width * density));
            } else {
                bt.setWidth((int) (150 * density));
            }
            text.setVisibility(View.GONE);
            duration.setVisibility(View.VISIBLE);
            // Shows the raw duration followed by a double quote as the seconds mark, for example
            // 7".
            duration.setText(entity.getDuration() + "\"");
            bt.setOnClickListener(new View.OnClickListener() {
                // 当按下，文件不存在时，首先将音频文件下载，并且存放到SD卡的VoiceMessage文件夹下
                // when clicked ,if the voice file is not exist, first download it into ,and
                // save to SD card folder named "VoiceMessage"
                @Override
                public void onClick(View v) {
                    // A later click does not resume this player; the else branch builds a new one
                    // and plays the clip from the start.
                    if (isplaying) {
                        mp.pause();
                        isplaying = false;
                        anim.stop();

                    } else {
                        mp = new MediaPlayer();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            // when finish played, release the player and stop anim
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Releases the player that finished and restores the still icon
                                // that matches the row's layout, so the next click starts from a
                                // clean state.
                                mp.release();
                                anim.stop();
                                // 播放完毕，把语音图标背景设置回来
                                // set the background of the voice icon back after playing
                                isplaying = false;

                                if (layoutID == R.layout.group_chata) {
                                    pic.setBackgroundResource(R.drawable.voiceplaya);
                                } else {
                                    pic.setBackgroundResource(R.drawable.voiceplayb);
                                }
                            }

                        });

                        // the background of the voice icon is the playing animation
                        Drawable d = pic.getBackground();
                        anim = (AnimationDrawable) d;

                        try {
                            // The file name comes from the message. A name that resolves outside
                            // VoiceMessage, such as one with "../", is never read here and goes to
                            // the download path, where getvoicefile rejects it.
                            File voiceFile = new File(Second_PATH + "/" + entity.getattachment_name());
                            String path;
                            // if the voice file is not exist, DownVoice downloads it off the UI thread
                            // and then clicks the button again, which plays the stored copy
                            if (voiceFile.exists() && isInsideFolder(new File(Second_PATH), voiceFile)) {
                                path = voiceFile.getPath();
                            } else {
                                // The new player is not needed yet, so it is released; DownVoice
                                // clicks the button again once the file is stored.
                                mp.release();
                                new DownVoice(v, attachment_url, attachment_name).execute();
                                return;
                            }
                            FileInputStream fis = new FileInputStream(path);
                            mp.setDataSource(fis.getFD());
                            mp.prepare();
                            mp.start();
                            isplaying = true;
                            // Calling stop before start makes the animation restart from its first
                            // frame.
                            anim.stop();
                            anim.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Voice messages get menu type 1: any item chosen deletes the message.
            String[] iteamString = ctx.getResources().getStringArray(R.array.weixun_itemtext_one);
            List<String> listStr = Arrays.asList(iteamString);
            setPopupView(bt, position, listStr, 1);

        }
        //如果是图片消息,优先显示本地缓存的图片
        else if (messageKind.equals("2")) {

            //本地SDk图片缓存路径
            imagepic.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            bt.setVisibility(View.GONE);
            pic.setVisibility(View.GONE);
            // Local copy of the image, named after the attachment, inside the message file cache
            // folder.
            imagePath = MyConstans.WEI_XUN_FILE_CACHE + "/" + attachment_name;
            File file = new File(imagePath);
            // False when the attachment name resolves outside the cache folder; such images are
            // only shown from the network and never saved.
            boolean cacheable = isInsideFolder(new File(MyConstans.WEI_XUN_FILE_CACHE), file);
            if (cacheable && file.exists()) {
                //读取本地图片显示
                ImageLoader.getInstance().displayImage("file://" + file.getAbsoluteFile().toString(), imagepic);
            } else {
                // The full URL is percent-decoded before loading, so "%20" becomes a space; a
                // decoding failure keeps the undecoded URL.
                String picurl = OaUrl + attachment_url;
                try {
                    picurl = URLDecoder.decode(picurl, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                //显示网络图片并且缓存到SDCard中
                ImageLoader.getInstance().displayImage(picurl, imagepic);
                //缓存图片到本地
                if (cacheable) {
                    // Downloads the image a second time, apart from ImageLoader, and saves it so
                    // that later getView calls take the local branch.
                    new DownImage(attachment_url, attachment_name, imagePath).execute();
                }
            }
            // 点击图片，查看大图
            // when clicked,enlarge the picture
            imagepic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i;
                    try {
                        // The viewer receives the URL without decoding, together with the file
                        // name and session, so it can fetch the picture itself.
                        i = new Intent(ctx, imageview.class);
                        String picurl = OaUrl + attachment_url;
                        i.putExtra("picurl", picurl);
                        i.putExtra("filename", attachment_name);
                        i.putExtra("type", "message");
                        i.putExtra("Psession", Psession);
                        ctx.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Newer servers get menu type 3 (forward, download, delete); older ones get type 1
            // (delete only).
            if (webVersion.compareTo("2.0.20170731") >= 0) {
                String[] iteamString = ctx.getResources().getStringArray(R.array.weixun_itemtexts_three);
                List<String> listStr = Arrays.asList(iteamString);
                setPopupView(imagepic, position, listStr, 3);
            } else {
                String[] iteamString = ctx.getResources().getStringArray(R.array.weixun_itemtext_one);
                List<String> listStr = Arrays.asList(iteamString);
                setPopupView(imagepic, position, listStr, 1);
            }
        } else if ("3".equalsIgnoreCase(messageKind)) {
            imagepic.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            bt.setVisibility(View.GONE);
            pic.setVisibility(View.GONE);
            fileTypeRl.setVisibility(View.VISIBLE);
            final String attachment_exp = entity.getAttachment_exp();
            final String file_name = entity.getattachment_name();
            String fileSize = "";
            // Turns a byte count such as 2048 into a short size text for display; if the size is
            // not a number, the raw value is shown instead.
            try {
                fileSize = Formatter.formatFileSize(ctx, Long.valueOf(entity.getAttachment_size()));
            } catch (NumberFormatException e) {
                Log.e("--ChatAdapter--", e.getMessage());
                fileSize = entity.getAttachment_size();
            }
            // The icon is chosen by extension, ignoring case; any extension not listed gets the
            // generic icon.
            if (attachment_exp.equalsIgnoreCase("doc") || attachment_exp.equalsIgnoreCase("docx")) {
                fileTypeIv.setBackgroundResource(R.mipmap.file_icon_word);
            } else if (attachment_exp.equalsIgnoreCase("xls") || attachment_exp.equalsIgnoreCase("xlsx")) {
                fileTypeIv.setBackgroundResource(R.mipmap.file_icon_excel);
            } else if (attachment_exp.equalsIgnoreCase("ppt") || attachment_exp.equalsIgnoreCase("pptx")) {
                fileTypeIv.setBackgroundResource(R.mipmap.file_icon_ppt);
            } else if (attachment_exp.equalsIgnoreCase("pdf")) {
                fileTypeIv.setBackgroundResource(R.mipmap.file_icon_pdf);
            } else if (attachment_exp.equalsIgnoreCase("txt")) {
                fileTypeIv.setBackgroundResource(R.mipmap.file_icon_txt);
            } else if (attachment_exp.equalsIgnoreCase("aip")) {
                fileTypeIv.setBackgroundResource(R.mipmap.file_icon_aip);
            } else if (attachment_exp.equalsIgnoreCase("rar")) {
                fileTypeIv.setBackgroundResource(R.mipmap.file_icon_rar);
            } else if (attachment_exp.equalsIgnoreCase("zip")) {
                fileTypeIv.setBackgroundResource(R.mipmap.file_icon_zip);
            } else if (attachment_exp.equalsIgnoreCase("jpg") || attachment_exp.equalsIgnoreCase("jpeg") || attachment_exp.equalsIgnoreCase("png")
                    || attachment_exp.equalsIgnoreCase("gif")) {
                fileTypeIv.setBackgroundResource(R.mipmap.file_icon_image);
            } else {
                fileTypeIv.setBackgroundResource(R.mipmap.file_icon_other);
            }
            //设置文件名
            fileNameTv.setText(file_name);
            //文件大小
            fileSizeTv.setText(fileSize);
            //点击显示文件
            fileTypeRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the click does nothing; an unparsable size is passed on
                    // as 0.
                    if (weiXunForwardListener != null) {
                        long file_size = 0;
                        try {
                            file_size = Long.valueOf(entity.getAttachment_size());
                        } catch (NumberFormatException e) {
                            Log.e("--ChatAdapter--", e.getMessage());
                        }
                        weiXunForwardListener.onShowFile(entity.getattachment_url(), file_name, file_size);
                    }
                }
            });
            if (webVersion.compareTo("2.0.20170731") >= 0) {
                String[] iteamString = ctx.getResources().getStringArray(R.array.weixun_itemtexts_three);
                List<String> listStr = Arrays.asList(iteamString);
                setPopupView(fileTypeRl, position, listStr, 3);
            } else {
                String[] iteamString = ctx.getResources().getStringArray(R.array.weixun_itemtext_one);
                List<String> listStr = Arrays.asList(iteamString);
                setPopupView(fileTypeRl, position, listStr, 1);
            }
        }

        // set the time as the send time and the verify text.
        // if the  chat is me, the text verify on the left of time, or on the right
        if (layoutID == R.layout.chata) {
            // For layout chata the time comes before the type name; for any other layout the order
            // is reversed.
            send_time.setText(entity.getsend_Time() + "  " + msg_type_name);
        } else {
            send_time.setText(msg_type_name + "  " + entity.getsend_Time());
        }

        //头像加载
        iv.setTag(avatarUrl);
        Drawable cachedImage = asyncImageLoader.loadDrawable(avatarUrl, new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                ImageView imageViewByTag = (ImageView) chatlayout.findViewWithTag(imageUrl);
                if (imageViewByTag != null) {
                    imageViewByTag.setImageDrawable(imageDrawable);
                }
            }
        });
        // Shows the default avatar until the loader calls back with the image.
        if (cachedImage == null) {
            iv.setImageResource(R.mipmap.avatar0);
        } else {
            iv.setImageDrawable(cachedImage);
        }

        return chatlayout;
    }

    // get the file by url; this blocks for the whole download, so it must not run on the UI thread
    public String getvoicefile(String voiceurl, String voicename) throws Exception {
        String Realurl = messageurl + voiceurl;
        HttpPost httpost = new HttpPost(Realurl);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        httpost.addHeader("Cookie", "GOASESSID=" + Psession);
        InputStream in = null;
        // send http request
        try {
            httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                in = httpResponse.getEntity().getContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] voiceBytes;
        // create the folder
        File album = new File(ALBUM_PATH);
        // mkdirs also creates missing parent folders, such as TongDa.
        if (!album.exists()) {// if the folder is not exist, create it with its parents
            album.mkdirs();
        }

        File voiceDir = new File(Second_PATH);
        if (!voiceDir.exists()) {
            // A single mkdir is enough here because the parent was created just above.
            voiceDir.mkdir();
        }

        // create the file
        File file = new File(voiceDir.getPath() + "/" + voicename);
        // Names that resolve outside the voice folder are rejected before anything is written; the
        // response stream is closed first.
        if (!isInsideFolder(voiceDir, file)) {
            if (in != null) {
                in.close();
            }
            throw new IOException("Invalid file name: " + voicename);
        }
        String path = file.getPath();
        try {
            // read before creating the file, so a failed download leaves no empty file behind
            voiceBytes = ReadInputStream(in);
            file.createNewFile();
            // write the bytes into the file
            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(voiceBytes);
            outStream.close();
            in.close();

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return path;

    }

    /**
     * Both paths are canonicalised, which resolves ".." and links. Example: base
     * ".../VoiceMessage" and ".../VoiceMessage/../x.amr" give ".../x.amr", which is false. The
     * added separator stops ".../VoiceMessageOld/x" from matching, and the base folder itself is
     * also false. A resolution error returns false.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks and closes it. The caller must pass a
     * non-null stream; a null one throws on the first read.
     */
    public static byte[] ReadInputStream(InputStream instream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // create a buffer
        byte[] buffer = new byte[1024];
        int len = 0;
        // if read to the end of the stream, read() would break;
        while ((len = instream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len); // write the data into a
            // cache
        }
        // close the stream
        instream.close();
        // return the bytes read in byte array
        return outStream.toByteArray();
    }

    /**
     * Uses the text-only android.text.ClipboardManager obtained in the constructor.
     */
    private final ClipboardManager clipBoard;

    // latitude|longitude|address
    private Boolean isLocation(String content) {
        String regex = "\\d{1,2}\\.\\d{1,6}\\|\\d{1,3}\\.\\d{1,6}\\|.*";
        Pattern patt = Pattern.compile(regex);
        return patt.matcher(content).matches();
    }

    /**
     * Shows a pick dialog whose delete item sends the delete request and whose copy item copies
     * the given content; ishide_copy is passed straight through to setCopyIsHide.
     */
    private void showOperate2(final String content, final int position, boolean ishide_copy) {
        WeiXunPickDialog dialog = new WeiXunPickDialog(ctx, new WeiXunPickDialogListener() {

            @Override
            public void deleteClick() {

                requestDeleteOneMsg(position);
            }

            @Override
            public void copyClick() {

                clipBoard.setText(content);
            }
        });
        if (!ishide_copy) {
            dialog.setCopyIsHide(false);
        } else {
            dialog.setCopyIsHide(true);
        }
        dialog.show();
    }

    /**
     * The position is the one captured when the row was bound, and the message id is read when the
     * request is made. A response without "status" throws JSONException and is only logged.
     */
    private void requestDeleteOneMsg(final int position) {
        String url = OaUrl + ctx.getString(R.string.group_msg_manage_url);
        final String msg_id = list.get(position).getMsg_id();
        OkHttpUtils
                .post()
                .url(url)
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("A", "deletemsg")
                .addParams("msg_id", msg_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String strRuturn = jsonObject.getString("status");
                            if ("ok".equalsIgnoreCase(strRuturn)) {
                                // Re-setting the adapter is what redraws the list, because this
                                // adapter ignores observer registration and notifyDataSetChanged
                                // would reach no view.
                                ChatEntity removeItem = list.remove(position);
                                listview.setAdapter(GroupChatAdapter.this);
                            } else {
                                ToastUtils.show(ctx, "删除失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, e.getMessage());
                    }
                });
    }

    /**
     * Action-sheet alternative to setPopupView with the same item mapping for types 1 to 3;
     * position2 is the index of the item tapped.
     */
    private void showOperateDialog(final int position, String[] items, final int itemType) {
        final AlertView dialog = new AlertView(null, null,
                null, null, items, ctx,
                AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position2) {
                if (1 == itemType) {
                    requestDeleteOneMsg(position);
                } else if (2 == itemType) {
                    if (position2 == 0) {
                        String content = list.get(position).getContent();
                        content = Html.fromHtml(content).toString();
                        clipBoard.setText(content);
                    } else if (position2 == 1) {
                        requestDeleteOneMsg(position);
                    }
                } else if (3 == itemType) {
                    if (position2 == 0) {
                        //转发
                        if (weiXunForwardListener != null) {
                            String msg_id = list.get(position).getMsg_id();
                            weiXunForwardListener.onForwardMsg(msg_id);
                        }
                    } else if (position2 == 1) {
                        //下载文件
                        String attachment_url = list.get(position).getattachment_url();
                        String fileName = list.get(position).getattachment_name();

                        long file_size = 0;
                        try {
                            file_size = Long.parseLong(list.get(position).getAttachment_size());
                        } catch (NumberFormatException e) {
                            Log.e("--ChatAdapter--", e.getMessage());
                        }
                        String downUrl = OaUrl + attachment_url;
                        downloadFile(true, downUrl, fileName, file_size);
                    } else if (position2 == 2) {
                        requestDeleteOneMsg(position);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Binds a PopupList that is allowed every time, since showPopupList returns true. Index
     * mapping: type 1 deletes on any item; type 2: 0 copy, 1 delete; type 3: 0 forward, 1
     * download, 2 delete; type 4: 0 forward, 1 copy, 2 delete. The parameter list shadows the
     * field, so message data is read through GroupChatAdapter.this.list.
     */
    private void setPopupView(View view, final int position, List<String> list, final int itemType) {
        final PopupList popupList = new PopupList(ctx);
        popupList.bind(view, list, new PopupList.PopupListListener() {
            @Override
            public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                return true;
            }

            @Override
            public void onPopupListClick(View contextView, int contextPosition, int position2) {
                if (1 == itemType) {
                    requestDeleteOneMsg(position);
                } else if (2 == itemType) {
                    if (position2 == 0) {
                        String content = GroupChatAdapter.this.list.get(position).getContent();
                        content = Html.fromHtml(content).toString();
                        clipBoard.setText(content);
                    } else if (position2 == 1) {
                        requestDeleteOneMsg(position);
                    }
                } else if (3 == itemType) {
                    if (position2 == 0) {
                        //转发
                        if (weiXunForwardListener != null) {
                            String msg_id = GroupChatAdapter.this.list.get(position).getMsg_id();
                            weiXunForwardListener.onForwardMsg(msg_id);
                        }
                    } else if (position2 == 1) {
                        //下载文件
                        String attachment_url = GroupChatAdapter.this.list.get(position).getattachment_url();
                        String fileName = GroupChatAdapter.this.list.get(position).getattachment_name();

                        long file_size = 0;
                        try {
                            file_size = Long.parseLong(GroupChatAdapter.this.list.get(position).getAttachment_size());
                        } catch (NumberFormatException e) {
                            Log.e("--ChatAdapter--", e.getMessage());
                        }
                        String downUrl = OaUrl + attachment_url;
                        downloadFile(true, downUrl, fileName, file_size);
                    } else if (position2 == 2) {
                        requestDeleteOneMsg(position);
                    }
                } else if (4 == itemType) {
                    if (position2 == 0) {
                        //转发
                        if (weiXunForwardListener != null) {
                            String msg_id = GroupChatAdapter.this.list.get(position).getMsg_id();
                            weiXunForwardListener.onForwardMsg(msg_id);
                        }
                    } else if (position2 == 1) {
                        //复制文字
                        String content = GroupChatAdapter.this.list.get(position).getContent();
                        content = Html.fromHtml(content).toString();
                        clipBoard.setText(content);
                    } else if (position2 == 2) {
                        requestDeleteOneMsg(position);
                    }
                }
            }
        });
    }

    /**
     * With capability false it only shows the no-permission toast. Otherwise the file counts as
     * already downloaded when a file of that name in AttachmentRoot has exactly file_size bytes;
     * for example, 2048 local bytes against a size of 2048 shows the exists toast. Any other case
     * opens the download screen.
     */
    public void downloadFile(boolean capability, String downUrl, String fileName, long file_size) {
        if (capability) {
            String attachmentPath = shared.getString("AttachmentRoot", "");
            File distFile = new File(attachmentPath, fileName);
            if (distFile.exists() && (distFile.length() == file_size)) {
                ToastUtils.show(ctx, ctx.getString(R.string.file_exit_toast_text));
            } else {
                Intent intent = new Intent(ctx, downloadprogress.class);
                intent.putExtra("url", downUrl);
                intent.putExtra("filename", fileName);
                intent.putExtra("attachOperate", "download");
                ctx.startActivity(intent);
            }
        } else {
            ToastUtils.show(ctx, ctx.getString(R.string.not_download_permission));
        }
    }

    //emoji
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            int id = Integer.parseInt(source);
            drawable = ctx.getResources().getDrawable(
                    id);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                    .getIntrinsicHeight());
            return drawable;
        }
    };
    private ArrayList<String> emo_name = new ArrayList<String>();
    private ArrayList<Integer> emo_image = new ArrayList<Integer>();

    /**
     * Emoji handling runs only when the content has both '[' and ']' and no "[]". Each known code
     * found, for example "[smile]", becomes <img src='resource id'/>; the name and image lists are
     * paired by index, so they must line up. Sina codes are replaced only when "[sina" appears;
     * otherwise the text is rendered as plain HTML.
     */
    private void handleText(String content, TextView tv) {
        if (content.contains("[") && content.contains("]")
                && !content.contains("[]")) {
            emo_name = Expressions.getEmo_Name();
            emo_image = Expressions.getEmo_Image();

            for (int i = 0; i < emo_name.size(); i++) {
                if (content.contains(emo_name.get(i))) {
                    content = content.replace(emo_name.get(i),
                            "<img src='" + emo_image.get(i)
                                    + "'/>");
                }
            }

            if (content.contains("[sina") && content.contains("]")) {
                emo_name = Expressions.getSinaEmo_Name();
                emo_image = Expressions.getSinaEmo_Image();
                for (int i = 0; i < emo_name.size(); i++) {
                    if (content.contains(emo_name.get(i))) {
                        content = content.replace(emo_name.get(i),
                                "<img src='" + emo_image.get(i)
                                        + "'/>");
                    }
                }
            }

            tv.setText(Html.fromHtml(content, imageGetter, null));
        } else {
            tv.setText(Html.fromHtml(content));
        }
    }

    /**
     * Runs getvoicefile off the UI thread. When a non-empty file was stored and nothing is playing,
     * the voice button is clicked again, which then plays the stored copy.
     */
    class DownVoice extends AsyncTask<Void, Void, Boolean> {

        /**
         * The clicked voice button, which onPostExecute clicks again after a good download.
         */
        View voiceButton;
        String voiceUrl;
        String voiceName;

        public DownVoice(View voiceButton, String voiceUrl, String voiceName) {
            this.voiceButton = voiceButton;
            this.voiceUrl = voiceUrl;
            this.voiceName = voiceName;
        }

        /**
         * Runs the blocking download off the UI thread; success means the returned path now holds
         * a non-empty file, and any exception counts as failure.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return new File(getvoicefile(voiceUrl, voiceName)).length() > 0;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean stored) {
            // Runs on the UI thread; the isplaying check keeps a finished download from
            // interrupting a clip that started meanwhile.
            if (stored && !isplaying) {
                voiceButton.performClick();
            }
        }
    }

    /**
     * Saves the image for one message to imagePath from a background thread, so later getView
     * calls can show the local copy.
     */
    class DownImage extends AsyncTask<Void, Void, Void> {

        String attachmentUrl;
        String fileName;
        String imagePath;


        public DownImage(String attachmentUrl, String fileName, String imagePath) {
            this.attachmentUrl = attachmentUrl;
            this.fileName = fileName;
            this.imagePath = imagePath;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fetches the image with the session, using OaUrl plus the relative attachment URL,
            // the same address ImageLoader was given before decoding.
            HttpRequest ht = new HttpRequest();
            Bitmap bitmap = ht.GetImageBitmap(OaUrl + attachmentUrl, Psession);
            // a failed download gives null; nothing is written then
            if (bitmap == null) {
                return null;
            }

            OutputStream outStream = null;
            File file = new File(imagePath);
            try {
                file.createNewFile();
                outStream = new FileOutputStream(file);
                // Always re-encodes as JPEG at quality 100, whatever the original format was, and
                // overwrites any existing file; a missing cache folder ends in a logged exception.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
            } catch (FileNotFoundException e) {
                Log.e("GroupChatAdapter", "SDcardFile-----saveBitMap()---异常--无文件");
            } catch (IOException e) {
                Log.e("GroupChatAdapter", "SDcardFile-----saveBitMap()---异常--IOException---" + imagePath);
            }

            return null;
        }
    }

    /**
     * May be null; then forward and show-file actions do nothing.
     */
    public void setWeiXunForwardListener(IWeiXunGoupForwardListener listener) {
        this.weiXunForwardListener = listener;
    }

    /**
     * Ignores the ListView's registration, so data changes never reach the view by notification;
     * requestDeleteOneMsg redraws by setting the adapter again.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    /**
     * Callbacks to the hosting screen: onForwardMsg gets the message id; onShowFile gets the
     * attachment URL without the OaUrl prefix, the file name, and the size, which is 0 when it
     * cannot be parsed.
     */
    public interface IWeiXunGoupForwardListener {
        /**
         * 点击转发
         */
        void onForwardMsg(String msgId);

        /**
         * 显示文件
         */
        void onShowFile(String downUrl, String fileName, long file_size);
    }

}
