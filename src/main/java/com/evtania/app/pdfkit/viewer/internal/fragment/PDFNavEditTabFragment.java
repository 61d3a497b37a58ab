/*
 * Backs the view tab of the editor's nav bar. Its thumbnails button toggles the thumbnail panel,
 * and its outline button requests the document outline. Its full-text search button switches to
 * read mode, exits stamp mode and opens PDFContentSearchActivity. Enabled states are driven by
 * internal events from handleInternalMessage: an outline response sets the outline button, a
 * content mode response sets thumbnails by reader mode, and mode-change events route through
 * exitContentMode or enterContentMode. onViewCreated starts this exchange by sending a content
 * mode request through invalidateActionViews.
 */
package com.evtania.app.pdfkit.viewer.internal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.evtania.app.R;
import com.evtania.app.pdfkit.viewer.PDFEditorMainActivity;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewContentModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewContentModeRequest;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewContentModeResponse;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewFreeDrawModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewReadModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewReadOnlyModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewStampModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.outline.PDFPageOutlineResponseEvent;
import com.evtania.app.pdfkit.viewer.internal.event.outline.PDFPageOutlineViewEvent;
import com.evtania.app.pdfkit.viewer.internal.event.thumbnails.PDFPageThumbnailsViewEvent;
import com.evtania.app.pdfkit.viewer.internal.fragment.button.PDFNavTabButton;
import com.evtania.app.pdfkit.viewer.internal.views.ViewUtils;
import com.evtania.app.pdfkit.viewer.internal.views.search.PDFContentSearchActivity;
import com.evtania.app.utils.UIHelper;

public class PDFNavEditTabFragment extends PlaceholderFragment {

    private PDFNavTabButton mPageThumbnails;
    private PDFNavTabButton mPageOutlines;
    private PDFNavTabButton mContentSearch;

    @Override
    protected @LayoutRes
    int layout() {
        return R.layout.rhmo_pdf_editor_nav_tab_edit;
    }

    @Override
    public String getTitle() {
        return "视 图";
    }

    @Override
    public void onDetach() {
        UIHelper.destroyNavButtons(mContentSearch, mPageThumbnails, mPageOutlines);
        super.onDetach();
    }

    @Override
    protected void handleInternalMessage(PDFSDKInternalEvent action, Parcelable payload) {
        switch (action) {
            case SET_READ_MODE:
                onPDFViewReadModeEvent((PDFViewReadModeEvent) payload);
                break;
            case SET_READ_ONLY_MODE:
                onPDFViewReadOnlyModeEvent((PDFViewReadOnlyModeEvent) payload);
                break;
            case SET_CONTENT_MODE:
                onPDFViewContentMode((PDFViewContentModeEvent) payload);
                break;
            case SET_FREE_DRAW_MODE:
                onPDFViewFreeDrawModeEvent((PDFViewFreeDrawModeEvent) payload);
                break;
            case PDF_OUTLINE_RESPONSE:
                onPDFPageOutlineResponseEvent((PDFPageOutlineResponseEvent) payload);
                break;
            case CONTENT_MODE_RESPONSE:
                onPDFViewContentModeResponse((PDFViewContentModeResponse) payload);
                break;
            default:
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPageThumbnails = view.findViewById(R.id.page_thumbnails);
        mPageOutlines = view.findViewById(R.id.page_outline);
        mContentSearch = view.findViewById(R.id.content_search);

        mPageThumbnails.setText(R.string.rhmo_thumbnails);
        mPageThumbnails.setIcon(R.drawable.ic_view_carousel_black_24dp);
        mPageOutlines.setText(R.string.rhmo_outline);
        mPageOutlines.setIcon(R.drawable.ic_library_books_black_24dp);
        mContentSearch.setText(R.string.rhmo_fulltext_search);
        mContentSearch.setIcon(R.drawable.ic_search_black_18dp);

        // Outline starts disabled and is enabled only after a PDF_OUTLINE_RESPONSE reports that
        // the document has an outline.
        ViewUtils.disableNavTabButtons(mPageOutlines);

        mPageThumbnails.setActionListener(new PDFNavTabButton.ActionListenerAdapter() {
            @Override
            public void onButtonClicked(PDFNavTabButton button) {
                // TOGGLE leaves the show-or-hide decision to the receiver, so this button keeps no
                // visibility state of its own.
                broadcastEvent(PDFSDKInternalEvent.PAGE_THUMBNAILS_VISIBLE_CHANGED, new PDFPageThumbnailsViewEvent(PDFPageThumbnailsViewEvent.Type.TOGGLE));
            }
        });

        mPageOutlines.setActionListener(new PDFNavTabButton.ActionListenerAdapter() {
            @Override
            public void onButtonClicked(PDFNavTabButton button) {
                broadcastEvent(PDFSDKInternalEvent.PDF_OUTLINE, new PDFPageOutlineViewEvent());
            }
        });

        mContentSearch.setActionListener(new PDFNavTabButton.ActionListenerAdapter() {
            @Override
            public void onButtonClicked(PDFNavTabButton button) {
                // Read mode and stamp exit are broadcast before the search screen starts.
                // getActivity() is cast without a check, so the host must be a
                // PDFEditorMainActivity; any other host throws ClassCastException when this button
                // is tapped.
                broadcastEvent(PDFSDKInternalEvent.SET_READ_MODE, new PDFViewReadModeEvent());
                broadcastEvent(PDFSDKInternalEvent.SET_STAMP_MODE, new PDFViewStampModeEvent(PDFViewStampModeEvent.Type.EXIT));

                Intent intent = new Intent(getActivity(), PDFContentSearchActivity.class);
                intent.putExtra("FilePath", ((PDFEditorMainActivity) getActivity()).getDocumentParams().getDocumentLocalAddress());
                intent.putExtra("settings", ((PDFEditorMainActivity) getActivity()).getSettings());
                intent.putExtra("SessionId", ((PDFEditorMainActivity) getActivity()).getSessionId());
                startActivity(intent);
            }
        });

        // Runs after all three buttons are bound, so the content mode reply handled by
        // onPDFViewContentModeResponse finds mPageThumbnails set.
        invalidateActionViews();
    }

    @Override
    public void invalidateActionViews() {
        // The request carries this class's name, and the answer arrives as CONTENT_MODE_RESPONSE,
        // which handleInternalMessage routes to onPDFViewContentModeResponse.
        broadcastEvent(PDFSDKInternalEvent.CONTENT_MODE_REQUEST, new PDFViewContentModeRequest(getClass().getName()));
    }

    public void onPDFViewContentModeResponse(PDFViewContentModeResponse response) {
        // Thumbnails are enabled only in Viewing; Selecting and Drawing both disable them, and any
        // other mode leaves them unchanged.
        switch (response.getPDFReaderMode()) {
            case Viewing:
                ViewUtils.enableNavTabButtons(mPageThumbnails);
                break;
            case Selecting:
                ViewUtils.disableNavTabButton(mPageThumbnails);
                break;
            case Drawing:
                ViewUtils.disableNavTabButtons(mPageThumbnails);
                break;
        }
    }

    public void onPDFViewFreeDrawModeEvent(PDFViewFreeDrawModeEvent action) {
        // Free draw, read and read-only mode events all end in exitContentMode(false), which sends
        // no event and only updates button states.
        exitContentMode(false);
    }

    public void onPDFViewReadModeEvent(PDFViewReadModeEvent event) {
        exitContentMode(false);
    }

    public void onPDFViewReadOnlyModeEvent(PDFViewReadOnlyModeEvent readOnlyModeEvent) {
        exitContentMode(false);
    }

    public void onPDFPageOutlineResponseEvent(PDFPageOutlineResponseEvent response) {
        // The outline button follows every response, so a later response without an outline
        // disables it again.
        if (response.hasOutline()) {
            ViewUtils.enableNavTabButton(mPageOutlines);
        } else {
            ViewUtils.disableNavTabButton(mPageOutlines);
        }
    }

    public void onPDFViewContentMode(PDFViewContentModeEvent pdfViewContentModeEvent) {
        // Called with false, so only the button updates in enterContentMode run; no status text or
        // mode event is sent from here.
        enterContentMode(false);
    }

    /**
     * When isUserClick is true, read mode is broadcast first. Either way, thumbnails end up
     * enabled.
     */
    private void exitContentMode(boolean isUserClick) {
        if (isUserClick) {
            broadcastEvent(PDFSDKInternalEvent.SET_READ_MODE, new PDFViewReadModeEvent());
        }
        ViewUtils.disableNavTabButtons();
        ViewUtils.enableNavTabButtons(mPageThumbnails);
    }

    /**
     * When isUserClick is true, the status text is set and stamp mode is exited before content
     * mode is broadcast.
     */
    private void enterContentMode(boolean isUserClick) {
        if (isUserClick) {
            statusChanged("文本模式");
            broadcastEvent(PDFSDKInternalEvent.SET_STAMP_MODE, new PDFViewStampModeEvent(PDFViewStampModeEvent.Type.EXIT));
            broadcastEvent(PDFSDKInternalEvent.SET_CONTENT_MODE, new PDFViewContentModeEvent());
        }
        // The same button is enabled and then disabled, so thumbnails end up disabled whenever
        // this method runs.
        ViewUtils.enableNavTabButtons(mPageThumbnails);
        ViewUtils.disableNavTabButtons(mPageThumbnails);
    }

}
