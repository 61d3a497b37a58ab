/*
 * Records the outcome of a document save as a Parcelable event: whether it saved, an optional
 * follow-up action, the file path and an upload URL. The two-argument constructor records success.
 * No constructor sets the action, so it stays null until setAction is called. Parceling writes a
 * byte, an int and two strings, and the Parcel constructor reads them back in exactly that order.
 */
package com.evtania.app.pdfkit.viewer.internal.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFDocumentAfterSaveEvent implements Parcelable {
    private boolean saved;
    private Action action;
    private String filePath;
    private String uploadUrl;

    public PDFDocumentAfterSaveEvent(String filePath, String uploadUrl) {
        this(filePath, uploadUrl, true);
    }

    public PDFDocumentAfterSaveEvent(String filePath, String uploadUrl, boolean saved) {
        this.saved = saved;
        this.filePath = filePath;
        this.uploadUrl = uploadUrl;
    }

    protected PDFDocumentAfterSaveEvent(Parcel in) {
        // Any non-zero byte counts as true; writeToParcel only ever writes 0 or 1.
        saved = in.readByte() != 0;
        int tmpAction = in.readInt();
        // -1 restores a null action; any other int is an ordinal, so 0 reads back as EXIT and 1 as
        // NONE, and reordering the constants changes what a parceled int means.
        action = tmpAction == -1 ? null : Action.values()[tmpAction];
        filePath = in.readString();
        uploadUrl = in.readString();
    }

    public static final Creator<PDFDocumentAfterSaveEvent> CREATOR = new Creator<PDFDocumentAfterSaveEvent>() {
        @Override
        public PDFDocumentAfterSaveEvent createFromParcel(Parcel in) {
            return new PDFDocumentAfterSaveEvent(in);
        }

        @Override
        public PDFDocumentAfterSaveEvent[] newArray(int size) {
            return new PDFDocumentAfterSaveEvent[size];
        }
    };

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (saved ? 1 : 0));
        // Mirrors the decoding in the Parcel constructor: null becomes -1, and each constant
        // becomes its ordinal.
        dest.writeInt(action == null ? -1 : action.ordinal());
        dest.writeString(filePath);
        dest.writeString(uploadUrl);
    }

    public enum Action {
        EXIT, NONE,
    }
}
