/*
 * Holds a PDF view context and a DefaultNavigationTabCreator whose tabs define the custom
 * navigation bar. The creator is supplied with createFrom. notifyTabChanged broadcasts a tab
 * update event through the view context. Only the creator is saved when parceling.
 */
package com.evtania.app.pdf.navigation;

import android.os.Parcel;

import com.evtania.app.pdf.PDFViewContext;
import com.evtania.app.pdfkit.viewer.internal.event.tab.UserDefinedTabDataChangedEvent;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.internal.InternalIntents;

public class PersistableCustomNavigationTab implements CustomNavigationTab {

    private PDFViewContext mPDFViewContext;
    private DefaultNavigationTabCreator mTabCreator;

    public PersistableCustomNavigationTab(PDFViewContext viewContext) {
        mPDFViewContext = viewContext;
    }

    /**
     * Only the creator is read, and the view context is not in the parcel, so mPDFViewContext
     * stays null in a restored instance.
     */
    protected PersistableCustomNavigationTab(Parcel in) {
        mTabCreator = in.readParcelable(DefaultNavigationTabCreator.class.getClassLoader());
    }

    @Override
    public PDFViewContext getViewContext() {
        return mPDFViewContext;
    }

    @Override
    public DefaultNavigationTabCreator getTabCreator() {
        return mTabCreator;
    }

    @Override
    public void createFrom(DefaultNavigationTabCreator tabCreator) {
        // Stores the given creator as is, so tabs added to it later are visible through
        // getTabCreator.
        mTabCreator = tabCreator;
    }

    @Override
    public void notifyTabChanged(Tab tab) {
        // Sends the event synchronously as a PDF_CUSTOM_TAB_UPDATE, tagged with the view context's
        // session id so it reaches the matching viewer session.
        InternalIntents.broadcastSync(mPDFViewContext.getContext(), InternalEventType.TypeName.PDF_CUSTOM_TAB_UPDATE,
                new UserDefinedTabDataChangedEvent(tab),
                mPDFViewContext.getSessionId()
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the parcel constructor, which reads back just this one Parcelable.
        dest.writeParcelable(mTabCreator, flags);
    }

    public static final Creator<PersistableCustomNavigationTab> CREATOR = new Creator<PersistableCustomNavigationTab>() {
        @Override
        public PersistableCustomNavigationTab createFromParcel(Parcel in) {
            return new PersistableCustomNavigationTab(in);
        }

        @Override
        public PersistableCustomNavigationTab[] newArray(int size) {
            return new PersistableCustomNavigationTab[size];
        }
    };
}
