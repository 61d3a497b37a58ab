/*
 * Stages of a content search, which the search tasks report to the activity.
 */
package com.evtania.app.pdfkit.viewer.internal.views.search;

import java.util.List;

interface SearchCallback {
    void onSearchStart();

    void onSearchProgress(List<QueryResult> results);

    void onSearchStop();

}
