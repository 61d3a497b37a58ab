/*
 * Opens Word, Excel, presentation and PDF documents from a remote address through the documents
 * SDK, in editable or read-only form. Callers first get an agent from initOfficeLib, which signs
 * in with a serial number and attaches the shared lifecycleListener; that agent is then passed to
 * every open method. openSeverDocument splits the file name into a title and a suffix, then picks
 * a Word, Excel or presentation builder and an office version from the suffix. Each builder wraps
 * a parameters callback around the agent and returns the executor that performs the open. Both PDF
 * methods first check for the WPS professional edition, then configure PDFSettings before handing
 * off to the agent.
 */
package com.td.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.android.TongDagov.R;
import com.evtania.app.office.wps.params.WPSDisallowedActionList;
import com.evtania.app.office.wps.params.WPSExcelParameters;
import com.evtania.app.office.wps.params.WPSMenuBarViewHiddenList;
import com.evtania.app.office.wps.params.WPSPresentationParameters;
import com.evtania.app.office.wps.params.WPSWordParameters;
import com.evtania.app.pdf.PDFCommentType;
import com.evtania.app.pdf.PDFDrawType;
import com.evtania.app.pdf.PDFSettings;
import com.evtania.app.pdf.PDFViewMode;
import com.evtania.app.support.DocumentsCompatAgent;
import com.evtania.app.support.DocumentsLibrary;
import com.evtania.app.support.Params;
import com.evtania.app.support.WPSOfficeAgent;
import com.evtania.app.support.appcompat.Product;
import com.evtania.app.support.callback.ExcelServiceExecutor;
import com.evtania.app.support.callback.LifecycleListener;
import com.evtania.app.support.callback.PresentationServiceExecutor;
import com.evtania.app.support.callback.WPSExcelParametersCallback;
import com.evtania.app.support.callback.WPSPresentationParametersCallback;
import com.evtania.app.support.callback.WPSWordParametersCallback;
import com.evtania.app.support.callback.WordServiceExecutor;

/**
 * NTKOOfficeUtils
 * 封装了在线编辑库打开Word、Excel、PPT及PDF文档的操作方法。
 */
public class NTKOOfficeUtils {
    @SuppressWarnings("unused")
    private static final String TAG = NTKOOfficeUtils.class.getSimpleName();


    private static ProgressDialog downloadDialog;

    private static void showDownloadDialog(Context context) {
        downloadDialog = new ProgressDialog(context);
        downloadDialog.setMessage(context.getString(R.string.file_downloading_text));
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);      //设置进度条的形式为圆形转动的进度条
        downloadDialog.setCancelable(true);                                 //设置是否可以通过点击Back键取消
        downloadDialog.setCanceledOnTouchOutside(true);                     //设置在点击Dialog外是否取消Dialog进度条
        // 设置ProgressDialog 的进度条是否不明确
        downloadDialog.setIndeterminate(true);
        downloadDialog.show();
    }

    /**
     * 生命周期
     */
    protected static final LifecycleListener lifecycleListener = new OfficeSDKLifecycleListener() {
        // Logs when the office client service is stopped by the system; after this, document
        // viewing is not available until a new open succeeds.
        @Override
        public void onWPSClientServiceStopped() {
            Log.e("软航移动", "WPS 客户端服务已被操作系统终结，查阅文档功能将不可用。");
        }

        @Override
        public void onDocumentOpened(int result, Params.RawFileType rawFileType) {
            super.onDocumentOpened(result, rawFileType);
        }

        // The upload callbacks below call the superclass first, so any base handling still runs,
        // and then only add log lines.
        @Override
        public void onStartUpload(String fileInputPath, String originalFileFormat, String fileOutputFormat, String downloadAddress) {
            super.onStartUpload(fileInputPath, originalFileFormat, fileOutputFormat, downloadAddress);
            Log.d("软航移动", "文件开始上传 " + originalFileFormat + " ===> " + downloadAddress);
        }

        @Override
        public void onUploadProgress(long totalLength, long transferredLength) {
            super.onUploadProgress(totalLength, transferredLength);
            Log.d("软航移动", "文件上传进度：" + totalLength + ";" + transferredLength);

        }

        @Override
        public void onUploadFailed(String fileInputPath, String originalFileFormat, int errorCode, Throwable th) {
            super.onUploadFailed(fileInputPath, originalFileFormat, errorCode, th);
            Log.d("软航移动", "文件上传失败 ===> filePath: " + fileInputPath);
            Log.d("软航移动", "文件上传失败 ===> failure: " + originalFileFormat);
            Log.d("软航移动", "文件上传失败 ===> code: " + errorCode);
        }

        @Override
        public void onUploadSucceed(String fileInputPath, String fileOutputFormat) {
            super.onUploadSucceed(fileInputPath, fileOutputFormat);
            Log.d("软航移动", "文件上传成功：" + fileInputPath + ";" + fileOutputFormat);

        }

        @Override
        public void onUploadCanceled(String fileInputPath, String originalFileFormat, String fileOutputFormat) {
            super.onUploadCanceled(fileInputPath, originalFileFormat, fileOutputFormat);
            Log.d("软航移动", "文件取消 ===> filePath: " + fileInputPath);
            Log.d("软航移动", "文件取消 ===> uploadURL: " + originalFileFormat);
            Log.d("软航移动", "文件取消 ===> reason: " + fileOutputFormat);
        }
    };


    /**
     * 初始化在线编辑库，序列号登录
     *
     * @param context
     * @param sn
     */
    public static DocumentsCompatAgent initOfficeLib(Context context,String sn) {
        // Only a fixed mask is logged, so the serial number itself is never written to the log.
        Log.i("---在线编辑序列号----", "******");
        // A new agent is created on each call; initialize signs in with the serial number before
        // the shared listener is attached, and the returned agent must be kept and passed to the
        // open methods below.
        DocumentsCompatAgent agent = DocumentsLibrary.getInstance().newSDKInstance(context)
                // 序列号登录
                .initialize(Product.OFFICE_ENT, sn)
                .setLifecycleListener(lifecycleListener);
        // Connect, read and write timeouts all share the value 20, in whatever unit these agent
        // setters use.
        agent.setNetworkingConnectTimeout(20);
        agent.setNetworkingReadTimeout(20);
        agent.setNetworkingWriteTimeout(20);
        return agent;
    }

    /**
     * 通过服务模式打开文档
     */
    public static void openSeverDocument(DocumentsCompatAgent agent,Context context,String username, String srcName,
                                         String filePathUrl, String filePathUploadUrl, boolean reviseMode) {
        // If the professional edition is missing, the user sees a toast and nothing is opened.
        if (!agent.isWPSAppInstalled(context.getPackageManager(),
                WPSOfficeAgent.WPSAppEdition.PROFESSIONAL)) {//检测WPS专业版是否已安装
            ToastUtils.show(context, "请先安装WPS专业版！");
            return;
        }
        // The title falls back to "szt" when srcName is null or empty; the suffix then stays null,
        // no branch below matches, and nothing is opened.
        String strName = "szt";
        String strsuffix = null;
        if (!TextUtils.isEmpty(srcName)) {
            // The split uses the last dot, so "plan.v2.docx" gives the title "plan.v2" and the
            // suffix "docx", which opens Word with LATEST; a name with no dot keeps the whole name
            // as the title and a null suffix.
            int dotIndex = srcName.lastIndexOf(".");
            if (dotIndex >= 0) {
                strName = srcName.substring(0, dotIndex);
                strsuffix = srcName.substring(dotIndex + 1);
            } else {
                strName = srcName;
            }
        }
        // Older binary formats, and plain text routed to Word, open with COMPATIBLE. Any suffix
        // not listed in these branches, such as "pdf" or an empty suffix from "a.", falls through
        // without opening anything or telling the user.
        if ("doc".equalsIgnoreCase(strsuffix) || "dot".equalsIgnoreCase(strsuffix) || "txt".equalsIgnoreCase(strsuffix)) {
            Log.e("test", "0");
            openWord(agent,username,reviseMode).openServerWordDocument(strName,
                    filePathUrl, filePathUploadUrl, null, Params.OfficeVersion.COMPATIBLE);

        } else if ("docx".equalsIgnoreCase(strsuffix) || "dotx".equalsIgnoreCase(strsuffix)) {
            // The OOXML suffixes open with LATEST; the same pairing of legacy suffix to COMPATIBLE
            // and OOXML suffix to LATEST is repeated for Excel and presentations.
            openWord(agent,username,reviseMode).openServerWordDocument(strName,
                    filePathUrl, filePathUploadUrl, null, Params.OfficeVersion.LATEST);

        } else if ("xls".equalsIgnoreCase(strsuffix) || "xlt".equalsIgnoreCase(strsuffix)) {
            openExcel(agent,username,reviseMode).openServerExcelDocument(strName,
                    filePathUrl, filePathUploadUrl, null, Params.OfficeVersion.COMPATIBLE);

        } else if ("xlsx".equalsIgnoreCase(strsuffix) || "xltx".equalsIgnoreCase(strsuffix)) {
            openExcel(agent,username,reviseMode).openServerExcelDocument(strName,
                    filePathUrl, filePathUploadUrl, null, Params.OfficeVersion.LATEST);
        } else if ("ppt".equalsIgnoreCase(strsuffix) || "pot".equalsIgnoreCase(strsuffix)) {
            openPPT(agent,username,reviseMode).openServerPresentationDocument(strName,
                    filePathUrl, filePathUploadUrl, null, Params.OfficeVersion.COMPATIBLE);

        } else if ("pptx".equalsIgnoreCase(strsuffix) || "potx".equalsIgnoreCase(strsuffix)|| "ppsx".equalsIgnoreCase(strsuffix)) {
            openPPT(agent,username,reviseMode).openServerPresentationDocument(strName,
                    filePathUrl, filePathUploadUrl, null, Params.OfficeVersion.LATEST);
        }

    }

    /**
     * 打开Word
     */
    private static WordServiceExecutor openWord(DocumentsCompatAgent agent,String username, boolean reviseMode) {
        // withParameters receives a callback whose prepare builds a fresh parameters object, and
        // returns the Word executor whose open call uses those settings.
        return agent.withParameters(new WPSWordParametersCallback() {
            @Override
            public WPSWordParameters prepare() {

                // Revision mode is turned on in both modes; reviseMode only chooses between the
                // "Normal" and "ReadOnly" views below.
                WPSWordParameters parameters = new WPSWordParameters();
                //显示所有者为用户的修订（修订内容在文档中显示）
                parameters.setUsername(username);
                //设置修订模式，否则无审阅功能
                parameters.setRevisionMode(true);
                //批注画笔颜色（包含alpha通道）
                parameters.setInkColor(Color.RED);
                //设置批注笔触粗细
                parameters.setInkWidth(5.2f);
                //设置手写笔书写模式
                parameters.setUsePenMode(false);
                // Keeps the review panel hidden even though revisions are tracked.
                parameters.setShowReviewPanel(false);
                if (reviseMode) {
                    //根据需要可以设置文档可编辑可保存
                    parameters.setOpenInView("Normal");
                } else {
                    parameters.setOpenInView("ReadOnly");

                }
                // Only the file menu is hidden; other menu bar items keep their default
                // visibility.
                WPSMenuBarViewHiddenList hidden = new WPSMenuBarViewHiddenList();
                //隐藏文件菜单
                hidden.VT_MENU_FILE = true;
                parameters.setMenuBarViewHiddenList(hidden);
                // Tells the SDK that the document data is a file.
                parameters.setDataType(Params.DataType.FILE);
                return parameters;
            }
        });
    }

    /**
     * 打开Excel
     */
    private static ExcelServiceExecutor openExcel(DocumentsCompatAgent agent,String username, boolean reviseMode) {
        // The Excel parameters set only the view and local file deletion; no user name, ink or
        // menu options are applied.
        return agent.withParameters(new WPSExcelParametersCallback() {
            @Override
            public WPSExcelParameters prepare() {
                WPSExcelParameters parameters = new WPSExcelParameters();
                if (reviseMode) {
                    parameters.setOpenInView("Normal");
                } else {
                    parameters.setOpenInView("ReadOnly");
                }
                // Unlike the Word parameters, the local copy is marked for deletion.
                parameters.setDeleteLocalFile(true);
                return parameters;
            }
        });
    }

    /**
     * 打开PPT
     */
    private static PresentationServiceExecutor openPPT(DocumentsCompatAgent agent,String username, boolean reviseMode) {
        // Presentations use the same view choice and local file deletion as Excel, and also block
        // some actions.
        return agent.withParameters(new WPSPresentationParametersCallback() {
            @Override
            public WPSPresentationParameters prepare() {
                WPSPresentationParameters parameters = new WPSPresentationParameters();
                if (reviseMode) {
                    parameters.setOpenInView("Normal");
                } else {
                    parameters.setOpenInView("ReadOnly");
                }
                parameters.setDeleteLocalFile(true);
                // 禁用菜单项：打印、另存为、分享
                WPSDisallowedActionList disallowedActionList = new WPSDisallowedActionList();
                disallowedActionList.AT_PRINT = true;
                disallowedActionList.AT_SAVEAS = true;
                disallowedActionList.AT_SHARE = true;
                parameters.setDisallowedActionList(disallowedActionList);
                return parameters;
            }
        });
    }

    /**
     * 通过服务模式打开PDF
     * @param context
     * @param username
     * @param srcName
     * @param filePathUrl
     * @param filePathUploadUrl
     * @param reviseMode
     */
    public static void openPDFFromURL2(DocumentsCompatAgent agent,Context context,String username, String srcName,
                                        String filePathUrl, String filePathUploadUrl, boolean reviseMode) {
        // Same professional edition check as openSeverDocument: on failure it shows a toast and
        // returns before any settings are built.
        if (!agent.isWPSAppInstalled(context.getPackageManager(),
                WPSOfficeAgent.WPSAppEdition.PROFESSIONAL)) {//检测WPS专业版是否已安装
            ToastUtils.show(context, "请先安装WPS专业版！");
            return;
        }
        // PDFSettings controls how annotations are drawn and saved, while the Params built below
        // describes where the file comes from and where it is uploaded.
        PDFSettings settings = new PDFSettings();
        settings.setAnnotationColor(Color.BLUE);
        settings.setAnnotationThickness(3.0f);

        // 隐藏工具栏
        settings.setHideActionButton(true);

        //主要作用是用于控制画笔绘制风格
        settings.setDrawType(PDFDrawType.DEFAULT);

        // 是否安全模式，如果设为安全模式，则关闭本地的批注功能，仅仅显示服务器上的批注内容
        settings.setSecureAnnotations(false);

        //上传时是否显示进度对话框
        settings.setShowProgressDialogOnUploading(true);

        //点击取消上传时的警告内容，如果为null则表明取消时不需要提示信息
        settings.setWarningOnCancelUploading(context.getString(R.string.dialog_msg_cancel_pdf_upload_warning));

        // 是否保留已加盖的印章
        settings.setHistoricalStampsPreserved(false);
        settings.setViewPage(1);

        // 触摸视图时是否保存批注
        settings.setSaveAnnotationOnViewTouch(true);

        //服务模式
        Params params = new Params(Params.SourceType.REMOTE);
        //文件来源类型
        params.setRawFileType(Params.RawFileType.PDF);

        //文件地址
        params.setDocumentRemoteAddress(filePathUrl);

        //文件上传地址
        params.setDocumentUploadAddress(filePathUploadUrl);

        //文件名字
        params.setDocumentTitle(srcName);

        //批注者名字
        params.setSessionUser(username);

        // In this variant the view mode is set on Params as a string, whereas openPDFFromURL sets
        // a PDFViewMode on the settings.
        if (reviseMode) {
            params.setViewMode("Normal");
        } else {
            params.setViewMode("ReadOnly");
        }

        //文件上传后是否删除本地文件
        params.setDeleteFileAfterUploadComplete(true);
        // Both the source description and the drawing settings go to the agent in a single call.
        agent.openServerPDFDocument(params, settings);
    }

    /**
     * 通过服务模式打开PDF
     *
     * @param context
     * @param username         签名者名字
     * @param srcName          文件名字
     * @param filePathUrl      文件地址
     * @param reviseMode       是否可编辑
     */
    public static void openPDFFromURL(DocumentsCompatAgent agent,Context context,String username, String srcName,
                                       String filePathUrl, boolean reviseMode) {
        // A missing professional edition ends the call with a toast, exactly as in the other open
        // methods.
        if (!agent.isWPSAppInstalled(context.getPackageManager(),
                WPSOfficeAgent.WPSAppEdition.PROFESSIONAL)) {//检测WPS专业版是否已安装
            ToastUtils.show(context, "请先安装WPS专业版！");
            return;
        }
        // This variant has no upload address parameter and no Params object; every option is set
        // on PDFSettings.
        PDFSettings settings = new PDFSettings();

        //打开模式，写模式和读模式(文档可编辑)
        if (reviseMode) {
            // WRITE allows annotating, READ only displays the document.
            settings.setViewMode(PDFViewMode.WRITE);
        } else {
            settings.setViewMode(PDFViewMode.READ);
        }

        //批注线条粗细
        settings.setAnnotationThickness(8.5f);

        //批注颜色
        settings.setAnnotationColor(Color.DKGRAY);

        // 批注类型，支持手指或手写笔
        settings.setCommentType(PDFCommentType.USE_FINGER);

        //上传时是否显示进度对话框
        settings.setShowProgressDialogOnUploading(true);

        // The local copy is marked for deletion, matching the Excel and presentation options.
        settings.setDeleteLocalFile(true);
        // The trailing null fills the last argument of this agent overload.
        agent.openServerPDFDocument(username, srcName, filePathUrl, settings, null);
    }

}
