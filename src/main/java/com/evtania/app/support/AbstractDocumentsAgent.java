/*
 * Drives an open office document through the OfficeService a subclass supplies. It reads and
 * writes bookmark text, inserts a picture at a bookmark, switches revision mode, accepts or
 * rejects revisions, protects the document, reports pages, saves, and exports a page image. Every
 * method except the three close methods first reads the session's raw file type from getParams and
 * returns at once when it is missing. Only the six office types listed in each switch do anything;
 * any other type is ignored. Within those types, a null service or active document also means
 * nothing happens, so callers get no callback and no error.
 */
package com.evtania.app.support;

import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;

import cn.wps.moffice.service.OfficeService;
import cn.wps.moffice.service.doc.Bookmark;
import cn.wps.moffice.service.doc.Bookmarks;
import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.doc.Documents;
import cn.wps.moffice.service.doc.Page;
import cn.wps.moffice.service.doc.PictureFormat;
import cn.wps.moffice.service.doc.Range;
import cn.wps.moffice.service.doc.SaveFormat;
import cn.wps.moffice.service.doc.Selection;
import cn.wps.moffice.service.presentation.Presentations;
import cn.wps.moffice.service.spreadsheet.Workbooks;

import com.evtania.app.office.wps.params.DocumentProtectionType;
import com.evtania.app.support.appcompat.BookmarkList;
import com.evtania.app.support.callback.OnBookmarkContentRetrieved;
import com.evtania.app.support.callback.OnBookmarksRetrieved;
import com.evtania.app.support.callback.OnGetPageNumber;
import com.evtania.app.support.internal.DocumentsAgentInternal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDocumentsAgent extends DocumentsAgentInternal {

    /**
     * Returns the raw file type of the current params, or null when there are no params or no
     * type. The public methods treat null as having no session and stop.
     */
    private Params.RawFileType getSessionType() {
        Params params = getParams();
        if (params != null) {
            Params.RawFileType fileType = params.getRawFileType();
            if (fileType != null) {
                return fileType;
            }
        }
        return null;
    }

    /**
     * The callback runs only when a service and an active document exist. In every other case it
     * is never invoked, so callers must not wait on it.
     */
    public void getBookmarks(OnBookmarksRetrieved action) throws Exception {
        Params.RawFileType sessionFileType = getSessionType();
        if (sessionFileType == null) return;

        switch (sessionFileType) {
            case WORD:
            case WORD_X:
            case EXCEL:
            case EXCEL_X:
            case POWER_POINT:
            case POWER_POINT_X:
                if (getWPSOfficeService() != null) {
                    if (getWPSOfficeService().getActiveDocument() != null) {
                        Bookmarks bookmarks = getWPSOfficeService().getActiveDocument().getBookmarks();
                        List<String> list = new ArrayList<>();

                        // bookmark items are 1-based
                        for (int i = 0; i < bookmarks.count(); i++) {
                            Bookmark bookmark = bookmarks.item(i + 1);
                            if (bookmark != null) {
                                // The bookmark named "_GoBack" is left out, and other non-null
                                // bookmarks keep document order. For bookmarks A, _GoBack and B,
                                // the callback receives [A, B].
                                if (!"_GoBack".equals(bookmark.getName())) {
                                    list.add(bookmark.getName());
                                }
                            }
                        }

                        BookmarkList response = new BookmarkList();
                        response.setList(list);
                        action.callback(response);
                    }
                }
                break;
        }
    }

    /**
     * Hands the text of the first bookmark whose name equals name to the callback and stops. When
     * no bookmark matches, the callback is not called. name must be non-null because equals is
     * called on it.
     */
    public void getBookmarkContent(String name, OnBookmarkContentRetrieved action) throws Exception {
        Params.RawFileType sessionFileType = getSessionType();
        if (sessionFileType == null) return;

        switch (sessionFileType) {
            case WORD:
            case WORD_X:
            case EXCEL:
            case EXCEL_X:
            case POWER_POINT:
            case POWER_POINT_X:
                if (getWPSOfficeService() != null) {
                    if (getWPSOfficeService().getActiveDocument() != null) {
                        Bookmarks bookmarks = getWPSOfficeService().getActiveDocument().getBookmarks();

                        for (int i = 0; i < bookmarks.count(); i++) {
                            Bookmark bookmark = bookmarks.item(i + 1);
                            if (bookmark != null) {
                                if (name.equals(bookmark.getName())) {
                                    action.callback(bookmark.range().getText());
                                    return;
                                }
                            }
                        }
                    }
                }

                break;
        }
    }


    /**
     * Replaces the text of the first bookmark named name with value. An empty bookmark collection
     * is logged as a warning, but a name that matches nothing returns silently.
     */
    public void setBookmarkContent(String name, String value) throws Exception {
        Params.RawFileType sessionFileType = getSessionType();
        if (sessionFileType == null) return;

        switch (sessionFileType) {
            case WORD:
            case WORD_X:
            case EXCEL:
            case EXCEL_X:
            case POWER_POINT:
            case POWER_POINT_X:
                if (getWPSOfficeService() != null) {
                    if (getWPSOfficeService().getActiveDocument() != null) {
                        Bookmarks bookmarks = getWPSOfficeService().getActiveDocument().getBookmarks();
                        if (bookmarks.count() == 0) {
                            Log.w("DocKit", "设置书签的值失败: 文档没有添加书签");
                            return;
                        }
                        for (int i = 0; i < bookmarks.count(); i++) {
                            Bookmark bookmark = bookmarks.item(i + 1);
                            if (bookmark != null) {
                                if (name.equals(bookmark.getName())) {
                                    Range range = bookmark.range();
                                    range.setText(value);
                                    return;
                                }
                            }
                        }
                    }
                }

                break;
        }
    }


    /**
     * Switches the active document into revision mode through setReviewModeInternal;
     * exitRevisionMode mirrors this with false.
     */
    public void enterRevisionMode() throws Exception {
        Params.RawFileType sessionFileType = getSessionType();
        if (sessionFileType == null) return;

        switch (sessionFileType) {
            case WORD:
            case WORD_X:
            case EXCEL:
            case EXCEL_X:
            case POWER_POINT:
            case POWER_POINT_X:
                setReviewModeInternal(true);
                break;
        }
    }

    public void exitRevisionMode() throws Exception {
        Params.RawFileType sessionFileType = getSessionType();
        if (sessionFileType == null) return;

        switch (sessionFileType) {
            case WORD:
            case WORD_X:
            case EXCEL:
            case EXCEL_X:
            case POWER_POINT:
            case POWER_POINT_X:
                setReviewModeInternal(false);
                break;
        }
    }

    /**
     * Unlike the public methods, this one logs an error when the service or active document is
     * missing instead of skipping silently. The early return limits that log to the failure case.
     */
    private void setReviewModeInternal(boolean enterOrExit) throws RemoteException {
        if (getWPSOfficeService() != null) {
            if (getWPSOfficeService().getActiveDocument() != null) {
                Document document = getWPSOfficeService().getActiveDocument();
                if (enterOrExit) {
                    document.enterReviseMode();
                } else {
                    document.exitReviseMode();
                }
                return;
            }
        }
        Log.e("DocKit", "进入或者退出修订模式失败: 无文档服务");
    }

    /**
     * Accepts every tracked revision in the active document; denyAllRevision rejects them under
     * the same checks.
     */
    public void acceptAllRevisions() throws Exception {
        Params.RawFileType sessionFileType = getSessionType();
        if (sessionFileType == null) return;

        switch (sessionFileType) {
            case WORD:
            case WORD_X:
            case EXCEL:
            case EXCEL_X:
            case POWER_POINT:
            case POWER_POINT_X:
                if (getWPSOfficeService() != null) {
                    if (getWPSOfficeService().getActiveDocument() != null) {
                        getWPSOfficeService().getActiveDocument().acceptAllRevisions();
                    }
                }
                break;
        }
    }

    public void denyAllRevision() throws Exception {
        Params.RawFileType sessionFileType = getSessionType();
        if (sessionFileType == null) return;

        switch (sessionFileType) {
            case WORD:
            case WORD_X:
            case EXCEL:
            case EXCEL_X:
            case POWER_POINT:
            case POWER_POINT_X:
                if (getWPSOfficeService() != null) {
                    if (getWPSOfficeService().getActiveDocument() != null) {
                        getWPSOfficeService().getActiveDocument().denyAllRevision();
                    }
                }
                break;
        }
    }

    /**
     * Calls toggleInkFinger on the active document, and then toggleToPen only when defaultPen is
     * true.
     */
    public void openHandSignatureView(boolean defaultPen) throws RemoteException {
        Params.RawFileType sessionFileType = getSessionType();
        if (sessionFileType == null) return;

        switch (sessionFileType) {
            case WORD:
            case WORD_X:
            case EXCEL:
            case EXCEL_X:
            case POWER_POINT:
            case POWER_POINT_X:
                if (getWPSOfficeService() != null) {
                    if (getWPSOfficeService().getActiveDocument() != null) {
                        Document document = getWPSOfficeService().getActiveDocument();
                        document.toggleInkFinger();
                        if (defaultPen) {
                            document.toggleToPen();
                        }

                    }
                }
                break;
        }
    }

    /**
     * A null password or protection type is replaced before protect is called; a null type becomes
     * DocumentProtectionType.NONE. The type reaches protect as its value field.
     */
    public void protectDocument(String password, DocumentProtectionType typeOfProtection) throws Exception {
        Params.RawFileType sessionFileType = getSessionType();
        if (sessionFileType == null) return;

        switch (sessionFileType) {
            case WORD:
            case WORD_X:
            case EXCEL:
            case EXCEL_X:
            case POWER_POINT:
            case POWER_POINT_X:
                if (getWPSOfficeService() != null) {
                    if (getWPSOfficeService().getActiveDocument() != null) {
                        if (password == null) password = "123456";
                        if (typeOfProtection == null) typeOfProtection = DocumentProtectionType.NONE;
                        getWPSOfficeService().getActiveDocument().protect(password, typeOfProtection.value, true);
                    }
                }
                break;
        }
    }

    /**
     * The password goes to unprotect unchanged, including null.
     */
    public void unprotectDocument(String password) throws Exception {
        Params.RawFileType sessionFileType = getSessionType();
        if (sessionFileType == null) return;

        switch (sessionFileType) {
            case WORD:
            case WORD_X:
            case EXCEL:
            case EXCEL_X:
            case POWER_POINT:
            case POWER_POINT_X:
                if (getWPSOfficeService() != null) {
                    if (getWPSOfficeService().getActiveDocument() != null) {
                        getWPSOfficeService().getActiveDocument().unprotect(password);
                    }
                }
                break;
        }
    }

    /**
     * Reports the active document's page count through the callback. With no service or active
     * document, the callback is not called.
     */
    public void countPages(OnGetPageNumber pageNumberCallback) throws Exception {
        Params.RawFileType sessionFileType = getSessionType();
        if (sessionFileType == null) return;

        switch (sessionFileType) {
            case WORD:
            case WORD_X:
            case EXCEL:
            case EXCEL_X:
            case POWER_POINT:
            case POWER_POINT_X:
                if (getWPSOfficeService() != null) {
                    if (getWPSOfficeService().getActiveDocument() != null) {
                        pageNumberCallback.callback(getWPSOfficeService().getActiveDocument().getPageCount());
                    }
                }
                break;
        }
    }

    /**
     * Reports the number from getCurrentPageNum through the callback, under the same conditions as
     * countPages.
     */
    public void getCurrentPageIndex(OnGetPageNumber pageNumberCallback) throws Exception {
        Params.RawFileType sessionFileType = getSessionType();
        if (sessionFileType == null) return;

        switch (sessionFileType) {
            case WORD:
            case WORD_X:
            case EXCEL:
            case EXCEL_X:
            case POWER_POINT:
            case POWER_POINT_X:
                if (getWPSOfficeService() != null) {
                    if (getWPSOfficeService().getActiveDocument() != null) {
                        pageNumberCallback.callback(getWPSOfficeService().getActiveDocument().getCurrentPageNum(1));
                    }
                }
                break;
        }
    }

    /**
     * Selects the range of the first bookmark named bookmarkName and adds the picture file there
     * as an inline shape. It returns early when the file does not exist or there is no active
     * document. When there are no bookmarks or no name matches, nothing is inserted.
     */
    public void insertPicture(String bookmarkName, String picPath) throws Exception {
        Params.RawFileType sessionFileType = getSessionType();
        if (sessionFileType == null) return;
        // The label lets break loop leave the whole switch at the first match, not just the for
        // loop, so each call inserts at most one picture.
        loop:
        switch (sessionFileType) {
            case WORD:
            case WORD_X:
            case EXCEL:
            case EXCEL_X:
            case POWER_POINT:
            case POWER_POINT_X:
                if (getWPSOfficeService() != null) {
                    File file = new File(picPath);
                    if (!file.exists()) {
                        return;
                    }
                    Document activeDocument = getWPSOfficeService().getActiveDocument();
                    if (activeDocument == null) {
                        return;
                    }
                    Bookmarks bookmarks = activeDocument.getBookmarks();
                    // The count is read once, so item indices run from 1 through that count.
                    int numOfBookmarks = bookmarks.count();
                    if (numOfBookmarks > 0) {
                        for (int i = 0; i < numOfBookmarks; i++) {
                            Bookmark bookmark = bookmarks.item(i + 1);
                            if (bookmark != null) {
                                if (bookmark.getName().equals(bookmarkName)) {
                                    Range range = bookmark.range();
                                    range.select();
                                    long st = range.getStart();
                                    long ed = range.getEnd();
                                    Selection selection = activeDocument.getSelection();
                                    // The start and end are narrowed from long to int for
                                    // setSelection, so the selection covers the bookmark's span
                                    // before the picture is added.
                                    selection.setSelection((int) st, (int) ed, true);
                                    selection.getInlineShapes().addPicture(picPath);
                                    break loop;
                                }
                            }
                        }
                    }
                }
                break;
        }
    }


    /**
     * Saves the active document to path in DOCX format, whatever the session's file type. A null
     * path falls back to the external storage root directory.
     */
    public void saveAs(String path) throws Exception {
        Params.RawFileType sessionFileType = getSessionType();
        if (sessionFileType == null) return;

        switch (sessionFileType) {
            case WORD:
            case WORD_X:
            case EXCEL:
            case EXCEL_X:
            case POWER_POINT:
            case POWER_POINT_X:
                if (getWPSOfficeService() != null) {
                    if (getWPSOfficeService().getActiveDocument() != null) {
                        if (path == null) path = Environment.getExternalStorageDirectory().getAbsolutePath();
                        getWPSOfficeService().getActiveDocument().saveAs(path, SaveFormat.DOCX, "", "");
                    }
                }
                break;
        }
    }

    public void exportImage(int pageIndex, String path) throws Exception {
        Params.RawFileType sessionFileType = getSessionType();
        if (sessionFileType == null) return;

        switch (sessionFileType) {
            case WORD:
            case WORD_X:
            case EXCEL:
            case EXCEL_X:
            case POWER_POINT:
            case POWER_POINT_X:
                if (getWPSOfficeService() != null) {
                    Document activeDocument = getWPSOfficeService().getActiveDocument();
                    if (activeDocument == null) {
                        return;
                    }
                    // Indices from 0 through the page count pass this check; a negative index, or
                    // one above the count, returns without exporting.
                    if (pageIndex < 0 || pageIndex > activeDocument.getPageCount()) {
                        return;
                    }
                    // A null path falls back to the external storage root. The page is written as
                    // PNG at its own width and height.
                    if (path == null) path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    Page page = activeDocument.getPage(pageIndex);
                    page.saveToImage(path, PictureFormat.PNG, 100, page.getWidth(), page.getHeight(), 220, 1);
                }
                break;
        }
    }

    /**
     * Waits on the document collection for timestamp, then closes it. A RemoteException from those
     * two calls is printed and swallowed, while one from getDocuments reaches the caller. No
     * session file type is checked here.
     */
    public void closeWordDocument(String timestamp) throws RemoteException {
        if (getWPSOfficeService() != null) {
            Documents ds = getWPSOfficeService().getDocuments();
            if (ds != null) {
                try {
                    ds.waitForDocument(timestamp);
                    ds.close();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Follows the same pattern as closeWordDocument for workbooks, ending with quit.
     */
    public void closeExcelDocument(String timestamp) throws RemoteException {
        if (getWPSOfficeService() != null) {
            Workbooks ws = getWPSOfficeService().getWorkbooks();
            if (ws != null) {
                try {
                    ws.waitForWorkbook(timestamp);
                    ws.quit();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Follows the same pattern for presentations, ending with closePresentations.
     */
    public void closePresentationDocument(String timestamp) throws RemoteException {
        if (getWPSOfficeService() != null) {
            Presentations presentations = getWPSOfficeService().getPresentations();
            if (presentations != null) {
                try {
                    presentations.waitForPresentation(timestamp);
                    presentations.closePresentations();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Subclasses supply the office service. The methods above call this again at each check and
     * use instead of keeping one reference, and they treat null as having no service.
     */
    abstract OfficeService getWPSOfficeService();
}
