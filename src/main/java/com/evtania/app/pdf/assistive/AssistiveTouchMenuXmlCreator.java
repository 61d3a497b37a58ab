/*
 * A DefaultAssistiveTouchMenuCreator that differs only in reporting Type.XML; its menu tree, title
 * and Parcel layout are inherited unchanged.
 */
package com.evtania.app.pdf.assistive;

import android.os.Parcel;
import android.os.Parcelable;

public class AssistiveTouchMenuXmlCreator extends DefaultAssistiveTouchMenuCreator {

    public AssistiveTouchMenuXmlCreator(String title) {
        super(title);
    }

    protected AssistiveTouchMenuXmlCreator(Parcel in) {
        super(in);
    }

    /**
     * readParcelable uses the CREATOR of the class recorded in the parcel, so this one rebuilds an
     * XML-typed creator rather than a default one.
     */
    public static final Parcelable.Creator<AssistiveTouchMenuXmlCreator> CREATOR = new Parcelable.Creator<AssistiveTouchMenuXmlCreator>() {
        @Override
        public AssistiveTouchMenuXmlCreator createFromParcel(Parcel in) {
            return new AssistiveTouchMenuXmlCreator(in);
        }

        @Override
        public AssistiveTouchMenuXmlCreator[] newArray(int size) {
            return new AssistiveTouchMenuXmlCreator[size];
        }
    };

    @Override
    public Type getType() {
        return Type.XML;
    }

    public void createFromXmlResource(String xmlResId) {
        throw new RuntimeException("Not implemented.");
    }
}
