/*
 * Shows a list of chat entries in a ListView, building a new row on every call. Each row shows one
 * of five kinds of content, picked by the entry's isvoicemsg code: plain text with emoticons, a
 * shared location, a voice clip, an image, or a file. Voice clips and images are cached in folders
 * on external storage; missing ones are fetched over HTTP with the session cookie in AsyncTasks,
 * and a canonical-path check keeps every written file inside its folder. Each row also gets a
 * popup menu whose item index is mapped, per menu type, to copy, forward, download or delete.
 * Delete posts to the server and, on success, removes the entry and attaches the adapter to the
 * list again. All voice rows share one MediaPlayer and the isplaying flag.
 */
package com.td.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.td.view.downloadprogress;
import com.td.view.imageview;
import com.td.view.messageview;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter{
	/**
	 * A folder path relative to the external storage root. ALBUM_PATH and Second_PATH are built
	 * from it when the adapter is constructed, so changing it later does not move this adapter's
	 * folders.
	 */
	public static String FirstFolder = "TongDa/WeiXun";
	/**
	 * Shared by every voice row. It is true while the shared player plays; the voice click reads
	 * it to choose between pausing and starting, and DownVoice checks it before playing a clip it
	 * has just downloaded.
	 */
	private  boolean isplaying = false;
	String SecondFolder = "VoiceMessage";
	String ALBUM_PATH = Environment.getExternalStorageDirectory() + File.separator + FirstFolder + File.separator;
	/**
	 * Voice clips are stored here. The path ends with a separator, so a file name can be appended
	 * to it directly.
	 */
	String Second_PATH = ALBUM_PATH + SecondFolder + File.separator;
	private final String TAG = getClass().getSimpleName();

	/**
	 * Taken from the hosting activity. It is used by the copy button and by the copy items of the
	 * popup and dialog menus.
	 */
	final ClipboardManager clipBoard;
	/**
	 * At click time this is set to the tapped row's play-image background, so stopping it on pause
	 * or on completion acts on the row that was started last.
	 */
	private AnimationDrawable anim;
	private Activity ctx;
	private LinkedList<ChatEntity> list;
	/**
	 * One player for the whole adapter. A new one is created on each start, and it is released on
	 * completion or before a download.
	 */
	private MediaPlayer mp;

	private SharedPreferences shared;
	private String OaUrl;
	/**
	 * Read from the "login" preferences and compared as text with a fixed version string to choose
	 * which popup menus are offered.
	 */
	private final String webVersion;
	private final String msgManageUrl;
    /**
     * Cookie name for the delete request. The voice download uses a fixed cookie name instead.
     */
    private final String phpsessidName;

	/**
	 * Overwritten by every image row in getView. DownImage receives its own copy through its
	 * constructor, so a task that has already started is not affected when a later row changes
	 * this field.
	 */
	private String imagePath = "";
	/**
	 * The src of each emoticon img tag is parsed as a drawable resource id and sized to the
	 * drawable's intrinsic bounds. A source that is not a number is logged, and null is returned
	 * for it.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			try {
				int id = Integer.parseInt(source);
				drawable = ctx.getResources().getDrawable(id);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			return drawable;
		}
	};

	/**
	 * Parallel lists: the name at index i is replaced by the drawable id at index i. handleText
	 * fills both from the Expressions tables.
	 */
	private ArrayList<String> emo_name = new ArrayList<String>();
	private ArrayList<Integer> emo_image = new ArrayList<Integer>();
	/**
	 * screenWidth in pixels and density (pixels per dp) are used to size text bubbles and voice
	 * buttons.
	 */
	private int screenWidth;
	/**
	 * Psession is sent as the cookie value. messageurl is the prefix that voice ids are appended
	 * to.
	 */
	private String Psession;
	private String messageurl;
	private float density;
	private BitmapUtils bitmapUtils;
	private AsyncImageLoader asyncImageLoader;
    private ListView listview;

    /**
     * messageview serves both as the Activity and as the Context. The "login" preferences are read
     * once here, so changes to OaUrl or Web_version made after construction are not seen. msg_list
     * is kept by reference, so the host and the delete action change the same list.
     */
    public ChatAdapter(messageview messageview, LinkedList<ChatEntity> msg_list, ListView listview,
					   String session, String messageurl, float density, int screenWidth) {
        clipBoard = (ClipboardManager) messageview.getSystemService(Context.CLIPBOARD_SERVICE);
		this.ctx = messageview;
		this.screenWidth = screenWidth;
		this.list = msg_list;
		shared = ctx.getSharedPreferences("login", Context.MODE_PRIVATE);
		OaUrl = shared.getString("OaUrl", "");
		webVersion = shared.getString("Web_version", "");
		msgManageUrl = ctx.getString(R.string.personal_msg_manage_url);
		phpsessidName = ctx.getString(R.string.sessid_name);
		Psession = session;
		this.messageurl = messageurl;
		this.density = density;
		bitmapUtils = new BitmapUtils(ctx);
		asyncImageLoader = new AsyncImageLoader();
        this.listview = listview;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, and getItem then returns null.
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (list != null) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int id) {
		// The position is used as the id, so ids are not stable across deletions.
		return id;
	}

	@SuppressLint({ "HandlerLeak", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ChatEntity entity = list.get(position);
		final int itemLayout = entity.getLayoutID();
        LinearLayout layout= new LinearLayout(ctx);
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(itemLayout, layout, true);
		
		final TextView durationText = (TextView) layout.findViewById(R.id.textduration);
		final TextView content_Text = (TextView) layout.findViewById(R.id.txvInfo);
		TextView sendTimeText = (TextView) layout.findViewById(R.id.send_timeText);
		final ImageView avatar = (ImageView) layout.findViewById(R.id.avatar);
		final Button voiceButton = (Button) layout.findViewById(R.id.button1);
		final ImageView playimage = (ImageView) layout.findViewById(R.id.imageView2);
		final Button btncopy = (Button) layout.findViewById(R.id.btncopy);
		final LinearLayout locationLayout = (LinearLayout) layout.findViewById(R.id.location_ll);
		final ImageView locationIcon = (ImageView) layout.findViewById(R.id.icon_location);
		final TextView locationText = (TextView) layout.findViewById(R.id.location_text);
		//图片消息
		final ImageView imageView = (ImageView) layout.findViewById(R.id.icon_image);
		//文件消息布局
		final RelativeLayout fileLayout = (RelativeLayout) layout.findViewById(R.id.file_relativelayout);
		final ImageView fileTypeIcon = (ImageView) layout.findViewById(R.id.file_type_pic_iv);
		final TextView fileNameText = (TextView) layout.findViewById(R.id.file_name_tv);
		final TextView fileSizeText = (TextView) layout.findViewById(R.id.file_size_tv);
		
		final String avatarUrl = entity.getavatar_Url();
		@SuppressWarnings("unused")
		final String msg_type = entity.getMsg_type_name();
		final String msg_string = entity.getisvoicemsg();
		final String attachment_id = entity.getattachment_url();
		final String attachment_name = entity.getattachment_name();
		
		@SuppressLint("HandlerLeak") Handler handler = new Handler(){
			  public void handleMessage(Message message) { 
				  super.handleMessage(message);   
				  if(message.what>0){
						btncopy.setVisibility(View.GONE);
				  }
			  }
		  };
		anim = new AnimationDrawable();
        // Tapping anywhere in the row hides the copy button.
        layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btncopy.setVisibility(View.GONE);
			}
		});
		// The constant is compared first, so a null code does not fail this test.
		if ("0".equals(msg_string)) {//位置或者文本消息
            // HTML markup is stripped before the location test, so tags around the text do not
            // stop the pattern from matching.
            final String contentStr = Html.fromHtml(entity.getContent()).toString();
            if (isLocation(contentStr)) {
                // For "31.23|121.47|Main St" the latitude is "31.23" (before the first bar), the
                // longitude is "121.47" (between the first and the last bar) and the address is
                // "Main St" (after the last bar).
                final String latitute = contentStr.substring(0, contentStr.indexOf("|"));
                final String longitute = contentStr.substring(contentStr.indexOf("|")+1, contentStr.lastIndexOf("|"));
                final String address = contentStr.substring(contentStr.lastIndexOf("|")+1);

                content_Text.setVisibility(View.GONE);//文本消息View隐藏
                locationLayout.setVisibility(View.VISIBLE);//位置消息View展现
                locationIcon.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.GONE);
                locationText.setText(address);//设置文本信息
                playimage.setVisibility(View.GONE);
                locationLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ctx, MyBaiduMap.class);
                        intent.putExtra("isShowLocation", true);
                        // Double.valueOf succeeds on these parts because isLocation has already
                        // required digits, a dot and digits in both.
                        intent.putExtra("latitude", Double.valueOf(latitute));
                        intent.putExtra("lontitude", Double.valueOf(longitute));
                        ctx.startActivity(intent);
                    }
                });

                // Menu type 1: the only item is delete.
                setPopupView(locationLayout, position, Arrays.asList(ctx.getResources().getStringArray(R.array.weixun_itemtext_one)), 1);

            } else {//文本数据
                voiceButton.setVisibility(View.GONE);
                playimage.setVisibility(View.GONE);
                //文字最大宽度为屏幕宽度减去140dp
                int maxWidth = (int) (screenWidth - (density * 140));
                // For example, screenWidth 1080 and density 3 give 1080 - 420 = 660 pixels.
                content_Text.setMaxWidth(maxWidth);
                // The raw content is passed, not the stripped text, so HTML and emoticon codes are
                // rendered.
                handleText(entity.getContent(), content_Text);

                btncopy.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        clipBoard.setText(content_Text.getText());
                        btncopy.setVisibility(View.GONE);
                    }
                });

                // This is a lexicographic string comparison, so the stored version must use the
                // same digit layout. An empty version sorts before the fixed string and gets the
                // older menu, type 2 (copy, delete); newer versions get type 4 (forward, copy,
                // delete).
                if (webVersion.compareTo("2.0.20170731") >= 0) {
                    setPopupView(content_Text, position, Arrays.asList(ctx.getResources().getStringArray(R.array.weixun_itemtext_four)), 4);
                } else {
                    setPopupView(content_Text, position, Arrays.asList(ctx.getResources().getStringArray(R.array.weixun_itemtext_two)), 2);
                }
            }
        } else if (msg_string.equals("1")) {//语音数据
			// The width grows with the duration: under 5 s it is 75 dp; from 5 to 9 s it is 15 dp
			// per second (7 s gives 105 dp, which is 210 pixels at density 2); 10 s or more is
			// capped at 150 dp.
			int duration = Integer.parseInt(entity.getDuration());
			//duration为秒,根据语音时间设置Button大小
			if (duration < 5) {
				voiceButton.setWidth((int) (75 * density));
			} else if (duration > 4 && duration < 10) {
				voiceButton.setWidth((int) (15 * duration * density));
			} else {
				voiceButton.setWidth((int) (150 * (density)));
			}
			
			content_Text.setVisibility(View.GONE);//文本消息View隐藏
			durationText.setVisibility(View.VISIBLE);
			// The number of seconds is shown followed by a double-quote mark.
			durationText.setText(entity.getDuration() + "\"");//设置文本信息

			voiceButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Any voice button pauses whatever is playing, even a clip started from
					// another row.
					if (isplaying) {
						mp.pause();
						isplaying = false;
						anim.stop();
					}else { 
						mp = new MediaPlayer();
						mp.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// The released player is not used again; the next tap creates a
								// new one. The icon is reset to the still image for the row's
								// side: voiceplaya for the chata layout, voiceplayb otherwise.
								mp.release();
								anim.stop();
								isplaying = false;
								if (itemLayout == R.layout.chata) {
									playimage.setBackgroundResource(R.drawable.voiceplaya);
								} else {
									playimage.setBackgroundResource(R.drawable.voiceplayb);
								} 
							}
						});
						Drawable drawable = playimage.getBackground();
						// The cast requires the play image's background to be an
						// AnimationDrawable.
						anim = (AnimationDrawable) drawable;
						try {
							String originPath = "";
							// A copy already under Second_PATH is played directly. Otherwise the
							// new player is released and DownVoice downloads the file off the UI
							// thread, then taps the button again to play the stored copy.
							File voiceFile = new File(Second_PATH + "/" + attachment_name);
							if (voiceFile.exists() && isInsideFolder(new File(Second_PATH), voiceFile)) {
								originPath = voiceFile.getPath();
							} else {
								mp.release();
								new DownVoice(v, attachment_id, attachment_name).execute();
								return;
							}
							FileInputStream fis = new FileInputStream(originPath);
							mp.setDataSource(fis.getFD());
							mp.prepare();
							mp.start();
							isplaying = true;
							// Stopping before starting makes the animation restart from its first
							// frame.
							anim.stop();
							anim.start();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				};
			});

			setPopupView(voiceButton, position, Arrays.asList(ctx.getResources().getStringArray(R.array.weixun_itemtext_one)), 1);

		} else if (msg_string.equals("2")) {//图片数据
			// isvoicemsg 为2的时候是图片信息
			imageView.setVisibility(View.VISIBLE);//图片View展现
			content_Text.setVisibility(View.GONE);//文本消息View隐藏
			voiceButton.setVisibility(View.GONE);
			playimage.setVisibility(View.GONE);
			
			final String imageId = attachment_id;
			// The file name comes from the message. isInsideFolder below rejects names that
			// resolve outside the cache folder, such as "../x.jpg".
			imagePath = MyConstans.WEI_XUN_FILE_CACHE + "/" + attachment_name;
			
			File imageFile = new File(imagePath); 
			if(imageFile.exists() && isInsideFolder(new File(MyConstans.WEI_XUN_FILE_CACHE), imageFile)){ //判断文件是否下载到本地
				// A cached file is shown through a file URI, with no network request.
				ImageLoader.getInstance().displayImage("file://" + imageFile.getAbsoluteFile().toString(), imageView);
			} else {
				Log.i("IMAGE", OaUrl + imageId);
				// The remote image is shown at once, while DownImage separately fetches the same
				// OaUrl + id and stores it for later rows.
				ImageLoader.getInstance().displayImage(OaUrl + imageId, imageView);
				// 将图片下载到缓存中
				new DownImage(imageId, attachment_name, imagePath).execute();
			}

			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The viewer receives the URL, the id, the name and the session, so it can
						// fetch the image again itself.
						Intent intent = new Intent(ctx, imageview.class);
						intent.putExtra("picurl", OaUrl + imageId);
						intent.putExtra("str_imgid", imageId);
						intent.putExtra("filename", attachment_name);
						intent.putExtra("type", "message");
						intent.putExtra("Psession", Psession);
						ctx.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
            // Newer server versions get menu type 3 (forward, download, delete); older ones get
            // type 1 (delete only).
            if (webVersion.compareTo("2.0.20170731") >= 0) {
                setPopupView(imageView, position, Arrays.asList(ctx.getResources().getStringArray(R.array.weixun_itemtexts_three)), 3);
            } else {
                setPopupView(imageView, position, Arrays.asList(ctx.getResources().getStringArray(R.array.weixun_itemtext_one)), 1);
            }
			
		}else if("3".equals(msg_string)) {
			imageView.setVisibility(View.GONE);
			content_Text.setVisibility(View.GONE);
			voiceButton.setVisibility(View.GONE);
			playimage.setVisibility(View.GONE);
			fileLayout.setVisibility(View.VISIBLE);
			
			String fileType = entity.getAttachment_exp();
			final String file_name = entity.getattachment_name();
            String fileSize;
            try {
                // A byte count such as "2048" becomes a short human-readable size. If the value is
                // not numeric, it is shown as it is.
                fileSize = Formatter.formatFileSize(ctx, Long.valueOf(entity.getAttachment_size()));
            } catch (NumberFormatException e) {
                Log.e("--ChatAdapter--", e.getMessage());
                fileSize = entity.getAttachment_size();
            }
			
			//格式文件logo
			if (fileType.equalsIgnoreCase("doc") || fileType.equalsIgnoreCase("docx")) {
				fileTypeIcon.setBackgroundResource(R.mipmap.file_icon_word);
			}else if (fileType.equalsIgnoreCase("xls") || fileType.equalsIgnoreCase("xlsx")) {
				fileTypeIcon.setBackgroundResource(R.mipmap.file_icon_excel);
			}else if (fileType.equalsIgnoreCase("ppt") || fileType.equalsIgnoreCase("pptx")) {
				fileTypeIcon.setBackgroundResource(R.mipmap.file_icon_ppt);
			}else if (fileType.equalsIgnoreCase("pdf")) {
				fileTypeIcon.setBackgroundResource(R.mipmap.file_icon_pdf);
			}else if (fileType.equalsIgnoreCase("txt")) {
				fileTypeIcon.setBackgroundResource(R.mipmap.file_icon_txt);
			}else if (fileType.equalsIgnoreCase("aip")) {
				fileTypeIcon.setBackgroundResource(R.mipmap.file_icon_aip);
			}else if (fileType.equalsIgnoreCase("rar")) {
				fileTypeIcon.setBackgroundResource(R.mipmap.file_icon_rar);
			}else if (fileType.equalsIgnoreCase("zip")) {
				fileTypeIcon.setBackgroundResource(R.mipmap.file_icon_zip);
			}else if (fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("jpeg")
					|| fileType.equalsIgnoreCase("png") || fileType.equalsIgnoreCase("gif")) {
				fileTypeIcon.setBackgroundResource(R.mipmap.file_icon_image);
			}else {
				fileTypeIcon.setBackgroundResource(R.mipmap.file_icon_other);
			}
			
			fileNameText.setText(file_name);
			fileSizeText.setText(fileSize);
			
			fileLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener set, the tap does nothing. The size is passed as 0 when it
					// cannot be parsed.
					if (weiXunForwardListener != null) {
                        long file_size = 0;
                        try {
                            file_size = Long.valueOf(entity.getAttachment_size());
                        } catch (NumberFormatException e) {
                            Log.e("--ChatAdapter--", e.getMessage());
                        }
                        weiXunForwardListener.onShowFile(entity.getattachment_url(),file_name, file_size);
					}
				}
			});
            if (webVersion.compareTo("2.0.20170731") >= 0) {
                setPopupView(fileLayout, position, Arrays.asList(ctx.getResources().getStringArray(R.array.weixun_itemtexts_three)), 3);
            } else {
                setPopupView(fileLayout, position, Arrays.asList(ctx.getResources().getStringArray(R.array.weixun_itemtext_one)), 1);
            }
		}
		
		// Both branches set the same text.
		if (itemLayout == R.layout.chata) {
			sendTimeText.setText(entity.getsend_Time());
		} else {
			sendTimeText.setText(entity.getsend_Time());
		}
		// The tag lets the load callback find this avatar by its URL.
		avatar.setTag(avatarUrl);
		Drawable cachedImage = asyncImageLoader.loadDrawable(avatarUrl,new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                // The search stays inside this row's layout, so a late load only updates an avatar
                // that still carries this URL as its tag.
                ImageView imageViewByTag = (ImageView) layout.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});
		
		// A null result shows the default avatar.
		if (cachedImage == null) {
			avatar.setImageResource(R.mipmap.avatar0);
		}
		else {
			avatar.setImageDrawable(cachedImage);
		}
		return layout;
	}

	/**
	 * Posts to messageurl plus the voice id with the session cookie and stores the body as
	 * Second_PATH/filename. The response stream is only taken on status 200. The calling thread is
	 * blocked for the whole download, so it must not be the UI thread.
	 */
	public String getvoicefile(String voiceid,String filename) throws Exception{
		String url = messageurl+voiceid;
		HttpPost httpRequest = new HttpPost(url);
		// The parameter list is empty, so the request body is an empty form.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		httpRequest.addHeader("Cookie", "GOASESSID=" + Psession);
		
		InputStream voiceStream = null;
		HttpResponse response = null;
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			response = new DefaultHttpClient().execute(httpRequest);
			// For any other status, voiceStream stays null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				voiceStream = response.getEntity().getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// mkdirs also creates TongDa above WeiXun, and the parent folder is created before
		// VoiceMessage.
		File file = new File(ALBUM_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(Second_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
        file = new File(file.getPath() + "/" + filename);
		// A name such as "../../x.amr" resolves outside the voice folder, and the IOException is
		// turned into false by DownVoice.
		if (!isInsideFolder(new File(Second_PATH), file)) {
			throw new IOException("Invalid file name: " + filename);
		}
		// Write errors are only logged, and the path is still returned. The body is read before the
		// file is created, so a failed download leaves no empty file that later taps would play.
		try {
			 // When no stream was taken, reading it throws a NullPointerException. That is not an
			 // IOException, so it leaves this method, and DownVoice reports false.
			 byte[] data = ReadInputStream(voiceStream);
			file.createNewFile();
			 FileOutputStream outStream = new FileOutputStream(file);   
	         outStream.write(data);   
	         outStream.close();
			voiceStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getPath();
	}

	// 从文件流中读数据
   public static byte[] ReadInputStream(InputStream inStream) throws Exception{   
       // Copies the stream in 1024-byte chunks until read returns -1, so the whole body is held in
       // memory. The stream is closed here, before the caller closes it again.
       ByteArrayOutputStream outStream = new ByteArrayOutputStream();   
       byte[] buffer = new byte[1024];   
       int len=0;   
       while( (len=inStream.read(buffer)) != -1){   
           outStream.write(buffer, 0, len);   
       }   
       inStream.close();   
       return outStream.toByteArray();   
   } 

	/**
	 * Compares canonical paths, so ".." parts and links are resolved first. The base is given a
	 * trailing separator, so "/x/VoiceMessage2/a" does not count as inside "/x/VoiceMessage". Any
	 * IOException counts as outside.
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

	private Boolean isLocation(String contentStr) {
		// The whole text must match. "31.23|121.47|Main St" matches; "123.4|5.6|x" fails because
		// the latitude may have only one or two integer digits; each fraction may have one to six
		// digits.
		Pattern p2 = Pattern.compile("\\d{1,2}\\.\\d{1,6}\\|\\d{1,3}\\.\\d{1,6}\\|.*");
		Matcher m2 = p2.matcher(contentStr);
		return m2.matches();
	}

	/**
	 * Runs getvoicefile off the UI thread. When a non-empty file was stored and nothing is playing,
	 * the voice button is tapped again, which then plays the stored copy.
	 */
	class DownVoice extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The button to tap again after the download, and the id and name passed to getvoicefile.
		 */
		View voiceButton;
		String voiceId = "";
		String fileName = "";

		public DownVoice(View button, String id, String name) {
			voiceButton = button;
			voiceId = id;
			fileName = name;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// A missing or empty file counts as not stored, so no play is attempted on it.
				return new File(getvoicefile(voiceId, fileName)).length() > 0;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean stored) {
			// performClick runs the voice listener again, which now finds the stored file and
			// plays it. If playback started in the meantime, no automatic play happens.
			if (stored && !isplaying) {
				voiceButton.performClick();
			}
		}
	}

	/**
	 * The attachment id is appended to OaUrl for the request. imagePath is the cache file to
	 * write.
	 */
	class DownImage extends AsyncTask<Void, Void, Void> {
		/**
		 * The id appended to OaUrl, the attachment name, and the cache file to write.
		 */
		String attachmentId = "";
		String fileName = "";
		String imagePath = "";

		public DownImage(String id, String name, String path) {

			attachmentId = id;
			fileName = name;
			imagePath = path;
		}

		@SuppressWarnings("resource")
		@SuppressLint("UseValueOf")
		@Override
		protected Void doInBackground(Void... arg0) {
			File f = new File(imagePath);
			// The write is skipped when the cache path resolves outside the cache folder.
			if (!isInsideFolder(new File(MyConstans.WEI_XUN_FILE_CACHE), f)) {
				return null;
			}
			HttpRequest requestHttp = new HttpRequest();
			Bitmap bm = requestHttp.GetImageBitmap(OaUrl + attachmentId, Psession);
			// A failed download gives null; nothing is written then.
			if (bm == null) {
				return null;
			}
					try {
						f.createNewFile();

						OutputStream os = new FileOutputStream(f);
						// The bitmap is stored as JPEG at quality 100, whatever the original
						// format was, under the attachment's name.
						bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
						os.flush();
						os.close();
					} catch (FileNotFoundException e) {
						Log.e("GroupChatAdapter", "SDcardFile-----saveBitMap()"
								+ "---异常--无文件");
					} catch (IOException e) {
						Log.e("GroupChatAdapter", "SDcardFile-----saveBitMap()"
								+ "---异常--IOException---" + imagePath);
					}
			return null;
		}

	}
	
	
	/**
	 * Opens a pick dialog with delete and copy actions for one message. When isWebVerison is true,
	 * the copy action is hidden.
	 */
	private void showOperate2(final String content, final int position, boolean isWebVerison) {
		WeiXunPickDialog wxPickDialog = new WeiXunPickDialog(ctx, new WeiXunPickDialogListener() {
			@Override
			public void deleteClick() {
				ChatAdapter.this.requestDeleteOneMsg(position);
			}
			@Override
			public void copyClick() {
				clipBoard.setText(content);				
			}
		});
		if (!isWebVerison) {
			wxPickDialog.setCopyIsHide(false);
		}else {
			wxPickDialog.setCopyIsHide(true);
		}
		wxPickDialog.show();
	}
	/**
	 * 删除单个微讯消息
	 */
	private void requestDeleteOneMsg(final int position) {
	    // Posts A=delete with the message's id to OaUrl plus the manage path, sending the session
	    // under the configured cookie name.
	    String url = OaUrl + msgManageUrl;
	    String msg_id = list.get(position).getMsg_id();
		OkHttpUtils.post().url(url)
		.addHeader("Cookie",phpsessidName + "=" + Psession)
		.addParams("A", "delete")
		.addParams("msg_id", msg_id)
		.build().execute(new StringCallback() {
			
			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject resJsonObject = new JSONObject(response);
					String resStatus = resJsonObject.getString("status");
					// The status is compared ignoring case. Any other value shows a failure toast;
					// a response that is not JSON is only logged.
					if ("ok".equalsIgnoreCase(resStatus)) {
						// 刷新界面
						ChatEntity remove = list.remove(position);
                        // Setting the adapter again rebuilds every row. notifyDataSetChanged would
                        // not refresh the list, because this adapter keeps no observers.
                        listview.setAdapter(ChatAdapter.this);
					}else {
						ToastUtils.show(ctx, "删除失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Call arg0, Exception err, int id) {
				Log.e(TAG, err.getMessage());
			}
		});
		
	}

    /**
     * Binds a popup to anchorView. The tapped item's index is mapped by itemType: 1 = delete; 2 =
     * copy, delete; 3 = forward, download, delete; 4 = forward, copy, delete. The items list must
     * be in this same order.
     */
    private void setPopupView(View anchorView, final int viewPosition, List<String> items, final int itemType) {
        PopupList popupList = new PopupList(ctx);

        PopupList.PopupListListener popupListListener = new PopupList.PopupListListener() {

            @Override
            public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                // Returning true lets the popup show for every anchor.
                return true;
            }

            @Override
            public void onPopupListClick(View contextView, int contextPosition, int position) {
                // The position parameter here is the index of the tapped menu item; viewPosition
                // is the message's position in the list.
                if (1 == itemType) {
                    ChatAdapter.this.requestDeleteOneMsg(viewPosition);
                } else if (2 == itemType) {
                    if (position == 0) {
                        // 复制
                        String copyText = Html.fromHtml(list.get(viewPosition).getContent()).toString();
                        clipBoard.setText(copyText);
                    } else if (position == 1) {
                        // 删除
                        ChatAdapter.this.requestDeleteOneMsg(viewPosition);
                    }
                } else if (3 == itemType) {
                    if (position == 0) {
                        // 转发
                        if (weiXunForwardListener != null) {
                            String msg_id = list.get(viewPosition).getMsg_id();
                            weiXunForwardListener.onForwardMsg(msg_id);
                        }
                    } else if (position == 1) {
                        // 下载
                        String file_id = list.get(viewPosition).getattachment_url();
                        String file_name = list.get(viewPosition).getattachment_name();
                        long file_size = 0;
                        try {
                            file_size = Long.parseLong(list.get(viewPosition).getAttachment_size());
                        } catch (NumberFormatException e) {
                            Log.e("--ChatAdapter--", e.getMessage());
                        }
                        // Passing true selects the download path of downloadFile.
                        downloadFile(true, OaUrl + file_id, file_name, file_size);
                    } else if (position == 2) {
                        // 删除
                        ChatAdapter.this.requestDeleteOneMsg(viewPosition);
                    }
                } else if (4 == itemType) {
                    if (position == 0) {
                        // 转发
                        if (weiXunForwardListener != null) {
                            String msg_id = list.get(viewPosition).getMsg_id();
                            weiXunForwardListener.onForwardMsg(msg_id);
                        }
                    } else if (position == 1) {
                        // 复制
                        String copyText = Html.fromHtml(list.get(viewPosition).getContent()).toString();
                        clipBoard.setText(copyText);

                    } else if (position == 2) {
                        // 删除
                        ChatAdapter.this.requestDeleteOneMsg(viewPosition);
                    }
                }
            }
        };
        popupList.bind(anchorView, items, popupListListener);

    }

	/**
	 * 显示对应消息的操作
	 */
	private void showOperateDialog(final int position, String[] items, final int itemType) {
		// Shows the same actions as an action sheet, with the same index mapping as setPopupView
		// for types 1 to 3. The title, message and buttons are left null.
		new AlertView(null, null, null, null, items,
				ctx, AlertView.Style.ActionSheet, 
				new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int which) {
						if (1 == itemType) {
							//删除信息
							ChatAdapter.this.requestDeleteOneMsg(position);
						} else if (2 == itemType) {
							if (which == 0) {
								// 复制
								String copyText = Html.fromHtml(list.get(position).getContent()).toString();
								clipBoard.setText(copyText);
							} else if (which == 1) {
								// 删除
								ChatAdapter.this.requestDeleteOneMsg(position);
							}
						} else if (3 == itemType) {
							if (which == 0) {
								// 转发
								if (weiXunForwardListener != null) {
									String msg_id = list.get(position).getMsg_id();
									weiXunForwardListener.onForwardMsg(msg_id);
								}
							} else if (which == 1) {
								// 下载
								String file_id = list.get(position).getattachment_url();
								String file_name = list.get(position).getattachment_name();
                                long file_size = 0;
                                try {
                                    file_size = Long.parseLong(list.get(position).getAttachment_size());
                                } catch (NumberFormatException e) {
                                    Log.e("--ChatAdapter--", e.getMessage());
                                }
								downloadFile(true, OaUrl + file_id, file_name, file_size);
							} else if (which == 2) {
								// 删除
								ChatAdapter.this.requestDeleteOneMsg(position);
							}
						}
					}
				}).show();										
	}

	/**
	 * May be null. Forward and file actions check it before calling.
	 */
	private IWeiXunForwardListener weiXunForwardListener;

	public void setWeiXunForwardListener(IWeiXunForwardListener weiXunForwardListener) {
		this.weiXunForwardListener = weiXunForwardListener;
	}

	/**
	 * onForwardMsg gets the message id. onShowFile gets the attachment id, the file name and the
	 * size in bytes, or 0 when the size could not be parsed.
	 */
	public interface IWeiXunForwardListener {
		void onForwardMsg(String msgId);
		void onShowFile(String attachUrl, String fileName, long fileSize);
	}
	
	/**
	 * 下载文件并打开
     */
	@SuppressWarnings("unused")
	public void downloadFile(boolean isWebVersion, String url, String fileName, long fileSize){
		String root = "";
		if (isWebVersion) {
			// A file is treated as already downloaded only when a file with this name exists in
			// the attachment root and its length equals fileSize. For example, 2048 bytes on disk
			// against an expected 2048 shows the toast instead of downloading again.
			root = shared.getString("AttachmentRoot", ""); 
			File file = new File(root,fileName);
			if (file.exists() && file.length()==fileSize) {
				ToastUtils.show(ctx, ctx.getString(R.string.file_exit_toast_text));
			}else {//开始下载对应的文件
				// Starts the download activity with the URL, the file name and a download
				// operation.
				Intent intent = new Intent(ctx,downloadprogress.class);
				intent.putExtra("url", url);
				intent.putExtra("filename", fileName);
				intent.putExtra("attachOperate", "download");
				ctx.startActivity(intent); 
			} 
		}else {
            // With isWebVersion false, nothing is downloaded; only a toast is shown.
            ToastUtils.show(ctx, ctx.getString(R.string.not_download_permission));
		}
	}

	/**
	 * Replaces each known emoticon name in text with an img tag holding its drawable id, then
	 * renders the text as HTML through imageGetter. Text without emoticon brackets is rendered as
	 * plain HTML.
	 */
	private void handleText(String text, TextView txv) {
		// Needs both brackets and no "[]" anywhere, so "hi []" skips emoticon handling even if it
		// also holds valid names.
		if (text.contains("[") && text.contains("]") && !text.contains("[]")) {
			emo_name = Expressions.getEmo_Name();
			emo_image = Expressions.getEmo_Image();
			for (int i = 0; i < emo_name.size(); i++) {
				if (text.contains(emo_name.get(i))) {
					text = text.replace(emo_name.get(i),
							"<img src='"+emo_image.get(i)+"'/>");
				}
			}
			// The second table is searched only when the text contains "[sina".
			if (text.contains("[sina") && text.contains("]")) {
				emo_name = Expressions.getSinaEmo_Name();
				emo_image = Expressions.getSinaEmo_Image();
				for (int i = 0; i < emo_name.size(); i++) {
					if (text.contains(emo_name.get(i))) {
						text = text.replace(emo_name.get(i),
								"<img src='"+emo_image.get(i)+"'/>");
					}
				}
			}
			txv.setText(Html.fromHtml(text, imageGetter, null));
		} else {
			txv.setText(Html.fromHtml(text));
		}
	}

	/**
	 * Observers are not stored, so data-change notifications reach no view.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		
	}

	
	/**
	 * Together with isEnabled, this makes every row unselectable as a list item. Child views still
	 * get the click and popup listeners set in getView.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
