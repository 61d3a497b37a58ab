/*
 * Parcelable wrapper around one verification result, so a failed check can travel in an Intent
 * extra (LicenseInputActivity reads it under "LicenseArgs") and be shown as a short message.
 */
package com.evtania.app.support.internal.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.support.internal.license.vm.LicenseVerificationResult;

public class InvalidLicenseEvent implements Parcelable {
    private final LicenseVerificationResult verificationResult;

    public InvalidLicenseEvent(LicenseVerificationResult verificationResult) {
        this.verificationResult = verificationResult;
    }

    /**
     * Reads back the int written by writeToParcel: -1 restores null, and any other value is an
     * ordinal into values(), so writer and reader must share the same enum constant order.
     */
    protected InvalidLicenseEvent(Parcel in) {
        int tmpResult = in.readInt();
        verificationResult = tmpResult == -1 ? null : LicenseVerificationResult.values()[tmpResult];
    }

    public LicenseVerificationResult getVerificationResult() {
        return verificationResult;
    }

    public static final Creator<InvalidLicenseEvent> CREATOR = new Creator<InvalidLicenseEvent>() {
        @Override
        public InvalidLicenseEvent createFromParcel(Parcel in) {
            return new InvalidLicenseEvent(in);
        }

        @Override
        public InvalidLicenseEvent[] newArray(int size) {
            return new InvalidLicenseEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null result is written as -1, since ordinals start at 0 and can never clash with it.
        dest.writeInt(verificationResult == null ? -1 : verificationResult.ordinal());
    }

    public String toShortString() {
        if (verificationResult != null) {
            return LicenseVerificationResult.toShortString(verificationResult);
        } else {
            // Fixed fallback text, used when no result was carried.
            return "未知的错误";
        }
    }
}
