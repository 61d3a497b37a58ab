/*
 * Carries one product's serial numbers as a Parcelable, and its identity is defined by
 * serialNumber alone. Two instances with the same serialNumber are equal and hash alike even if
 * product or wpsSerialNumber differ, so a set or map key holds one entry per serial number.
 * invalid() lets callers reject records whose product or serialNumber is missing or blank before
 * they are used.
 */
package com.evtania.app.vm;

import android.os.Parcel;
import android.os.Parcelable;

public class AppSerialNumbers implements Parcelable {
    private String product;
    private String serialNumber;
    private String wpsSerialNumber;

    public AppSerialNumbers() {
    }

    public AppSerialNumbers(String product, String serialNumber, String wpsSerialNumber) {
        this.product = product;
        this.serialNumber = serialNumber;
        this.wpsSerialNumber = wpsSerialNumber;
    }

    /**
     * The field order must mirror writeToParcel: product, serialNumber, wpsSerialNumber.
     */
    protected AppSerialNumbers(Parcel in) {
        product = in.readString();
        serialNumber = in.readString();
        wpsSerialNumber = in.readString();
    }

    public static final Creator<AppSerialNumbers> CREATOR = new Creator<AppSerialNumbers>() {
        @Override
        public AppSerialNumbers createFromParcel(Parcel in) {
            return new AppSerialNumbers(in);
        }

        @Override
        public AppSerialNumbers[] newArray(int size) {
            return new AppSerialNumbers[size];
        }
    };

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getWpsSerialNumber() {
        return wpsSerialNumber;
    }

    public void setWpsSerialNumber(String wpsSerialNumber) {
        this.wpsSerialNumber = wpsSerialNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(product);
        dest.writeString(serialNumber);
        dest.writeString(wpsSerialNumber);
    }

    @Override
    public String toString() {
        return "AppSerialNumbers{" +
                "product='" + product + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", wpsSerialNumber='" + wpsSerialNumber + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppSerialNumbers)) return false;
        AppSerialNumbers that = (AppSerialNumbers) o;
        // Only serialNumber is compared. Calling this on an instance whose serialNumber is null
        // throws NullPointerException, while a null serialNumber in the other object just gives
        // false.
        return getSerialNumber().equals(that.getSerialNumber());
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals because both use serialNumber alone. It also throws
        // NullPointerException when serialNumber is null.
        return getSerialNumber().hashCode();
    }

    /**
     * Whitespace-only values count as empty, so a product of "  " is invalid. wpsSerialNumber is
     * not checked and may be null on a valid record. The null checks come before trim, so trim
     * never runs on null.
     */
    public boolean invalid() {
        return product == null
                || product.trim().equals("")
                || serialNumber == null
                || serialNumber.trim().equals("");
    }
}
