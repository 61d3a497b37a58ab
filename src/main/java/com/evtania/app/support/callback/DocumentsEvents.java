/*
 * Groups the callback interfaces a document viewer reports through: opening, closing, downloading,
 * PDF stamps, custom menus and annotations. Several deprecated interfaces and methods are extended
 * by newer ones that add richer callbacks. OnAnnotationAction also carries the Command enum, which
 * maps a name or numeric code to a delete decision. It also holds a helper that parses an
 * ampersand-separated key=value string into an ordered map.
 */
package com.evtania.app.support.callback;

import com.evtania.app.pdf.PDFStampData;
import com.evtania.app.support.Params;
import com.evtania.app.vm.PDFStampAddResult;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DocumentsEvents {

    public interface OnDocumentOpened {
        void onDocumentOpened(int error, Params.RawFileType fileType);
    }

    public interface OnDocumentClosed {
        void onDocumentClosed(String filePath, boolean removed);
    }

    public interface OnStartOpenDocument {
        void onStartOpenDocument(String filePath, boolean localFile);
    }

    @Deprecated
    public interface OnOpenDocumentFailed {
        @Deprecated
        void onOpenDocumentFailed(Exception exception);
    }

    public interface OnDownloadDocumentEvents {
        void onDownloadStart(String url);
        @Deprecated
        void onDownloadProgress(long current, long total, int completed, String url);
        void onDownloadProgress(long current, long total);
        void onDownloadComplete(String filePath);
        void onDownloadError(String errorMessage);
        void onDownloadFailed(int errorCode, String errorMessage);
        void onDownloadFailed(int errorCode, String errorMessage, Throwable throwable);
    }

    public interface OnDownloadDocumentEvents2 extends OnDownloadDocumentEvents {
        void onDownloadCanceled();
    }

    public interface OnPDFStampAction {
        @Deprecated
        void onAddStampToDocument(String stampName, int x, File stampFile, File signatureFile);
    }

    public interface OnPDFStampAction2 extends OnPDFStampAction {
        void onAddStampToDocument(PDFStampAddResult pdfStampAddResult);
        void onDeleteStamp(String stampId, PDFStampData pdfStampData, int pid);
    }

    @Deprecated
    public interface OnCustomMenuAction {
        void onCustomMenuItemClicked(String actionName);
    }

    public interface OnPDFCustomMenuAction extends OnCustomMenuAction {
    }

    public interface AnnotationPropertyValueProcessor {
        String process(String value);
    }

    public interface OnAnnotationAction {

        Map<String, String> getAnnotationPropertyNames();
        Map<String, String> getAnnotationProperties();

        @Deprecated
        Map<String, String> onBeforeAddAnnotation();

        @Deprecated
        Map<String, String> customAnnotationProperty();

        Command onDeleteAnnotation(Map<String, String> annotationProperties);

        enum Command {
            DELETE(0), SKIP(1), DEFAULT(2);

            private int code;

            Command(int code) {
                this.code = code;
            }

            /**
             * Matching is exact and case-sensitive: "delete" or " 1" fail. Null returns false
             * because equals is called on the literals.
             */
            public static boolean validate(String codeOrName) {
                return "DELETE".equals(codeOrName) || "SKIP".equals(codeOrName) || "DEFAULT".equals(codeOrName)
                        || "0".equals(codeOrName) || "1".equals(codeOrName) || "2".equals(codeOrName);
            }

            /**
             * Null, unknown or case-mismatched input falls back to DEFAULT. "DEFAULT" and "2" also
             * reach the final return. For example, parse("1") gives SKIP and parse("x") gives
             * DEFAULT.
             */
            public static Command parse(String codeOrName) {
                if (null == codeOrName || !validate(codeOrName)) {
                    return DEFAULT;
                }

                if (codeOrName.equals("DELETE")) {
                    return DELETE;
                }

                if (codeOrName.equals("SKIP")) {
                    return SKIP;
                }

                if (codeOrName.equals("0")) {
                    return DELETE;
                }

                if (codeOrName.equals("1")) {
                    return SKIP;
                }

                // 默认走Default分支
                return DEFAULT;
            }

            public int getCode() {
                return code;
            }
        }

        class Utilities {
            /**
             * Uses an identity processor, so values are stored exactly as they appear in the
             * string.
             */
            public static LinkedHashMap<String, String> processParams(String params) {
                return processParams(params, new AnnotationPropertyValueProcessor() {
                    @Override
                    public String process(String value) {
                        return value;
                    }
                });
            }

            /**
             * Splits on & and then on =, keeping only pairs that yield exactly two parts, in input
             * order. A repeated key overwrites the earlier value but keeps its first position. For
             * "a=1&b&c=x=y&a=2" the result is {a=2}: "b" has one part and "c=x=y" has three. Null
             * or blank input returns an empty map.
             */
            public static LinkedHashMap<String, String> processParams(String params, AnnotationPropertyValueProcessor annotationPropertyValueProcessor) {
                LinkedHashMap<String, String> argsMap = new LinkedHashMap<>();
                if(null == params || params.trim().length() <= 0){
                    return argsMap;
                }

                String[] splits = params.split("&");
                if(null == splits || splits.length <= 0){
                    return argsMap;
                }

                for(String keyVal : splits){
                    String[] split = keyVal.split("=");
                    // "k=" is dropped because split discards trailing empty strings, while "=v" is
                    // kept under an empty key.
                    if(null != split && split.length == 2) {
                        argsMap.put(split[0], annotationPropertyValueProcessor.process(split[1]));
                    }
                }

                return argsMap;
            }
        }

    }


}
