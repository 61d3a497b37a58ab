/*
 * Grid adapter over a list of file paths whose last entry is not a file but the image for the
 * final tile. Every other position shows a thumbnail picked by extension through the ImageLoader
 * singleton, plus the file name and a delete button. The final position hides the name and the
 * delete button. Deleting edits the caller's list in place and refreshes the grid, so that list is
 * state shared with the caller.
 */
package com.td.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.td.utils.MyFileUtils;

import java.io.File;
import java.util.List;

public class FileSelectorAdapter extends BaseAdapter {
	private Context context;
	private List<String> attachList;
	/**
	 * Holder for the row currently being bound; getView reassigns it on every call and uses it
	 * only within that call.
	 */
	ViewHolder vh;

	public FileSelectorAdapter(Context context, List<String> list) {
		this.context = context;
		this.attachList = list;

	}

	@Override
	public int getCount() {
		// Count includes the trailing non-file entry, so a list of three paths plus that entry
		// gives four tiles.
		return null == attachList ? 0 : attachList.size();
	}

	@Override
	public Object getItem(int position) {
		return attachList == null ? null : attachList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_file_select, parent, false);
			vh.filePicIv = (ImageView) convertView.findViewById(R.id.file_pic_iv);
			vh.attachDeleteIbtn = (ImageButton) convertView.findViewById(R.id.delete_ibtn);
			vh.fileNameTv = (TextView) convertView.findViewById(R.id.file_name_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		String fileExtensionName = MyFileUtils.getFileExtensionName(attachList.get(position));

		// 最后一项之外都是已选文件
		if (position != attachList.size() - 1) {
			// 设置默认图标
			ImageLoader.getInstance().displayImage("drawable://2131624958", vh.filePicIv);
			// Extension comparison ignores case, so "PDF" and "pdf" pick the same drawable, and
			// anything unlisted falls through to the final else URI.
			if (fileExtensionName.equalsIgnoreCase("doc") || fileExtensionName.equalsIgnoreCase("docx")) {
				ImageLoader.getInstance().displayImage("drawable://2131624978", vh.filePicIv);
			} else if (fileExtensionName.equalsIgnoreCase("xls") || fileExtensionName.equalsIgnoreCase("xlsx")) {
				ImageLoader.getInstance().displayImage("drawable://2131624970", vh.filePicIv);
			} else if (fileExtensionName.equalsIgnoreCase("ppt") || fileExtensionName.equalsIgnoreCase("pptx")) {
				ImageLoader.getInstance().displayImage("drawable://2131624975", vh.filePicIv);
			} else if (fileExtensionName.equalsIgnoreCase("pdf")) {
				ImageLoader.getInstance().displayImage("drawable://2131624974", vh.filePicIv);
			} else if (fileExtensionName.equalsIgnoreCase("txt")) {
				ImageLoader.getInstance().displayImage("drawable://2131624977", vh.filePicIv);
			} else if (fileExtensionName.equalsIgnoreCase("aip")) {
				ImageLoader.getInstance().displayImage("drawable://2131624969", vh.filePicIv);
			} else if (fileExtensionName.equalsIgnoreCase("rar")) {
				ImageLoader.getInstance().displayImage("drawable://2131624976", vh.filePicIv);
			} else if (fileExtensionName.equalsIgnoreCase("zip")) {
				ImageLoader.getInstance().displayImage("drawable://2131624979", vh.filePicIv);
			} else if (fileExtensionName.equalsIgnoreCase("jpg")
					|| fileExtensionName.equalsIgnoreCase("jpeg")
					|| fileExtensionName.equalsIgnoreCase("png")
					|| fileExtensionName.equalsIgnoreCase("gif")) {
				String str = attachList.get(position);
				ImageLoader.getInstance().displayImage("file:///" + str, vh.filePicIv);
			} else {
				ImageLoader.getInstance().displayImage("drawable://2131624973", vh.filePicIv);
			}
			vh.fileNameTv.setText(new File(attachList.get(position)).getName());
			vh.attachDeleteIbtn.setOnClickListener(new View.OnClickListener() {

				/**
				 * 删除附件
				 */
				@Override
				public void onClick(View v) {
					// Removes by the position captured when this row was bound;
					// notifyDataSetChanged then rebinds every row, so later rows get listeners
					// with their new indexes.
					attachList.remove(position);
					notifyDataSetChanged();
				}
			});

			// Visibility is set explicitly because a recycled row may last have been the final
			// tile, which hides these views.
			vh.attachDeleteIbtn.setVisibility(View.VISIBLE);
			vh.fileNameTv.setVisibility(View.VISIBLE);
		} else {
			ImageLoader.getInstance().displayImage("drawable://" + attachList.get(position), vh.filePicIv);
			vh.attachDeleteIbtn.setVisibility(View.GONE);
			vh.fileNameTv.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		ImageButton attachDeleteIbtn;
		ImageView filePicIv;
		TextView fileNameTv;
	}

}
