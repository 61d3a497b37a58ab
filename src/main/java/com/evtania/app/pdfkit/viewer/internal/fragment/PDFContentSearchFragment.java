/*
 * Drives step-by-step navigation through full-text search hits from a nav tab. The previous and
 * next buttons move a cursor held by the SearchTaskResult from getSingleton() and broadcast
 * CONTENT_SEARCH_DIR_CHANGED events. The clear and query buttons wipe the results, and the query
 * button then opens PDFContentSearchActivity. Hits are compared against a current page index that
 * arrives through internal events: first as the reply to the PAGE_INDEX_REQUEST sent at the end of
 * onViewCreated, then on every page change. Button states come from the cursor's hasNext and
 * hasPrevious, or from the first and last hit pages when the page changes.
 */
package com.evtania.app.pdfkit.viewer.internal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.evtania.app.R;
import com.evtania.app.pdfkit.core.search.SearchTaskResult;
import com.evtania.app.pdfkit.viewer.PDFEditorMainActivity;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentContentSearchEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewPageIndexChanged;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewPageIndexRequest;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewPageIndexResponse;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewToastEvent;
import com.evtania.app.pdfkit.viewer.internal.fragment.button.PDFNavTabButton;
import com.evtania.app.pdfkit.viewer.internal.views.ViewUtils;
import com.evtania.app.pdfkit.viewer.internal.views.search.PDFContentSearchActivity;
import com.evtania.app.pdfkit.viewer.internal.views.search.QueryResult;
import com.evtania.app.utils.UIHelper;

public class PDFContentSearchFragment extends PlaceholderFragment {

    /**
     * Taken from SearchTaskResult.getSingleton() in the constructor; the query history and cursor
     * are read, reset and cleared through it rather than stored in this fragment.
     */
    private SearchTaskResult mSearchTaskResult;
    private PDFNavTabButton mSearchNext;
    private PDFNavTabButton mSearchPrevious;
    /**
     * Page compared with QueryResult.index to decide whether a step jumps relative to the shown
     * page or moves within the cursor; it stays 0 until a PAGE_INDEX_RESPONSE or
     * PAGE_INDEX_CHANGED event arrives.
     */
    private int mCurrentPageIndex = 0;

    public PDFContentSearchFragment() {
        mSearchTaskResult = SearchTaskResult.getSingleton();
    }

    @Override
    protected @LayoutRes
    int layout() {
        return R.layout.rhmo_pdf_editor_nav_tab_search;
    }

    @Override
    public String getTitle() {
        return "全文检索";
    }

    @Override
    public void onDetach() {
        UIHelper.destroyNavButtons(mSearchNext, mSearchPrevious);
        // History is emptied and the cursor rewound on detach, so if nothing refills the history,
        // setupSearchDirections disables both buttons when the view is next created.
        mSearchTaskResult.clearHistory();
        if (null != mSearchTaskResult.getCursor()) {
            mSearchTaskResult.getCursor().reset();
        }
        super.onDetach();
    }

    @Override
    protected void handleInternalMessage(PDFSDKInternalEvent action, Parcelable payload) {
        // The payload is cast to the event class that matches the action, so a sender must pair
        // them correctly; all other actions are ignored.
        switch (action) {
            case PAGE_INDEX_CHANGED:
                onPDFViewPageIndexChanged((PDFViewPageIndexChanged) payload);
                break;
            case PAGE_INDEX_RESPONSE:
                onPDFViewPageIndexResponse((PDFViewPageIndexResponse) payload);
                break;
            default:
        }
    }

    /**
     * Used when the cursor's current hit is on another page: the cursor is asked for a hit
     * relative to mCurrentPageIndex in the given direction. The direction event is broadcast only
     * when a hit comes back, so a null result leaves the view where it is.
     */
    private void offset(SearchTaskResult.Cursor cursor, PDFDocumentContentSearchEvent.Type type) {

        QueryResult queryResult = null;
        switch (type) {
            case NEXT:
                queryResult = cursor.offset(mCurrentPageIndex, SearchTaskResult.Cursor.Direction.NEXT);
                break;
            case PREVIOUS:
                queryResult = cursor.offset(mCurrentPageIndex, SearchTaskResult.Cursor.Direction.PREVIOUS);
                break;
        }
        if (null != queryResult) {
            broadcastEvent(PDFSDKInternalEvent.CONTENT_SEARCH_DIR_CHANGED, new PDFDocumentContentSearchEvent(type));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        PDFNavTabButton searchQuit = view.findViewById(R.id.close_search);
        searchQuit.setText(R.string.rhmo_clear_search);
        searchQuit.setIcon(R.drawable.ic_history_black_24dp);
        searchQuit.setActionListener(new PDFNavTabButton.ActionListenerAdapter() {
            @Override
            public void onButtonClicked(PDFNavTabButton button) {
                exitSearch();
            }
        });

        mSearchPrevious = view.findViewById(R.id.search_previous);
        mSearchPrevious.setText(R.string.rhmo_search_previous);
        mSearchPrevious.setIcon(R.drawable.ic_first_page_black_24dp);
        mSearchPrevious.setActionListener(new PDFNavTabButton.ActionListenerAdapter() {
            @Override
            public void onButtonClicked(PDFNavTabButton button) {

                SearchTaskResult.Cursor cursor = mSearchTaskResult.getCursor();
                // A missing cursor, or one with no current hit, means the results were cleared, so
                // the user gets a short toast instead of a move.
                if (null == cursor || null == cursor.current()) {
                    broadcastEvent(PDFSDKInternalEvent.PDF_TOAST_INFO, new PDFViewToastEvent("搜索记录已经清空", PDFViewToastEvent.Duration.SHORT));
                    return;
                }
                QueryResult current = cursor.current();
                if (null == current) {
                    cursor.reset();
                    current = cursor.current();
                }
                // If the current hit is on another page, the step starts from the shown page. If
                // it is on this page, the cursor moves back one hit and both buttons are refreshed
                // before the event goes out. With no earlier hit, the button is disabled.
                if (current.index != mCurrentPageIndex) {
                    offset(cursor, PDFDocumentContentSearchEvent.Type.PREVIOUS);
                } else if (cursor.hasPrevious()) {
                    cursor.moveToPrevious();
                    setupSearchDirections();
                    broadcastEvent(PDFSDKInternalEvent.CONTENT_SEARCH_DIR_CHANGED, new PDFDocumentContentSearchEvent(PDFDocumentContentSearchEvent.Type.PREVIOUS));
                } else {
                    ViewUtils.disableNavTabButton(button);
                }
            }
        });

        mSearchNext = view.findViewById(R.id.search_next);
        mSearchNext.setText(R.string.rhmo_search_next);
        mSearchNext.setIcon(R.drawable.ic_last_page_black_24dp);
        mSearchNext.setActionListener(new PDFNavTabButton.ActionListenerAdapter() {
            @Override
            public void onButtonClicked(PDFNavTabButton button) {

                SearchTaskResult.Cursor cursor = mSearchTaskResult.getCursor();

                if (null == cursor || null == cursor.current()) {
                    broadcastEvent(PDFSDKInternalEvent.PDF_TOAST_INFO, new PDFViewToastEvent("搜索记录已经清空", PDFViewToastEvent.Duration.SHORT));
                    return;
                }

                // Same choice as the previous button: a hit on another page offsets from the shown
                // page, and a hit on this page moves to the next one. At the last hit the button
                // is disabled and the cursor rewound.
                if (cursor.current().index != mCurrentPageIndex) {
                    offset(cursor, PDFDocumentContentSearchEvent.Type.NEXT);
                } else if (cursor.hasNext()) {
                    cursor.moveToNext();
                    broadcastEvent(PDFSDKInternalEvent.CONTENT_SEARCH_DIR_CHANGED, new PDFDocumentContentSearchEvent(PDFDocumentContentSearchEvent.Type.NEXT));
                } else {
                    ViewUtils.disableNavTabButton(button);
                    mSearchTaskResult.getCursor().reset();
                }
                // Runs on every path past the guard, so both buttons end up following the cursor
                // as it stands after the move, offset or reset.
                setupSearchDirections();
            }
        });

        PDFNavTabButton searchQuery = view.findViewById(R.id.search_query);
        searchQuery.setText(R.string.rhmo_search_query);
        searchQuery.setIcon(R.drawable.ic_search_query_black_24dp);
        searchQuery.setActionListener(new PDFNavTabButton.ActionListenerAdapter() {
            @Override
            public void onButtonClicked(PDFNavTabButton button) {

                // Results are cleared before the search screen opens. The file path, settings and
                // session id are passed only when the host is a PDFEditorMainActivity; otherwise
                // the activity starts without these extras.
                exitSearch();

                Intent intent = new Intent(getActivity(), PDFContentSearchActivity.class);
                if (getActivity() instanceof PDFEditorMainActivity) {
                    intent.putExtra("FilePath", ((PDFEditorMainActivity) getActivity()).getDocumentParams().getDocumentLocalAddress());
                    intent.putExtra("settings", ((PDFEditorMainActivity) getActivity()).getSettings());
                    intent.putExtra("SessionId", ((PDFEditorMainActivity) getActivity()).getSessionId());
                }
                startActivity(intent);
            }
        });

        // The cursor is rewound each time the view is created, and the buttons are set from it;
        // getCursor() is expected to return a cursor at this point.
        mSearchTaskResult.getCursor().reset();
        setupSearchDirections();

        // Asks for the shown page with a request tagged by this class's name; the answer comes
        // back as PAGE_INDEX_RESPONSE and is stored in mCurrentPageIndex.
        broadcastEvent(PDFSDKInternalEvent.PAGE_INDEX_REQUEST, new PDFViewPageIndexRequest(this.getClass().getName()));
    }

    private void setupSearchDirections() {
        // An empty query history disables both buttons whatever the cursor holds; otherwise each
        // button follows hasNext or hasPrevious on its own.
        if (mSearchTaskResult.getQueryHistory().size() == 0) {
            ViewUtils.disableNavTabButtons(mSearchNext, mSearchPrevious);
            return;
        }

        SearchTaskResult.Cursor cursor = mSearchTaskResult.getCursor();
        if (cursor.hasNext()) {
            ViewUtils.enableNavTabButtons(mSearchNext);
        } else {
            ViewUtils.disableNavTabButtons(mSearchNext);
        }
        if (cursor.hasPrevious()) {
            ViewUtils.enableNavTabButtons(mSearchPrevious);
        } else {
            ViewUtils.disableNavTabButtons(mSearchPrevious);
        }
    }

    public void onPDFViewPageIndexResponse(PDFViewPageIndexResponse response) {
        this.mCurrentPageIndex = response.getPage();
    }

    public void onPDFViewPageIndexChanged(PDFViewPageIndexChanged pageIndexChanged) {

        // The changed event's index is one higher than the value kept here: getIndex() of 5 stores
        // 5 - 1 = 4, while a page index response is stored unchanged.
        mCurrentPageIndex = pageIndexChanged.getIndex() - 1;

        SearchTaskResult.Cursor cursor = mSearchTaskResult.getCursor();
        if (false == cursor.isEmpty()) {

            QueryResult first = cursor.first();
            QueryResult last = cursor.last();

            // Here the buttons follow the hit range, not the cursor position. With hits on pages 2
            // and 7, page 2 disables previous and enables next, page 4 enables both, and page 7
            // enables only previous. Nothing changes when the cursor is empty.
            if (mCurrentPageIndex > first.index) {
                ViewUtils.enableNavTabButtons(mSearchPrevious);
            } else {
                ViewUtils.disableNavTabButtons(mSearchPrevious);
            }

            if (mCurrentPageIndex < last.index) {
                ViewUtils.enableNavTabButtons(mSearchNext);
            } else {
                ViewUtils.disableNavTabButtons(mSearchNext);
            }

        }
    }

    private void exitSearch() {
        // The cursor is rewound and the history emptied before the EXIT event is broadcast.
        mSearchTaskResult.getCursor().reset();
        mSearchTaskResult.clearHistory();
        broadcastEvent(PDFSDKInternalEvent.CONTENT_SEARCH_DIR_CHANGED,
                new PDFDocumentContentSearchEvent(PDFDocumentContentSearchEvent.Type.EXIT));
    }
}
