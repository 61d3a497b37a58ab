/*
 * A DefaultAssistiveTouchMenuCreator that differs only in reporting Type.JSON; its menu tree,
 * title and Parcel layout are inherited unchanged.
 */
package com.evtania.app.pdf.assistive;

import android.os.Parcel;
import android.os.Parcelable;

public class AssistiveTouchMenuJSONCreator extends DefaultAssistiveTouchMenuCreator {

    public AssistiveTouchMenuJSONCreator(String title) {
        super(title);
    }

    protected AssistiveTouchMenuJSONCreator(Parcel in) {
        super(in);
    }

    /**
     * readParcelable uses the CREATOR of the class recorded in the parcel, so this one rebuilds a
     * JSON-typed creator rather than a default one.
     */
    public static final Parcelable.Creator<AssistiveTouchMenuJSONCreator> CREATOR = new Parcelable.Creator<AssistiveTouchMenuJSONCreator>() {
        @Override
        public AssistiveTouchMenuJSONCreator createFromParcel(Parcel in) {
            return new AssistiveTouchMenuJSONCreator(in);
        }

        @Override
        public AssistiveTouchMenuJSONCreator[] newArray(int size) {
            return new AssistiveTouchMenuJSONCreator[size];
        }
    };

    @Override
    public Type getType() {
        return Type.JSON;
    }

    public void createFromJSON(String json) {
        throw new RuntimeException("Not implemented.");
    }
}
