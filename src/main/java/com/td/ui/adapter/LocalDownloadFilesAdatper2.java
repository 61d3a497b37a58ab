/*
 * Shows local files in a ListView with an optional selection checkbox. getView picks a type icon
 * from each file's extension, ignoring case, and fills in the name, readable size and
 * last-modified date. When isChoiceFile is true, each row shows a checkbox whose state comes from
 * checkedList, a public list of flags kept index-aligned with fileList. The adapter only
 * initialises these flags, so outside code reads and changes them. When isChoiceFile is false, the
 * checkbox is hidden.
 */
package com.td.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.utils.DateUtils;
import com.td.utils.MyFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalDownloadFilesAdatper2 extends BaseAdapter {

    private Context context;
    private List<File> fileList;

    private boolean isChoiceFile = false;   //是否选择要传送的文件列表
    /**
     * When isChoiceFile is true, this must hold at least as many entries as fileList, because
     * getView reads checkedList.get(i) for every row. It is filled once, in the constructor, with
     * every flag false.
     */
    public List<Boolean> checkedList = new ArrayList<>();

    public LocalDownloadFilesAdatper2(Context context, List<File> fileList, boolean isChoiceFile) {
        this.context = context;
        this.fileList = fileList;
        this.isChoiceFile = isChoiceFile;
        initCheckList();
    }

    /**
     * With a null fileList nothing is added, which matches the zero that getCount reports.
     */
    private void initCheckList() {
        if (fileList != null) {
            for (int i = 0; i < fileList.size(); i++) {
                checkedList.add(false);
            }
        }
    }

    @Override
    public int getCount() {
        if (fileList == null) {
            return 0;
        }
        return fileList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null instead of throwing when there is no list.
        if (fileList == null) {
            return null;
        }
        return fileList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

   /**
    * Shared holder field that every getView call reassigns.
    */
   FileSelectorViewHolder vh;

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            vh = new FileSelectorViewHolder();
            // Passing the parent with attachToRoot false lets the row take its LayoutParams from
            // the ListView without being added to it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_local_download_file, viewGroup, false);
            vh.picTypeIv = convertView.findViewById(R.id.iv_type);
            vh.fileNameTv = convertView.findViewById(R.id.tv_name);
            vh.fileSizeTv = convertView.findViewById(R.id.filesize_tv);
            vh.fileDateTv = convertView.findViewById(R.id.date_tv);
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.cb_choose);
            convertView.setTag(vh);
        } else {
            vh = (FileSelectorViewHolder) convertView.getTag();
        }

        File file = fileList.get(i);

        String filename = file.getName();
        String fileEx = MyFileUtils.getFileExtensionName(filename);
        String date = DateUtils.formatMillsToDate(file.lastModified());
        String size = MyFileUtils.getReadableFileSize(file.length());
        // equalsIgnoreCase means IMG.JPG and img.jpg both get file_icon_image. Unmatched
        // extensions fall through to file_icon_other.
        if (fileEx.equalsIgnoreCase("doc") || fileEx.equalsIgnoreCase("docx") ) {
            vh.picTypeIv.setBackgroundResource(R.mipmap.file_icon_word);
        } else if (fileEx.equalsIgnoreCase("xls") || fileEx.equalsIgnoreCase("xlsx")) {
            vh.picTypeIv.setBackgroundResource(R.mipmap.file_icon_excel);
        } else if ( fileEx.equalsIgnoreCase("ppt") || fileEx.equalsIgnoreCase("pptx")) {
            vh.picTypeIv.setBackgroundResource(R.mipmap.file_icon_ppt);
        } else if ( fileEx.equalsIgnoreCase("pdf")) {
            vh.picTypeIv.setBackgroundResource(R.mipmap.file_icon_pdf);
        } else if ( fileEx.equalsIgnoreCase("txt")) {
            vh.picTypeIv.setBackgroundResource(R.mipmap.file_icon_txt);
        } else if ( fileEx.equalsIgnoreCase("aip")) {
            vh.picTypeIv.setBackgroundResource(R.mipmap.file_icon_aip);
        } else if (fileEx.equalsIgnoreCase("rar")) {
            vh.picTypeIv.setBackgroundResource(R.mipmap.file_icon_rar);
        } else if (fileEx.equalsIgnoreCase("zip")) {
            vh.picTypeIv.setBackgroundResource(R.mipmap.file_icon_zip);
        } else if (fileEx.equalsIgnoreCase("jpg") || fileEx.equalsIgnoreCase("jpeg") ||fileEx.equalsIgnoreCase("png") ||fileEx.equalsIgnoreCase("gif") ) {
            vh.picTypeIv.setBackgroundResource(R.mipmap.file_icon_image);
        }else {
            vh.picTypeIv.setBackgroundResource(R.mipmap.file_icon_other);
        }
        vh.fileNameTv.setText(filename);
        vh.fileSizeTv.setText(size);
        vh.fileDateTv.setText(date);
        // The checked state is written both ways on every bind because recycled rows keep their
        // last checkbox state. For example, flags [true, false] check row 0 and clear row 1, even
        // if row 1 reuses row 0's view.
        if (isChoiceFile) {
            vh.checkBox.setVisibility(View.VISIBLE);
            if (checkedList.get(i)) {
                vh.checkBox.setChecked(true);
            } else {
                vh.checkBox.setChecked(false);
            }
        } else {
            // GONE removes the checkbox from the layout, not just from sight.
            vh.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class  FileSelectorViewHolder {
        public ImageView picTypeIv;
        public TextView fileNameTv,fileSizeTv,fileDateTv;

        public CheckBox checkBox;

    }
}
