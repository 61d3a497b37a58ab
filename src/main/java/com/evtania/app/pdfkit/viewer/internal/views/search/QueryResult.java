/*
 * One search match: page index, matched query segment, the word it was found in, hit rectangles
 * and a highlighted hint. The parcel form holds line, query, hits and index in that order. The
 * hint is not written, so a result read back from a parcel has a null hint.
 */
package com.evtania.app.pdfkit.viewer.internal.views.search;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;

public class QueryResult implements Parcelable {
    public String line;
    public String query;
    public RectF[] hits;
    public int index;

    public SpannableString hint;

    public QueryResult(){}

    /**
     * Must read the fields in the same order that writeToParcel writes them.
     */
    protected QueryResult(Parcel in) {
        line = in.readString();
        query = in.readString();
        hits = in.createTypedArray(RectF.CREATOR);
        index = in.readInt();
    }

    public static final Creator<QueryResult> CREATOR = new Creator<QueryResult>() {
        @Override
        public QueryResult createFromParcel(Parcel in) {
            return new QueryResult(in);
        }

        @Override
        public QueryResult[] newArray(int size) {
            return new QueryResult[size];
        }
    };

    /**
     * A result is usable only with at least one hit rectangle and a non-negative page index.
     * RestoreHistoryTask drops entries that fail this check.
     */
    public boolean validate() {
        return ( hits != null && hits.length > 0 && index >= 0 );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(line);
        dest.writeString(query);
        dest.writeTypedArray(hits, flags);
        dest.writeInt(index);
    }
}
