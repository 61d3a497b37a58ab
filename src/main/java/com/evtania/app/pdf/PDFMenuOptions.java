/*
 * Holds eight on/off switches for a PDF viewer's menu (menu text, quick close, outline, search,
 * bookmarks, page jump, settings and annotation history) and carries them through Android Parcels.
 * Each switch has a getter, a plain setter and a pair of methods that set it true or false and
 * return this, so calls can be chained. Menu text and quick close start off, and the other six
 * start on. Example: new PDFMenuOptions().showMenuText().disableSearch() leaves quick close and
 * search off and the other six on.
 */
package com.evtania.app.pdf;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFMenuOptions implements Parcelable {
  private boolean showMenuText = false;
  private boolean enableQuickClose = false;
  private boolean enableOutline = true;
  private boolean enableSearch = true;
  private boolean enableBookmarks = true;
  private boolean enablePageJump = true;
  private boolean enableSettings = true;
  private boolean enableAnnotationHistory = true;

  /**
   * Keeps every flag at its field default.
   */
  public PDFMenuOptions() {
  }

  /**
   * Reads one byte per flag, nonzero as true, in the same order writeToParcel writes them. A new
   * flag must go at the same position in both methods, or every later flag shifts.
   */
  protected PDFMenuOptions(Parcel in) {
    this.showMenuText = in.readByte() != 0;
    this.enableQuickClose = in.readByte() != 0;
    this.enableOutline = in.readByte() != 0;
    this.enableSearch = in.readByte() != 0;
    this.enableBookmarks = in.readByte() != 0;
    this.enablePageJump = in.readByte() != 0;
    this.enableSettings = in.readByte() != 0;
    this.enableAnnotationHistory = in.readByte() != 0;
  }

  /**
   * Lets Parcel rebuild instances through the protected Parcel constructor and build typed arrays
   * of them.
   */
  public static final Creator<PDFMenuOptions> CREATOR = new Creator<PDFMenuOptions>() {
    @Override
    public PDFMenuOptions createFromParcel(Parcel source) {
      return new PDFMenuOptions(source);
    }

    @Override
    public PDFMenuOptions[] newArray(int size) {
      return new PDFMenuOptions[size];
    }
  };

  public boolean isShowMenuText() {
    return showMenuText;
  }

  public void setShowMenuText(boolean showMenuText) {
    this.showMenuText = showMenuText;
  }

  /**
   * Chained form of setShowMenuText(true); the other enable and disable methods below work the
   * same way for their own flags.
   */
  public PDFMenuOptions showMenuText() {
    this.showMenuText = true;
    return this;
  }

  public PDFMenuOptions hideMenuText() {
    this.showMenuText = false;
    return this;
  }

  public boolean isEnableQuickClose() {
    return enableQuickClose;
  }

  public void setEnableQuickClose(boolean enableQuickClose) {
    this.enableQuickClose = enableQuickClose;
  }

  public PDFMenuOptions enableQuickClose() {
    this.enableQuickClose = true;
    return this;
  }

  public PDFMenuOptions disableQuickClose() {
    this.enableQuickClose = false;
    return this;
  }

  public boolean isEnableOutline() {
    return enableOutline;
  }

  public void setEnableOutline(boolean enableOutline) {
    this.enableOutline = enableOutline;
  }

  public PDFMenuOptions enableOutline() {
    this.enableOutline = true;
    return this;
  }

  public PDFMenuOptions disableOutline() {
    this.enableOutline = false;
    return this;
  }

  public boolean isEnableSearch() {
    return enableSearch;
  }

  public void setEnableSearch(boolean enableSearch) {
    this.enableSearch = enableSearch;
  }

  public PDFMenuOptions enableSearch() {
    this.enableSearch = true;
    return this;
  }

  public PDFMenuOptions disableSearch() {
    this.enableSearch = false;
    return this;
  }

  public boolean isEnableBookmarks() {
    return enableBookmarks;
  }

  public void setEnableBookmarks(boolean enableBookmarks) {
    this.enableBookmarks = enableBookmarks;
  }

  public PDFMenuOptions enableBookmarks() {
    this.enableBookmarks = true;
    return this;
  }

  public PDFMenuOptions disableBookmarks() {
    this.enableBookmarks = false;
    return this;
  }

  public boolean isEnablePageJump() {
    return enablePageJump;
  }

  public void setEnablePageJump(boolean enablePageJump) {
    this.enablePageJump = enablePageJump;
  }

  public PDFMenuOptions enablePageJump() {
    this.enablePageJump = true;
    return this;
  }

  public PDFMenuOptions disablePageJump() {
    this.enablePageJump = false;
    return this;
  }

  public boolean isEnableSettings() {
    return enableSettings;
  }

  public void setEnableSettings(boolean enableSettings) {
    this.enableSettings = enableSettings;
  }

  public PDFMenuOptions enableSettings() {
    this.enableSettings = true;
    return this;
  }

  public PDFMenuOptions disableSettings() {
    this.enableSettings = false;
    return this;
  }

  public boolean isEnableAnnotationHistory() {
    return enableAnnotationHistory;
  }

  public void setEnableAnnotationHistory(boolean enableAnnotationHistory) {
    this.enableAnnotationHistory = enableAnnotationHistory;
  }

  public PDFMenuOptions enableAnnotationHistory() {
    this.enableAnnotationHistory = true;
    return this;
  }

  public PDFMenuOptions disableAnnotationHistory() {
    this.enableAnnotationHistory = false;
    return this;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes exactly eight bytes, 1 for true and 0 for false, in the order the Parcel constructor
   * reads them back.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByte(this.showMenuText ? (byte) 1 : (byte) 0);
    dest.writeByte(this.enableQuickClose ? (byte) 1 : (byte) 0);
    dest.writeByte(this.enableOutline ? (byte) 1 : (byte) 0);
    dest.writeByte(this.enableSearch ? (byte) 1 : (byte) 0);
    dest.writeByte(this.enableBookmarks ? (byte) 1 : (byte) 0);
    dest.writeByte(this.enablePageJump ? (byte) 1 : (byte) 0);
    dest.writeByte(this.enableSettings ? (byte) 1 : (byte) 0);
    dest.writeByte(this.enableAnnotationHistory ? (byte) 1 : (byte) 0);
  }
}
