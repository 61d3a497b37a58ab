/*
 * Holds the settings used when opening a word-processing document (author name, ink colour and
 * width, revision, review-panel and pen flags, a view name, a watermark and its colour, and three
 * Parcelable list objects) and moves them across Android Parcels or into a new instance. Values
 * start from the field defaults and are changed through plain setters, while several getters
 * override those of the WPSDocumentParameters base. writeToParcel and the Parcel constructor
 * handle this class's fields in one fixed order, then hand the rest of the stream to the base
 * class through writeParcel and readParcel. copy() builds a fresh instance from this class's own
 * fields.
 */
package com.evtania.app.office.wps.params;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.evtania.app.support.Copyable;

public class WPSWordParameters extends WPSDocumentParameters implements Parcelable, Copyable<WPSWordParameters> {

  private String username;
  /**
   * 墨迹颜色
   */
  private int inkColor = Color.BLACK;
  /**
   * 墨迹宽度
   */
  private float inkWidth = 8.8f;
  /**
   * 修订模式：true-开启修订模式。
   */
  private boolean revisionMode;
  /**
   * 显示修订面板
   */
  private boolean showReviewPanel = true;
  /**
   * 用笔模式
   */
  private boolean usePenMode;

  /**
   * 是否删除本地文件(此选项已经不建议使用。请在文档关闭事件中自行处理文档。)
   */
  @Deprecated
  private boolean deleteLocalFile;
  /**
   * Defaults to "Normal"; getFixedOpenInView reads it through a rewrite rather than as stored.
   */
  private String openInView = "Normal";
  /**
   * 文档的水印内容
   */
  private String watermark;
  /**
   * 文档水印内容的颜色
   */
  private int watermarkColor = Color.RED;

  /**
   * The three lists start as empty new instances, so their getters return non-null unless a setter
   * or a parcel read stores null.
   */
  private WPSMenuBarViewDisabledList menuBarViewDisabledList = new WPSMenuBarViewDisabledList();
  private WPSMenuBarViewHiddenList menuBarViewHiddenList = new WPSMenuBarViewHiddenList();
  private WPSDisallowedActionList disallowedActionList = new WPSDisallowedActionList();

  public WPSWordParameters() {
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; a mismatch in order or type would
   * shift every later value. Booleans travel as one byte each, and any nonzero byte reads as true.
   */
  protected WPSWordParameters(Parcel in) {
    this.username = in.readString();
    this.inkColor = in.readInt();
    this.inkWidth = in.readFloat();
    this.revisionMode = in.readByte() != 0;
    this.showReviewPanel = in.readByte() != 0;
    this.usePenMode = in.readByte() != 0;
    this.openInView = in.readString();
    this.watermark = in.readString();
    this.watermarkColor = in.readInt();
    this.menuBarViewDisabledList = in.readParcelable(WPSMenuBarViewDisabledList.class.getClassLoader());
    this.menuBarViewHiddenList = in.readParcelable(WPSMenuBarViewHiddenList.class.getClassLoader());
    this.disallowedActionList = in.readParcelable(WPSDisallowedActionList.class.getClassLoader());
    // Must stay last because writeToParcel writes the base class's data after this class's fields.
    readParcel(in);
  }

  public String getWatermark() {
    return watermark;
  }

  public void setWatermark(String watermark) {
    this.watermark = watermark;
  }

  public int getWatermarkColor() {
    return watermarkColor;
  }

  public void setWatermarkColor(int watermarkColor) {
    this.watermarkColor = watermarkColor;
  }

  @Override
  public String getUsername() {
    return this.username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public int getInkColor() {
    return inkColor;
  }

  public void setInkColor(int inkColor) {
    this.inkColor = inkColor;
  }

  public float getInkWidth() {
    return inkWidth;
  }

  public void setInkWidth(float inkWidth) {
    this.inkWidth = inkWidth;
  }

  @Override
  public boolean isRevisionMode() {
    return revisionMode;
  }

  public void setRevisionMode(boolean revisionMode) {
    this.revisionMode = revisionMode;
  }

  @Override
  public boolean isShowReviewPanel() {
    return showReviewPanel;
  }

  public void setShowReviewPanel(boolean showReviewPanel) {
    this.showReviewPanel = showReviewPanel;
  }

  @Override
  public boolean isUsePenMode() {
    return usePenMode;
  }

  public void setUsePenMode(boolean usePenMode) {
    this.usePenMode = usePenMode;
  }

  /**
   * 是否删除本地文件(此选项已经不建议使用。请在文档关闭事件中自行处理文档。)
   *
   * @return true-删除本地文件。
   */
  @Deprecated
  public boolean isDeleteLocalFile() {
    return deleteLocalFile;
  }

  /**
   * 是否删除本地文件(此选项已经不建议使用。请在文档关闭事件中自行处理文档。)
   *
   * @param deleteLocalFile true-删除本地文件。
   */
  @Deprecated
  public void setDeleteLocalFile(boolean deleteLocalFile) {
    // Logs an error on every call but still stores the value.
    Log.e("文档服务", "删除文档操作已经不建议使用。请在文档关闭事件中自行处理文档。");
    this.deleteLocalFile = deleteLocalFile;
  }

  public String getOpenInView() {
    return openInView;
  }

  public void setOpenInView(String openInView) {
    this.openInView = openInView;
  }

  /**
   * Returns openInView unchanged except that "EditMode2" becomes "EditMode"; for example "Normal"
   * gives "Normal", and null gives null because the equals call is made on the literal.
   */
  public String getFixedOpenInView() {
    return !"EditMode2".equals(openInView) ? openInView : "EditMode";
  }

  @Override
  public WPSMenuBarViewDisabledList getMenuBarViewDisabledList() {
    return menuBarViewDisabledList;
  }

  public void setMenuBarViewDisabledList(WPSMenuBarViewDisabledList menuBarViewDisabledList) {
    this.menuBarViewDisabledList = menuBarViewDisabledList;
  }

  @Override
  public WPSMenuBarViewHiddenList getMenuBarViewHiddenList() {
    return menuBarViewHiddenList;
  }

  public void setMenuBarViewHiddenList(WPSMenuBarViewHiddenList menuBarViewHiddenList) {
    this.menuBarViewHiddenList = menuBarViewHiddenList;
  }

  @Override
  public WPSDisallowedActionList getDisallowedActionList() {
    return disallowedActionList;
  }

  public void setDisallowedActionList(WPSDisallowedActionList disallowedActionList) {
    this.disallowedActionList = disallowedActionList;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.username);
    dest.writeInt(this.inkColor);
    dest.writeFloat(this.inkWidth);
    dest.writeByte(this.revisionMode ? (byte) 1 : (byte) 0);
    dest.writeByte(this.showReviewPanel ? (byte) 1 : (byte) 0);
    dest.writeByte(this.usePenMode ? (byte) 1 : (byte) 0);
    dest.writeString(this.openInView);
    dest.writeString(this.watermark);
    dest.writeInt(this.watermarkColor);
    dest.writeParcelable(this.menuBarViewDisabledList, flags);
    dest.writeParcelable(this.menuBarViewHiddenList, flags);
    dest.writeParcelable(this.disallowedActionList, flags);
    // Base-class data goes last, matching the readParcel call at the end of the Parcel
    // constructor.
    writeParcel(dest, flags);
  }

  /**
   * Lets Parcel rebuild instances through the protected Parcel constructor and build typed arrays
   * of them.
   */
  public static final Creator<WPSWordParameters> CREATOR = new Creator<WPSWordParameters>() {
    @Override
    public WPSWordParameters createFromParcel(Parcel source) {
      return new WPSWordParameters(source);
    }

    @Override
    public WPSWordParameters[] newArray(int size) {
      return new WPSWordParameters[size];
    }
  };

  /**
   * The three list objects are assigned by reference, so a change made to one of them through
   * either instance shows in both.
   */
  @Override
  public WPSWordParameters copy() {
    WPSWordParameters wordParameters = new WPSWordParameters();
    wordParameters.username = this.username;
    wordParameters.inkColor = this.inkColor;
    wordParameters.inkWidth = this.inkWidth;
    wordParameters.revisionMode = this.revisionMode;
    wordParameters.showReviewPanel = this.showReviewPanel;
    wordParameters.usePenMode = this.usePenMode;
    wordParameters.openInView = this.openInView;
    wordParameters.watermark = this.watermark;
    wordParameters.watermarkColor = this.watermarkColor;
    wordParameters.menuBarViewDisabledList = this.menuBarViewDisabledList;
    wordParameters.menuBarViewHiddenList = this.menuBarViewHiddenList;
    wordParameters.disallowedActionList = this.disallowedActionList;
    return wordParameters;
  }
}
