/*
 * Carries one immutable int through Android Parcel APIs, so any Parcelable slot, such as
 * InternalEventType's event argument, can hold a plain number.
 */
package com.evtania.app.support.appcompat;

import android.os.Parcel;
import android.os.Parcelable;

public class IntegerParcelable implements Parcelable {

  private final int value;

  public IntegerParcelable(int value) {
    this.value = value;
  }

  /**
   * Reads the single int that writeToParcel writes; the two must stay in step or unparcelled
   * values come out wrong.
   */
  protected IntegerParcelable(Parcel in) {
    value = in.readInt();
  }

  public int getValue() {
    return value;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(value);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<IntegerParcelable> CREATOR = new Creator<IntegerParcelable>() {
    @Override
    public IntegerParcelable createFromParcel(Parcel in) {
      return new IntegerParcelable(in);
    }

    @Override
    public IntegerParcelable[] newArray(int size) {
      return new IntegerParcelable[size];
    }
  };
}
