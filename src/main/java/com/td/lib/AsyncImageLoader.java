/*
 * Loads drawables off the main thread and caches them with soft references, keyed by image URL or
 * attachment ID. Each load method first returns a cached drawable if the garbage collector has not
 * cleared it. Otherwise it returns null, starts a thread to fetch the image, stores the result in
 * the cache, and posts it through a Handler so imageCallback runs on the thread that made the
 * call. URL loads send the stored session as a cookie.
 */
package com.td.lib;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class AsyncImageLoader {

  /**
   * Soft references let the garbage collector drop images under memory pressure; access is
   * synchronized because worker threads write to the map.
   */
  private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
  private String Psession;
  /**
   * Cookie name used for the session cookie sent with URL loads.
   */
  private static String phpsessidName = "GOASESSID";
  
  public String getPsession() {
	return Psession;
  }

  public void	setPsession(String	psession) {
	Psession= psession;
  }

  @SuppressLint("HandlerLeak")
public Drawable loadDrawable(final String imageUrl,final ImageCallback imageCallback){
    //如果缓存过就从缓存中取出数据     
    SoftReference<Drawable> ref;
    synchronized (imageCache) {
      ref = imageCache.get(imageUrl);
    }
    // A reference whose drawable has been cleared counts as a cache miss.
    if(ref != null){
      Drawable cached = ref.get();
      if(cached != null){
    	 
        return cached;
      }
    }    
    // new Handler() binds to the calling thread's Looper, so this method must be called from a
    // thread that has one, such as the main thread.
    final Handler handler = new Handler(){
      public void handleMessage(Message message) {
        imageCallback.imageLoaded((Drawable) message.obj,imageUrl);
      }
    };
    
   
    new Thread(){
      public void run() {
        // Reads the Psession field when the thread runs, so setPsession must be called before the
        // load starts.
        Drawable drawable = loadImageFromUrl(imageUrl,Psession);
        synchronized (imageCache) {
          // A failed load caches a reference to null, which the next call treats as a miss and
          // fetches again.
          imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
        }
        Message message = handler.obtainMessage(0, drawable);
        handler.sendMessage(message);
      }
    }.start();
    return null;
  }
    /**
     * Same cache-then-thread flow, but keyed by attachment_id, and it loads a thumbnail file
     * through DownloadFile.getImageThumb using the session passed in here rather than the field.
     */
    public Drawable loadDrawableThumb(final String OaUrl,final String Psession,
	final String attachment_id,final String attachment_name,final ImageCallback imageCallback){
    SoftReference<Drawable> ref;
    synchronized (imageCache) {
        ref = imageCache.get(attachment_id);
    }
    if(ref != null){
        Drawable cached = ref.get();
        if(cached != null){
          return cached;
        }
    }  
    final Handler handler = new Handler(){
        public void handleMessage(Message message) {   
          imageCallback.imageLoaded((Drawable) message.obj, attachment_id);
        }
    };     
    new Thread(){
    	String imgpath="";
        public void run() {  
        	try {
				// If the download throws, imgpath stays an empty string.
				imgpath = DownloadFile.getImageThumb(OaUrl,Psession,attachment_id,attachment_name);
			} catch (Exception e) {
				e.printStackTrace();
			}
          Drawable drawable = Drawable.createFromPath(imgpath);
          synchronized (imageCache) {
            imageCache.put(attachment_id, new SoftReference<Drawable>(drawable));
          }
          Message message = handler.obtainMessage(0, drawable);
          handler.sendMessage(message);
        }
      }.start();
      return null;
    }
  /**
   * Sends the cookie as "GOASESSID=<session>"; connection errors are printed rather than thrown.
   */
  public static Drawable loadImageFromUrl(String url,String Psession){  
 	 URL m;  
      InputStream i = null; 
	    try {
			m = new URL(url);
				
			HttpURLConnection httpconn=(HttpURLConnection)m.openConnection();
		    
		    String myPhpSession=phpsessidName+"="+Psession;
		    httpconn.setRequestProperty("Cookie", myPhpSession);
		    
		    httpconn.setDoInput(true);
			httpconn.connect();  
			i = httpconn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
 		
	    
	    Drawable d = Drawable.createFromStream(i, "src");       
	    
	    return d;  
 }
  
  
  
  /**
   * Its second argument is the image URL or the attachment ID, depending on which load method
   * started the request.
   */
  public interface ImageCallback
  {
    public void imageLoaded(Drawable imageDrawable,String imageUrl);

  }
  
}
