/*
 * Parcelable wrapper around one Params object, so the started event can travel in Intents or
 * across processes. The field is written and read as a nested Parcelable.
 */
package com.evtania.app.office.wps.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.support.Params;

/**
 * 办公应用已启动事件，携带待打开文档的参数
 */
public class WPSAppStartedEvent implements Parcelable {

    private Params params;

    public WPSAppStartedEvent(Params params) {
        this.params = params;
    }

    protected WPSAppStartedEvent(Parcel in) {
        // Uses the class loader of Params because the default loader may not find app classes when
        // unparcelling; this read must mirror writeToParcel.
        this.params = in.readParcelable(Params.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(params, flags);
    }

    public static final Creator<WPSAppStartedEvent> CREATOR = new Creator<WPSAppStartedEvent>() {
        @Override
        public WPSAppStartedEvent createFromParcel(Parcel in) {
            return new WPSAppStartedEvent(in);
        }

        @Override
        public WPSAppStartedEvent[] newArray(int size) {
            return new WPSAppStartedEvent[size];
        }
    };
}
