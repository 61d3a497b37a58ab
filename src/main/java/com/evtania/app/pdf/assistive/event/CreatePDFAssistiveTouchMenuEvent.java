/*
 * Bundles a Params object with PDFSettings so both can cross a Parcel together. writeToParcel
 * writes params and then settings, and the Parcel constructor reads them back in that same order.
 * CREATOR sends unmarshalling through that constructor. The no-argument constructor leaves both
 * fields null, and either may stay null, because writeParcelable and readParcelable carry a null
 * as null.
 */
package com.evtania.app.pdf.assistive.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdf.PDFSettings;
import com.evtania.app.support.Params;

public class CreatePDFAssistiveTouchMenuEvent implements Parcelable {

    private Params params;

    private PDFSettings settings;

    public CreatePDFAssistiveTouchMenuEvent() {
    }

    public CreatePDFAssistiveTouchMenuEvent(Params params, PDFSettings settings) {
        this.params = params;
        this.settings = settings;
    }

    /**
     * Reads in the exact order writeToParcel wrote, so swapping these two reads would hand each
     * type the other's bytes.
     */
    protected CreatePDFAssistiveTouchMenuEvent(Parcel in) {
        params = in.readParcelable(Params.class.getClassLoader());
        settings = in.readParcelable(PDFSettings.class.getClassLoader());
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public PDFSettings getSettings() {
        return settings;
    }

    public void setSettings(PDFSettings settings) {
        this.settings = settings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order here must match the Parcel constructor: params first, settings second.
        dest.writeParcelable(params, flags);
        dest.writeParcelable(settings, flags);
    }

    public static final Creator<CreatePDFAssistiveTouchMenuEvent> CREATOR = new Creator<CreatePDFAssistiveTouchMenuEvent>() {
        @Override
        public CreatePDFAssistiveTouchMenuEvent createFromParcel(Parcel in) {
            return new CreatePDFAssistiveTouchMenuEvent(in);
        }

        @Override
        public CreatePDFAssistiveTouchMenuEvent[] newArray(int size) {
            return new CreatePDFAssistiveTouchMenuEvent[size];
        }
    };
}
