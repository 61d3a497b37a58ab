/*
 * Serves images as ViewPager pages, each a zoomable PhotoView whose picture ImageLoader loads from
 * the image's URL. instantiateItem inflates a fresh page view and adds it to the container, and
 * destroyItem removes it again. The returned view is itself the page key, so isViewFromObject
 * matches by identity.
 */
package com.td.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.android.TongDagov.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.td.model.Images;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片预览viewPager adapter
 */
public class TPPreviewPicVPAdatepr extends PagerAdapter {
    private Context context;
    private List<Images> imagesList;

    public TPPreviewPicVPAdatepr(Context context, List<Images> imagesList) {
        this.context = context;
        this.imagesList = imagesList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.item_vp_today_photograph, null);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.show_pic_iv);
        // Sets the PhotoView's largest allowed zoom scale before the image is requested.
        photoView.setMaximumScale(36);
        Images images = imagesList.get(position);
        ImageLoader.getInstance().displayImage(images.getUrl(),photoView);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object passed in is the view returned by instantiateItem, so it can be cast and
        // removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imagesList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
