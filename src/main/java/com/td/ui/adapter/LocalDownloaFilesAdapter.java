/*
 * Shows File entries through EnhancedQuickAdapter. The base class inflates the given layout for
 * each row and calls convert with each File. convert picks a type icon from the file extension and
 * fills in the name, a readable size and the last-modified date. The list passed to the
 * constructor is handed to the base class as its data source.
 */
package com.td.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.TongDagov.R;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.EnhancedQuickAdapter;
import com.td.utils.DateUtils;
import com.td.utils.MyFileUtils;

import java.io.File;
import java.util.List;

public class LocalDownloaFilesAdapter extends EnhancedQuickAdapter<File> {

    private Context context;
    private List<File> fileList;

    public LocalDownloaFilesAdapter(Context context, int layoutRestourceId, List<File> fileList) {
        super(context,layoutRestourceId,fileList);
        this.context = context;
        this.fileList=fileList;
    }

    @Override
    protected BaseAdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
        // Delegates unchanged to the base class, which supplies the helper for the row.
        return super.getAdapterHelper(position, convertView, parent);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, File item,boolean isPositionChanged) {
        ImageView picTypeIv=helper.getView().findViewById(R.id.iv_type);

        String filename = item.getName();
        // The extension drives the icon chain below. The date comes from lastModified() in
        // milliseconds and the size from length() in bytes, formatted by DateUtils and
        // MyFileUtils.
        String fileEx = MyFileUtils.getFileExtensionName(filename);
        String date = DateUtils.formatMillsToDate(item.lastModified());
        String size = MyFileUtils.getReadableFileSize(item.length());
        // Matching uses equals and is case-sensitive, so report.DOC misses the doc branch and gets
        // file_icon_other. The final else catches every extension not listed.
        if (fileEx.equals("doc") || fileEx.equals("docx") ) {
            picTypeIv.setBackgroundResource(R.mipmap.file_icon_word);
        } else if (fileEx.equals("xls") || fileEx.equals("xlsx")) {
            picTypeIv.setBackgroundResource(R.mipmap.file_icon_excel);
        } else if ( fileEx.equals("ppt") || fileEx.equals("pptx")) {
            picTypeIv.setBackgroundResource(R.mipmap.file_icon_ppt);
        } else if ( fileEx.equals("pdf")) {
            picTypeIv.setBackgroundResource(R.mipmap.file_icon_pdf);
        } else if ( fileEx.equals("txt")) {
            picTypeIv.setBackgroundResource(R.mipmap.file_icon_txt);
        } else if ( fileEx.equals("aip")) {
            picTypeIv.setBackgroundResource(R.mipmap.file_icon_zip);
        } else if (fileEx.equals("rar")) {
            picTypeIv.setBackgroundResource(R.mipmap.file_icon_rar);
        } else if (fileEx.equals("zip")) {
            picTypeIv.setBackgroundResource(R.mipmap.file_icon_zip);
        } else if (fileEx.equals("jpg") || fileEx.equals("jpeg") ||fileEx.equals("png") ||fileEx.equals("gif") ) {
            picTypeIv.setBackgroundResource(R.mipmap.file_icon_image);
        }else {
            picTypeIv.setBackgroundResource(R.mipmap.file_icon_other);
        }
        // All three text fields are set on every bind, so recycled rows show no stale values.
        helper.setText(R.id.tv_name,filename);
        helper.setText(R.id.filesize_tv,size);
        helper.setText(R.id.date_tv,date);
    }


}
