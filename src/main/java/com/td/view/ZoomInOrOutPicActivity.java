/*
 * Full-screen picture viewer. onCreate takes "pictureUrl" from the Intent, attaches
 * PhotoViewAttacher to the image view for pinch zoom, and loads the bitmap through the ImageLoader
 * singleton. The listener shows mpDialog when loading starts and dismisses it in each of the three
 * finishing callbacks.
 */
package com.td.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.td.lib.BaseActivity;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ZoomInOrOutPicActivity extends BaseActivity {
    private Intent dataIntent;
    private Context context;

    private PhotoViewAttacher mAttacher;
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_in_or_out);

        context = this;
        dataIntent = getIntent();
        String pictureUrl = dataIntent.getStringExtra("pictureUrl");

        mImageView = (ImageView) findViewById(R.id.iv_photo);
        // The attacher is created before any bitmap exists; update() after setImageBitmap makes it
        // recompute its zoom state for the new image.
        mAttacher = new PhotoViewAttacher(mImageView);
        ImageLoader.getInstance().loadImage(pictureUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mpDialog.setMessage("正在加载...");
                mpDialog.show();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mpDialog.dismiss();
                // On failure the screen stays open, showing the empty_photo placeholder as
                // background with a toast.
                mImageView.setBackgroundResource(R.mipmap.empty_photo);
                Toast.makeText(context, "图片加载失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mpDialog.dismiss();
                mImageView.setImageBitmap(loadedImage);
                mAttacher.update();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load closes the viewer.
                mpDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Click handler wired from the layout; closes the viewer.
     */
    public void onBack(View view) {
        finish();
    }
}
