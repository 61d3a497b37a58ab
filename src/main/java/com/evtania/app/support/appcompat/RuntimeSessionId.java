/*
 * A session id fixed to "runtime" whose equals and strictEquals return true for any argument, null
 * included, so it matches every session. Only the id crosses a Parcel, and the receiver starts
 * with tag -1 and a null caller.
 */
package com.evtania.app.support.appcompat;

import android.os.Parcel;
import android.os.Parcelable;

public class RuntimeSessionId implements SerializableSessionId {

  private String id;

  private Object mTag;

  public RuntimeSessionId() {
    this.id = "runtime";
    this.mTag = -1;
  }

  protected RuntimeSessionId(Parcel in) {
    id = in.readString();
    this.mTag = -1;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public Class getCaller() {
    return null;
  }

  @Override
  public Object getTag() {
    return mTag;
  }

  @Override
  public void setTag(Object tag) {
    this.mTag = tag;
  }

  @Override
  public boolean equals(SerializableSessionId other) {
    // These methods overload Object.equals rather than override it, so code that calls
    // equals(Object), such as collections, still compares by identity.
    return true;
  }

  @Override
  public boolean strictEquals(SerializableSessionId other) {
    return true;
  }

  @Override
  public void destroy() {
    // nothing.
  }

  @Override
  public int hashCode() {
    // With the default tag -1, whose Integer hashCode is -1, the result is "runtime".hashCode() *
    // 31 - 1; setTag changes the hash.
    return this.id.hashCode() * 31 + this.mTag.hashCode();
  }

  @Override
  public String toString() {
    return id;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<RuntimeSessionId> CREATOR = new Creator<RuntimeSessionId>() {
    @Override
    public RuntimeSessionId createFromParcel(Parcel in) {
      return new RuntimeSessionId(in);
    }

    @Override
    public RuntimeSessionId[] newArray(int size) {
      return new RuntimeSessionId[size];
    }
  };
}
