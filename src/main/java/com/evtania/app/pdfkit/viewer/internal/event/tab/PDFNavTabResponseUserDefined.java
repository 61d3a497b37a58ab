/*
 * Wraps a single DefaultNavigationTabCreator as the Parcelable reply to the user-defined tab
 * query. The creator is the only state: writeToParcel stores it with writeParcelable, and the
 * Parcel constructor reads it back with the DefaultNavigationTabCreator class loader.
 */
package com.evtania.app.pdfkit.viewer.internal.event.tab;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdf.navigation.DefaultNavigationTabCreator;

/**
 * 响应向PDF Viewer查询获取用户自定义导航页签
 */
public class PDFNavTabResponseUserDefined implements Parcelable {
    private DefaultNavigationTabCreator mTabCreator;

    /**
     * With this constructor mTabCreator stays null until setTabCreator is called, and a null
     * creator comes back from the parcel as null.
     */
    public PDFNavTabResponseUserDefined() {
    }

    public PDFNavTabResponseUserDefined(DefaultNavigationTabCreator creator) {
        mTabCreator = creator;
    }

    protected PDFNavTabResponseUserDefined(Parcel in) {
        // readParcelable uses this class loader to load the concrete class that was recorded when
        // the creator was written.
        mTabCreator = in.readParcelable(DefaultNavigationTabCreator.class.getClassLoader());
    }

    public static final Creator<PDFNavTabResponseUserDefined> CREATOR = new Creator<PDFNavTabResponseUserDefined>() {
        @Override
        public PDFNavTabResponseUserDefined createFromParcel(Parcel in) {
            return new PDFNavTabResponseUserDefined(in);
        }

        @Override
        public PDFNavTabResponseUserDefined[] newArray(int size) {
            return new PDFNavTabResponseUserDefined[size];
        }
    };

    public DefaultNavigationTabCreator getTabCreator() {
        return mTabCreator;
    }

    public void setTabCreator(DefaultNavigationTabCreator creator) {
        mTabCreator = creator;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mTabCreator, flags);
    }
}
