/*
 * Collects the settings for a PDF screen's UI. These are the floating-button and navigation-bar
 * sub-specifications, an optional custom theme name, and flags that hide the built-in menus, the
 * finger switcher, and the navigation bar and floating button on read-only documents. A new
 * instance starts with a plain navigation bar and both read-only hide flags set to true, with
 * everything else false or null. The state crosses a Parcel as two nested parcelables, one string
 * and five bytes. The Parcel constructor must read these in exactly the order writeToParcel writes
 * them.
 */
package com.evtania.app.pdf.mod;

import android.os.Parcel;
import android.os.Parcelable;

public class PDFUISpecification implements Parcelable {

    public enum Type {
        MOD,
        /**
         * 常规 UI
         */
        REGULAR
    }

    /**
     * 浮动按钮
     */
    private AssistiveTouchButtonSpecification assistiveTouchButtonSpecification;


    /**
     * 导航栏
     */
    private NavigationBarSpecification navigationBarSpecification = NavigationBarSpecification.plain();

    /**
     * 是否自定义主题
     */
    private boolean customizeThemeEnabled;

    /**
     * 主题名称（前缀.后缀）
     */
    private String customizedTheme;

    /**
     * Defaults to false and is parceled as one byte, placed between the theme string and the
     * read-only hide flags.
     */
    private boolean hideBuiltInMenus;

    /**
     * 是否在只读文档模式下隐藏导航栏
     */
    private boolean hideNavigationBarOnReadOnlyDocument = true;

    /** 是否在只读文档模式下隐藏浮动按钮 */
    private boolean hideAssistiveTouchButtonOnReadOnlyDocument = true;

    /**
     * Written explicitly as false, which is the same as Java's default, and parceled as the last
     * byte.
     */
    private boolean hideFingerSwitcher = false;


    /**
     * Leaves the field initializers in effect: a plain navigation bar, both read-only hide flags
     * true, and all else false or null.
     */
    public PDFUISpecification() {
    }


    /**
     * Unlike the no-argument constructor, this overwrites every initializer with what the Parcel
     * holds. A null navigation bar spec that was written out therefore comes back as null, not as
     * plain().
     */
    protected PDFUISpecification(Parcel in) {
        assistiveTouchButtonSpecification = in.readParcelable(AssistiveTouchButtonSpecification.class.getClassLoader());
        navigationBarSpecification = in.readParcelable(NavigationBarSpecification.class.getClassLoader());
        // From here the bytes run customizeThemeEnabled, then the theme string, then the four hide
        // flags, and they must match writeToParcel step for step.
        customizeThemeEnabled = in.readByte() != 0;
        customizedTheme = in.readString();
        hideBuiltInMenus = in.readByte() != 0;
        hideNavigationBarOnReadOnlyDocument = in.readByte() != 0;
        hideAssistiveTouchButtonOnReadOnlyDocument = in.readByte() != 0;
        hideFingerSwitcher = in.readByte() != 0;
    }

    public AssistiveTouchButtonSpecification getAssistiveTouchButtonSpecification() {
        return assistiveTouchButtonSpecification;
    }

    public void setAssistiveTouchButtonSpecification(AssistiveTouchButtonSpecification assistiveTouchButtonSpecification) {
        this.assistiveTouchButtonSpecification = assistiveTouchButtonSpecification;
    }

    public NavigationBarSpecification getNavigationBarSpecification() {
        return navigationBarSpecification;
    }

    /**
     * Accepts null, and nothing in this class restores the plain() default after that.
     */
    public void setNavigationBarSpecification(NavigationBarSpecification navigationBarSpecification) {
        this.navigationBarSpecification = navigationBarSpecification;
    }

    public boolean isCustomizeThemeEnabled() {
        return customizeThemeEnabled;
    }

    public void setCustomizeThemeEnabled(boolean customizeThemeEnabled) {
        this.customizeThemeEnabled = customizeThemeEnabled;
    }

    /**
     * Returns the joined name, or null if no theme was ever set. It does not check
     * customizeThemeEnabled.
     */
    public String getCustomizedTheme() {
        return customizedTheme;
    }

    /**
     * Joins the two parts with a dot, so "Dark" and "Blue" give "Dark.Blue". String concatenation
     * turns a null part into the text "null", giving for example "Dark.null".
     */
    public void setCustomizedTheme(String customizedThemePrefix, String customizedThemeSuffix) {
        this.customizedTheme = customizedThemePrefix + "." + customizedThemeSuffix;
    }

    public boolean isHideBuiltInMenus() {
        return hideBuiltInMenus;
    }

    public void setHideBuiltInMenus(boolean hideBuiltInMenus) {
        this.hideBuiltInMenus = hideBuiltInMenus;
    }

    public boolean isHideNavigationBarOnReadOnlyDocument() {
        return hideNavigationBarOnReadOnlyDocument;
    }

    public void setHideNavigationBarOnReadOnlyDocument(boolean hideNavigationBarOnReadOnlyDocument) {
        this.hideNavigationBarOnReadOnlyDocument = hideNavigationBarOnReadOnlyDocument;
    }

    public boolean isHideAssistiveTouchButtonOnReadOnlyDocument() {
        return hideAssistiveTouchButtonOnReadOnlyDocument;
    }

    public void setHideAssistiveTouchButtonOnReadOnlyDocument(boolean hideAssistiveTouchButtonOnReadOnlyDocument) {
        this.hideAssistiveTouchButtonOnReadOnlyDocument = hideAssistiveTouchButtonOnReadOnlyDocument;
    }

    public boolean isHideFingerSwitcher() {
        return hideFingerSwitcher;
    }

    public void setHideFingerSwitcher(boolean hideFingerSwitcher) {
        this.hideFingerSwitcher = hideFingerSwitcher;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested specs go first, each through writeParcelable, which also stores the class
        // name so the reader can find its CREATOR.
        dest.writeParcelable(assistiveTouchButtonSpecification, flags);
        dest.writeParcelable(navigationBarSpecification, flags);
        // Booleans go out as 1 or 0 bytes, and the Parcel constructor treats any nonzero byte as
        // true.
        dest.writeByte((byte) (customizeThemeEnabled ? 1 : 0));
        dest.writeString(customizedTheme);
        dest.writeByte((byte) (hideBuiltInMenus ? 1 : 0));
        dest.writeByte((byte) (hideNavigationBarOnReadOnlyDocument ? 1 : 0));
        dest.writeByte((byte) (hideAssistiveTouchButtonOnReadOnlyDocument ? 1 : 0));
        // This last byte pairs with the final read in the Parcel constructor, so any new field has
        // to be added at the same position on both sides.
        dest.writeByte((byte) (hideFingerSwitcher ? 1 : 0));
    }

    public static final Creator<PDFUISpecification> CREATOR = new Creator<PDFUISpecification>() {
        @Override
        public PDFUISpecification createFromParcel(Parcel in) {
            return new PDFUISpecification(in);
        }

        @Override
        public PDFUISpecification[] newArray(int size) {
            return new PDFUISpecification[size];
        }
    };
}
