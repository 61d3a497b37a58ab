/*
 * Announces that a search result was chosen and carries the QueryResult as an immutable field. The
 * result is nested as a Parcelable, so its own writeToParcel and CREATOR do the serialization
 * work.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdfkit.viewer.internal.views.search.QueryResult;

public class PDFDocumentSearchResultSelected implements Parcelable {
    private final QueryResult mQueryResult;

    public PDFDocumentSearchResultSelected(QueryResult queryResult) {
        mQueryResult = queryResult;
    }

    protected PDFDocumentSearchResultSelected(Parcel in) {
        // QueryResult's class loader is passed so that the nested object's CREATOR can be found
        // when unmarshalling; a null result written by writeParcelable reads back as null.
        mQueryResult = in.readParcelable(QueryResult.class.getClassLoader());
    }

    public static final Creator<PDFDocumentSearchResultSelected> CREATOR = new Creator<PDFDocumentSearchResultSelected>() {
        @Override
        public PDFDocumentSearchResultSelected createFromParcel(Parcel in) {
            return new PDFDocumentSearchResultSelected(in);
        }

        @Override
        public PDFDocumentSearchResultSelected[] newArray(int size) {
            return new PDFDocumentSearchResultSelected[size];
        }
    };

    public QueryResult getQueryResult() {
        return mQueryResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mQueryResult, flags);
    }
}
