/*
 * Caches the child views of one inflated list-item layout, so an adapter avoids inflating again
 * and repeating findViewById for recycled rows. get() either inflates a new row or recovers the
 * holder stored in a recycled view's tag, then updates its position. Each setter fetches its view
 * through the per-row SparseArray cache and returns this, so calls can be chained.
 */
package com.td.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder
{
	private final SparseArray<View> mViews;
	private int mPosition;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId,
					  int position)
	{
		this.mPosition = position;
		this.mViews = new SparseArray<View>();
		// The holder is stored as the inflated view's tag so that get() can recover it when the
		// adapter passes the same view back.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// setTag
		mConvertView.setTag(this);
	}

	/**
	 * 获取当前mViewHolder对象
	 */
	public static ViewHolder get(Context context, View convertView,
								 ViewGroup parent, int layoutId, int position)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder(context, parent, layoutId, position);
		} else
		{
			// A non-null convertView must have been created by this class, or this cast fails.
			holder = (ViewHolder) convertView.getTag();
			holder.mPosition = position;
		}
		return holder;
	}

	public View getConvertView()
	{
		return mConvertView;
	}


	/**
	 * 通过viewId获取控件
	 */
	public <T extends View> T getView(int viewId)
	{
		View view = mViews.get(viewId);
		if (view == null)
		{
			// Only the first lookup for an id searches the view tree. A view that is found is
			// cached, so later calls skip the search.
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so the type the caller assigns to decides T. A wrong id and type
		// pairing shows up as a ClassCastException at the call site.
		return (T) view;
	}

	/**
	 * 设置TextView的text
	 */
	public ViewHolder setText(int viewId, String text)
	{
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	/**
	 * 设置图片资源
     */
	public ViewHolder setImageResource(int viewId, int resId)
	{
		ImageView view = getView(viewId);
		view.setImageResource(resId);

		return this;
	}

	/**
	 * 设置图片位图
     */
	public ViewHolder setImageBitmap(int viewId, Bitmap bm)
	{
		ImageView view = getView(viewId);
		view.setImageBitmap(bm);
		return this;
	}

	/**
	 * 通过url加载图片
     */
	public ViewHolder setImageByUrl(int viewId, String url)
	{
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(url,
				(ImageView) getView(viewId));
		return this;
	}

	/**
	 * 获取viewHolder的位置
	 */
	public int getPosition()
	{
		return mPosition;
	}

}
