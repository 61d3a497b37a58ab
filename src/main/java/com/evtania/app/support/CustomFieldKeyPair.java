/*
 * Represents one custom field: a key, its value and an optional key description. It travels by
 * Parcel, which carries all three strings, or by Java serialization. Equality and hashing look
 * only at key and value, so two pairs that differ only in description are equal.
 */
package com.evtania.app.support;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CustomFieldKeyPair implements Parcelable, Serializable {
    private String key;
    private String value;
    private String keyDescription;

    public CustomFieldKeyPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public CustomFieldKeyPair(String key, String value, String keyDescription) {
        this.key = key;
        this.value = value;
        this.keyDescription = keyDescription;
    }

    /**
     * Reads key, value and description in the same order writeToParcel writes them.
     */
    private CustomFieldKeyPair(Parcel in) {
        key = in.readString();
        value = in.readString();
        keyDescription = in.readString();
    }

    /**
     * Copies only key and value; the new pair's keyDescription stays null.
     */
    protected CustomFieldKeyPair cloneProperties() {
        return new CustomFieldKeyPair(getKey(), getValue());
    }

    public static final Creator<CustomFieldKeyPair> CREATOR = new Creator<CustomFieldKeyPair>() {
        @Override
        public CustomFieldKeyPair createFromParcel(Parcel in) {
            return new CustomFieldKeyPair(in);
        }

        @Override
        public CustomFieldKeyPair[] newArray(int size) {
            return new CustomFieldKeyPair[size];
        }
    };

    public String getKey() {
        return key;
    }

    public String getKeyDescription() {
        return keyDescription;
    }

    public void setKeyDescription(String keyDescription) {
        this.keyDescription = keyDescription;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "{" + "key='" + key + '\'' + ", value='" + value + '\'' + '}';
    }

    /**
     * Dereferences key and value directly, so both must be non-null on this pair; keyDescription
     * plays no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustomFieldKeyPair that = (CustomFieldKeyPair) o;

        if (!key.equals(that.key)) return false;
        if (!value.equals(that.value)) return false;
        return key.equals(that.key);

    }

    /**
     * Computes 31 * key.hashCode() + value.hashCode() from the same fields equals compares; a null
     * key or value throws here.
     */
    @Override
    public int hashCode() {
        int result = key.hashCode();
        result = 31 * result + value.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeString(keyDescription);
    }

    /**
     * Returns the empty string in place of a null description, so CustomFields can pass it to
     * writeUTF and URL-encode it.
     */
    public String safeGetKeyDescription() {
        return keyDescription == null ? "" : keyDescription;
    }
}
