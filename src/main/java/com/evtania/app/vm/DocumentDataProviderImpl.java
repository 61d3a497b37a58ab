/*
 * Names a provider class with a numeric id and passes both between Android components as a
 * Parcelable. Equality and hashing use providerClass only. Two instances with different ids but
 * the same class name are therefore equal and collapse to one entry in a set.
 */
package com.evtania.app.vm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class DocumentDataProviderImpl implements Parcelable {
    private int id;

    private String providerClass;

    /**
     * Leaves id at 0.
     */
    public DocumentDataProviderImpl(String providerClass) {
        this.providerClass = providerClass;
    }

    public DocumentDataProviderImpl(int id, String providerClass) {
        this.id = id;
        this.providerClass = providerClass;
    }

    /**
     * Reads id and then providerClass, matching the order of writeToParcel.
     */
    protected DocumentDataProviderImpl(Parcel in) {
        id = in.readInt();
        providerClass = in.readString();
    }

    public static final Creator<DocumentDataProviderImpl> CREATOR = new Creator<DocumentDataProviderImpl>() {
        @Override
        public DocumentDataProviderImpl createFromParcel(Parcel in) {
            return new DocumentDataProviderImpl(in);
        }

        @Override
        public DocumentDataProviderImpl[] newArray(int size) {
            return new DocumentDataProviderImpl[size];
        }
    };

    public String getProviderClass() {
        return providerClass;
    }

    public void setProviderClass(String providerClass) {
        this.providerClass = providerClass;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DocumentDataProviderImpl provider = (DocumentDataProviderImpl) o;
        // id is not compared. Objects.equals treats two null class names as equal.
        return Objects.equals(providerClass, provider.providerClass);
    }

    @Override
    public int hashCode() {
        // Objects.hash wraps the single value in an array, so a null providerClass hashes to 31
        // (31 * 1 + 0) instead of throwing.
        return Objects.hash(providerClass);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(providerClass);
    }

    @Override
    public String toString() {
        // For id 3 and providerClass "Foo" this gives "3 - Foo".
        return id + " - " + providerClass;
    }
}
