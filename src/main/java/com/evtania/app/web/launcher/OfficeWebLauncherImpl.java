/*
 * Opens a server-hosted document through the agent, choosing the viewer by the file type in the
 * extracted arguments. launch first initializes the agent from license keys in the request if
 * needed, then sets HTTP headers and form fields on the agent, then branches on the type. PDF
 * builds a remote Params object. Image types go to the image viewer with the matching image type.
 * Word, Excel and presentation types register a parameters callback before opening. Any other type
 * shows a toast, sets result 404 and finishes the activity.
 */
package com.evtania.app.web.launcher;

import android.app.Activity;
import android.widget.Toast;

import com.evtania.app.office.wps.params.WPSExcelParameters;
import com.evtania.app.office.wps.params.WPSPresentationParameters;
import com.evtania.app.office.wps.params.WPSWordParameters;
import com.evtania.app.support.DocumentsCompatAgent;
import com.evtania.app.support.Params;
import com.evtania.app.support.appcompat.Product;
import com.evtania.app.support.callback.WPSExcelParametersCallback;
import com.evtania.app.support.callback.WPSPresentationParametersCallback;
import com.evtania.app.support.callback.WPSWordParametersCallback;
import com.evtania.app.utils.StringUtils;
import com.evtania.app.web.args.OfficeArgsExtractor;

/**
 * 把深度链接中解析出的请求交给文档组件打开：按文件类型打开服务器上的 PDF、图片或 Office 文档，
 * 附带请求中的 http 头、表单字段、用户名和只读等设置。组件未初始化时用请求中的序列号（license1、license2）初始化。
 * 不支持的文件类型以 404 结束调用界面。
 */
public class OfficeWebLauncherImpl {

    /**
     * Used only in the unsupported-type branch, for the toast, the result code and finish.
     */
    private final Activity mActivity;
    private final OfficeArgsExtractor mExtractor;

    private OfficeWebLauncherImpl(Activity activity, OfficeArgsExtractor extractor) {
        this.mActivity = activity;
        this.mExtractor = extractor;
    }

    /**
     * The constructor is private, so this factory is the only way to build a launcher.
     */
    public static OfficeWebLauncherImpl withArgsExtractor(Activity activity, OfficeArgsExtractor extractor) {
        return new OfficeWebLauncherImpl(activity, extractor);
    }

    public void launch(DocumentsCompatAgent agent) {
        // Held in a final local so the anonymous callbacks below can read it.
        final OfficeArgsExtractor args = mExtractor;
        // 请求中带有序列号且组件尚未初始化（资源中的序列号无效）时，用请求中的序列号初始化
        if (!agent.isInitialized() && StringUtils.validString(args.getLicense1())) {
            // license1 must be a valid string for this call to run at all, while a null license2
            // is passed as an empty string.
            agent.init(Product.OFFICE_ENT, args.getLicense1(), args.getLicense2() == null ? "" : args.getLicense2());
        }
        Params.RawFileType fileType = args.getFileType();
        // Headers and form fields are set on the agent before the switch, so they are in place
        // whichever open method runs.
        agent.withHttpHeaders(args.getHttpHeaders())
                .withCustomFields(args.getFormFields());

        switch (fileType) {
            case PDF: {
                Params params = new Params(Params.SourceType.REMOTE);
                params.setRawFileType(Params.RawFileType.PDF);
                params.setDocumentRemoteAddress(args.getDownloadURL());
                params.setDocumentUploadAddress(args.getUploadURL());
                params.setDocumentTitle(args.getFileName());
                params.setSessionUser(args.getUsername());
                // A true read-only flag maps to the "ReadOnly" view mode and anything else to
                // "Normal".
                params.setViewMode(args.isReadOnly() ? "ReadOnly" : "Normal");
                // Form fields go here as an argument as well as through withCustomFields above.
                agent.openServerPDFDocument(params, args.getPdfSettings(), args.getFormFields());
                break;
            }
            case PNG:
                agent.openServerImageDocument(args.getDownloadURL(), args.getFileName(), Params.ImageFileType.PNG);
                break;
            // JPG and JPEG both open as the JPG image type, and TIFF and TIF below both open as
            // TIFF.
            case JPG:
            case JPEG:
                agent.openServerImageDocument(args.getDownloadURL(), args.getFileName(), Params.ImageFileType.JPG);
                break;
            case BMP:
                agent.openServerImageDocument(args.getDownloadURL(), args.getFileName(), Params.ImageFileType.BMP);
                break;
            case TIFF:
            case TIF:
                agent.openServerImageDocument(args.getDownloadURL(), args.getFileName(), Params.ImageFileType.TIFF);
                break;
            case WORD:
            case WORD_X:
                agent.withParameters(new WPSWordParametersCallback() {
                    @Override
                    public WPSWordParameters prepare() {
                        // The extractor's Word parameters are handed over unchanged.
                        return args.getWordParameters();
                    }
                }).openServerWordDocument(args.getFileName(), args.getDownloadURL(), args.getUploadURL(),
                        args.getFormFields(), args.getOfficeVersion());
                break;
            case EXCEL:
            case EXCEL_X:
                agent.withParameters(new WPSExcelParametersCallback() {
                    @Override
                    public WPSExcelParameters prepare() {
                        // A fresh object is built that copies only the open-in-view flag and the
                        // disallowed-action list from the extractor's Word parameters; the
                        // presentation branch does the same.
                        WPSExcelParameters parameters = new WPSExcelParameters();
                        parameters.setOpenInView(args.getWordParameters().getOpenInView());
                        parameters.setDisallowedActionList(args.getWordParameters().getDisallowedActionList());
                        return parameters;
                    }
                }).openServerExcelDocument(args.getFileName(), args.getDownloadURL(), args.getUploadURL(),
                        args.getFormFields(), args.getOfficeVersion());
                break;
            case POWER_POINT:
            case POWER_POINT_X:
                agent.withParameters(new WPSPresentationParametersCallback() {
                    @Override
                    public WPSPresentationParameters prepare() {
                        WPSPresentationParameters parameters = new WPSPresentationParameters();
                        parameters.setOpenInView(args.getWordParameters().getOpenInView());
                        parameters.setDisallowedActionList(args.getWordParameters().getDisallowedActionList());
                        return parameters;
                    }
                }).openServerPresentationDocument(args.getFileName(), args.getDownloadURL(), args.getUploadURL(),
                        args.getFormFields(), args.getOfficeVersion());
                break;
            default:
                Toast.makeText(mActivity, "不支持的文件类型", Toast.LENGTH_SHORT).show();
                // setResult is called before finish so the caller receives 404.
                mActivity.setResult(404);
                mActivity.finish();
                break;
        }
    }
}
