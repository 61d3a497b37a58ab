/*
 * Holds a licence record of five strings and two ints that can move between Android components as
 * a Parcel or be stored with Java serialization. The Parcel constructor and writeToParcel work as
 * a pair: both handle the fields in one fixed order, strings first and then the two ints, so a
 * field added to one must go in at the same place in the other. An instance built with the
 * no-argument constructor starts with null strings and zero ints, and the setters fill it in.
 */
package com.evtania.app.vm;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

@SuppressWarnings("unused")
public class AppLicense implements Serializable, Parcelable {

    private String version;
    private String serialNumber;
    private String corporation;
    private String expirationDate;
    private String verification;
    private int floatingValue;
    private int fixedValue;

    public AppLicense() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: version, serialNumber, corporation,
     * expirationDate, verification, floatingValue, fixedValue. A mismatch would shift every later
     * value into the wrong field.
     */
    protected AppLicense(Parcel in) {
        version = in.readString();
        serialNumber = in.readString();
        corporation = in.readString();
        expirationDate = in.readString();
        verification = in.readString();
        floatingValue = in.readInt();
        fixedValue = in.readInt();
    }

    /**
     * Android finds this static CREATOR field by name when it rebuilds an instance from a Parcel,
     * so the field must stay public, static and named CREATOR. newArray only allocates an array of
     * nulls.
     */
    public static final Creator<AppLicense> CREATOR = new Creator<AppLicense>() {
        @Override
        public AppLicense createFromParcel(Parcel in) {
            return new AppLicense(in);
        }

        @Override
        public AppLicense[] newArray(int size) {
            return new AppLicense[size];
        }
    };

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getCorporation() {
        return corporation;
    }

    public void setCorporation(String corporation) {
        this.corporation = corporation;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getVerification() {
        return verification;
    }

    public void setVerification(String verification) {
        this.verification = verification;
    }

    public int getFloatingValue() {
        return floatingValue;
    }

    public void setFloatingValue(int floatingValue) {
        this.floatingValue = floatingValue;
    }

    public int getFixedValue() {
        return fixedValue;
    }

    public void setFixedValue(int fixedValue) {
        this.fixedValue = fixedValue;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeString(serialNumber);
        dest.writeString(corporation);
        dest.writeString(expirationDate);
        dest.writeString(verification);
        dest.writeInt(floatingValue);
        dest.writeInt(fixedValue);
    }

    @Override
    public String toString() {
        // Has no class-name prefix. Null strings print as the word null inside the quotes, for
        // example version='null'.
        return "{" +
                "version='" + version + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", corporation='" + corporation + '\'' +
                ", expirationDate='" + expirationDate + '\'' +
                ", verification='" + verification + '\'' +
                ", floatingValue=" + floatingValue +
                ", fixedValue=" + fixedValue +
                '}';
    }
}
