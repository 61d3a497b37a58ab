/*
 * Shows a picked or camera-captured image, shrinks it, and uploads it when the user confirms.
 * onCreate reads the launch extras and decodes the file through getimage, which scales the image
 * down and then lowers JPEG quality. It keeps the encoded bytes in the static bmInputStream, which
 * the UploadImage task later sends. Every way out of the screen calls setResult with
 * UPLOAD_IMAGE_CODE; only a finished upload adds the "upload_code" extra, set to "OK" or "".
 */
package com.td.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.UploadFile;
import com.td.utils.PictureUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class showimageview extends BaseActivity
{
	private Bitmap mBitmap;
	/**
	 * Static, so it is shared by all instances. It is written both by compressImage and by
	 * onCreate, and onCreate's write comes last, so the upload sends the stream chosen there.
	 */
	private static InputStream  bmInputStream;
	private ImageView imageView2;
	private static final int UPLOAD_IMAGE_CODE = 1005;
	public static String FirstFolder = "TongDa/WeiXun";
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory()+ File.separator + FirstFolder + File.separator;
	/**
	 * Camera captures are looked up here by the "FileName" extra when chooseintent is 2.
	 */
	private static final File PHOTO_DIR = new File(ALBUM_PATH + "ASoohue/CameraCache");
	/**
	 * 1 means the image comes from the intent's data URI, 2 means a file in PHOTO_DIR. Any other
	 * value loads nothing, leaving mBitmap null, so OnOK and Back just finish.
	 */
	private int chooseintent=0;
	private String FileName,FilePath;
	private String type;
	private ProgressDialog mpDialog;
	private String Psession,uploadurl,file_not_exist,q_uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showimageview);
		file_not_exist = getString(R.string.file_not_exist); 
		imageView2 = (ImageView) this.findViewById(R.id.imageView1);
		
		Intent intent = getIntent();
		chooseintent = intent.getIntExtra("chooseintent", 0);
		uploadurl = intent.getStringExtra("uploadurl");
		Psession = intent.getStringExtra("Psession");
		q_uid = intent.getStringExtra("q_uid");
		type = intent.getStringExtra("type");
		
		// The dialog must exist before OnOK can show it.
		InitProgress();
		
		if(chooseintent == 1)
		{
			FilePath = PictureUtils.getPath(showimageview.this, this.getIntent().getData());
			String ext = getExtensionName(FilePath);
			mBitmap = getimage(FilePath);
			if (mBitmap == null)
			{
				Toast.makeText(showimageview.this, file_not_exist, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// PNG sources are re-encoded as PNG; everything else, including a path with no
			// extension, becomes size-limited JPEG.
			if (ext != null && ext.equalsIgnoreCase("png"))
			{
				bmInputStream = Bitmap3InputStream(mBitmap);
			}
			else
			{
				 bmInputStream = Bitmap2InputStream(mBitmap);
			}
			
			imageView2.setImageBitmap(mBitmap);
		}
		else if (chooseintent == 2)
		{
			FileName = this.getIntent().getStringExtra("FileName");
			File tempFile = new File(PHOTO_DIR,FileName);
			
			// When the file is missing, mBitmap stays null, so OnOK finishes without uploading.
			if(!tempFile.exists())
			{
				Toast.makeText(showimageview.this, file_not_exist, Toast.LENGTH_SHORT).show();
				return;
			}
			
			FilePath = PHOTO_DIR+"/"+FileName;
			mBitmap = getimage(FilePath);
			bmInputStream = Bitmap2InputStream(mBitmap);
			imageView2.setImageBitmap(mBitmap);
		}
	}
	
	public void Back(View v)
	{
		// Without an image there is nothing to free, and no result is set.
		if(mBitmap == null)
		{
			showimageview.this.finish();
		}
		else
		{
			if (mBitmap != null && !mBitmap.isRecycled()) 
			{
				mBitmap.recycle();
				mBitmap = null;
				// The view is cleared so it no longer draws the recycled bitmap.
				imageView2.setImageBitmap(mBitmap);
			}
			Intent intent = new Intent();
			showimageview.this.setResult(UPLOAD_IMAGE_CODE, intent); 
			showimageview.this.finish();
		}
		
	}
	
	  @Override  
	  public boolean onKeyDown(int keyCode, KeyEvent event) 
	  {   
	        int repeatCount = event.getRepeatCount();  
	        // Only the first press of Back is acted on; held-key repeats are ignored.
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && repeatCount == 0) 
	        {  
	        	Intent intent = new Intent();
				showimageview.this.setResult(UPLOAD_IMAGE_CODE, intent); 
				showimageview.this.finish();
	        }  
	        // Returns true for every key, so key events are consumed here and not passed on.
	        return true;  
	}  
	  
	public void OnOK(View v)
	{
		if(mBitmap == null)
		{
			Intent intent = new Intent();
			showimageview.this.setResult(UPLOAD_IMAGE_CODE, intent); 
			showimageview.this.finish();
		}
		else
		{
			mpDialog.show();
			new UploadImage().execute();
		}
	}
	
	private class UploadImage extends AsyncTask<Void, Void, String> 
	{
		protected String doInBackground(Void... params) 
		{
			boolean sent;
			// "message" selects uploadImage2; any other type uses uploadImage3. Both get the
			// shared stream plus the original file path.
			if(type.equals("message"))
			{
				sent = UploadFile.uploadImage2(uploadurl, Psession, q_uid, bmInputStream, FilePath);
			}
			else
			{
				sent = UploadFile.uploadImage3(uploadurl, Psession, q_uid, bmInputStream, FilePath);
			}
			return sent ? "OK" : "";
		}
		
		protected void onPostExecute(String code)
		{
			mpDialog.cancel();
			// A failure still finishes the activity; the caller tells the outcome apart by the
			// "upload_code" extra.
			if(!code.equals("OK"))
			{
				Toast.makeText(showimageview.this, R.string.sendfailed, Toast.LENGTH_SHORT).show();
			}
			Intent intent = new Intent();
			intent.putExtra("upload_code", code);
			
			showimageview.this.setResult(UPLOAD_IMAGE_CODE, intent);
			showimageview.this.finish();
			super.onPostExecute(code);
		}
	}
	
	private void InitProgress()
	{
		String sending = getString(R.string.sending_please_wait);
		
		mpDialog = new ProgressDialog(this);
		mpDialog.setCanceledOnTouchOutside(false);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(sending);
		mpDialog.setIndeterminate(false);
	}

	public static Bitmap getimage(String srcPath) 
	{
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		//开始读入图片，此时把options.inJustDecodeBounds 设回true了 
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath,newOpts);//此时返回bm为空
		newOpts.inJustDecodeBounds = false;
		int width = newOpts.outWidth;
		int height = newOpts.outHeight;
		float hh = 800f;//这里设置高度为800f
		float ww = 480f;//这里设置宽度为480f
		
		//缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;
		//如果宽度大的话根据宽度固定大小缩放 
		if (width > height && width > ww) 
		{ 
			be = (int) (newOpts.outWidth / ww);
		} 
		else if (width < height && height > hh) 
		{ 
			be = (int) (newOpts.outHeight / hh);
		}
		
		// Guards against a zero factor, for example when the bounds pass could not read the file
		// and left the sizes at 0 or -1.
		if (be <= 0) be = 1;
		newOpts.inSampleSize = be;//设置缩放比例
		
		//重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts); 
		// A null here is what onCreate reports as a missing file.
		if (bitmap == null) return null;
		
		return compressImage(bitmap);//压缩好比例大小后再进行质量压缩
	}

	public static Bitmap compressImage(Bitmap image) 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos); //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		
		// Integer division means the loop stops once the size is under 101 KB. Example: 103,000
		// bytes / 1024 = 100, so it stops. The first retry encodes at 100 again, then 90, 80 and
		// so on.
		while (baos.toByteArray().length / 1024 > 100) 
		{	//循环判断如果压缩后图片是否大于100kb,大于继续压缩		
		
			baos.reset();//重置baos即清空baos
			//第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：保存压缩后的数据的流
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;//每次都减少10

		}
		
		// Also replaces the shared static stream as a side effect of decoding the compressed
		// bytes.
		bmInputStream =  new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(bmInputStream, null, null);//把ByteArrayInputStream数据生成图片
		System.out.println(bitmap.getHeight());
		System.out.println(bitmap.getWidth());
		return bitmap;
	}
	
	public static InputStream Bitmap2InputStream(Bitmap bm) 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		
		// The same size loop as compressImage, but the bytes are returned instead of being decoded
		// back into a Bitmap.
		while (baos.toByteArray().length / 1024 > 100) 
		{	//循环判断如果压缩后图片是否大于100kb,大于继续压缩		
			baos.reset();//重置baos即清空baos
			bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		
		return  new ByteArrayInputStream(baos.toByteArray());
	}
	
	public static InputStream Bitmap3InputStream(Bitmap bm)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 70;
		
		// PNG is lossless, so Android ignores the quality value of 70 and no size limit applies.
		bm.compress(Bitmap.CompressFormat.PNG, options, baos);
		
		return new ByteArrayInputStream(baos.toByteArray());
	}
	
	public static String getExtensionName(String filename) 
	{   
	   // Returns the text after the last dot, for example "photo.PNG" gives "PNG". A name with no
	   // dot or ending in a dot is returned whole, and null is returned as null.
	   if ((filename != null) && (filename.length() > 0)) 
	   {   
		   int dot = filename.lastIndexOf('.');   
	       if ((dot >-1) && (dot < (filename.length() - 1))) 
	       {   
	    	   return filename.substring(dot + 1);   
	       }   
	    }   
	    
	    return filename;   
	} 
	
	/**
	 * Combines getimage's scaling with Bitmap2InputStream's JPEG loop in one call. It does not
	 * touch bmInputStream.
	 */
	public static InputStream getPressedImageInputStream(String srcPath) 
	{
		ByteArrayInputStream is = null;
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		//开始读入图片，此时把options.inJustDecodeBounds 设回true了 
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath,newOpts);//此时返回bm为空
		newOpts.inJustDecodeBounds = false;
		int width = newOpts.outWidth;
		int height = newOpts.outHeight;
		float hh = 800f;//这里设置高度为800f
		float ww = 480f;//这里设置宽度为480f
		
		//缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;
		//如果宽度大的话根据宽度固定大小缩放 
		if (width > height && width > ww) 
		{ 
			be = (int) (newOpts.outWidth / ww);
		} 
		else if (width < height && height > hh) 
		{ 
			be = (int) (newOpts.outHeight / hh);
		}
		
		if (be <= 0) be = 1;
		newOpts.inSampleSize = be;//设置缩放比例
		
		//重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts); 
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		
		while (baos.toByteArray().length / 1024 > 100) 
		{	//循环判断如果压缩后图片是否大于100kb,大于继续压缩			
			baos.reset();//重置baos即清空baos
				//第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：保存压缩后的数据的流
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;//每次都减少10
		}   
		
		is = new ByteArrayInputStream(baos.toByteArray());
		
		return is;
	}
}
