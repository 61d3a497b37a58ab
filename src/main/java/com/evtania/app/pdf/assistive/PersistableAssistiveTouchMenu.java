/*
 * Keeps the menu creator chosen for a PDF view, its type and the view context, and announces menu
 * item changes. createFrom stores the creator and copies its type. notifyMenuItemChanged wraps the
 * changed menu in an event and broadcasts it synchronously with the view context's Android Context
 * and session id. Only the type and creator go into a Parcel, so an instance rebuilt from one has
 * no view context.
 */
package com.evtania.app.pdf.assistive;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdf.PDFAssistiveTouchMenu;
import com.evtania.app.pdf.PDFViewContext;
import com.evtania.app.pdf.assistive.event.PDFAssistiveTouchMenuItemUpdated;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.internal.InternalIntents;

public class PersistableAssistiveTouchMenu implements Parcelable, AssistiveTouchMenu {

    private AssistiveTouchMenuCreator.Type mType;

    private PDFViewContext mPDFViewContext;

    private AssistiveTouchMenuCreator mMenuCreator;

    public PersistableAssistiveTouchMenu(PDFViewContext pdfViewContext) {
        this.mPDFViewContext = pdfViewContext;
    }

    protected PersistableAssistiveTouchMenu(Parcel in) {
        int tmpMType = in.readInt();
        // The type travels as its ordinal, with -1 meaning null; for example 2 maps back to JSON,
        // so reordering the Type constants changes what stored parcels decode to.
        this.mType = tmpMType == -1 ? null : AssistiveTouchMenuCreator.Type.values()[tmpMType];
        mMenuCreator = in.readParcelable(AssistiveTouchMenuCreator.class.getClassLoader());
    }

    public static final Creator<PersistableAssistiveTouchMenu> CREATOR =
            new Creator<PersistableAssistiveTouchMenu>() {
                @Override
                public PersistableAssistiveTouchMenu createFromParcel(Parcel in) {
                    return new PersistableAssistiveTouchMenu(in);
                }

                @Override
                public PersistableAssistiveTouchMenu[] newArray(int size) {
                    return new PersistableAssistiveTouchMenu[size];
                }
            };

    @Override
    public AssistiveTouchMenuCreator.Type getType() {
        return this.mType;
    }

    /**
     * Needs a non-null view context, since both the Context and the session id come from it.
     */
    @Override
    public void notifyMenuItemChanged(PDFAssistiveTouchMenu.Menu menu) {
        final PDFAssistiveTouchMenuItemUpdated event = new PDFAssistiveTouchMenuItemUpdated(menu);
        InternalIntents.broadcastSync(
                this.getViewContext().getContext(),
                InternalEventType.TypeName.PDF_ASSISTIVE_TOUCH_MENU_UPDATE,
                event,
                this.getViewContext().getSessionId());
    }

    @Override
    public PDFViewContext getViewContext() {
        return this.mPDFViewContext;
    }

    @Override
    public AssistiveTouchMenuCreator getMenuCreator() {
        return this.mMenuCreator;
    }

    @Override
    public void createFrom(AssistiveTouchMenuCreator menuCreator) {

        this.mMenuCreator = menuCreator;

        // A null creator clears mMenuCreator but leaves mType at its previous value.
        if (menuCreator != null) {
            this.mType = menuCreator.getType();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType == null ? -1 : mType.ordinal());
        dest.writeParcelable(mMenuCreator, flags);
    }
}
