/*
 * Holds a menu entry's title, action string and integer icon, and carries the three across Android
 * Parcels.
 */
package com.evtania.app.pdf;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomMenu implements Parcelable {
  private String action;
  private String title;
  private int icon;

  public CustomMenu(String title, String action, int icon) {
    this.title = title;
    this.action = action;
    this.icon = icon;
  }

  /**
   * The public constructor takes title first, but the parcel order is action, title, icon. This
   * constructor and writeToParcel must keep that same order, or title and action swap when read.
   */
  protected CustomMenu(Parcel in) {
    this.action = in.readString();
    this.title = in.readString();
    this.icon = in.readInt();
  }

  public static final Creator<CustomMenu> CREATOR = new Creator<CustomMenu>() {
    @Override
    public CustomMenu createFromParcel(Parcel source) {
      return new CustomMenu(source);
    }

    @Override
    public CustomMenu[] newArray(int size) {
      return new CustomMenu[size];
    }
  };

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public int getIcon() {
    return icon;
  }

  public void setIcon(int icon) {
    this.icon = icon;
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.action);
    dest.writeString(this.title);
    dest.writeInt(this.icon);
  }
}
