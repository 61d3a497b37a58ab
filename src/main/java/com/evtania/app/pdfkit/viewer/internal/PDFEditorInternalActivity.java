/*
 * Drives an editable PDF screen: it reads the document params, settings, custom fields, request
 * headers and a session id from the launching intent, builds the title, footer, tab, content and
 * floating views, and listens on two local broadcast actions. Incoming broadcasts are dropped
 * unless their session id equals this activity's, then dispatched by event name to handler methods
 * that mostly answer by broadcasting further events. The current editing mode is always derived
 * from the content view and the shared search cursor through getMode. Every exit path first calls
 * exitAnyActionsBlockedSave, and it then either saves, prompts for a save, or broadcasts a closed
 * event and finishes. initializeInternal must run before any view getter returns a non-null value,
 * and destroyInternal undoes its receiver registration.
 */
package com.evtania.app.pdfkit.viewer.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evtania.app.R;
import com.evtania.app.pdf.PDFAssistiveTouchMenu;
import com.evtania.app.pdf.PDFPageOrientation;
import com.evtania.app.pdf.PDFSettings;
import com.evtania.app.pdf.PDFStampData;
import com.evtania.app.pdf.PDFViewMode;
import com.evtania.app.pdf.assistive.AssistiveTouchMenu;
import com.evtania.app.pdf.assistive.AssistiveTouchMenuCreator;
import com.evtania.app.pdf.assistive.event.CreatePDFAssistiveTouchMenuEvent;
import com.evtania.app.pdf.assistive.event.PDFAssistiveTouchMenuCreated;
import com.evtania.app.pdfkit.core.MuPDFCore;
import com.evtania.app.pdfkit.core.ReaderView;
import com.evtania.app.pdfkit.core.search.SearchTaskResult;
import com.evtania.app.pdfkit.core.util.concurrent.AsyncTask;
import com.evtania.app.pdfkit.viewer.internal.creator.PDFNavTabViewCreator;
import com.evtania.app.pdfkit.viewer.internal.creator.PDFUIAdditionalNavControllersCreator;
import com.evtania.app.pdfkit.viewer.internal.creator.PDFUIBottomNavigationViewCreator;
import com.evtania.app.pdfkit.viewer.internal.creator.PDFUIContentViewCreator;
import com.evtania.app.pdfkit.viewer.internal.creator.PDFUIFloatingActionButtonCreator;
import com.evtania.app.pdfkit.viewer.internal.creator.PDFUIFooterViewCreator;
import com.evtania.app.pdfkit.viewer.internal.creator.PDFUITitleViewCreator;
import com.evtania.app.pdfkit.viewer.internal.creator.PDFUIToastViewCreator;
import com.evtania.app.pdfkit.viewer.internal.event.OutOfMemoryErrorOnLayout;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentAfterSaveEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentClosedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentContentSearchEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentOpenedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFFloatingActionViewClickedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFNavTabSelectionEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFTabNavStateChangedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewDrawLineColorChangedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewDrawLineWeightChangedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewDrawSaveEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewNavTabExpandEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewStatusChanged;
import com.evtania.app.pdfkit.viewer.internal.event.context.PDFContextRequestEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewContentModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewFreeDrawModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewReadModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewStampModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.outline.PDFPageOutlineViewEvent;
import com.evtania.app.pdfkit.viewer.internal.event.stamp.PDFStampContentEditEvent;
import com.evtania.app.pdfkit.viewer.internal.event.stamp.PDFStampSlicesBatchSaveEvent;
import com.evtania.app.pdfkit.viewer.internal.event.thumbnails.PDFPageThumbnailsViewEvent;
import com.evtania.app.pdfkit.viewer.internal.fragment.PDFNavInsertTabFragment;
import com.evtania.app.pdfkit.viewer.internal.io.PDFFileOps;
import com.evtania.app.pdfkit.viewer.internal.views.PDFInternalIntents;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIAdditionalNavControllers;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIContentView;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIFloatingActionView;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIFloatingAttachmentView;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIFooterView;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUITabView;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUITitleView;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIToastView;
import com.evtania.app.pdfkit.viewer.internal.views.PDFUIView;
import com.evtania.app.pdfkit.viewer.internal.views.assistive.PDFAssistiveTouch;
import com.evtania.app.pdfkit.viewer.internal.views.search.PDFContentSearchActivity;
import com.evtania.app.pdfkit.viewer.internal.views.strokes.UserDefinedStrokesPicker;
import com.evtania.app.pdfkit.viewer.internal.views.thumbnails.PDFUIBottomNavigationView;
import com.evtania.app.pdfkit.viewer.theme.PDFActivityType;
import com.evtania.app.pdfkit.viewer.theme.PDFThemedActivity;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.appcompat.Attachment;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.SerializableSessionId;
import com.evtania.app.support.internal.InternalIntents;
import com.evtania.app.support.internal.event.DocumentDownloadCompleteEvent;
import com.evtania.app.utils.FilesIO;
import com.evtania.app.utils.StringUtils;
import com.evtania.app.view.compat.AppCompatAlertDialog;
import com.evtania.app.view.loading.FileDownloadingTaskActivity;
import com.evtania.app.view.loading.UploadingProgressActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

/**
 * Implements PDFUIEditor, whose handleSDKMessage, handleInternalMessage and viewAttachment are
 * overridden below; all event traffic is scoped by mSessionId, so two editors open at once ignore
 * each other's broadcasts.
 */
public abstract class PDFEditorInternalActivity extends PDFThemedActivity implements PDFUIEditor{

    /**
     * Registered for the "event.pdfsdk.internal" action in initializeBroadcast; it stays null when
     * initializeInternal stops early, which is why destroyInternal checks it before unregistering.
     */
    private BroadcastReceiver mInternalMessageReceiver;
    /**
     * Registered for the "event.mo.internal" action and fed to handleSDKMessage; it is null under
     * the same early-exit conditions as the internal receiver.
     */
    private BroadcastReceiver mSDKMessageReceiver;

    /**
     * The UI parts below are all created in initializeLayout and stay null until it runs, so the
     * getters near the end of the class return null before that point.
     */
    private PDFUITitleView mTitleView;
    private PDFUIFooterView mFooterView;
    private PDFUITabView mNavTabView;
    private PDFUIBottomNavigationView mBottomNavigationView;
    private PDFUIContentView mContentView;
    private PDFUIAdditionalNavControllers mNavControllers;
    private PDFUIFloatingActionView mFloatingActionView;
    private PDFUIFloatingAttachmentView mFloatingAttachmentView;
    private PDFUIToastView mToastView;

    /**
     * for AlertDialog ClickCallBack
     */
    private SaveOnExitHandler mSaveAlertHandler;
    /**
     * Receives the button choice from the unsaved-changes dialog shown by onBackPressed and the
     * context CLOSE action. It holds the activity through a WeakReference so a pending message
     * does not keep a destroyed activity alive, and it does nothing once the activity has been
     * collected.
     */
    static class SaveOnExitHandler extends Handler {

        WeakReference<PDFEditorInternalActivity> ref;

        SaveOnExitHandler(PDFEditorInternalActivity activity) {
            this.ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (ref != null) {
                final PDFEditorInternalActivity activity = ref.get();
                if (activity != null) {
                    PDFUIContentView contentView = activity.getContentView();
                    // Built once before the switch so both branches broadcast the same closed
                    // event; its second argument is true in both cases.
                    PDFDocumentClosedEvent closedEvent =
                            new PDFDocumentClosedEvent(contentView.getFilePath(), true);
                    switch (msg.what) {
                        // Saves synchronously through the file ops on the handler's thread, then
                        // broadcasts a saved event followed by a closed event; this branch does
                        // not call finish itself.
                        case 0:
                            contentView.getFileOps().saveChanges();
                            PDFDocumentAfterSaveEvent saveEvent = activity.createPDFDocumentAfterSaveEvent();
                            // EXIT is the action that onPDFDocumentAfterSaveEvent checks before it
                            // schedules finish.
                            saveEvent.setAction(PDFDocumentAfterSaveEvent.Action.EXIT);
                            saveEvent.setSaved(true);
                            InternalIntents.broadcastSync(activity,
                                    InternalEventType.TypeName.PDF_FILE_SAVED,
                                    saveEvent,
                                    activity.getSessionId());
                            InternalIntents.broadcastSync(activity,
                                    InternalEventType.TypeName.PDF_FILE_CLOSED,
                                    closedEvent,
                                    activity.getSessionId());
                            break;
                        // Skips saving entirely: it broadcasts the closed event and finishes, and
                        // finish in turn closes the file ops.
                        case 1:
                            InternalIntents.broadcastSync(activity,
                                    InternalEventType.TypeName.PDF_FILE_CLOSED,
                                    closedEvent,
                                    activity.getSessionId());
                            activity.finish();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Annotation Alert Handler
     */
    private SaveAnnotationHandler mSaveAnnotationHandler;
    /**
     * Receives the choice from the exit-annotation-mode dialog that exitAnyActionsBlockedSave
     * shows when stroking mode has unsaved strokes. It also holds the activity only weakly.
     */
    static class SaveAnnotationHandler extends Handler {
        WeakReference<PDFEditorInternalActivity> ref;

        SaveAnnotationHandler(PDFEditorInternalActivity activity) {
            this.ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (ref != null) {
                final PDFEditorInternalActivity activity = ref.get();
                if (activity != null) {
                    switch (msg.what) {
                        case 0:
                            // Because this code runs inside the static handler class,
                            // getClass().getName() yields the handler's class name rather than the
                            // activity's; EXIT_SAVE_CHECK marks the save as coming from the exit
                            // check.
                            activity.broadcastEvent(PDFSDKInternalEvent.ANNOTATION_DRAW_SAVE,
                                    new PDFViewDrawSaveEvent(
                                            getClass().getName(),
                                            PDFViewDrawSaveEvent.EXIT_SAVE_CHECK));
                            break;
                        case 1:
                            // Switches to read mode without requesting a draw save first.
                            activity.broadcastEvent(PDFSDKInternalEvent.SET_READ_MODE, new PDFViewReadModeEvent());
                            break;
                    }
                }
            }
        }
    }

    /**
     * Required: initializeInternal finishes the activity when it is missing, and both message
     * handlers compare every incoming session id against it.
     */
    protected SerializableSessionId mSessionId;
    protected com.evtania.app.support.Params mParams;
    protected PDFSettings mSettings;
    protected CustomFields mCustomFields;
    protected CustomFields mRequestHeaders;

    /**
     * These start as the main document's title, local path, upload address and view mode, and
     * onAttachmentDownloadComplete replaces them with the attachment's values. After a switch they
     * therefore describe the attachment, not the original document.
     */
    private String currentFileName;
    private String currentFilePath;
    private String currentUploadUrl;
    private String currentViewMode;

    /**
     * Set by viewAttachment before the close step runs; onAttachmentDownloadComplete only reloads
     * anything while this is non-null.
     */
    private Attachment currentViewAttachment;

    public Attachment getCurrentViewAttachment() {
        return currentViewAttachment;
    }

    /**
     * 获得附件在 附件列表 中的顺序，首个附件的索引是0，-1 表示未找到
     * @param attachment Attachment
     * @return int
     */
    public int indexOfAttachments(Attachment attachment) {
        if (attachment != null) {
            List<Attachment> attachments = getAttachments();
            if (attachments != null && !attachments.isEmpty()) {
                for (int i = 0; i < attachments.size(); i++) {
                    if (Objects.equals(attachment, attachments.get(i))) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }


    /**
     * Returns null when no params were supplied; initializeLayout checks both null and empty
     * before deciding whether to show the attachment button.
     */
    public List<Attachment> getAttachments() {
        if (mParams != null) {
            return mParams.getAttachments();
        }
        return null;
    }

    public String getCurrentFileName() {
        return currentFileName;
    }



    public String getCurrentFilePath() {
        return currentFilePath;
    }

    public String getCurrentUploadUrl() {
        return currentUploadUrl;
    }

    public String getCurrentViewMode() {
        return currentViewMode;
    }

    public SerializableSessionId getSessionId() {
        return mSessionId;
    }

    public com.evtania.app.support.Params getDocumentParams() {
        return mParams;
    }

    /**
     * Serialises with a fresh Gson on each call and returns an empty string rather than null when
     * there are no params; the other getEncoded methods follow the same pattern.
     */
    public String getEncodedParams() {
        if (mParams != null) {
            return new Gson().toJson(mParams); // need gson
        }
        return "";
    }

    public PDFSettings getSettings() {
        // Lazily substitutes default settings so callers of this getter never get null.
        // getEncodedSettings reads the field directly, so it still returns "" when the intent
        // carried no settings and this getter has not yet been called.
        if (mSettings == null) mSettings = new PDFSettings();
        return mSettings;
    }

    public String getEncodedSettings() {
        if (mSettings != null) {
            return new Gson().toJson(mSettings);
        }
        return "";
    }

    @Nullable
    public CustomFields getCustomFields() {
        return mCustomFields;
    }

    public String getEncodedCustomFields() {
        if (mCustomFields != null) {
            return new Gson().toJson(mCustomFields);
        }
        return "";
    }

    @Nullable
    public CustomFields getRequestHeaders() {
        return mRequestHeaders;
    }

    public String getEncodedRequestHeaders() {
        if (mRequestHeaders != null) {
            return new Gson().toJson(mRequestHeaders);
        }
        return "";
    }

    @Override
    protected PDFActivityType getActivityType() {
        return PDFActivityType.PDF_VIEWER;
    }

    /**
     * The order matters: extras are unpacked, the session id is checked, the current-file fields
     * are seeded, the dialog handlers are created, and only then are the receivers registered and
     * the layout built. Both early returns leave the receivers and views null, and destroyInternal
     * tolerates that.
     */
    protected void initializeInternal() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        // Sets the class loader so that the app's own Parcelable classes can be unmarshalled from
        // the bundle; without it, getParcelable on these custom types can fail to find their
        // classes.
        extras.setClassLoader(com.evtania.app.support.Params.class.getClassLoader());
        mParams = extras.getParcelable("params");
        mSettings = extras.getParcelable("settings");
        mCustomFields = extras.getParcelable("fields");
        mRequestHeaders = extras.getParcelable("headers");
        mSessionId = extras.getParcelable("sessionId");

        // Shows a short invalid-session toast and finishes the activity; no receivers or views
        // exist at this point.
        if (mSessionId == null) {
            Toast.makeText(this, "无效的会话", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Seeds the current-file fields from the main document; viewAttachment and
        // onAttachmentDownloadComplete later overwrite them.
        currentFileName = mParams.getDocumentTitle();
        currentFilePath = mParams.getDocumentLocalAddress();
        currentUploadUrl = mParams.getDocumentUploadAddress();
        currentViewMode = mParams.getViewMode();

        mSaveAlertHandler = new SaveOnExitHandler(this);
        mSaveAnnotationHandler = new SaveAnnotationHandler(this);

        initializeBroadcast();

        initializeLayout();
    }

    /**
     * Creates each view through its own creator. The main floating button follows the
     * hide-action-button setting, while the attachment button is shown only when at least one
     * attachment exists. The method finishes with setupView so the starting view mode is applied
     * once all parts exist.
     */
    protected void initializeLayout() {
        mTitleView = new PDFUITitleViewCreator().create(this);
        mFooterView = (PDFUIFooterView) new PDFUIFooterViewCreator().create(this);
        mNavControllers = new PDFUIAdditionalNavControllersCreator().create(this);
        mNavTabView = new PDFNavTabViewCreator().create(this);
        mFloatingActionView = (PDFUIFloatingActionView)
                new PDFUIFloatingActionButtonCreator("rhmo_pdf_editor_fab").create(this);
        mFloatingActionView.invalidatePosition();
        if (getSettings().isHideActionButton()) {
            mFloatingActionView.hide();
        } else {
            mFloatingActionView.show();
        }

        mFloatingAttachmentView = (PDFUIFloatingAttachmentView)
                new PDFUIFloatingActionButtonCreator("rhmo_pdf_editor_attachment_fab").create2(this);
        mFloatingAttachmentView.invalidatePosition();
        if (getAttachments() == null || getAttachments().isEmpty()) {
            mFloatingAttachmentView.hide();
        } else {
            mFloatingAttachmentView.show();
        }

        mToastView = (PDFUIToastView) new PDFUIToastViewCreator().create(this);

        mContentView = (PDFUIContentView) new PDFUIContentViewCreator().create(this);
        // The callback runs only after the document core has loaded, so the title switches to the
        // content view's file name only at that point.
        mContentView.addContentReadyCallback(new Runnable() {
            @Override
            public void run() {
                // 内核加载好后，才可访问这里
                mTitleView.setTitle(mContentView.getFileName());
            }
        });

        setupView();
    }

    /**
     * The view is built on the first call; later calls, such as after a document reload, only hand
     * it the new core instead of creating a second view.
     */
    public void initBottomNavigationView(MuPDFCore core) {
        if (mBottomNavigationView != null) {
            mBottomNavigationView.updateCore(core);
            return;
        }
        mBottomNavigationView = (PDFUIBottomNavigationView) new PDFUIBottomNavigationViewCreator(core).create(this);
    }

    /**
     * Only the exact string "Normal" shows the nav controllers and tab content; "ReadOnly", any
     * other string and null all hide them. The method runs again after an attachment loads, using
     * that attachment's view mode.
     */
    private void setupView() {
        if (Objects.equals(currentViewMode, "Normal")) {
            mNavControllers.show();
            mNavTabView.showTabContent();
        } else {
            mNavControllers.hide();
            mNavTabView.hideTabContent();
        }
    }

    /**
     * Receiver Stuff
     */

    private void initializeBroadcast() {
        // Both receivers only forward to the handler methods. LocalBroadcastManager delivers on
        // the main thread, which is why those handlers can touch views directly.
        mInternalMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleInternalMessage(intent);
            }
        };
        mSDKMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleSDKMessage(intent);
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mInternalMessageReceiver,
                new IntentFilter("event.pdfsdk.internal"));
        // support sdk events
        LocalBroadcastManager.getInstance(this).registerReceiver(mSDKMessageReceiver,
                new IntentFilter("event.mo.internal"));

    }

    /**
     * 拦截 其他 Activity 发送到当前类的消息，该代码运行在 UI 线程。
     * @param intent Intent
     */
    @Override
    public void handleSDKMessage(Intent intent) {

        // Reads the event from the "PostEvent" extra and the session from "SessionId". It returns
        // silently when either is missing, when the session belongs to another editor, or when the
        // event has no type name.
        if (intent == null) return;

        InternalEventType eventType = intent.getParcelableExtra("PostEvent");
        SerializableSessionId sessionId = intent.getParcelableExtra("SessionId");

        if (eventType == null || sessionId == null) return;

        if (!sessionId.equals(mSessionId)) return;

        InternalEventType.TypeName eventName = eventType.getTypeName();
        if (eventName == null) return;

        // The payload is cast to the type each case expects; event names not listed in the switch
        // are ignored.
        Parcelable data = eventType.getEventArgs();

        switch (eventName) {
            case PDF_ASSISTIVE_TOUCH_MENU_RESPONSE:
                onPDFAssistiveTouchMenuCreated((PDFAssistiveTouchMenuCreated) data);
                break;
            case PDF_CONTEXT_ACTIONS:
                onPDFContextRequest((PDFContextRequestEvent) data);
                break;
            case PDF_STAMP_BATCH_ADD_SIDES:
                onPDFBatchAddStampRequest((PDFStampSlicesBatchSaveEvent) data);
                break;
            // The progress screen opens only when settings exist and showing it is enabled. This
            // reads mSettings directly, so the default settings from getSettings never enable it.
            case UPLOAD_START:
                if (mSettings != null && mSettings.isShowProgressDialogOnUploading()) {
                    verbose("文档正在上传");
                    Intent intentProgress = new Intent(this, UploadingProgressActivity.class);
                    intentProgress.putExtra("warningMessage", mSettings.getWarningOnCancelUploading());
                    intentProgress.putExtra("sessionId", getSessionId());
                    startActivity(intentProgress);
                }
                break;
            // This arrives from the downloader started in viewAttachment, which was told to post
            // DOWNLOAD_ATTACHMENT_COMPLETE as its callback event name.
            case DOWNLOAD_ATTACHMENT_COMPLETE:
                verbose("附件下载完毕");
                onAttachmentDownloadComplete((DocumentDownloadCompleteEvent) data);
                break;
        }
    }

    private void onPDFBatchAddStampRequest(PDFStampSlicesBatchSaveEvent event) {
        PDFUIContentView contentView = getContentView();
        if (contentView != null) {
            contentView.onPDFStampSlicesBatchSaveEvent(event);
        }
    }


    /**
     * Handles the reply to the menu request sent by onPDFFloatingActionViewClicked. It opens the
     * assistive-touch screen with the menu, the settings and the session id, and does nothing when
     * the menu or its creator is null.
     */
    public void onPDFAssistiveTouchMenuCreated(PDFAssistiveTouchMenuCreated event) {
        AssistiveTouchMenu menu = event.getAssistiveTouchMenu();
        if (menu != null) {
            AssistiveTouchMenuCreator menuCreator = menu.getMenuCreator();
            if (menuCreator != null) {
                PDFAssistiveTouchMenu assistiveTouchMenu = menuCreator.getPDFAssistiveTouchMenu();
                Intent intent = new Intent(this, PDFAssistiveTouch.class);
                intent.putExtra("menu", assistiveTouchMenu);
                intent.putExtra("settings", getSettings());
                intent.putExtra("SessionId", getSessionId());
                startActivity(intent);
            }
        }
    }

    /**
     * 拦截 内部 成员 间的消息交互，该代码运行在 UI 线程。
     * @param intent Intent
     */
    @Override
    public void handleInternalMessage(Intent intent) {

        // Intents without an action, or without extras, are ignored.
        final String action = intent.getAction();

        if (action != null) {

            Bundle extras = intent.getExtras();
            if (extras == null) return;

            SerializableSessionId sessionId = extras.getParcelable("SessionId");
            Parcelable data = extras.getParcelable("EventArgs");
            String name = extras.getString("EventType");
            // The "EventType" extra must hold the name of a PDFSDKInternalEvent constant, because
            // valueOf accepts nothing else; it is parsed before the session check.
            PDFSDKInternalEvent eventType = PDFSDKInternalEvent.valueOf(name);

            boolean isMatchedSessionId = sessionId != null && sessionId.equals(mSessionId);

            // Drops events from other sessions or without a session, so only this editor's own
            // traffic reaches the switch.
            if (!isMatchedSessionId) return;

            switch (eventType) {
                case FILE_OPENED:
                    onPDFDocumentOpenedEvent((PDFDocumentOpenedEvent) data);
                    break;
                case FILE_CLOSE:
                    onPDFDocumentCloseEvent();
                    break;
                case FILE_SAVE:
                    onPDFDocumentSaveEvent();
                    break;
                case FILE_SAVE_AS:
                    onPDFDocumentSaveAsEvent();
                    break;
                case FILE_PRINT:
                    onPDFDocumentPrintEvent();
                    break;
                // All three stamp events share one handler, which then branches on the type
                // carried inside the event rather than on this event name.
                case CONTENT_STAMP_EDIT:
                case CONTENT_STAMP_DELETE:
                case CONTENT_STAMP_UPDATE:
                    handleContentStampActions((PDFStampContentEditEvent) data);
                    break;
                case PDF_NAV_STATUS_CHANGED:
                    onPDFTabNavStateChangedEvent((PDFTabNavStateChangedEvent) data);
                    break;
                case PDF_NAV_TAB_SELECTED:
                    onNavTabSelectionEvent((PDFNavTabSelectionEvent) data);
                    break;
                case FILE_AFTER_SAVE:
                    onPDFDocumentAfterSaveEvent((PDFDocumentAfterSaveEvent) data);
                    break;
                case PDF_FLOATING_BUTTON_CLICKED:
                    onPDFFloatingActionViewClicked((PDFFloatingActionViewClickedEvent) data);
                    break;
                case ERROR_OUT_OF_MEM:
                    onOutOfMemoryErrorOnLayout((OutOfMemoryErrorOnLayout) data);
                    break;
                case PDF_OUTLINE:
                    onPDFPageOutlineViewEvent((PDFPageOutlineViewEvent) data);
                    break;
                case CONTEXT_ACTION:
                    onPDFContextRequest((PDFContextRequestEvent) data);
                    break;
            }
        }
    }

    /**
     * An id counts as valid only when the page index is 0 or more and the image id passes
     * StringUtils.validString; for example, page index -1 makes both branches do nothing. DELETE
     * needs only a valid id, while UPDATE also needs stamp data, which is serialised to bytes.
     */
    private void handleContentStampActions(PDFStampContentEditEvent eventArgs) {
        if (eventArgs == null) return;

        final String imageId = eventArgs.getImageId();
        final PDFStampData stampData = eventArgs.getData();
        final int pageIndex = eventArgs.getPageIndex();
        final boolean validId = pageIndex > -1 && StringUtils.validString(imageId);

        // The file ops are null until the document has finished loading, so stamp events that
        // arrive earlier are dropped.
        PDFFileOps fileOps = getContentView().getFileOps();

        if (fileOps == null) return;

        switch (eventArgs.getType()) {
            case DELETE:
                if (validId) {
                    Log.i("ExampleMobile", "删除批注: " + imageId);
                    fileOps.deleteStamp(pageIndex, imageId);
                }
                break;
            case UPDATE:
                if (validId && stampData != null) {
                    try {
                        fileOps.updateStampProperties(pageIndex, imageId, stampData.toByteArray());
                    } catch (IOException ignored) { }
                }
                break;
        }
    }

    /**
     * SYSTEM
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        destroyInternal();
        super.onDestroy();
    }

    /**
     * Unregisters whichever receivers were registered and then destroys each view; destroyUIView
     * skips null entries, so this also works when initializeInternal stopped early.
     */
    protected void destroyInternal() {
        if (mInternalMessageReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternalMessageReceiver);
        if (mSDKMessageReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mSDKMessageReceiver);

        destroyUIView(mTitleView, mFooterView, mNavTabView, mBottomNavigationView,
                mContentView, mNavControllers, mFloatingActionView, mToastView);
    }

    private void destroyUIView(PDFUIView ... pdfUIViews) {
        if (pdfUIViews != null && pdfUIViews.length > 0) {
            for (PDFUIView pdfUIView : pdfUIViews) {
                if (pdfUIView != null) {
                    pdfUIView.destroy();
                }
            }
        }
    }

    /**
     * Menus
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The read-only menu is inflated only when the view mode is "ReadOnly" and the nav
        // controllers' view is GONE; every other mode clears the menu.
        if (Objects.equals(currentViewMode, "ReadOnly")) {

            if (getNavControllers().getView().getVisibility() != View.GONE) {
                // skip, no menus in this templet
            } else {
                getMenuInflater().inflate(R.menu.rhmo_pdf_editor_readonly, menu);
            }
        } else {
            menu.clear();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The close item takes the same path as the FILE_CLOSE event, which saves any pending
        // changes automatically rather than asking.
        if (item.getItemId() == R.id.rhmo_editor_close) {
            onPDFDocumentCloseEvent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // In any mode other than read, a back press only leaves that mode. For example, in
        // stamping mode the first press exits stamping and returns to read mode, and a second
        // press is needed to leave the screen.
        IfAnyActionsBlockedSave alert = exitAnyActionsBlockedSave();
        if (alert == IfAnyActionsBlockedSave.BLOCKED) {
            return;
        }
        //文档结束加载后才可判断是否有批注，等于 null 表明未加载结束。
        if (mContentView.getFileOps() != null && mContentView.getFileOps().hasChanges()) {
            // The user's answer is delivered to mSaveAlertHandler, which either saves or closes.
            AppCompatAlertDialog.showAlertWithOptions(this, "提示",
                    getString(R.string.rhmo_document_has_changes_save_them_), "保存",
                    "取消", mSaveAlertHandler);
        } else {
            PDFDocumentClosedEvent event = new PDFDocumentClosedEvent(mContentView.getFilePath(), false);
            InternalIntents.broadcastSync(this,
                    InternalEventType.TypeName.PDF_FILE_CLOSED,
                    event,
                    getSessionId());
            // The default back handling finishes the activity, so the overridden finish still
            // closes the file ops.
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Every path that finishes this activity, including the dialog handler and the
        // out-of-memory handler, passes through here and closes the file ops when they exist.
        PDFUIContentView contentView = getContentView();
        if (contentView != null) {
            PDFFileOps fileOps = contentView.getFileOps();
            if (fileOps != null) {
                fileOps.close();
            }
        }
        super.finish();
    }

    /**
     * Returns CLEAR only when the view is already in READ mode. Stamping and search are sent exit
     * events first. Stroking with unsaved strokes shows a dialog and blocks. Any other mode other
     * than read, including stroking without strokes, switches to read mode and blocks. For
     * example, SEARCH sends the search exit event, then the read-mode event, and returns BLOCKED.
     */
    protected IfAnyActionsBlockedSave exitAnyActionsBlockedSave() {
        PDFEditor.Mode currentMode = getMode();
        boolean inReadMode = PDFEditor.Mode.READ == currentMode;
        if (currentMode ==  PDFEditor.Mode.STAMPING) {
            broadcastEvent(PDFSDKInternalEvent.SET_STAMP_MODE,
                    new PDFViewStampModeEvent(PDFViewStampModeEvent.Type.EXIT));
        } else if (currentMode == PDFEditor.Mode.SEARCH) {
            broadcastEvent(PDFSDKInternalEvent.SET_SEARCH_MODE,
                    new PDFDocumentContentSearchEvent(PDFDocumentContentSearchEvent.Type.EXIT));
        }

        if (PDFEditor.Mode.STROKING == currentMode && mContentView.hasAnnotationStrokes()) {
            AppCompatAlertDialog.showAlertWithOptions(this, "提示",
                    getString(R.string.rhmo_exit_annotation_mode), "保存",
                    "取消", mSaveAnnotationHandler);
            return IfAnyActionsBlockedSave.BLOCKED;
        } else if (!inReadMode){
            broadcastEvent(PDFSDKInternalEvent.SET_READ_MODE, new PDFViewReadModeEvent());
            return IfAnyActionsBlockedSave.BLOCKED;
        }
        return IfAnyActionsBlockedSave.CLEAR;
    }

    /**
     * Remembers the attachment first and then runs the normal close step, which may save the
     * current document. If that step is blocked by an active mode, the follow-up never runs, but
     * currentViewAttachment has already changed.
     */
    @Override
    public void viewAttachment(Attachment attachment) {
        currentViewAttachment = attachment;

        onPDFDocumentCloseEvent(new Runnable() {
            @Override
            public void run() {
                PDFUIContentView contentView = mContentView;
                PDFFileOps fileOps = contentView.getFileOps();
                if (fileOps != null) {

                    if (attachment != null) {
                        // Attachments are always handled here as the PDF raw file type.
                        com.evtania.app.support.Params.RawFileType rawFileType = com.evtania.app.support.Params.RawFileType.PDF;

                        // A local file that already exists is loaded at once, without downloading
                        // it again.
                        if (attachment.getFile() != null && attachment.getFile().exists()) {
                            // 已经下载过了
                            onAttachmentDownloadComplete(new DocumentDownloadCompleteEvent(
                                    attachment.getFile(),
                                    PDFEditorInternalActivity.this.getDocumentParams(),
                                    rawFileType.getTypeName()));
                        } else {
                            Intent attachmentIntent = new Intent(getApplicationContext(), FileDownloadingTaskActivity.class);
                            // The intent is started from the application context, and Android
                            // requires FLAG_ACTIVITY_NEW_TASK for starts from a non-activity
                            // context.
                            attachmentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            attachmentIntent.setAction(Intent.ACTION_VIEW);
                            Bundle data = new Bundle();
                            data.putString("fileName", attachment.getFileName());
                            data.putBoolean("keepOriginalName", false);
                            data.putString("fileSuffix", rawFileType.getSuffix());
                            data.putString("downloadURL", attachment.getDownloadUrl());
                            data.putParcelable("headers", PDFEditorInternalActivity.this.getRequestHeaders());
                            // The session id, callback params, type and event name let the
                            // downloader post its completion event back to this editor through
                            // handleSDKMessage.
                            data.putParcelable("sessionId", PDFEditorInternalActivity.this.mSessionId);
                            data.putParcelable("callbackParams", PDFEditorInternalActivity.this.getDocumentParams());
                            data.putString("callbackType", rawFileType.name());
                            data.putString("callbackEventName", InternalEventType.TypeName.DOWNLOAD_ATTACHMENT_COMPLETE.name());
                            data.putBoolean("corpInfoVisible", false);
                            attachmentIntent.putExtras(data);
                            startActivity(attachmentIntent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Records the downloaded path on the attachment, shows its name as the title, replaces the
     * current-file fields, reloads the content view and applies the attachment's view mode.
     * Attachment view is turned on only when the name differs from the main document title: with a
     * main title of a.pdf, an attachment b.pdf sets it to true, and one named a.pdf sets it to
     * false.
     */
    private void onAttachmentDownloadComplete(DocumentDownloadCompleteEvent data) {
        if (data != null) {
            File file = data.getFile();
            Log.w("ExampleMobile", "附件保存在: " + file);
            if (currentViewAttachment != null) {
                currentViewAttachment.setFilePath(file.getAbsolutePath());
                mTitleView.setTitle(currentViewAttachment.getFileName());

                if (mContentView != null) {
                    currentFileName = currentViewAttachment.getFileName();
                    currentFilePath = currentViewAttachment.getFilePath();
                    currentUploadUrl = currentViewAttachment.getUploadUrl();
                    currentViewMode = currentViewAttachment.getViewMode();

                    mContentView.setAttachmentView(!currentViewAttachment.getFileName().equals(getDocumentParams().getDocumentTitle()));
                    mContentView.reloadDocument(currentViewAttachment.getFileName(), file.getAbsolutePath());
                    setupView();
                }
            }
        }
    }

    /*
     * Document
     */

    public void onPDFPageOutlineViewEvent(PDFPageOutlineViewEvent event) {
        // The outline view is not provided here; the event only logs a warning.
        Log.w("ExampleMobile", "大纲视图暂未实现!");
    }

    public void onPDFDocumentOpenedEvent(PDFDocumentOpenedEvent event) {
        if (event != null) {
            mTitleView.setTitle(event.getFileName());
        }
    }

    /**
     * This is the plain close: the shared close logic runs, and then the activity finishes.
     */
    public void onPDFDocumentCloseEvent() {
        onPDFDocumentCloseEvent(new Runnable() {
            @Override
            public void run() {
                PDFEditorInternalActivity.this.finish();
            }
        });
    }

    /**
     * This is built from the current-file fields, so after an attachment switch it names the
     * attachment's path and upload address.
     */
    public PDFDocumentAfterSaveEvent createPDFDocumentAfterSaveEvent() {
        return new PDFDocumentAfterSaveEvent(currentFilePath, currentUploadUrl);
    }

    /**
     * Returns without running postClosed when an active mode blocks the close. When the core has
     * changes, the save runs in the background and, whether it completes or is cancelled, a saved
     * event (true or false) and then a closed event are broadcast before postClosed runs. Without
     * changes, only a closed event marked false is sent. When there is no content view, nothing
     * happens at all.
     */
    public void onPDFDocumentCloseEvent(final Runnable postClosed) {

        IfAnyActionsBlockedSave alert = exitAnyActionsBlockedSave();

        if (alert == IfAnyActionsBlockedSave.BLOCKED) {
            return;
        }

        if (mContentView != null) {
            MuPDFCore core = mContentView.getFileOps() != null ? mContentView.getFileOps().getCore() : null;
            if (core != null && core.hasChanges()) {

                final PDFDocumentAfterSaveEvent saveEvent = createPDFDocumentAfterSaveEvent();
                // This overrides the path from the current-file fields with the path the content
                // view actually has open.
                saveEvent.setFilePath(mContentView.getFilePath());

                final PDFDocumentClosedEvent closedEvent = new PDFDocumentClosedEvent(mContentView.getFilePath(), true);
                new AsyncTask<MuPDFCore, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected Void doInBackground(MuPDFCore... params) {
                        // params[0] is the core passed to execute below.
                        params[0].save();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        echoOut(true);
                    }

                    private void echoOut(boolean saved) {
                        saveEvent.setSaved(saved);
                        InternalIntents.broadcastSync(getActivity(),
                                InternalEventType.TypeName.PDF_FILE_SAVED,
                                saveEvent,
                                getSessionId());
                        InternalIntents.broadcastSync(getActivity(),
                                InternalEventType.TypeName.PDF_FILE_CLOSED,
                                closedEvent,
                                getSessionId());
                        if (postClosed != null) {
                            // postClosed, typically finish or the attachment loader, runs only
                            // after both broadcasts have been sent.
                            runOnUiThread(postClosed);
                        }
                    }

                    @Override
                    protected void onCancelled() {
                        echoOut(false);
                    }
                }.execute(mContentView.getFileOps().getCore());
            } else {
                Log.i("ExampleMobile", "文档没有变动");
                PDFDocumentClosedEvent event = new PDFDocumentClosedEvent(mContentView.getFilePath(), false);
                InternalIntents.broadcastSync(this,
                        InternalEventType.TypeName.PDF_FILE_CLOSED,
                        event,
                        getSessionId());
                if (postClosed != null) {
                    runOnUiThread(postClosed);
                }
            }
        }

    }

    /**
     * Saves without closing and tags the event with the NONE action, so
     * onPDFDocumentAfterSaveEvent does not finish. Missing file ops or an unchanged core only
     * produce a status message.
     */
    public void onPDFDocumentSaveEvent() {
        if (mContentView != null) {
            final MuPDFCore core = mContentView.getFileOps() != null ? mContentView.getFileOps().getCore() : null;
            final PDFDocumentAfterSaveEvent saveEvent = createPDFDocumentAfterSaveEvent();
            saveEvent.setAction(PDFDocumentAfterSaveEvent.Action.NONE);
            if (core != null && core.hasChanges()) {
                new AsyncTask<MuPDFCore, Void, Void>() {
                    @Override
                    protected Void doInBackground(MuPDFCore... params) {
                        core.save();
                        // The flag is set on the background thread right after save returns,
                        // before onPostExecute broadcasts the event.
                        saveEvent.setSaved(true);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        statusChanged("文档已保存");
                        InternalIntents.broadcastSync(getActivity(),
                                InternalEventType.TypeName.PDF_FILE_SAVED,
                                saveEvent,
                                getSessionId());
                    }

                    // A cancelled save only clears the flag; no saved event or status message is
                    // sent.
                    @Override
                    protected void onCancelled(Void result) {
                        saveEvent.setSaved(false);
                    }

                }.execute(core);
            } else {
                statusChanged("文档没有变动");
            }
        }
    }

    /**
     * Save-as and print events end here and do nothing in this class.
     */
    public void onPDFDocumentSaveAsEvent() {}

    public void onPDFDocumentPrintEvent() {}

    /**
     * Only an EXIT action finishes the activity, and it does so after a 200 ms delay on a handler
     * bound to the calling thread's looper. All other actions are ignored.
     */
    public void onPDFDocumentAfterSaveEvent(PDFDocumentAfterSaveEvent event) {
        if (event.getAction() == PDFDocumentAfterSaveEvent.Action.EXIT) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PDFEditorInternalActivity.this.finish();
                }
            }, 200);
        }
    }

    /**
     * Forces the nav into the expanded state and then reapplies it as not collapsed, so selecting
     * a tab always reveals its content.
     */
    public void onNavTabSelectionEvent(PDFNavTabSelectionEvent event) {
        if (event == null) return;

        if (this.getNavControllers() != null) {
            this.getNavControllers().updateExpandState(true);
            // force expand
            onPDFTabNavStateChangedEvent(new PDFTabNavStateChangedEvent(false));
        }

    }

    /**
     * A collapsed nav hides the tab content and raises the app bar elevation to 15 to draw a
     * shadow under it, while an expanded nav uses 0. setElevation needs API 21, hence the version
     * check.
     */
    public void onPDFTabNavStateChangedEvent(PDFTabNavStateChangedEvent event) {

        if (event == null) return;
        if (mContentView == null) return;

        mContentView.findTabContent().setVisibility(event.isCollapsed() ? View.GONE : View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 用于显示 NavTab 与下方 View 之间的阴影
            getAppBarLayout().setElevation(event.isCollapsed() ? 15 : 0);
        }
        // The layout is recomputed only when the nav controllers report a changed state, and their
        // remembered old state is then cleared. The current expand state is broadcast on every
        // call.
        if (this.getNavControllers().stateChanged()) {
            // 强制重新布局
            this.getContentView().invalidateLayout();
            this.getNavControllers().clearNavExpandOldState();
        }
        PDFInternalIntents.broadcastSync(this,
                PDFSDKInternalEvent.PDF_NAV_EXPAND_STATUS_CHANGED,
                new PDFViewNavTabExpandEvent(this.getNavControllers().isNavExpand()),
                mSessionId);
    }

    /**
     * Sends the assistive-touch menu request with the params and settings; the reply returns as
     * PDF_ASSISTIVE_TOUCH_MENU_RESPONSE.
     */
    public void onPDFFloatingActionViewClicked(PDFFloatingActionViewClickedEvent event) {
        CreatePDFAssistiveTouchMenuEvent menuEvent = new CreatePDFAssistiveTouchMenuEvent(getDocumentParams(), getSettings());
        InternalIntents.broadcastSync(this,
                InternalEventType.TypeName.PDF_ASSISTIVE_TOUCH_MENU_REQUEST,
                menuEvent,
                getSessionId());
    }

    /**
     * exitActiveModes returns the view to read mode and ends stamping and search. It is posted to
     * the content view, so it runs after the current event has finished.
     */
    public void onPDFContextRequest(PDFContextRequestEvent event) {

        // Sends all three exit events regardless of the current mode, because it is posted without
        // first checking getMode.
        Runnable exitActiveModes = new Runnable() {
            @Override
            public void run() {
                broadcastEvent(PDFSDKInternalEvent.SET_READ_MODE, new PDFViewReadModeEvent());
                broadcastEvent(PDFSDKInternalEvent.SET_STAMP_MODE,
                        new PDFViewStampModeEvent(PDFViewStampModeEvent.Type.EXIT));
                broadcastEvent(PDFSDKInternalEvent.SET_SEARCH_MODE,
                        new PDFDocumentContentSearchEvent(PDFDocumentContentSearchEvent.Type.EXIT));
            }
        };

        // Events without a type are ignored.
        if (event.getType() == null) return;

        switch (event.getType()) {
            // What SAVE does depends on getMode: stroking saves the drawing with CONTEXT_SAVE_REQ,
            // content mode returns to read, search resets the cursor and clears the history before
            // exiting, and stamping saves the stamps. Read mode does nothing.
            case SAVE:
                switch (getMode()) {
                    case STROKING:
                        broadcastEvent(PDFSDKInternalEvent.ANNOTATION_DRAW_SAVE,
                                new PDFViewDrawSaveEvent(
                                        getClass().getName(),
                                        PDFViewDrawSaveEvent.CONTEXT_SAVE_REQ));
                        break;
                    case CONTENT:
                        broadcastEvent(PDFSDKInternalEvent.SET_READ_MODE, new PDFViewReadModeEvent());
                        break;
                    case SEARCH:
                        // 关闭搜索模式
                        SearchTaskResult searchTaskResult = SearchTaskResult.getSingleton();
                        SearchTaskResult.Cursor cursor = searchTaskResult.getCursor();
                        // 关闭后重置光标
                        cursor.reset();
                        // 清除搜索记录
                        searchTaskResult.clearHistory();
                        // 广播退出搜索模式
                        broadcastEvent(PDFSDKInternalEvent.SET_SEARCH_MODE,
                                new PDFDocumentContentSearchEvent(PDFDocumentContentSearchEvent.Type.EXIT));
                        break;
                    case STAMPING:
                        broadcastEvent(PDFSDKInternalEvent.SET_STAMP_MODE,
                                new PDFViewStampModeEvent(PDFViewStampModeEvent.Type.SAVE));
                        break;
                }
                break;
            case CLOSE:
                // This follows the same sequence as onBackPressed: leave any active mode first,
                // ask through the dialog when the file ops report changes, and otherwise broadcast
                // an unsaved close and finish.
                IfAnyActionsBlockedSave alert = exitAnyActionsBlockedSave();
                if (alert == IfAnyActionsBlockedSave.BLOCKED) break;
                if (mContentView.getFileOps() != null && mContentView.getFileOps().hasChanges()) {
                    // 文档有所改变
                    AppCompatAlertDialog.showAlertWithOptions(this, "提示",
                            getString(R.string.rhmo_document_has_changes_save_them_), "保存",
                            "取消", mSaveAlertHandler);
                } else {
                    PDFDocumentClosedEvent closedEvent =
                            new PDFDocumentClosedEvent(mContentView.getFilePath(), false);
                    InternalIntents.broadcastSync(this,
                            InternalEventType.TypeName.PDF_FILE_CLOSED,
                            closedEvent,
                            getSessionId());
                    finish();
                }
                break;
            case SET_VIEW_MODE:
                // A document opened as "ReadOnly" ignores view-mode changes. The "ViewMode" string
                // must be a PDFViewMode constant name, and WRITE enters free-draw mode with a null
                // argument.
                if (mParams != null && Objects.equals(mParams.getViewMode(), "ReadOnly")) {
                    break;
                }
                String modeStr = event.getData().getString("ViewMode");
                if (modeStr == null) break;
                PDFViewMode viewMode = PDFViewMode.valueOf(modeStr);
                switch (viewMode) {
                    case READ:
                        broadcastEvent(PDFSDKInternalEvent.SET_READ_MODE, new PDFViewReadModeEvent());
                        break;
                    case WRITE:
                        broadcastEvent(PDFSDKInternalEvent.SET_FREE_DRAW_MODE, new PDFViewFreeDrawModeEvent(null));
                        break;
                    case CONTENT:
                        broadcastEvent(PDFSDKInternalEvent.SET_CONTENT_MODE, new PDFViewContentModeEvent());
                        break;
                }
                break;
            case SHOW_PEN_COLOR_SETTINGS:
                PDFNavInsertTabFragment.SettingsUI.showPenColorSettingsInternal(this);
                break;
            case SHOW_PEN_WIDTH_SETTINGS:
                PDFNavInsertTabFragment.SettingsUI.showPenWidthSettingsInternal(this);
                break;
            case SET_PEN_COLOR:
                // A missing "PenColor" falls back to red, and a missing "PenWidth" falls back to
                // 3.
                int penColor = event.getData().getInt("PenColor", Color.RED);
                broadcastEvent(PDFSDKInternalEvent.ANNOTATION_LINE_COLOR_SET, new PDFViewDrawLineColorChangedEvent(penColor));
                statusChanged("批注颜色已设定");
                break;
            case SET_PEN_WIDTH:
                int penWidth = event.getData().getInt("PenWidth", 3);
                broadcastEvent(PDFSDKInternalEvent.ANNOTATION_LINE_WEIGHT_SET, new PDFViewDrawLineWeightChangedEvent(penWidth));
                statusChanged("笔宽已设定");
                break;
            case SELECT_NAVIGATION_TAB:
                String tabTitle = event.getData().getString("TabTitle");
                if (tabTitle != null) {
                    mNavTabView.selectTab(tabTitle);
                }
                break;
            case SHOW_PRESET_SIGNATURES:
                // post to close PDFViewMode
                mContentView.post(exitActiveModes);
                Intent intent = new Intent(getActivity(), UserDefinedStrokesPicker.class);
                intent.putExtra("settings", getSettings());
                intent.putExtra("session", mSessionId);
                startActivity(intent);
                break;
            case TOGGLE_ATTACHMENT_VIEW:
                // Only toggles the attachment button's visibility; the attachment list is left
                // unchanged.
                if (mFloatingAttachmentView.isVisible()) {
                    mFloatingAttachmentView.hide();
                } else {
                    mFloatingAttachmentView.show();
                }
                break;
            case SAVE_AS:
                // Save as another file.
                String filePath = event.getData().getString("FilePath");
                String fileName = event.getData().getString("FileName");
                // Copies the file at the content view's path to filePath/fileName; nothing is
                // saved first, so only what is already on disk is copied.
                if (filePath != null && fileName != null) {
                    new FilesIO.CopyTask().execute(mContentView.getFilePath(),
                            new File(filePath, fileName).getAbsolutePath());
                }
                break;
            case SET_ORIENTATION:
                String orientationValue = event.getData().getString("Orientation");
                if (orientationValue != null) {
                    // The "Orientation" string must be a PDFPageOrientation constant name.
                    // HORIZONTAL_SCROLLING is a static field, so the setting is shared by every
                    // ReaderView in the process.
                    PDFPageOrientation orientation = PDFPageOrientation.valueOf(orientationValue);
                    switch (orientation) {
                        case HORIZON:
                            ReaderView.HORIZONTAL_SCROLLING = true;
                            break;
                        case VERTICAL:
                            ReaderView.HORIZONTAL_SCROLLING = false;
                            break;
                    }
                }
                break;

            case SHOW_THUMBNAILS:
                // post to close PDFViewMode
                mContentView.post(exitActiveModes);
                broadcastEvent(PDFSDKInternalEvent.PAGE_THUMBNAILS_VISIBLE_CHANGED,
                        new PDFPageThumbnailsViewEvent(PDFPageThumbnailsViewEvent.Type.SHOW));
                break;
            case SHOW_SEARCH_VIEW:
                // post to close PDFViewMode
                mContentView.post(exitActiveModes);
                // The search screen receives the open file path, the settings and the session id,
                // so its results can come back to this editor.
                Intent openContentSearchPage = new Intent(getActivity(), PDFContentSearchActivity.class);
                openContentSearchPage.putExtra("FilePath", mContentView.getFilePath());
                openContentSearchPage.putExtra("settings", getSettings());
                openContentSearchPage.putExtra("SessionId", mSessionId);
                startActivity(openContentSearchPage);
                break;
            case RETRIEVE_STAMPS:
                mContentView.retrieveStamps();
                break;
        }
    }

    /**
     * finish runs first so the file ops are closed; the GC call is only a hint to the runtime.
     */
    public void onOutOfMemoryErrorOnLayout(OutOfMemoryErrorOnLayout event) {
        finish();
        Log.e("ExampleMobile", "!!! OutOfMemoryError !!!");
        System.gc();
    }

    /**
     * Builder & getter
     */

    public PDFUITabView getNavTabView() {
        return mNavTabView;
    }

    public PDFUIAdditionalNavControllers getNavControllers() {
        return mNavControllers;
    }

    public PDFUITitleView getTitleView() {
        return mTitleView;
    }

    public PDFUIContentView getContentView() {
        return mContentView;
    }

    public PDFUIFooterView getFooterView() {
        return mFooterView;
    }

    public PDFUIBottomNavigationView getBottomNavigationView() {
        return mBottomNavigationView;
    }

    public PDFUIFloatingActionView getFloatingActionView() {
        return mFloatingActionView;
    }

    /**
     * BLOCKED tells callers to stop, because a mode change or a dialog is pending; CLEAR means the
     * view was already in read mode.
     */
    public enum IfAnyActionsBlockedSave {
        BLOCKED, CLEAR
    }

    /**
     * Checks in this order: stamping, then stroking, then a non-empty shared search cursor, and
     * only then the page mode. In that switch, Drawing and STAMPING both map to STROKING,
     * Selecting maps to CONTENT, and anything else gives READ. For example, with no stamping, no
     * stroking, an empty cursor and the Selecting page mode, the result is CONTENT.
     */
    public PDFEditor.Mode getMode() {
        if (mContentView.inStampingMode()) {
            return PDFEditor.Mode.STAMPING;
        } else if (mContentView.inStrokingMode()) {
            return PDFEditor.Mode.STROKING;
        } else {
            SearchTaskResult searchResult = SearchTaskResult.getSingleton();
            SearchTaskResult.Cursor cursor = searchResult.getCursor();
            if (cursor != null && !cursor.isEmpty()) {
                return PDFEditor.Mode.SEARCH;
            }
        }
        switch (mContentView.getCurrentPageMode()) {

            case Drawing:
                return PDFEditor.Mode.STROKING;
            case STAMPING: return PDFEditor.Mode.STROKING;
            case Selecting: return PDFEditor.Mode.CONTENT;
        }
        return PDFEditor.Mode.READ;
    }


    /**
     * Every internal broadcast from this activity goes out tagged with its session id.
     */
    public void broadcastEvent(PDFSDKInternalEvent eventType, Parcelable eventArgs) {
        PDFInternalIntents.broadcastSync(this, eventType, eventArgs, getSessionId());
    }

    /**
     * Status text is broadcast as a PDF_STATUS_CHANGED event carrying the message.
     */
    public void statusChanged(String text) {
        broadcastEvent(PDFSDKInternalEvent.PDF_STATUS_CHANGED, new PDFViewStatusChanged(text));
    }

}
