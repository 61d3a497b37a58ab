/*
 * Grid adapter over a list of file paths that adds one extra tile after the files for adding
 * another. Positions below the list size show a thumbnail loaded by extension through the
 * ImageLoader singleton, the file name and a delete button. The extra position shows a local
 * add-picture icon and a prompt string. Deletions edit the caller's list in place and refresh the
 * grid, so the list is shared with whoever created the adapter.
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

public class FileSelectorAdapter2 extends BaseAdapter {
	private Context context;
	private List<String> attachList;


	public FileSelectorAdapter2(Context context, List<String> list) {
		this.context = context;
		this.attachList = list;
	}

	@Override
	public int getCount() {
		// One more than the list size to make room for the add tile: two paths give positions 0
		// and 1 for the files and 2 for the add tile, and a null list gives no tiles.
		return null == attachList ? 0 : attachList.size() + 1;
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
        // A new row is inflated on every call and convertView is never reused, so nothing from an
        // earlier binding has to be reset.
        final View view = LayoutInflater.from(context).inflate(R.layout.item_gv_file_select, parent, false);
        final ImageView filePicIv = (ImageView) view.findViewById(R.id.file_pic_iv);
        final ImageButton attachDeleteIbtn = (ImageButton) view.findViewById(R.id.delete_ibtn);
        final TextView fileNameTv = (TextView) view.findViewById(R.id.file_name_tv);
		// Only position equal to the list size reaches the else branch, because getCount yields no
		// position beyond it.
		if (position != attachList.size()) {// 插入的是对应的数据
            String fileExtensionName = MyFileUtils.getFileExtensionName(attachList.get(position));

            fileNameTv.setVisibility(View.VISIBLE);
            attachDeleteIbtn.setVisibility(View.VISIBLE);
            if (fileExtensionName.equalsIgnoreCase("doc") || fileExtensionName.equalsIgnoreCase("docx")) {
                ImageLoader.getInstance().displayImage("drawable://2131624978", filePicIv);
            } else if (fileExtensionName.equalsIgnoreCase("xls") || fileExtensionName.equalsIgnoreCase("xlsx")) {
                ImageLoader.getInstance().displayImage("drawable://2131624970", filePicIv);
            } else if (fileExtensionName.equalsIgnoreCase("ppt") || fileExtensionName.equalsIgnoreCase("pptx")) {
                ImageLoader.getInstance().displayImage("drawable://2131624975", filePicIv);
            } else if (fileExtensionName.equalsIgnoreCase("pdf")) {
                ImageLoader.getInstance().displayImage("drawable://2131624974", filePicIv);
            } else if (fileExtensionName.equalsIgnoreCase("txt")) {
                ImageLoader.getInstance().displayImage("drawable://2131624977", filePicIv);
            } else if (fileExtensionName.equalsIgnoreCase("aip")) {
                ImageLoader.getInstance().displayImage("drawable://2131624969", filePicIv);
            } else if (fileExtensionName.equalsIgnoreCase("rar")) {
                ImageLoader.getInstance().displayImage("drawable://2131624976", filePicIv);
            } else if (fileExtensionName.equalsIgnoreCase("zip")) {
                ImageLoader.getInstance().displayImage("drawable://2131624979", filePicIv);
            } else if (fileExtensionName.equalsIgnoreCase("jpg")
                    || fileExtensionName.equalsIgnoreCase("jpeg")
                    || fileExtensionName.equalsIgnoreCase("png")
                    || fileExtensionName.equalsIgnoreCase("gif")) {
                String str = attachList.get(position);
                ImageLoader.getInstance().displayImage("file:///" + str, filePicIv);
            } else {
                ImageLoader.getInstance().displayImage("drawable://2131624973", filePicIv);
            }
            fileNameTv.setText(new File(attachList.get(position)).getName());

            attachDeleteIbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the path at the position captured for this row; the refresh rebuilds
					// all tiles, and the add tile moves to the new last index.
					attachList.remove(position);
					notifyDataSetChanged();
				}
			});
		} else {
			attachDeleteIbtn.setVisibility(View.GONE);
            fileNameTv.setVisibility(View.VISIBLE);
            // Unlike the file tiles, the add tile sets its icon directly from a mipmap resource
            // rather than through ImageLoader.
            filePicIv.setImageResource(R.mipmap.icon_addpic_unfocused);
            fileNameTv.setText(context.getString(R.string.click_add_picture));
		}
		return view;
	}

	class ViewHolder {
		ImageButton attachDeleteIbtn;
		ImageView filePicIv;
		TextView fileNameTv;
	}

}
