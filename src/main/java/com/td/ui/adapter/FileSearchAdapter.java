/*
 * Binds search results to rows: picks the imgfile background from the item's file extension, then
 * fills in the name and update time. An empty extension shows the folder icon, and Word, Excel,
 * PowerPoint, PDF and common image extensions each get their own icon.
 */
package com.td.ui.adapter;

import android.content.Context;

import com.android.TongDagov.R;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.EnhancedQuickAdapter;
import com.td.model.FileSearchInfo;

import java.util.List;

public class FileSearchAdapter extends EnhancedQuickAdapter<FileSearchInfo> {
	private Context context;
	public FileSearchAdapter(Context context, int layoutResId, List<FileSearchInfo> data) {
		super(context, layoutResId, data);
		this.context = context;
	}

	@Override
	protected void convert(BaseAdapterHelper helper, FileSearchInfo item, boolean isSelected) {
		// Matching is exact and case-sensitive: "docx" selects the Word icon, but "DOCX" matches
		// no branch and sets no icon.
		String file_ext = item.getFile_ext();
		if (file_ext.equals("")) {
			helper.setBackgroundRes(R.id.imgfile, R.mipmap.folder_64);
		} else {
			if (file_ext.equals("doc") || file_ext.equals("docx")) {
				helper.setBackgroundRes(R.id.imgfile, R.mipmap.file_word_64);
			} else if (file_ext.equals("xls") || file_ext.equals("xlsx")) {
				helper.setBackgroundRes(R.id.imgfile, R.mipmap.file_excel_64);
			} else if (file_ext.equals("ppt") || file_ext.equals("pptx")) {
				helper.setBackgroundRes(R.id.imgfile, R.mipmap.file_powerpoint_64);
			} else if (file_ext.equals("pdf")) {
				helper.setBackgroundRes(R.id.imgfile, R.mipmap.file_pdf_64);
			} else if (file_ext.equals("jpg") | file_ext.equals("jpeg") | file_ext.equals("png") | file_ext.equals("gif")) {
				helper.setBackgroundRes(R.id.imgfile, R.mipmap.file_image_64);
			}
		}
		helper.setText(R.id.nameText, item.getName());
		helper.setText(R.id.send_timeText, item.getUpdate_time());
	}
	
}
