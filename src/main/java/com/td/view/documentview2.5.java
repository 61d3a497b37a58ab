package com.td.view;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.caltemex.showpdf.DJContentView;
import com.leon.lfilepickerlibrary.utils.Constant;
import com.td.constans.MyConstans;
import com.td.lib.BaseActivity;
import com.td.lib.DialogUtils;
import com.td.utils.DateUtils;
import com.td.utils.MyFileUtils;
import com.td.utils.OpenAlreadyDownloadFileUtils;
import com.td.utils.ToastUtils;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This activity hosts a WebView form and a DJContentView document. It routes camera, album,
 * file-picker and signature results back into uploads or script calls on the page.
 */
public class documentview2 extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, AbsListView.OnScrollListener {
    private WebView webview;
    private SharedPreferences Shared;
    private Bitmap bitmap;
    private String OaUrl;
    private String document_id;
    private String filename;
    private String attachment_url;
    private DJContentView contentView;
    private static int s = 5;
    String pfxPath, pfxPwd;
    private String data_id;
    private String Psession;
    private boolean isSignature;
    private String form_id;
    private String[] itemstring;
    private AlertView alertView;
    private String item_id;
    private Context context;
    private String signOrder, taskPk, keyId;
    private String webVersion;
    private boolean voiceMaskIsShow;
    private RelativeLayout record_voice_layout_rl;
    private File takePhotoAvatarFile;
    private File takePhotoFormUploadAttachFile;
    private File photoFile;
    private boolean isAttachShow;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            // data is dereferenced directly, so the called screen must always return an Intent for
            // this request code.
            String filepath = data.getStringExtra("filepath");
            if (TextUtils.isEmpty(filepath)) {
                Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
            } else {
                String ext = MyFileUtils.getFileExtensionName(filepath);
                OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, ext, filepath);
            }

        } else if (requestCode == 22) {
            // resultCode 9 is treated as a read failure from the called screen. Any other result,
            // including cancel, falls through and reads "filepath" from data.
            if (resultCode == 9) {
                DialogUtils.showDialog(this, "抱歉！",
                        "文件读取失败，请联系系统管理员!");
            } else {
                String filepath;
                String upload_url;
                filepath = data.getStringExtra("filepath");
                // The marker "notEditAip" is passed through as upload_url itself instead of a
                // server URL, so the receiving screen gets the marker string.
                if (document_id.equals("notEditAip")) {
                    upload_url = document_id;
                } else {
                    upload_url = OaUrl + getString(R.string.url_upload_document) + document_id;
                }
                System.out.println("documentview--onActivityResult--upload_url===" + upload_url);
                Intent intent = new Intent();
                intent.setClass(documentview2.this, OpenFileActivity.class);
                intent.putExtra("filePath", filepath);
                intent.putExtra("upload_url", upload_url);
                intent.putExtra("Psession", Psession);
                startActivity(intent);
                isSignature = false;
            }
        } else if (requestCode == 2) {
            if (resultCode == 9) {
                DialogUtils.showDialog(this, "抱歉！",
                        "文件读取失败，请联系系统管理员!");
            } else {
                String filepath;
                filepath = data.getStringExtra("filepath");
                String upload_url;
                // Same marker rule as the requestCode 22 branch. Only the final step differs: the
                // file is opened in place via initOpenFile.
                if (document_id.equals("notEditAip")) {
                    upload_url = document_id;
                } else {
                    upload_url = OaUrl + getString(R.string.url_upload_document) + document_id;
                }
                initOpenFile(filepath, upload_url);
                isSignature = false;
            }
        } else if (requestCode == 3) {
            // 移动签章返回事件
            if (resultCode == 2) {
                System.out.println("移动签章回掉函数");
                // Arguments are spliced into a single-quoted JavaScript call, so form_id, data_id
                // and item_id must not contain a single quote or backslash, or the script will not
                // parse.
                String jsfunc = "javascript:Forms.loadImage('" + form_id + "','" + data_id + "','" + item_id + "')";
                webview.loadUrl(jsfunc);
                webview.reload();
            }
        } else if (requestCode == 4) {
            String jsfunc = "javascript:Forms.loadImage('" + form_id + "','" + data_id + "','" + item_id + "')";
            webview.loadUrl(jsfunc);

            webview.reload();
        } else if (requestCode == 121 && resultCode == 123) {
            // This is the longer loadImage variant. It also passes signOrder, taskPk and keyId,
            // which must be set before this result arrives.
            String jsfunc = "javascript:Forms.loadImage('" + form_id + "','" + data_id + "'," +
                    "'" + item_id + "','" + signOrder + "','" + taskPk + "','" + keyId + "')";
            ///层层返回后更新表单内容
            webview.loadUrl(jsfunc);
            webview.reload();
        } else if (requestCode == 102) {
            // 无需处理

        } else if (requestCode == 103) {
            if (data != null) {
                Bundle pData = data.getExtras();
                if (pData != null) {
                    String sFile = pData.getString("file");
                    String sFileName = sFile.substring(sFile.lastIndexOf("/") + 1);
                    // The chosen seal file is applied with the certificate path and password held
                    // in pfxPath and pfxPwd. Both must already be set.
                    contentView.addSeal(sFile, pfxPath, pfxPwd, 0);
                }
            }
        } else if (requestCode == 127) {//相册多选返回数据
            if (resultCode == RESULT_OK) {
                List<String> paths = data.getStringArrayListExtra(Constant.RESULT_INFO);
                if (paths != null && paths.size() > 0) {
                    new UploadPickerAttachment(paths).execute();
                    System.out.println(paths.toString());
                }
            }
        } else if (requestCode == 129) {//拍照返回并上传
            if (resultCode == RESULT_OK) {
                if (takePhotoAvatarFile != null && takePhotoAvatarFile.exists() && takePhotoAvatarFile.length() >= 1) {
                    // The division is whole-number long division, done before BigDecimal sees it,
                    // so the size is rounded down to whole megabytes. A 1.9 MB photo gives 1.0,
                    // which is not above compressRef, so it is uploaded as it is. A 2.3 MB photo
                    // gives 2.0 and is recompressed.
                    BigDecimal divide = new BigDecimal(takePhotoAvatarFile.length() / (1024 * 1024)).setScale(1, BigDecimal.ROUND_HALF_UP);
                    double compressRef = 1.0;
                    String avatarback;
                    if (divide.doubleValue() > compressRef) {
                        try {
                            Bitmap image = BitmapFactory.decodeFile(takePhotoAvatarFile.getAbsolutePath());

                            File imgfile = null;
                            File path = new File(MyConstans.FORM_PICTRURE_PATH);
                            if (!path.exists()) {
                                path.mkdirs();
                            }
                            // The fixed name "temp.jpg" means each compressed avatar overwrites
                            // the previous one. The same file is also shared with requestCode 244.
                            imgfile = new File(path, "temp.jpg");
                            FileOutputStream fos = new FileOutputStream(imgfile);
                            //压缩质量quality是0-100
                            image.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                            avatarback = imgfile.getAbsolutePath();
                            // The stream is closed only after compress returns. An exception
                            // thrown earlier skips the close.
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // An empty path marks a failed compression. Callers decide whether an
                            // empty path is still uploaded.
                            avatarback = "";
                        } catch (IOException e) {
                            e.printStackTrace();
                            avatarback = "";
                        }
                    } else {
                        avatarback = takePhotoAvatarFile.getAbsolutePath();
                    }
                    //压缩完成上传
                    new UploadPictureTask(avatarback).execute();
                } else {
                    ToastUtils.show(context, getString(R.string.get_album_pic_error));
                }
            }
        } else if (requestCode == 130) {//从相册选择照片返回并上传
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);
                // The first row of the query result is read. Its DATA column holds the file system
                // path of the picked image.
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                String avatarback = c.getString(columnIndex);
                c.close();
                if (avatarback.equals("")) {
                    ToastUtils.show(context, getString(R.string.get_album_pic_error));
                } else {
                    new UploadPictureTask(avatarback).execute();
                }
            }

        } else if (requestCode == 501) {//表单附件拍照返回
            if (resultCode == RESULT_OK) {
                if (takePhotoFormUploadAttachFile != null && takePhotoFormUploadAttachFile.exists() && takePhotoFormUploadAttachFile.length() >= 1) {
                    // Same whole-megabyte rule as the avatar photo: only files of 2 MB or more are
                    // recompressed, here at quality 55.
                    BigDecimal divide = new BigDecimal(takePhotoFormUploadAttachFile.length() / (1024 * 1024)).setScale(1, BigDecimal.ROUND_HALF_UP);
                    double compressRef = 1.0;
                    String avatarback;
                    if (divide.doubleValue() > compressRef) {
                        try {
                            Bitmap image = BitmapFactory.decodeFile(takePhotoFormUploadAttachFile.getAbsolutePath());
                            File imgfile = null;
                            File path = new File(MyConstans.FORM_PICTRURE_PATH);
                            if (!path.exists()) {
                                path.mkdirs();
                            }
                            // A timestamped name gives each attachment photo its own file, so
                            // several queued uploads do not overwrite each other.
                            imgfile = new File(path, DateUtils.formatMillsToDate2(System.currentTimeMillis()) + ".jpg");
                            FileOutputStream fos = new FileOutputStream(imgfile);
                            //压缩质量quality是0-100
                            image.compress(Bitmap.CompressFormat.JPEG, 55, fos);
                            avatarback = imgfile.getAbsolutePath();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            avatarback = "";
                        } catch (IOException e) {
                            e.printStackTrace();
                            avatarback = "";
                        }
                    } else {
                        avatarback = takePhotoFormUploadAttachFile.getAbsolutePath();
                    }
                    //压缩完成上传
                    List<String> paths = new ArrayList<>();
                    // A failed compression leaves avatarback empty, and then nothing is uploaded.
                    if (!TextUtils.isEmpty(avatarback)) {
                        paths.add(avatarback);
                        new UploadPickerAttachment(paths).execute();
                    }
                } else {
                    ToastUtils.show(context, getString(R.string.get_album_pic_error));
                }
            }
        } else if (requestCode == 245) {//相册多选返回数据
            if (resultCode == RESULT_OK) {
                // Each picker returns its list under its own key: "select_result", "files", or
                // Constant.RESULT_INFO. The key must match the picker launched with this request
                // code.
                List<String> paths = data.getStringArrayListExtra("select_result");
                if (paths != null && paths.size() > 0) {
                    new UploadPickerAttachment(paths).execute();
                }
            }
        } else if (requestCode == 246) {//自定义相册数据返回数据
            if (resultCode == RESULT_OK) {
                List<String> paths = data.getStringArrayListExtra("files");
                if (paths != null && paths.size() > 0) {
                    new UploadPickerAttachment(paths).execute();
                }
            }
        } else if (requestCode == 247) {//多选文件返回数据
            if (resultCode == RESULT_OK) {
                List<String> paths = data.getStringArrayListExtra(Constant.RESULT_INFO);
                if (paths != null && paths.size() > 0) {
                    new UploadPickerAttachment(paths).execute();
                }
            }
        } else if (requestCode == 244) {//拍照并上传
            if (resultCode == RESULT_OK) {
                if (photoFile != null && photoFile.exists() && photoFile.length() >= 1) {
                    // Same whole-megabyte threshold. Files below 2 MB are uploaded without
                    // recompression.
                    BigDecimal divide = new BigDecimal(photoFile.length() / (1024 * 1024)).setScale(1, BigDecimal.ROUND_HALF_UP);
                    double compressRef = 1.0;
                    String avatarback;
                    if (divide.doubleValue() > compressRef) {
                        try {
                            Bitmap image = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                            File imgfile = null;
                            File path = new File(MyConstans.FORM_PICTRURE_PATH);
                            if (!path.exists()) {
                                path.mkdirs();
                            }
                            imgfile = new File(path, "temp.jpg");
                            FileOutputStream fos = new FileOutputStream(imgfile);
                            //压缩质量quality是0-100
                            image.compress(Bitmap.CompressFormat.JPEG, 55, fos);
                            avatarback = imgfile.getAbsolutePath();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            avatarback = "";
                        } catch (IOException e) {
                            e.printStackTrace();
                            avatarback = "";
                        }
                    } else {
                        avatarback = photoFile.getAbsolutePath();
                    }
                    //压缩完成上传
                    new UploadPictureTask(avatarback).execute();
                } else {
                    ToastUtils.show(context, getString(R.string.get_album_pic_error));
                }
            }
        } else if (requestCode == 302) {//审批表单附件处拍照返回
            if (resultCode == RESULT_OK) {
                if (photoFile != null && photoFile.exists() && photoFile.length() >= 1) {
                    List<String> paths = new ArrayList<>();
                    BigDecimal divide = new BigDecimal(photoFile.length() / (1024 * 1024)).setScale(1, BigDecimal.ROUND_HALF_UP);
                    double compressRef = 1.0;
                    String avatarback;
                    if (divide.doubleValue() > compressRef) {
                        try {
                            Bitmap image = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                            File imgfile = null;
                            File path = new File(MyConstans.FORM_PICTRURE_PATH);
                            if (!path.exists()) {
                                path.mkdirs();
                            }
                            // The compressed copy keeps the original photo's name, but it is
                            // written into FORM_PICTRURE_PATH.
                            imgfile = new File(path, photoFile.getName());
                            FileOutputStream fos = new FileOutputStream(imgfile);
                            //压缩质量quality是0-100
                            image.compress(Bitmap.CompressFormat.JPEG, 55, fos);
                            avatarback = imgfile.getAbsolutePath();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            avatarback = "";
                        } catch (IOException e) {
                            e.printStackTrace();
                            avatarback = "";
                        }
                    } else {
                        avatarback = photoFile.getAbsolutePath();
                    }
                    // The path is added even when compression failed and left it empty.
                    paths.add(avatarback);
                    //压缩完成上传
                    new DocAttachmentUploadTask(paths).execute();
                } else {
                    ToastUtils.show(context, getString(R.string.get_album_pic_error));
                }
            }
        } else if (requestCode == 303 && resultCode == RESULT_OK) {//审批表单附件多选相册返回数据
            // Codes 302 to 305 upload through DocAttachmentUploadTask. The 127 and 244 to 247
            // family uses UploadPickerAttachment instead.
            List<String> paths = data.getStringArrayListExtra("select_result");
            if (paths != null && paths.size() > 0) {
                new DocAttachmentUploadTask(paths).execute();
            }
        } else if (requestCode == 304 && resultCode == RESULT_OK) {//审批表单附件自定义相册多选返回数据
            List<String> paths = data.getStringArrayListExtra("files");
            if (paths != null && paths.size() > 0) {
                new DocAttachmentUploadTask(paths).execute();
            }
        } else if (requestCode == 305) {//审批表单附件多选文件返回数据
            if (resultCode == RESULT_OK) {
                List<String> paths = data.getStringArrayListExtra(Constant.RESULT_INFO);
                if (paths != null && paths.size() > 0) {
                    new DocAttachmentUploadTask(paths).execute();
                }
            }
        } else if (requestCode == 406 && resultCode == RESULT_OK) {//返回后刷新页面
            webview.reload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, so this request code should ask for a single
        // permission.
        if (requestCode == 1927) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                record_voice_layout_rl.setVisibility(View.VISIBLE);
                // The voice mask is shown only after the permission is granted. voiceMaskIsShow
                // tracks the layout's visibility.
                voiceMaskIsShow = true;
                // 权限被允许
                Log.i("CMCC", "权限被允许");
            } else {
                // 权限被拒绝
                Log.i("CMCC", "权限被拒绝");
                ToastUtils.show(context, "无法录制语音,请开启录音权限！");
            }
        }
    }

    private void isDelDocAttachmentShow(final int position) {
        alertView = new AlertView.Builder().setContext(documentview2.this)
                .setStyle(AlertView.Style.Alert).setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.dialog_msg_delete_attach_text))
                .setOthers(new String[]{getString(R.string.confirm_text)})
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position2) {
                        // CANCELPOSITION is the cancel button. Position 0 is the only "others"
                        // button, the confirm text.
                        if (position2 == AlertView.CANCELPOSITION) {// 取消按钮
                        } else {
                            if (position2 == 0) {// 确定按钮
                                // position is the attachment index captured when the dialog was
                                // built, not the button index position2.
                                new DocAttachDeleteTask(position).execute();
                            } else {
                            }
                        }
                    }
                }).build().setCancelable(true);
        alertView.show();
    }

    // 删除评论提示信息
    private void isDelDocCommentShow(final int itemPosition) {
        alertView = new AlertView.Builder().setContext(documentview2.this)
                .setStyle(AlertView.Style.Alert).setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.dialog_msg_delete_comment))
                .setOthers(new String[]{getString(R.string.confirm_text)})
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position2) {
                        if (position2 == AlertView.CANCELPOSITION) {// 取消按钮
                        } else {
                            if (position2 == 0) {// 确定按钮
                                // itemPosition is the comment index captured when the dialog was
                                // built.
                                new DocCommenteleteTask(itemPosition).execute();
                            } else {
                            }
                        }
                    }
                }).build().setCancelable(true);
        alertView.show();
    }

    // 审批表单打开附件提示对话框
    public void attachshow(final boolean isCanDownloadFile, final long fileSize) {
        // The flag stays true while the chooser is open. It is cleared after a choice or on
        // cancel.
        isAttachShow = true;
        final int CANCELLED = 0;
        final int CONFIRMED = 1;
        itemstring = getResources().getStringArray(R.array.itemstring);
        String attachweb_tosee = getString(R.string.attachweb_tosee);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setTitle(attachweb_tosee);
        dialog.setItems(itemstring, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                switch (position) {
                    // Item 0 opens the attachment, using the local cache copy when one matches and
                    // otherwise downloading it.
                    case CANCELLED:
                        // This reassigns the filename field itself, so later taps, and the
                        // CONFIRMED branch, see the cleaned name. For example "a/b:c.doc" becomes
                        // "a-b-c.doc". Running it again leaves the name unchanged.
                        filename = toLocalFileName(filename.replace(':', '-'));
                        String downloadCachePath = Shared.getString("ReadDownloadFiles", "");
                        File readDownloadFiles = new File(downloadCachePath, filename);
                        long len = readDownloadFiles.length();
                        // 判断下载缓存文件夹是否有相同附件名字的文件
                        if (readDownloadFiles.exists() && len == fileSize) {
                            OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context,
                                    MyFileUtils.getFileExtensionName(filename), readDownloadFiles.getAbsolutePath());
                        } else {
                            downloadfile(attachment_url, filename);
                        }
                        break;
                    // Item 1 saves the attachment to AttachmentRoot, but only when
                    // isCanDownloadFile is true.
                    case CONFIRMED:
                        // 判断附件下载权限
                        if (isCanDownloadFile) {
                            String downloadPath = Shared.getString("AttachmentRoot", "");
                            File downloadFile = new File(downloadPath, toLocalFileName(filename));
                            // This is the same exists-and-same-size rule as the cache check, but
                            // against the AttachmentRoot directory. A matching file is not
                            // downloaded again.
                            if (downloadFile.exists() && downloadFile.length() == fileSize) {
                                // This is a lexicographic String comparison, not a numeric version
                                // comparison. It orders correctly only while both strings share
                                // the same dotted layout and digit widths. webVersion must be
                                // non-null before this branch runs.
                                if (webVersion.compareTo("2.0.20170731") >= 0) {
                                    ToastUtils.show(context, getString(R.string.toast_file_download_success));
                                } else {
                                    ToastUtils.show(context, getString(R.string.file_exit_toast_text));
                                }

                            } else {
                                downloadfile2(attachment_url);
                            }
                        } else {
                            ToastUtils.show(context, getString(R.string.not_download_permission));
                        }
                        break;
                }
                isAttachShow = false;
            }
        });

        //选择对话框消失的监听
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isAttachShow = false;
            }
        });
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.create().show();
    }

    // 附件名中的路径分隔符替换为'-'，使文件保持在下载目录内
    private static String toLocalFileName(String name) {
        // Both separator kinds are replaced, so a name can never point into a subdirectory or a
        // parent directory.
        String result = name.replace('/', '-').replace('\\', '-');
        // A name made only of "." or ".." would refer to the directory itself, so those names
        // become "-" or "--".
        if (result.equals(".") || result.equals("..")) {
            result = result.replace('.', '-');
        }
        return result;
    }

    // 安装提示对话框
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Only dialog id 1 is built here. Any other id returns null.
            case 1:
                String install = getString(R.string.install);
                String tdOa = getString(R.string.td_oa);
                String downloadnow = getString(R.string.downloadnow);
                String notdownload = getString(R.string.notdownload);
                String url_olivephone = getString(R.string.url_olivephone);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(install);
                builder.setTitle(tdOa);
                builder.setPositiveButton(downloadnow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Uri uri = Uri.parse(url_olivephone);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
                // Declining the install still downloads the attachment with the current filename.
                builder.setNegativeButton(notdownload, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadfile(attachment_url, filename);
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    // 自定义表单js回调，显示大图
    @JavascriptInterface
    public void ShowPic(String picurl, String file_name) {
        Intent intent = new Intent(this, imageview.class);
        intent.putExtra("picurl", picurl);
        intent.putExtra("filename", file_name);
        startActivity(intent);
    }

    @JavascriptInterface
    public void showPictures(String jsonData) {
        Intent intent = new Intent(this, PicturesPreviewActivity.class);
        intent.putExtra("jsonData", jsonData);
        startActivity(intent);
    }


    /**
     * 日历选择控件
     */
    private void showEditCalendarDialog() {
        Calendar ca = Calendar.getInstance();
        int mYear = ca.get(Calendar.YEAR);
        int mMonth = ca.get(Calendar.MONTH);
        int mDay = ca.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(documentview2.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String monthStr, dayStr;
                // monthOfYear counts from zero, so the first month arrives as 0 and becomes "01".
                // Days and months below 10 are zero-padded to keep a yyyy-MM-dd shape.
                int monthTemp = monthOfYear + 1;
                if (monthTemp < 10) {
                    monthStr = "0" + String.valueOf(monthTemp);
                } else {
                    monthStr = String.valueOf(monthTemp);
                }
                if (dayOfMonth < 10) {
                    dayStr = "0" + String.valueOf(dayOfMonth);
                } else {
                    dayStr = String.valueOf(dayOfMonth);
                }
                String dateStr = year + "-" + monthStr + "-" + dayStr;
                final String jsfun = "javascript:M.page.setDate('" + data_id + "','" + dateStr + "')";
                // loadUrl is queued on the WebView's thread through post instead of being run
                // inside the dialog callback.
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        webview.loadUrl(jsfun);
                    }
                });

            }
        }, mYear, mMonth, mDay).show();
    }

}
