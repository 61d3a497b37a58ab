/*
 * Shared store of search hits keyed by page index, with the last query string and one cursor that
 * walks the hits in ascending page order. Results are added in batches, filtered by
 * removeDirtyResults, and read either by page or through the cursor. The cursor's position is
 * state shared by all its methods, and the moveTo and offset calls change it.
 */
package com.evtania.app.pdfkit.core.search;

import android.support.v4.util.SparseArrayCompat;

import com.evtania.app.pdfkit.viewer.internal.views.search.QueryResult;

import java.util.ArrayList;
import java.util.List;

public class SearchTaskResult {

    public interface Cursor {

        enum Direction {
            PREVIOUS,
            NEXT
        }

        QueryResult offset(int pageIndex, Direction direction);
        QueryResult current();
        QueryResult first();
        QueryResult last();
        QueryResult moveToNext();
        QueryResult moveToPrevious();
        QueryResult moveToHead();
        QueryResult moveToLast();
        void reset();
        boolean isEmpty();
        boolean hasNext();
        boolean hasPrevious();
    }

    /**
     * Private type that returns a result; inside this class it is used instead of
     * java.lang.Runnable.
     */
    private interface Runnable {
        QueryResult run();
    }

    /**
     * SparseArrayCompat keeps its keys sorted, so slot i of valueAt is the i-th page with hits in
     * ascending page order. Putting a page that is already present replaces its result.
     */
    private SparseArrayCompat<QueryResult> queryHistory = new SparseArrayCompat<>();
    private final Cursor mCursor = new Cursor() {

        // Slot position used with valueAt, not a page number.
        private int index = 0;

        @Override
        public QueryResult current() {
            return queryHistory.valueAt(index);
        }

        @Override
        public void reset() {
            index = 0;
        }

        @Override
        public boolean isEmpty() {
            return queryHistory.size() == 0;
        }

        @Override
        public boolean hasNext() {
            int size = queryHistory.size();
            // True while the cursor is before the last slot: with size 3, index 1 gives true and
            // index 2 gives false.
            return (size > 0) && (index < size - 1);
        }

        @Override
        public QueryResult offset(final int pageIndex, Direction direction) {
            if (isEmpty()) return null;
            Runnable nextRunner = new Runnable() {

                // Checks the slot before the cursor (clamped at 0) and is true only when its page
                // is after the given page.
                boolean possibleNext(int page) {
                    QueryResult previous = queryHistory.valueAt(Math.max(index - 1, 0));
                    return (previous != null) && (previous.index != page) && page < previous.index;
                }

                @Override
                public QueryResult run() {
                    // Example with pages 2, 5, 9 and pageIndex 4: start at 9; slot 1 holds 5 > 4,
                    // so step back to 5; slot 0 holds 2, so it stops and returns 5.
                    QueryResult result = moveToLast();
                    while (result != null) {
                        if (result.index > pageIndex && possibleNext(pageIndex)) {
                            // Stops at slot 0 so moveToPrevious never moves below the first slot.
                            if (index < 1)
                                break;
                        } else {
                            break;
                        }
                        result = moveToPrevious();
                    }

                    return result;
                }
            };

            Runnable previousRunner = new Runnable() {

                boolean possiblePrevious(int page) {
                    // Checks the slot after the cursor (clamped to the last slot) and is true only
                    // when its page is before the given page.
                    QueryResult next = queryHistory.valueAt(Math.min(index + 1, queryHistory.size() - 1));
                    return (next != null) && page > next.index;
                }

                @Override
                public QueryResult run() {
                    // Example with pages 2, 5, 9 and pageIndex 7: start at 2; slot 1 holds 5 < 7,
                    // so step to 5; slot 2 holds 9, so it stops and returns 5.
                    QueryResult result = moveToHead();
                    while (result != null) {
                        if (result.index < pageIndex && possiblePrevious(pageIndex)) {
                            // Stops at the last slot so moveToNext never moves past the end.
                            if (index >= queryHistory.size() - 1) {
                                break;
                            }
                        } else {
                            break;
                        }
                        result = moveToNext();
                    }

                    return result;
                }
            };

            switch (direction) {
                case NEXT:
                    return nextRunner.run();
                case PREVIOUS:
                    return previousRunner.run();

                default:
                return null;
            }
        }

        @Override
        public boolean hasPrevious() {
            int size = queryHistory.size();
            // True for any slot from 1 to size - 1.
            return (size >= 1) && (index >= 1 && index < size);
        }

        @Override
        public QueryResult first() {
            return queryHistory.valueAt(0);
        }

        @Override
        public QueryResult last() {
            return queryHistory.valueAt(queryHistory.size() - 1);
        }

        @Override
        public QueryResult moveToNext() {
            // There is no bounds check here; hasNext reports whether a further slot exists.
            index++;
            return queryHistory.valueAt(index);
        }

        @Override
        public QueryResult moveToPrevious() {
            index--;
            return queryHistory.valueAt(index);
        }

        @Override
        public QueryResult moveToHead() {
            reset();
            return current();
        }

        @Override
        public QueryResult moveToLast() {
            index = queryHistory.size() - 1;
            return queryHistory.valueAt(index);
        }
    };

    /**
     * Created on the first getSingleton call, so every caller shares one history, one query and
     * one cursor.
     */
    private static SearchTaskResult singleton;
    private String lastQuery;

    private SearchTaskResult() {}

    public static SearchTaskResult getSingleton() {
        if(singleton == null) singleton = new SearchTaskResult();
        return singleton;
    }

    public String getLastQuery() {
        return lastQuery;
    }

    public void setLastQuery(String lastQuery) {
        this.lastQuery = lastQuery;
    }

    /**
     * Returns the live map, so changes made through it also affect what the cursor sees.
     */
    public SparseArrayCompat<QueryResult> getQueryHistory() {
        return queryHistory;
    }

    public void clearHistory() {
        queryHistory.clear();
    }

    public boolean hasHistory() {
        return queryHistory.size() > 0;
    }

    public void addHistory(List<QueryResult> r) {
        if(!r.isEmpty()) {
            for (QueryResult qr : r) {
                queryHistory.put(qr.index, qr);
            }
        }
    }

    public QueryResult getQueryResult(int pageIndex) { return queryHistory.get(pageIndex); }

    public boolean hasLastQuery() {
        // A query made only of whitespace counts as no query.
        return (lastQuery != null) && (lastQuery.trim().length() > 0);
    }

    public void removeDirtyResults() {
        // Keys are collected first and removed afterwards, because removing during the positional
        // loop would shift later slots and skip entries.
        List<Integer> dirties = new ArrayList<>();
        QueryResult result;
        for(int i = 0; i < queryHistory.size(); i++) {
            result = queryHistory.valueAt(i);
            if(result == null || result.index == -1 || result.hits == null || result.hits.length <= 0) {
                dirties.add(queryHistory.keyAt(i));
            }
        }
        if(!dirties.isEmpty()) {
            for(Integer dirtyKey : dirties) {
                queryHistory.remove(dirtyKey);
            }
        }
    }

    public Cursor getCursor() {
        return mCursor;
    }
}
