/*
 * Reads a JSON request carrying type, invoke and a body with a nested config object, and turns it
 * into a flat set of options for opening a document. From those options it builds two settings
 * bundles: WPSWordParameters for the WPS word editor and PDFSettings for the PDF viewer. extract
 * must run before the getters return parsed values; until then the fields hold only their declared
 * defaults. The object is also a Parcelable, and writeToParcel and the Parcel constructor must
 * read and write the same fields in the same order.
 */
package com.evtania.app.web.args;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.office.wps.params.WPSDisallowedActionList;
import com.evtania.app.office.wps.params.WPSMenuBarViewDisabledList;
import com.evtania.app.office.wps.params.WPSWordParameters;
import com.evtania.app.pdf.PDFDrawType;
import com.evtania.app.pdf.PDFSettings;
import com.evtania.app.support.CustomFieldKeyPair;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.Params;
import com.evtania.app.support.callback.DocumentsEvents;
import com.evtania.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数解析器
 */
public class OfficeArgsExtractor implements ArgsExtractor {

    /**
     * Top-level request parts: type and invoke are read straight from the request, and body holds
     * the object that every later value is read from.
     */
    private String type;
    private JSONObject body;
    private String invoke;

    private String fileName;
    private boolean keepOriginalName;

    private Params.RawFileType fileType; // 文件类型
    private Params.DataType dataType = Params.DataType.FILE; // 数据来源类型
    private List<String> dataProviderClass = new ArrayList<>(); // 数据提供者接口

    private String downloadURL;
    private String uploadURL;

    private String username;

    private CustomFields bookmarkReplacements; // 书签替换

    // wps 控制参数
    private String officeVersion;
    private String inkColor;
    private int inkSize;
    private boolean readOnly;
    private boolean enableRevision;
    private boolean revisionPanelVisible;
    private boolean hideActionButton; // 是否隐藏功能按钮
    private boolean enableSlideOut; // 是否支持侧滑操作
    private String openInView;
    private boolean usePenMode;
    private WPSMenuBarViewDisabledList disableMenuItems;
    private WPSDisallowedActionList disallowedActionList;
    private WPSWordParameters wordParameters;
    /**
     * Starts empty so the getter and writeToParcel have a map even before extract runs; extract
     * replaces it with whatever processParams returns.
     */
    private Map<String, String> userDefinedProperties = new HashMap<>();

    // pdf 控制参数
    private PDFSettings pdfSettings;
    private boolean deleteLocalFile;
    private boolean secureAnnotations;
    private String annotationPassword;
    /**
     * These two maps stay empty unless config supplies a non-blank string for the matching key.
     */
    private Map<String, String> customAnnotationProperties = new HashMap<>();
    private Map<String, String> customAnnotationQueries = new HashMap<>();

    private CustomFields formFields;
    private CustomFields httpHeaders;

    private String license1;
    private String license2;
    private String wpsAppDownloadURL;
    private String wpsAppCheckVersion;

    /**
     * Returns null, not an empty CustomFields, when the array is missing or has no entries, so
     * callers of the getters fed by this method must handle null. Entries that are not JSON
     * objects are skipped. A missing name or value becomes an empty string through optString. For
     * example, [{"name":"a","value":"1"}, 5] gives one pair, a=1.
     */
    private CustomFields parseCustomFields(JSONArray jsonArray) {
        CustomFields fields = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            fields = new CustomFields();
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject objItem = jsonArray.optJSONObject(i);
                if (objItem != null) {
                    String name = objItem.optString("name");
                    String value = objItem.optString("value");
                    if (name != null && value != null) {
                        fields.add(new CustomFieldKeyPair(name, value));
                    }
                }
            }
        }
        return fields;
    }

    @Override
    public void extract(JSONObject jsonObject) throws JSONException {
        type    = jsonObject.optString("type");
        body    = jsonObject.optJSONObject("body");
        invoke  = jsonObject.optString("invoke");

        // getJSONObject throws JSONException when config is absent, so every request must carry
        // body.config, or extract stops before any setting below is assigned.
        JSONObject config = body.getJSONObject("config");

        // Only fileName and username go through StringUtils.decode; the URLs are stored exactly as
        // received.
        fileName        = StringUtils.decode(body.optString("fileName"));
        fileType        = Params.RawFileType.fromSuffix(body.optString("fileType"));
        downloadURL     = body.optString("downloadURL");
        uploadURL       = body.optString("uploadURL");
        officeVersion   = body.optString("version");
        keepOriginalName= config.optBoolean("keepOriginalName", false);

        // One array feeds both lists: the five action names listed in escapeWPSAppMenuItems go to
        // the disallowed-action list, and every other entry is treated as a menu-bar item name.
        JSONArray menuArray =  config.optJSONArray("disabledMenuItems");
        disableMenuItems  = parseDisableMenuItems(menuArray);
        disallowedActionList = parseDisallowedActionList(menuArray);

        bookmarkReplacements = parseCustomFields(config.optJSONArray("bookmarkReplacement"));

        // The default applies only when the key is absent, and it is decoded like a supplied name.
        username                = StringUtils.decode(config.optString("username", "用户"));
        readOnly                = config.optBoolean("readOnly");
        enableRevision          = config.optBoolean("enableRevision");
        revisionPanelVisible    = config.optBoolean("revisionPanelVisible");

        formFields  = parseCustomFields(config.optJSONArray("formFields"));
        httpHeaders = parseCustomFields(config.optJSONArray("httpHeaders"));

        // WPS 升级地址和校验
        wpsAppDownloadURL       = config.optString("wpsAppDownloadURL", null);
        wpsAppCheckVersion      = config.optString("wpsAppCheckVersion", "Pro");

        openInView      = config.optString("openInView");
        // Ink colour and size are shared by both bundles below: the size becomes the WPS ink width
        // and the PDF annotation thickness.
        inkColor        = config.optString("inkColor", "black");
        inkSize         = config.optInt("inkSize", 9);
        usePenMode      = config.optBoolean("usePenMode");
        deleteLocalFile = config.optBoolean("deleteLocalFile");
        secureAnnotations=config.optBoolean("secureAnnotations");
        annotationPassword=config.optString("annotationPassword");
        license1        = config.optString("license1", null);
        license2        = config.optString("license2", null);
        // Defaults to the FILE data type when config names none, matching the field initializer.
        dataType        = Params.DataType.nameOf(config.optString("dataType", "FILE"));
        dataProviderClass = optDataProviders(config);
        hideActionButton= config.optBoolean("hideActionButton");
        enableSlideOut  = config.optBoolean("enableSlideOut");
        userDefinedProperties = DocumentsEvents.OnAnnotationAction.Utilities.processParams(config.optString("userDefinedProperties", null));

        // An ink colour that is present but blank bypasses the optString default, so it is reset
        // here. This must happen before Color.parseColor below, which throws
        // IllegalArgumentException for text it cannot parse. For example, " red " becomes "red"
        // and "  " becomes "black".
        if(null != inkColor && inkColor.trim().length() != 0 ) {
            inkColor = inkColor.trim();
        } else {
	        inkColor = "black";
        }

        // Built only from the values assigned above, so these calls must stay after the parsing
        // steps.
        wordParameters = new WPSWordParameters();
        wordParameters.setUsername(username);
        wordParameters.setKeepOriginalName(keepOriginalName);
        wordParameters.setInkColor(Color.parseColor(inkColor));
        wordParameters.setInkWidth(inkSize);
        wordParameters.setUsePenMode(usePenMode);
        // readOnly overrides any requested openInView and always maps to "ReadOnly".
        wordParameters.setOpenInView(transformOpenInViewType(readOnly ? "OPEN_IN_READONLY" : openInView));
        // Read-only mode turns off revision mode and the review panel. For example,
        // readOnly=false, enableRevision=true and revisionPanelVisible=true turn both on.
        // readOnly=true turns both off, whatever the other two flags say.
        boolean revisionMode = !readOnly && enableRevision;
        wordParameters.setRevisionMode(revisionMode);
        wordParameters.setShowReviewPanel(revisionMode && revisionPanelVisible);
        wordParameters.setWpsAppDownloadURL(wpsAppDownloadURL);
        wordParameters.setMenuBarViewDisabledList(disableMenuItems);
        wordParameters.setDisallowedActionList(disallowedActionList);
        wordParameters.setDataType(dataType);

        // Pen mode maps to the STYLUS draw type and otherwise to DEFAULT. The annotation colour
        // goes through the same parse as the WPS ink colour.
        pdfSettings = new PDFSettings();
        pdfSettings.setAnnotationColor(Color.parseColor(inkColor));
        pdfSettings.setAnnotationThickness(inkSize);
        pdfSettings.setSecureAnnotations(secureAnnotations);
        pdfSettings.setAnnotationPassword(annotationPassword);
        pdfSettings.setDrawType(usePenMode ? PDFDrawType.STYLUS : PDFDrawType.DEFAULT);
        pdfSettings.setDeleteLocalFile(deleteLocalFile);
        pdfSettings.setReadOnly(readOnly);
        pdfSettings.setHideActionButton(hideActionButton);
        pdfSettings.setEnableSlideOut(enableSlideOut);

        // The same local variable is reused for the queries key below, and each map is replaced
        // only when its string has non-blank content.
        String customAnnotationStringValue = config.optString("customAnnotationProperties");
        if (customAnnotationStringValue != null && customAnnotationStringValue.trim().length() > 0) {
        	customAnnotationProperties = DocumentsEvents.OnAnnotationAction.Utilities.processParams(customAnnotationStringValue);
        }

        customAnnotationStringValue = config.optString("customAnnotationQueries");
        if (customAnnotationStringValue != null && customAnnotationStringValue.trim().length() > 0) {
        	customAnnotationQueries = DocumentsEvents.OnAnnotationAction.Utilities.processParams(customAnnotationStringValue);
        }
    }

    /**
     * Keeps entries in array order and skips blank strings. An entry that getString rejects is
     * dropped silently rather than failing the whole extract. Returns an empty list, never null,
     * when the key is missing.
     */
    private List<String> optDataProviders(JSONObject configObject) {
        List<String> dataProviders = new ArrayList<>();
        JSONArray dataProvidersArray = configObject.optJSONArray("dataProviders");
        if (dataProvidersArray != null) {
            for (int i=0; i<dataProvidersArray.length(); i++) {
                try {
                    String clsName = dataProvidersArray.getString(i);
                    if (clsName != null && !clsName.trim().equals("")) {
                        dataProviders.add(clsName);
                    }
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
        return dataProviders;
    }

    /**
     * Sets a flag only for the five exact action names. Any other string is ignored here and
     * handled by parseDisableMenuItems. Duplicates just set the same flag again.
     */
    private WPSDisallowedActionList parseDisallowedActionList(JSONArray menuArray) {
        WPSDisallowedActionList list = new WPSDisallowedActionList();

        if (menuArray != null && menuArray.length() > 0) {
            for (int i=0; i<menuArray.length(); i++) {
                String s = menuArray.optString(i);

                if (s != null) {
                    if ("AT_MULTIDOCCHANGE".equals(s)) {
                        list.update(WPSDisallowedActionList.NamedMenuItem.AT_MULTIDOCCHANGE, true);
                    }

                    if ("AT_QUICK_CLOSE_REVISEMODE".equals(s)) {
                        list.update(WPSDisallowedActionList.NamedMenuItem.AT_QUICK_CLOSE_REVISEMODE, true);
                    }

                    if ("AT_EDIT_REVISION".equals(s)) {
                        list.update(WPSDisallowedActionList.NamedMenuItem.AT_EDIT_REVISION, true);
                    }

                    if ("AT_CHANGE_COMMENT_USER".equals(s)) {
                        list.update(WPSDisallowedActionList.NamedMenuItem.AT_CHANGE_COMMENT_USER, true);
                    }

                    if ("AT_EXPORT_AS_PDF".equals(s)) {
                        list.update(WPSDisallowedActionList.NamedMenuItem.AT_EXPORT_AS_PDF, true);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Must list the same names that parseDisallowedActionList handles. A name added there but not
     * here would also reach valueOf in parseDisableMenuItems.
     */
    private boolean escapeWPSAppMenuItems(String s) {
        return "AT_MULTIDOCCHANGE".equals(s)
                || "AT_QUICK_CLOSE_REVISEMODE".equals(s)
                || "AT_EDIT_REVISION".equals(s)
                || "AT_CHANGE_COMMENT_USER".equals(s)
                || "AT_EXPORT_AS_PDF".equals(s);
    }

    /**
     * Each remaining entry must be the exact name of a NamedMenuItem constant. Enum.valueOf throws
     * IllegalArgumentException for anything else, including an empty string, and that aborts
     * extract.
     */
    private WPSMenuBarViewDisabledList parseDisableMenuItems(JSONArray menuArray) {
        WPSMenuBarViewDisabledList list = new WPSMenuBarViewDisabledList();

        if (menuArray != null && menuArray.length() > 0) {
            for (int i=0; i<menuArray.length(); i++) {
                String s = menuArray.optString(i);

                if (s != null && !escapeWPSAppMenuItems(s)) {
                    list.update(WPSMenuBarViewDisabledList.NamedMenuItem.valueOf(s), true);
                }
            }
        }

        return list;
    }

    /**
     * Maps request view names to the values passed to WPS. For example, "OPEN_IN_READ" gives
     * "ReadMode". An empty, unknown or null value falls through to "EditMode".
     */
    private String transformOpenInViewType(String value) {
        if ("OPEN_IN_READONLY".equals(value)) {
            return "ReadOnly";
        } else if ("OPEN_IN_READ".equals(value)) {
            return "ReadMode";
        } else if ("OPEN_IN_HAND_SIGNATURE".equals(value)) {
            return "EditMode2";
        } else {
            return "EditMode";
        }
    }

    public String getType() {
        return type;
    }

    /**
     * body is not written to the Parcel, so an instance restored from a Parcel returns null here.
     */
    public JSONObject getBody() {
        return body;
    }

    public String getInvoke() {
        return invoke;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isKeepOriginalName() {
        return keepOriginalName;
    }

    public Params.RawFileType getFileType() {
        return fileType;
    }

    public void setFileType(Params.RawFileType fileType) {
        this.fileType = fileType;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getUploadURL() {
        return uploadURL;
    }

    public String getWpsAppCheckVersion() {
        return wpsAppCheckVersion;
    }

    public void setWpsAppCheckVersion(String wpsAppCheckVersion) {
        this.wpsAppCheckVersion = wpsAppCheckVersion;
    }

    public String getLicense1() {
        return license1;
    }

    public void setLicense1(String license1) {
        this.license1 = license1;
    }

    public String getLicense2() {
        return license2;
    }

    public void setLicense2(String license2) {
        this.license2 = license2;
    }

    public Map<String, String> getUserDefinedProperties() {
        // A non-empty map is returned as a read-only view, but an empty one is returned as the
        // backing map itself.
        return (!userDefinedProperties.isEmpty()) ? Collections.unmodifiableMap(userDefinedProperties) : userDefinedProperties;
    }

    public Params.OfficeVersion getOfficeVersion() {
        // Converted from the stored string on each call; the raw string is what gets parceled.
        return Params.OfficeVersion.fromName(officeVersion);
    }

    public String getUsername() {
        return username;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isEnableRevision() {
        return enableRevision;
    }

    public boolean isRevisionPanelVisible() {
        return revisionPanelVisible;
    }

    public CustomFields getFormFields() {
        // May be null when config had no entries for the key; the same holds for the header and
        // bookmark getters.
        return formFields;
    }

    public CustomFields getHttpHeaders() {
        return httpHeaders;
    }

    public List<String> getDataProviderClass() {
        // Returns the live list, so changes made by the caller change this object's state.
        return dataProviderClass;
    }

    public void setDataProviderClass(List<String> dataProviderClass) {
        this.dataProviderClass = dataProviderClass;
    }

    public String getOpenInView() {
        return openInView;
    }

    public String getInkColor() {
        return inkColor;
    }

    public int getInkSize() {
        return inkSize;
    }

    public boolean isUsePenMode() {
        return usePenMode;
    }

    public boolean isDeleteLocalFile() {
        return deleteLocalFile;
    }

    public boolean isSecureAnnotations() {
        return secureAnnotations;
    }

    public String getAnnotationPassword() {
        return annotationPassword;
    }

    public CustomFields getBookmarkReplacements() {
        return bookmarkReplacements;
    }

    public WPSWordParameters getWordParameters() {
        return wordParameters;
    }

    public PDFSettings getPdfSettings() {
        return pdfSettings;
    }

    public Map<String, String> getCustomAnnotationProperties() {
        // Returns the backing map directly, unlike getUserDefinedProperties; the same is true of
        // getCustomAnnotationQueries.
        return customAnnotationProperties;
    }

    public Map<String, String> getCustomAnnotationQueries() {
        return customAnnotationQueries;
    }

    // Parcelable

    public OfficeArgsExtractor() {
    }

    /**
     * Reads must follow writeToParcel field for field. Adding, removing or reordering a field on
     * one side only shifts every later read onto the wrong data.
     */
    protected OfficeArgsExtractor(Parcel in) {
        type = in.readString();
        invoke = in.readString();
        fileName = in.readString();
        keepOriginalName = in.readByte() != 0;
        int tmpFileType = in.readInt();
        // Enums travel as ordinals, with -1 standing for null. Reordering the constants of
        // RawFileType or DataType would therefore map a parceled value to a different constant.
        fileType = tmpFileType == -1 ? null : Params.RawFileType.values()[tmpFileType];
        downloadURL = in.readString();
        uploadURL = in.readString();
        officeVersion = in.readString();
        int tmpDataType = in.readInt();
        dataType = tmpDataType != -1 ? Params.DataType.values()[tmpDataType] : null;
        dataProviderClass = in.createStringArrayList();
        wpsAppDownloadURL = in.readString();
        wpsAppCheckVersion = in.readString();
        license1 = in.readString();
        license2 = in.readString();
        username = in.readString();
        readOnly = in.readByte() != 0;
        enableRevision = in.readByte() != 0;
        revisionPanelVisible = in.readByte() != 0;
        formFields = in.readParcelable(CustomFields.class.getClassLoader());
        httpHeaders = in.readParcelable(CustomFields.class.getClassLoader());
        openInView = in.readString();
        inkColor = in.readString();
        inkSize = in.readInt();
        usePenMode = in.readByte() != 0;
        deleteLocalFile = in.readByte() != 0;
        secureAnnotations = in.readByte() != 0;
        annotationPassword = in.readString();
        hideActionButton = in.readByte() != 0;
        enableSlideOut = in.readByte() != 0;
        disableMenuItems = in.readParcelable(WPSMenuBarViewDisabledList.class.getClassLoader());
        disallowedActionList = in.readParcelable(WPSDisallowedActionList.class.getClassLoader());
        // Each map is stored as its entry count followed by alternating key and value strings; the
        // count also sizes the new HashMap.
        int len = in.readInt();
        userDefinedProperties = new HashMap<>(len);
        for (int i=0; i<len; i++) {
            String key = in.readString();
            String value = in.readString();
            userDefinedProperties.put(key, value);
        }
        len = in.readInt();
        customAnnotationProperties = new HashMap<>(len);
        for (int i=0; i<len; i++) {
            String key = in.readString();
            String value = in.readString();
            customAnnotationProperties.put(key, value);
        }
        len = in.readInt();
        customAnnotationQueries = new HashMap<>(len);
        for (int i=0; i<len; i++) {
            String key = in.readString();
            String value = in.readString();
            customAnnotationQueries.put(key, value);
        }
        // The three objects built or parsed last are restored as whole Parcelables, so
        // WPSWordParameters and PDFSettings are not rebuilt from the flat fields.
        bookmarkReplacements = in.readParcelable(CustomFields.class.getClassLoader());
        wordParameters = in.readParcelable(WPSWordParameters.class.getClassLoader());
        pdfSettings = in.readParcelable(PDFSettings.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with the Parcel constructor; every change here needs the
        // matching change there.
        dest.writeString(type);
        dest.writeString(invoke);
        dest.writeString(fileName);
        dest.writeByte((byte) (keepOriginalName ? 1 : 0));
        // A null enum is written as -1 because the constructor uses -1 to restore null.
        dest.writeInt(fileType == null ? -1 : fileType.ordinal());
        dest.writeString(downloadURL);
        dest.writeString(uploadURL);
        dest.writeString(officeVersion);
        dest.writeInt(dataType != null ? dataType.ordinal() : -1);
        dest.writeStringList(dataProviderClass);
        dest.writeString(wpsAppDownloadURL);
        dest.writeString(wpsAppCheckVersion);
        dest.writeString(license1);
        dest.writeString(license2);
        dest.writeString(username);
        dest.writeByte((byte) (readOnly ? 1 : 0));
        dest.writeByte((byte) (enableRevision ? 1 : 0));
        dest.writeByte((byte) (revisionPanelVisible ? 1 : 0));
        dest.writeParcelable(formFields, flags);
        dest.writeParcelable(httpHeaders, flags);
        dest.writeString(openInView);
        dest.writeString(inkColor);
        dest.writeInt(inkSize);
        dest.writeByte((byte) (usePenMode ? 1 : 0));
        dest.writeByte((byte) (deleteLocalFile ? 1 : 0));
        dest.writeByte((byte) (secureAnnotations ? 1 : 0));
        dest.writeString(annotationPassword);
        dest.writeByte((byte) (hideActionButton ? 1 : 0));
        dest.writeByte((byte) (enableSlideOut ? 1 : 0));
        dest.writeParcelable(disableMenuItems, flags);
        dest.writeParcelable(disallowedActionList, flags);
        // Writing the size first lets the reader know how many key/value pairs follow. A map that
        // is null at this point would throw, which the non-null initializers prevent before
        // extract runs.
        dest.writeInt(userDefinedProperties.size());
        for (Map.Entry<String, String> entry : userDefinedProperties.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeInt(customAnnotationProperties.size());
        for (Map.Entry<String, String> entry : customAnnotationProperties.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeInt(customAnnotationQueries.size());
        for (Map.Entry<String, String> entry : customAnnotationQueries.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        // writeParcelable also accepts null, so the CustomFields that parseCustomFields returned
        // as null come back as null after restoring.
        dest.writeParcelable(bookmarkReplacements, flags);
        dest.writeParcelable(wordParameters, flags);
        dest.writeParcelable(pdfSettings, flags);
    }

    /**
     * Android's Parcelable lookup uses this creator to rebuild instances through the protected
     * Parcel constructor and to allocate typed arrays.
     */
    public static final Parcelable.Creator<OfficeArgsExtractor> CREATOR = new Parcelable.Creator<OfficeArgsExtractor>() {
        @Override
        public OfficeArgsExtractor createFromParcel(Parcel in) {
            return new OfficeArgsExtractor(in);
        }

        @Override
        public OfficeArgsExtractor[] newArray(int size) {
            return new OfficeArgsExtractor[size];
        }
    };

}
