/*
 * Receives the search result the user tapped in the result list.
 */
package com.evtania.app.pdfkit.viewer.internal.views.search;

public interface OnQueryItemClickListener {
    void onSelectQueryResult(QueryResult queryResult);
}
