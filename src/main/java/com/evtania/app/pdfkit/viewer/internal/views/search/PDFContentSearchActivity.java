/*
 * A screen that searches the text of a PDF file, lists the matches, sends the chosen match to the
 * viewer session and closes. It reads a session id and a file path from its intent and opens the
 * file through MuPDFContentSearcher. A background task then replays stored results from the shared
 * SearchTaskResult singleton. Each submitted query runs a SearchTask that scans page by page and
 * calls onSearchStart, then onSearchProgress per page, then onSearchStop. mQueryResults is the
 * list the adapter shows, and it changes only inside runnables posted to the UI thread.
 */
package com.evtania.app.pdfkit.viewer.internal.views.search;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evtania.app.R;
import com.evtania.app.pdfkit.core.MuPDFCore;
import com.evtania.app.pdfkit.core.search.SearchTaskResult;
import com.evtania.app.pdfkit.core.vm.TextWord;
import com.evtania.app.pdfkit.viewer.internal.event.PDFDocumentSearchResultSelected;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.views.PDFInternalIntents;
import com.evtania.app.pdfkit.viewer.theme.PDFActivityType;
import com.evtania.app.pdfkit.viewer.theme.PDFThemedActivity;
import com.evtania.app.support.appcompat.SerializableSessionId;

import java.lang.ref.WeakReference;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

public class PDFContentSearchActivity extends PDFThemedActivity implements SearchView.OnQueryTextListener, OnQueryItemClickListener, SearchCallback {

    private MuPDFContentSearcher mMuPDFContentSearcher;

    /**
     * Process-wide store, shared with RestoreHistoryTask, that holds the last query text, the
     * result history and a cursor.
     */
    private SearchTaskResult mSearchTaskResult = SearchTaskResult.getSingleton();
    private RecyclerView mResultView;
    private QueryItemRecyclerViewAdapter mQueryResultsViewAdapter;
    /**
     * The adapter holds this same instance, so adding or clearing here changes the rows after
     * notifyDataSetChanged.
     */
    private List<QueryResult> mQueryResults = new ArrayList<>();
    private SearchView mSearchView;
    private TextView mEmptyResultView;
    private String mFilePath;
    private SerializableSessionId mSessionId;

    @Override
    protected PDFActivityType getActivityType() {
        return PDFActivityType.CONTENT_SEARCH;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rhmo_pdf_content_search);
        findViewById(R.id.rhmo_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSearchView = findViewById(R.id.search_view);
        mResultView = findViewById(R.id.search_result_view);
        mEmptyResultView = findViewById(R.id.search_result_empty_view);
        // The list stays hidden behind the empty view until results arrive.
        mResultView.setVisibility(View.INVISIBLE);
        mEmptyResultView.setVisibility(View.VISIBLE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mResultView.setLayoutManager(linearLayoutManager);
        mQueryResultsViewAdapter = new QueryItemRecyclerViewAdapter(mQueryResults, this);
        mResultView.setAdapter(mQueryResultsViewAdapter);

        mSearchView.setQueryHint("检索文档中的文字");
        // Restores the previous text without submitting it, so no search starts until the user
        // submits again.
        if(mSearchTaskResult.hasLastQuery()) {
            mSearchView.setQuery(mSearchTaskResult.getLastQuery(), false);
        }
        // The listener is set after setQuery, so restoring the text does not pass back through
        // onQueryTextChange.
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Closing the field returns to the empty view with the description text. Returning
                // false keeps SearchView's default close handling.
                mEmptyResultView.setVisibility(View.VISIBLE);
                mResultView.setVisibility(View.INVISIBLE);
                mEmptyResultView.setText(R.string.rhmo_label_search_desc);
                return false;
            }
        });

        // Both extras are required, and the screen closes when either one is missing.
        mSessionId = getIntent().getParcelableExtra("SessionId");
        mFilePath = getIntent().getStringExtra("FilePath");
        if(mSessionId == null || mFilePath == null) {
            exit("无效的会话");
        } else {
            try {
                // If opening the file throws, the screen closes.
                mMuPDFContentSearcher = new MuPDFContentSearcher(this, mFilePath);
            } catch (Exception exception) {
                exit("无法检索文档");
            }

            // Expands the search field and focuses it so that typing can start at once.
            mSearchView.setIconified(false);
            mSearchView.requestFocusFromTouch();

            // Runs in the background. Stored results that still validate go to onSearchProgress,
            // which posts them to the list.
            new RestoreHistoryTask(this).execute();
        }
    }

    /**
     * Logs the reason at error level and closes the activity.
     */
    private void exit(String msg) {
        Log.e("示例应用", msg);
        finish();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Each submit starts a new search and cancels any running one first. Returning false keeps
        // SearchView's default submit handling.
        mMuPDFContentSearcher.start(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every edit is stored so that the text can be restored when the screen reopens. An edit
        // does not start a search.
        mSearchTaskResult.setLastQuery(newText);
        return false;
    }

    @Override
    public void onSelectQueryResult(QueryResult queryResult) {
        // Sends the chosen result synchronously to the viewer with the same session id, then
        // closes this screen.
        PDFInternalIntents.broadcastSync(this, PDFSDKInternalEvent.SEARCH_RESULT_SELECTED, new PDFDocumentSearchResultSelected(queryResult), mSessionId);
        finish();
    }

    @Override
    public void onSearchStart() {
        // Clears the list, the stored history and the cursor so the new query starts empty. The
        // list is cleared in a posted runnable, after any results a replaced search queued before.
        mSearchTaskResult.clearHistory();
        mSearchTaskResult.getCursor().reset();
        mResultView.post(new Runnable() {

            @Override
            public void run() {
                mQueryResults.clear();
                mResultView.setVisibility(View.INVISIBLE);
                mEmptyResultView.setVisibility(View.VISIBLE);
                mQueryResultsViewAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSearchProgress(final List<QueryResult> queryResults) {
        // Called from background threads, once per page by SearchTask and once by
        // RestoreHistoryTask. Empty batches are skipped. The history is updated on the calling
        // thread.
        if(queryResults.size() > 0) {
            mSearchTaskResult.addHistory(queryResults);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The adapter reads this list on the UI thread, so it changes only there.
                    mQueryResults.addAll(queryResults);
                    // The first non-empty batch swaps the empty view for the list.
                    if( View.INVISIBLE == mResultView.getVisibility()) {
                        mResultView.setVisibility(View.VISIBLE);
                        mEmptyResultView.setVisibility(View.INVISIBLE);
                    }
                    mQueryResultsViewAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onSearchStop() {
        // When the finished search left the list empty, the empty view shows a no-results message.
        if (mQueryResults.isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mResultView.setVisibility(View.INVISIBLE);
                    mEmptyResultView.setVisibility(View.VISIBLE);
                    mEmptyResultView.setText("没有检索到内容");
                }
            });
        }
    }

    /**
     * Replays the singleton's stored history to a callback once, off the UI thread. Entries that
     * are null or fail validate() are left out. If any were found, the singleton drops its dirty
     * results.
     */
    static class RestoreHistoryTask extends AsyncTask<Void, Void, Void> {

        private final SearchCallback mCallback;

        RestoreHistoryTask(SearchCallback callback)
        {
            this.mCallback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SearchTaskResult singleton = SearchTaskResult.getSingleton();
            SparseArrayCompat<QueryResult> queryHistory = singleton.getQueryHistory();
            List<QueryResult> results = new ArrayList<>();
            // With an empty history, only a message is logged and no callback is made.
            if (queryHistory.size() > 0) {
                boolean invalid = false;
                for (int i = 0; i < queryHistory.size(); i++) {
                    QueryResult queryResult = queryHistory.valueAt(i);
                    if (queryResult != null && queryResult.validate()) {
                        results.add(queryResult);
                    } else {
                        invalid = true;
                    }
                }
                if(invalid) {
                    singleton.removeDirtyResults();
                }
                // All valid entries go in one call, so the activity shows them as a single batch.
                if (!results.isEmpty() && mCallback != null) {
                    mCallback.onSearchProgress(results);
                }

            } else {
                Log.i("示例应用", "没有历史搜索记录!");
            }
            return null;
        }
    }

    /**
     * A MuPDFCore opened on the file that runs one search at a time. The context is used as the
     * callback only when it implements SearchCallback. With any other context, searches run
     * without reporting.
     */
    static class MuPDFContentSearcher extends MuPDFCore {

        private final SearchCallback mCallback;
        private String mQuery;
        private SearchTask mSearchTask;

        public void stop() {
        }

        public MuPDFContentSearcher(Context context, String filePath) throws Exception {
            super(context, filePath);
            if(context instanceof SearchCallback) {
                mCallback = (SearchCallback) context;
            } else {
                mCallback = null;
            }
        }

        public void start(String query) {
            // The query is kept on the instance, and the new task reads it once its background
            // work begins.
            mQuery = query;
            if(mSearchTask != null) {
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the stop
                // callback for the replaced task is made here. The old loop ends at its next page
                // check.
                mSearchTask.cancel(true);
                if(mCallback != null) {
                    mCallback.onSearchStop();
                }
            }
            // onPreExecute runs on this thread before the background work. The clear that
            // onSearchStart posts is therefore queued ahead of any page of the new search.
            mSearchTask = new SearchTask(this);
            mSearchTask.execute();
        }

        static class SearchTask extends AsyncTask<Void, Void, List<QueryResult>> {

            /**
             * The reference is weak so that a running task does not keep the searcher alive. If
             * the reference is cleared, doInBackground returns at once.
             */
            private WeakReference<MuPDFContentSearcher> ref;

            SearchTask(MuPDFContentSearcher searcher) {
                ref = new WeakReference<>(searcher);
            }

            @Override
            protected void onPreExecute() {
                MuPDFContentSearcher searcher = ref.get();
                if(searcher.mCallback != null) {
                    searcher.mCallback.onSearchStart();
                }
            }

            @Override
            protected List<QueryResult> doInBackground(Void... voids) {
                MuPDFContentSearcher searcher = ref.get();
                if(searcher == null) {
                    return null;
                }
                // Read once: a newer submit changes mQuery while this run may still be scanning.
                String query = searcher.mQuery;
                // Every page is scanned until the task is cancelled. Each word segment of the query
                // found inside a text word gives one result. Example: BreakIterator splits "pdf kit"
                // into "pdf", " " and "kit".
                int countPages = searcher.countPages();
                for(int pageIndex = 0; pageIndex < countPages && !isCancelled(); pageIndex++) {
                    // The page's text, as lines of words.
                    TextWord[][] lines = searcher.textLines(pageIndex);
                    List<QueryResult> queryResults = new ArrayList<>();
                    for(TextWord[] line : lines) {
                        for(TextWord word : line) {
                            // Match each word segment of the query against the text word
                            BreakIterator iterator = BreakIterator.getWordInstance();
                            iterator.setText(query);
                            int start = iterator.first();
                            for(int end = iterator.next();
                                end != BreakIterator.DONE;
                                start = end, end = iterator.next()) {
                                // Segments include the spaces and punctuation the iterator
                                // returns, as in the example above.
                                String querySegment = query.substring(start,end);
                                int matchIndex = word.w.indexOf(querySegment);
                                // Only the first occurrence inside the word is highlighted. The
                                // hits come from searching the whole page for the segment, so
                                // results for the same segment on one page carry the same
                                // rectangles.
                                if(matchIndex != -1) {
                                    QueryResult queryResult = new QueryResult();
                                    // Zero-based page number, which validate() requires to be
                                    // non-negative.
                                    queryResult.index = pageIndex;
                                    queryResult.query = querySegment;
                                    queryResult.line = word.w;
                                    queryResult.hits = searcher.searchPage(pageIndex, querySegment);
                                    queryResult.hint = new SpannableString(word.w);
                                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#009ad6"));
                                    // Colours the matched segment inside the word for the list
                                    // row.
                                    queryResult.hint.setSpan(colorSpan, matchIndex, matchIndex + querySegment.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    queryResults.add(queryResult);
                                }
                            }
                        }
                    }
                    // Results are reported once per page, and the list may be empty. A cancelled
                    // run reports nothing more, since a newer search has cleared the list.
                    if(searcher.mCallback != null && !isCancelled()) {
                        searcher.mCallback.onSearchProgress(queryResults);
                    }

                }
                // Results are delivered page by page through the callback, so nothing is returned
                // here.
                return null;
            }

            @Override
            protected void onPostExecute(List<QueryResult> queryResults) {
                // Runs on the UI thread, and only when the task finished without being cancelled.
                MuPDFContentSearcher searcher = ref.get();
                if(searcher != null && searcher.mCallback != null) {
                    searcher.mCallback.onSearchStop();
                }
            }
        }
    }


}
