/*
 * Pairs an event kind from TypeName with an optional Parcelable argument so that the pair can
 * travel through a Parcel between Android components. The type is written as its ordinal, with -1
 * standing for null. The argument is written with writeParcelable and read back through this
 * class's loader. Setters keep both fields mutable after construction.
 */
package com.evtania.app.support.appcompat;

import android.os.Parcel;
import android.os.Parcelable;

public class InternalEventType implements Parcelable {

    /**
     * Parcels carry these constants by ordinal, so their order is part of the parcel format:
     * DOWNLOAD_START is 0 and UPLOAD_START is 7. Inserting or reordering a constant shifts these
     * numbers, so the writer and the reader must use the same order.
     */
    public enum TypeName {

        // Download Events
        DOWNLOAD_START, DOWNLOAD_COMPLETE, DOWNLOAD_FAILED, DOWNLOAD_ERROR, DOWNLOAD_CANCELED,
        DOWNLOAD_PROGRESS,

        DOWNLOAD_ATTACHMENT_COMPLETE,

        // Upload Events
        UPLOAD_START, UPLOAD_PROGRESS, UPLOAD_COMPLETE, UPLOAD_FAILED, CANCEL_UPLOAD,

        // WPS / Office Events
        WPS_FILE_SAVED, WPS_FILE_CLOSED, WPS_SCF_MODE_DOWNLOAD_FAILED, WPS_SCF_MODE_OPENED,
        WPS_SCF_MODE_OPEN_FAILED, WPS_APP_STARTED, WPS_CLIENT_SERVICE_STOPPED,

        // 安装WPS组件的事件通知
        WPS_APP_DOWNLOAD_FAILED, WPS_APP_INSTALL_FAILED, WPS_APP_INSTALL_PENDING,
        WPS_APP_INSTALLED, WPS_APP_INSTALLING,

        // PDF-Specific Events
        PDF_FILE_OPENED, PDF_FILE_OPEN_FAILED, PDF_FILE_CLOSED, PDF_FILE_SAVED,
        PDF_CONTEXT_ACTIONS, PDF_CONTENT_MODE_CHANGED, PDF_PAGE_INDEX_CHANGED,
        PDF_STAMP_ADD, PDF_STAMP_DEL,

        PDF_STAMP_BATCH_ADD_SIDES,

        // PDF Main Menu Customizing Events

        // PDF 一级菜单更新
        PDF_ASSISTIVE_TOUCH_MENU_UPDATE,
        // PDF 一级菜单请求
        PDF_ASSISTIVE_TOUCH_MENU_REQUEST,
        // PDF 一级菜单响应
        PDF_ASSISTIVE_TOUCH_MENU_RESPONSE,
        // PDF 一级菜单、二级菜单点击后的通知
        PDF_ASSISTIVE_TOUCH_MENU_ITEM_CLICKED,
        // PDF 切换一级菜单通知
        PDF_ASSISTIVE_TOUCH_MENU_ITEM_SWITCHED,

        // PDF Custom Tab Events
        PDF_CUSTOM_TAB_REQUEST,
        PDF_CUSTOM_TAB_RESPONSE,
        PDF_CUSTOM_TAB_UPDATE,
        PDF_CUSTOM_TAB_BUTTON_ACTION,

        // License and Permission Events
        LICENSE_INVALID, PERMISSION_GRANTED, CLEAR_APP_DATA
    }

    private TypeName mTypeName;
    private Parcelable mEventArgs;

    public InternalEventType(TypeName mTypeName, Parcelable mEventArgs) {
        this.mTypeName  = mTypeName;
        this.mEventArgs = mEventArgs;
    }

    /**
     * Leaves the type and the argument null; writeToParcel still works and writes -1 and a null
     * parcelable.
     */
    public InternalEventType() {

    }

    protected InternalEventType(Parcel in) {
        final int typeIndex = in.readInt();
        // -1 maps back to null; any other index must fall within values(), or the lookup throws
        // ArrayIndexOutOfBoundsException.
        mTypeName = typeIndex == -1 ? null : TypeName.values()[typeIndex];
        // The argument's concrete class is resolved through the loader of InternalEventType, so
        // that class must be reachable from this loader.
        mEventArgs = in.readParcelable(InternalEventType.class.getClassLoader());
    }

    public TypeName getTypeName() {
        return mTypeName;
    }

    public void setTypeName(final TypeName mTypeName) {
        this.mTypeName = mTypeName;
    }

    public Parcelable getEventArgs() {
        return mEventArgs;
    }

    public void setEventArgs(final Parcelable mEventArgs) {
        this.mEventArgs = mEventArgs;
    }

    @Override public String toString() {
        return "InternalEventType{" +
                "mTypeName=" + mTypeName +
                ", mEventArgs=" + mEventArgs +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: DOWNLOAD_PROGRESS is written as 5 and a null type as -1; the Parcel constructor
        // reverses this.
        dest.writeInt(mTypeName == null ? -1 : mTypeName.ordinal());
        dest.writeParcelable(mEventArgs, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InternalEventType> CREATOR = new Creator<InternalEventType>() {
        @Override
        public InternalEventType createFromParcel(Parcel in) {
            return new InternalEventType(in);
        }

        @Override
        public InternalEventType[] newArray(int size) {
            return new InternalEventType[size];
        }
    };
}
