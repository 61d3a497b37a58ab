/*
 * Holds the options for opening a PDF: access and file-deletion flags, annotation security, upload
 * behaviour, drawing colour and thickness, UI toggles, menu options, view mode, orientation,
 * custom annotation fields, custom menus and a UI specification. Both constructors first assign
 * the same defaults: view page 1, finger comment type, default draw type, read view mode, vertical
 * orientation, a new PDFMenuOptions and CustomFields, and an empty menu map. writeToParcel and the
 * Parcel constructor encode the fields in one fixed order, writing enums as ordinals and null as
 * -1. merge overwrites every field from another instance, and PDFParameters parcels one instance
 * alongside its own strings.
 */
package com.evtania.app.pdf;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdf.mod.PDFUISpecification;
import com.evtania.app.support.CustomFields;

import java.util.HashMap;
import java.util.Map;

public class PDFSettings implements Parcelable {

    /**
     * 是否只读方式打开
     */
    private boolean readOnly;

    /**
     * 是否删除本地文件
     */
    private boolean deleteLocalFile;

    /**
     * 是否二次加密批注
     */
    private boolean secureAnnotations;
    /**
     * 二次加密批注密码
     */
    private String annotationPassword;

    /**
     * 强制最终版本提交
     */
    @Deprecated
    private boolean forceUploading;

    /**
     * 在最终版本提交过程中是否显示[正在上传]的等待窗口
     */
    private boolean showProgressDialogOnUploading;

    /**
     * 在最终版本提交过程需要关闭当前文档时的警告
     */
    private String warningOnCancelUploading;

    /**
     * Page number the viewer opens at. The constructors default it to 1, and no range check is
     * done here.
     */
    private int viewPage;
    /**
     * setCommentType keeps this in step with drawType, but merge and the Parcel constructor assign
     * both fields directly, so on those paths each value is copied as given and neither is derived
     * from the other.
     */
    private PDFCommentType commentType;
    private PDFDrawType drawType;
    /**
     * Packed Android colour int, as the use of Color.WHITE shows.
     */
    private int annotationColor;
    private float annotationThickness;
    private boolean saveAnnotationOnViewTouch;
    private boolean callbackOnStampAdded;
    private boolean hideActionButton;
    private boolean disableTextMode;
    private boolean enableSlideOut;
    private boolean enableSlideToViewAttachment;
    private boolean slideOutWithAlert;
    private boolean enableEbenStylusPad;
    private boolean historicalStampsPreserved;

    /**
     * Both constructors create these reference fields fresh. Later they are replaced by the
     * references merge copies or by what readParcelable returns, which is null when null was
     * written.
     */
    private PDFMenuOptions menuOptions;
    private PDFViewMode viewMode;
    private PDFPageOrientation orientation;
    private CustomFields customAnnotationData;
    /**
     * Maps a key to an array of menu entries. writeToParcel reads its size, so it must be non-null
     * when the object is parcelled.
     */
    private Map<String, CustomMenu[]> customMenus;
    /**
     * Neither constructor gives this a default, so it stays null unless it is set, read from a
     * Parcel or merged.
     */
    private PDFUISpecification uiSpecification;

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isDeleteLocalFile() {
        return deleteLocalFile;
    }

    public void setDeleteLocalFile(boolean deleteLocalFile) {
        this.deleteLocalFile = deleteLocalFile;
    }

    public boolean isSecureAnnotations() {
        return secureAnnotations;
    }

    public void setSecureAnnotations(boolean secureAnnotations) {
        this.secureAnnotations = secureAnnotations;
    }

    public String getAnnotationPassword() {
        return annotationPassword;
    }

    public void setAnnotationPassword(String annotationPassword) {
        this.annotationPassword = annotationPassword;
    }

    @Deprecated
    public boolean isForceUploading() {
        return forceUploading;
    }

    @Deprecated
    public void setForceUploading(boolean forceUploading) {
        this.forceUploading = forceUploading;
    }

    public boolean isShowProgressDialogOnUploading() {
        return showProgressDialogOnUploading;
    }

    public void setShowProgressDialogOnUploading(boolean showProgressDialogOnUploading) {
        this.showProgressDialogOnUploading = showProgressDialogOnUploading;
    }

    public String getWarningOnCancelUploading() {
        return warningOnCancelUploading;
    }

    public void setWarningOnCancelUploading(String warningOnCancelUploading) {
        this.warningOnCancelUploading = warningOnCancelUploading;
    }

    public int getViewPage() {
        return viewPage;
    }

    public void setViewPage(int viewPage) {
        this.viewPage = viewPage;
    }

    @Deprecated
    public PDFCommentType getCommentType() {
        return commentType;
    }

    /**
     * Also sets the draw type. USE_PEN selects STYLUS and any other non-null type selects DEFAULT.
     * Null stores null and leaves the draw type unchanged.
     */
    @Deprecated
    public void setCommentType(PDFCommentType commentType) {
        this.commentType = commentType;
        if (commentType != null) {
            setDrawType(PDFCommentType.USE_PEN == commentType ? PDFDrawType.STYLUS : PDFDrawType.DEFAULT);
        }
    }

    public PDFDrawType getDrawType() {
        return drawType;
    }

    public void setDrawType(PDFDrawType drawType) {
        this.drawType = drawType;
    }

    public int getAnnotationColor() {
        return annotationColor;
    }

    public void setAnnotationColor(int annotationColor) {
        this.annotationColor = annotationColor;
    }

    public float getAnnotationThickness() {
        return annotationThickness;
    }

    public void setAnnotationThickness(float annotationThickness) {
        this.annotationThickness = annotationThickness;
    }

    /**
     * Alias for getAnnotationThickness. The get and set aliases share the one annotationThickness
     * field, so a write through either name is seen by both.
     */
    public float getAnnotationLineWidth() {
        return annotationThickness;
    }

    public void setAnnotationLineWidth(float annotationThickness) {
        this.annotationThickness = annotationThickness;
    }

    public boolean isSaveAnnotationOnViewTouch() {
        return saveAnnotationOnViewTouch;
    }

    public void setSaveAnnotationOnViewTouch(boolean saveAnnotationOnViewTouch) {
        this.saveAnnotationOnViewTouch = saveAnnotationOnViewTouch;
    }

    public boolean isCallbackOnStampAdded() {
        return callbackOnStampAdded;
    }

    public void setCallbackOnStampAdded(boolean callbackOnStampAdded) {
        this.callbackOnStampAdded = callbackOnStampAdded;
    }

    public boolean isHideActionButton() {
        return hideActionButton;
    }

    public void setHideActionButton(boolean hideActionButton) {
        this.hideActionButton = hideActionButton;
    }

    public boolean isDisableTextMode() {
        return disableTextMode;
    }

    public void setDisableTextMode(boolean disableTextMode) {
        this.disableTextMode = disableTextMode;
    }

    public boolean isEnableSlideOut() {
        return enableSlideOut;
    }

    public void setEnableSlideOut(boolean enableSlideOut) {
        this.enableSlideOut = enableSlideOut;
    }

    public boolean isEnableSlideToViewAttachment() {
        return enableSlideToViewAttachment;
    }

    public void setEnableSlideToViewAttachment(boolean enableSlideToViewAttachment) {
        this.enableSlideToViewAttachment = enableSlideToViewAttachment;
    }

    public boolean isSlideOutWithAlert() {
        return slideOutWithAlert;
    }

    public void setSlideOutWithAlert(boolean slideOutWithAlert) {
        this.slideOutWithAlert = slideOutWithAlert;
    }

    public boolean isEnableEbenStylusPad() {
        return enableEbenStylusPad;
    }

    public void setEnableEbenStylusPad(boolean enableEbenStylusPad) {
        this.enableEbenStylusPad = enableEbenStylusPad;
    }

    public boolean isHistoricalStampsPreserved() {
        return historicalStampsPreserved;
    }

    public void setHistoricalStampsPreserved(boolean historicalStampsPreserved) {
        this.historicalStampsPreserved = historicalStampsPreserved;
    }

    public PDFMenuOptions getMenuOptions() {
        return menuOptions;
    }

    public void setMenuOptions(PDFMenuOptions menuOptions) {
        this.menuOptions = menuOptions;
    }

    public PDFViewMode getViewMode() {
        return viewMode;
    }

    public void setViewMode(PDFViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public PDFPageOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(PDFPageOrientation orientation) {
        this.orientation = orientation;
    }

    public CustomFields getCustomAnnotationData() {
        return customAnnotationData;
    }

    public void setCustomAnnotationData(CustomFields customAnnotationData) {
        this.customAnnotationData = customAnnotationData;
    }

    public Map<String, CustomMenu[]> getCustomMenus() {
        return customMenus;
    }

    public void setCustomMenus(Map<String, CustomMenu[]> customMenus) {
        this.customMenus = customMenus;
    }

    public PDFUISpecification getUiSpecification() {
        return uiSpecification;
    }

    public void setUiSpecification(PDFUISpecification uiSpecification) {
        this.uiSpecification = uiSpecification;
    }

    /**
     * Delegates with white and 3.5, so a default instance ends with thickness 3.5 rather than the
     * 11.0 the two-argument constructor assigns first.
     */
    public PDFSettings() {
        this(Color.WHITE, 3.5f);
    }

    /**
     * Assigns the shared defaults and then lets the arguments replace colour and thickness. For
     * example, (Color.RED, 2f) yields red and 2.0, while every other field keeps its default.
     */
    public PDFSettings(int annotationColor, float annotationThickness) {
        this.viewPage = 1;
        this.commentType = PDFCommentType.USE_FINGER;
        this.drawType = PDFDrawType.DEFAULT;
        this.annotationColor = Color.WHITE;
        this.annotationThickness = 11.0f;
        this.saveAnnotationOnViewTouch = false;
        this.callbackOnStampAdded = true;
        this.hideActionButton = true;
        this.disableTextMode = true;
        this.enableSlideOut = false;
        this.enableSlideToViewAttachment = false;
        this.slideOutWithAlert = true;
        this.enableEbenStylusPad = false;
        this.historicalStampsPreserved = true;

        this.menuOptions = new PDFMenuOptions();
        this.viewMode = PDFViewMode.READ;
        this.orientation = PDFPageOrientation.VERTICAL;

        this.customAnnotationData = new CustomFields();
        this.customMenus = new HashMap<String, CustomMenu[]>();

        this.annotationColor = annotationColor;
        this.annotationThickness = annotationThickness;

        this.viewMode = PDFViewMode.READ;
    }

    /**
     * Repeats the public constructor's defaults before reading, but every defaulted field is then
     * overwritten from the Parcel. uiSpecification gets no default and comes only from the Parcel.
     */
    protected PDFSettings(Parcel in) {
        this.viewPage = 1;
        this.commentType = PDFCommentType.USE_FINGER;
        this.drawType = PDFDrawType.DEFAULT;
        this.annotationColor = Color.WHITE;
        this.annotationThickness = 11.0f;
        this.saveAnnotationOnViewTouch = false;
        this.callbackOnStampAdded = true;
        this.hideActionButton = true;
        this.disableTextMode = true;
        this.enableSlideOut = false;
        this.enableSlideToViewAttachment = false;
        this.slideOutWithAlert = true;
        this.enableEbenStylusPad = false;
        this.historicalStampsPreserved = true;

        this.menuOptions = new PDFMenuOptions();
        this.viewMode = PDFViewMode.READ;
        this.orientation = PDFPageOrientation.VERTICAL;

        this.customAnnotationData = new CustomFields();
        this.customMenus = new HashMap<String, CustomMenu[]>();

        // Reads must follow writeToParcel exactly. Booleans take one byte each, and any non-zero
        // byte means true. Strings, ints and floats sit in matching positions.
        readOnly = in.readByte() != 0;
        deleteLocalFile = in.readByte() != 0;
        secureAnnotations = in.readByte() != 0;
        annotationPassword = in.readString();
        forceUploading = in.readByte() != 0;
        showProgressDialogOnUploading = in.readByte() != 0;
        warningOnCancelUploading = in.readString();
        viewPage = in.readInt();
        // Enums arrive as ordinals, with -1 meaning null. Ordinal 2 maps to values()[2], so writer
        // and reader need the same constant order, and an ordinal outside the array throws
        // ArrayIndexOutOfBoundsException.
        int _commentTypeTmp = in.readInt();
        commentType = _commentTypeTmp == -1 ? null : PDFCommentType.values()[_commentTypeTmp];

        int _drawTypeTmp = in.readInt();
        drawType = _drawTypeTmp == -1 ? null : PDFDrawType.values()[_drawTypeTmp];

        annotationColor = in.readInt();
        annotationThickness = in.readFloat();
        saveAnnotationOnViewTouch = in.readByte() != 0;
        callbackOnStampAdded = in.readByte() != 0;
        hideActionButton = in.readByte() != 0;
        disableTextMode = in.readByte() != 0;
        enableSlideOut = in.readByte() != 0;
        enableSlideToViewAttachment = in.readByte() != 0;
        slideOutWithAlert = in.readByte() != 0;
        enableEbenStylusPad = in.readByte() != 0;
        historicalStampsPreserved = in.readByte() != 0;

        // Passing the expected type's class loader lets the nested Parcelable class be resolved
        // while reading.
        menuOptions = in.readParcelable(PDFMenuOptions.class.getClassLoader());

        int _viewModeTmp = in.readInt();
        viewMode = _viewModeTmp == -1 ? null : PDFViewMode.values()[_viewModeTmp];

        int _orientaionTmp = in.readInt();
        orientation = _orientaionTmp == -1 ? null : PDFPageOrientation.values()[_orientaionTmp];

        customAnnotationData = in.readParcelable(CustomFields.class.getClassLoader());

        // The map arrives as a count followed by that many key and typed-array pairs. A count of 0
        // leaves an empty map, and a repeated key keeps only the last array read, because
        // HashMap.put replaces the earlier value.
        int size = in.readInt();
        this.customMenus = new HashMap<String, CustomMenu[]>(size);

        String key;
        CustomMenu[] customMenu;
        for (int i = 0; i < size; i++) {
            key = in.readString();
            // Pairs with writeTypedArray in writeToParcel and rebuilds each element through
            // CustomMenu.CREATOR.
            customMenu = in.createTypedArray(CustomMenu.CREATOR);
            this.customMenus.put(key, customMenu);
        }

        this.uiSpecification = in.readParcelable(PDFUISpecification.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild instances, and PDFParameters reaches
     * it through readParcelable.
     */
    public static final Creator<PDFSettings> CREATOR = new Creator<PDFSettings>() {
        @Override
        public PDFSettings createFromParcel(Parcel in) {
            return new PDFSettings(in);
        }

        @Override
        public PDFSettings[] newArray(int size) {
            return new PDFSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the exact order the Parcel constructor reads, so a new field must go in at the
        // same position on both sides. Each boolean becomes a single byte, 1 for true and 0 for
        // false.
        dest.writeByte((byte) (this.readOnly ? 0x01 : 0x00));
        dest.writeByte((byte) (this.deleteLocalFile ? 0x01 : 0x00));
        dest.writeByte((byte) (this.secureAnnotations ? 0x01 : 0x00));
        dest.writeString(this.annotationPassword);
        dest.writeByte((byte) (this.forceUploading ? 0x01 : 0x00));
        dest.writeByte((byte) (this.showProgressDialogOnUploading ? 0x01 : 0x00));
        dest.writeString(this.warningOnCancelUploading);
        dest.writeInt(this.viewPage);
        // Null is written as -1 so the reader can tell it apart from ordinal 0.
        dest.writeInt(this.commentType == null ? -1 : this.commentType.ordinal());
        dest.writeInt(this.drawType == null ? -1 : this.drawType.ordinal());
        dest.writeInt(this.annotationColor);
        dest.writeFloat(this.annotationThickness);
        dest.writeByte((byte) (this.saveAnnotationOnViewTouch ? 0x01 : 0x00));
        dest.writeByte((byte) (this.callbackOnStampAdded ? 0x01 : 0x00));
        dest.writeByte((byte) (this.hideActionButton ? 0x01 : 0x00));
        dest.writeByte((byte) (this.disableTextMode ? 0x01 : 0x00));
        dest.writeByte((byte) (this.enableSlideOut ? 0x01 : 0x00));
        dest.writeByte((byte) (this.enableSlideToViewAttachment ? 0x01 : 0x00));
        dest.writeByte((byte) (this.slideOutWithAlert ? 0x01 : 0x00));
        dest.writeByte((byte) (this.enableEbenStylusPad ? 0x01 : 0x00));
        dest.writeByte((byte) (this.historicalStampsPreserved ? 0x01 : 0x00));

        dest.writeParcelable(this.menuOptions, flags);
        dest.writeInt(this.viewMode == null ? -1 : this.viewMode.ordinal());
        dest.writeInt(this.orientation == null ? -1 : this.orientation.ordinal());
        dest.writeParcelable(this.customAnnotationData, flags);

        // The entry count goes first so the reader knows how many key and array pairs follow. The
        // HashMap's iteration order does not matter, because the reader rebuilds the map by key.
        dest.writeInt(this.customMenus.size());
        for (Map.Entry<String, CustomMenu[]> entry : this.customMenus.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeTypedArray(entry.getValue(), flags);
        }

        dest.writeParcelable(uiSpecification, flags);
    }

    /**
     * Copies every field from the given settings, and leaves this instance unchanged when the
     * argument is null. Fields are assigned directly rather than through setters, so
     * setCommentType's draw-type derivation does not run here.
     */
    public void merge(PDFSettings settings) {
        if (null == settings) {
            return;
        }

        this.readOnly = settings.isReadOnly();
        this.deleteLocalFile = settings.isDeleteLocalFile();
        this.secureAnnotations = settings.isSecureAnnotations();
        this.annotationPassword = settings.getAnnotationPassword();
        this.forceUploading = settings.isForceUploading();
        this.showProgressDialogOnUploading = settings.isShowProgressDialogOnUploading();
        this.warningOnCancelUploading = settings.getWarningOnCancelUploading();

        this.viewPage = settings.getViewPage();
        // commentType and drawType are copied separately, so the result keeps whatever pairing the
        // source held, including nulls.
        this.commentType = settings.getCommentType();
        this.drawType = settings.getDrawType();
        this.annotationColor = settings.getAnnotationColor();
        this.annotationThickness = settings.getAnnotationThickness();
        this.saveAnnotationOnViewTouch = settings.isSaveAnnotationOnViewTouch();
        this.callbackOnStampAdded = settings.isCallbackOnStampAdded();
        this.hideActionButton = settings.isHideActionButton();
        this.disableTextMode = settings.isDisableTextMode();
        this.enableSlideOut = settings.isEnableSlideOut();
        this.enableSlideToViewAttachment = settings.isEnableSlideToViewAttachment();
        this.slideOutWithAlert = settings.isSlideOutWithAlert();
        this.enableEbenStylusPad = settings.isEnableEbenStylusPad();
        this.historicalStampsPreserved = settings.isHistoricalStampsPreserved();

        // These object fields are taken as references, null included, so menuOptions,
        // customAnnotationData, customMenus and uiSpecification end up shared. A later change made
        // through either instance shows in both.
        this.menuOptions = settings.getMenuOptions();
        this.viewMode = settings.getViewMode();
        this.orientation = settings.getOrientation();

        this.customAnnotationData = settings.getCustomAnnotationData();
        this.customMenus = settings.getCustomMenus();
        this.uiSpecification = settings.getUiSpecification();
    }
}
