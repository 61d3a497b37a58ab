/*
 * Holds one mutable set of settings for opening and uploading a document: where it comes from, its
 * file and office format, whether its data is on disk or in memory, its addresses, password,
 * watermark and ink style. It can cross Android components through Parcel, be Java-serialized, or
 * be duplicated with copy(). The nested enums turn loose strings, file suffixes, MIME types and
 * ids into fixed constants, and most of them fall back to a default rather than failing on blank
 * or unknown input. writeToParcel and the Parcel constructor read and write the same fields in the
 * same order, so any field added to one must be added to the other at the same position.
 */
package com.evtania.app.support;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.evtania.app.support.appcompat.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Params implements Parcelable, Serializable, Copyable<Params> {
    /**
     * Key and view-mode string constants; viewMode starts as OPEN_IN_NORMAL, but setViewMode
     * accepts any string, so only callers keep it to these two values.
     */
    public static final String UPLOAD_FILE_KEY = "fileUpload";
    public static final String OPEN_IN_READONLY = "ReadOnly";
    public static final String OPEN_IN_NORMAL = "Normal";
    public static final String CONFIDENTIAL_FILE_STORE = "内存数据(in-memory byte[])";
    /**
     * Static and shared by every instance; setConfidentialFileWarnings replaces the whole array,
     * so a change made for one document applies to all of them.
     */
    public static String[] CONFIDENTIAL_FILE_WARNINGS = new String[]{"正在打开的文档属于机密文档!"};

    /**
     * Public ints written to and read from the parcel; the deprecated setters below log a notice
     * and still store the value.
     */
    public int sendBroadcastOnUploadBegins = 0;
    public int sendBroadcastOnUploadFailed = 0;
    public int sendBroadcastOnUploadComplete = 0;
    public int sendBroadcastOnDownloadFailed = 0;
    public int sendBroadcastOnDownloadComplete = 0;

    /**
     * Copies the given array into a new one, so later edits to the caller's array do not reach
     * this field; a null or empty argument keeps the current warnings.
     */
    public static void setConfidentialFileWarnings(String[] warns) {
        if (warns != null && warns.length > 0) {
            CONFIDENTIAL_FILE_WARNINGS = new String[warns.length];
            System.arraycopy(warns, 0, CONFIDENTIAL_FILE_WARNINGS, 0, warns.length);
        }
    }

    private OfficeVersion officeVersion = OfficeVersion.COMPATIBLE;
    /**
     * Both lists start empty rather than null, and their setters ignore null, so they stay
     * non-null unless the parcel held a null list.
     */
    private List<BookmarkReplacement> bookmarkReplacements = new ArrayList<BookmarkReplacement>();
    private List<Attachment> attachments = new ArrayList<Attachment>();
    private RawFileType rawFileType = RawFileType.UNKNOWN;
    private SourceType sourceType = SourceType.LOCAL;
    private SourceChannel sourceChannel = SourceChannel.NATIVE;
    private String viewMode = OPEN_IN_NORMAL;
    private String sessionUser = "示例厂商";
    private String documentId;
    private String documentTitle;
    /**
     * Kept non-null by setDataType and getDataType, both of which map null to FILE.
     */
    private DataType dataType = DataType.FILE;
    private String documentPassword;
    private String documentRemoteAddress;
    private String documentLocalAddress;
    private String documentUploadAddress;
    private String watermark;
    private int watermarkColor;
    /**
     * Default stroke colour and width for ink; watermarkColor has no initializer and starts at 0.
     */
    private int inkColor = Color.BLACK;
    private float inkWidth = 3.5f;

    private boolean keepOriginalName;
    /**
     * Still copied and parcelled although its accessors are deprecated and log a notice whenever
     * they run.
     */
    @Deprecated
    private boolean deleteFileAfterUploadComplete = false;// 已经不建议使用。
    private boolean retryOnUploadFailed = true;// 已经不建议使用。
    private int documentUploadFailedRetryTimes = 2;// 已经不建议使用。
    private boolean uploadToDominoServer = false;
    private FTPUploadingConfig ftpUploadingConfig;

    /**
     * Keeps every field initializer: LOCAL source, COMPATIBLE office version, FILE data type and
     * empty lists.
     */
    public Params() {

    }

    /**
     * Rejects a null source type right away, because writeToParcel would otherwise store it as -1
     * and the reader would bring back null.
     */
    public Params(SourceType sourceType) {
        if (sourceType == null) {
            throw new RuntimeException("invalid Source Type: null");
        }
        this.sourceType = sourceType;
    }

    /**
     * A null office version is ignored here, so the COMPATIBLE default stays; only a null source
     * type throws.
     */
    public Params(SourceType sourceType, OfficeVersion officeVersion) {
        if (sourceType == null) {
            throw new RuntimeException("invalid Source Type: null");
        }
        if (officeVersion != null) {
            this.officeVersion = officeVersion;
        }
        this.sourceType = sourceType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a value of -1 stands for a null
     * enum, and any other number is an ordinal, so reordering enum constants breaks parcels
     * exchanged between builds.
     */
    protected Params(Parcel in) {
        int tmpOfficeVersion = in.readInt();
        officeVersion = tmpOfficeVersion == -1 ? null : OfficeVersion.values()[tmpOfficeVersion];
        bookmarkReplacements = in.createTypedArrayList(BookmarkReplacement.CREATOR);
        attachments = in.createTypedArrayList(Attachment.CREATOR);
        int tmpRawFileType = in.readInt();
        rawFileType = tmpRawFileType == -1 ? null : RawFileType.values()[tmpRawFileType];
        int tmpSourceType = in.readInt();
        sourceType = tmpSourceType == -1 ? null : SourceType.values()[tmpSourceType];
        int tmpSourceChannelType = in.readInt();
        sourceChannel = tmpSourceChannelType == -1 ? null : SourceChannel.values()[tmpSourceChannelType];
        sessionUser = in.readString();
        viewMode = in.readString();
        documentId = in.readString();
        documentTitle = in.readString();
        // Uses valueOf on the exact constant name, which works because writeToParcel always writes
        // getDataType().name() and never null.
        dataType = DataType.valueOf(in.readString());
        documentPassword = in.readString();
        documentRemoteAddress = in.readString();
        documentLocalAddress = in.readString();
        documentUploadAddress = in.readString();
        keepOriginalName = in.readByte() != 0;
        deleteFileAfterUploadComplete = in.readByte() != 0;
        retryOnUploadFailed = in.readByte() != 0;
        documentUploadFailedRetryTimes = in.readInt();
        uploadToDominoServer = in.readByte() != 0;
        // Uses the config class's own class loader so the nested Parcelable can be rebuilt in
        // another process.
        ftpUploadingConfig = in.readParcelable(FTPUploadingConfig.class.getClassLoader());
        sendBroadcastOnUploadBegins = in.readInt();
        sendBroadcastOnUploadFailed = in.readInt();
        sendBroadcastOnUploadComplete = in.readInt();
        sendBroadcastOnDownloadFailed = in.readInt();
        sendBroadcastOnDownloadComplete = in.readInt();
        watermark = in.readString();
        watermarkColor = in.readInt();
        inkColor = in.readInt();
        inkWidth = in.readFloat();
    }

    public OfficeVersion getOfficeVersion() {
        return officeVersion;
    }

    public void setOfficeVersion(OfficeVersion officeVersion) {
        this.officeVersion = officeVersion;
    }

    public List<BookmarkReplacement> getBookmarkReplacements() {
        return bookmarkReplacements;
    }

    /**
     * The given list is stored, not copied, so later changes the caller makes to it show up here;
     * null leaves the current list.
     */
    public void setBookmarkReplacements(List<BookmarkReplacement> bookmarkReplacements) {
        if (bookmarkReplacements != null) {
            this.bookmarkReplacements = bookmarkReplacements;
        }
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Same rule as setBookmarkReplacements: the given list is stored as is, and null is ignored.
     */
    public void setAttachments(List<Attachment> attachments) {
        if (attachments != null) {
            this.attachments = attachments;
        }
    }

    public RawFileType getRawFileType() {
        return rawFileType;
    }

    public void setRawFileType(RawFileType rawFileType) {
        this.rawFileType = rawFileType;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public SourceChannel getSourceChannel() {
        return sourceChannel;
    }

    public void setSourceChannel(SourceChannel sourceChannel) {
        this.sourceChannel = sourceChannel;
    }

    public String getViewMode() {
        return viewMode;
    }

    public void setViewMode(String viewMode) {
        this.viewMode = viewMode;
    }

    public String getSessionUser() {
        return sessionUser;
    }

    public void setSessionUser(String sessionUser) {
        this.sessionUser = sessionUser;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getDocumentTitle() {
        return documentTitle;
    }

    public void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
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

    public String getDocumentPassword() {
        return documentPassword;
    }

    public void setDocumentPassword(String documentPassword) {
        this.documentPassword = documentPassword;
    }

    /**
     * True only for the two in-memory stream forms; FILE and ENCRYPTED_FILE both give false.
     */
    public boolean isConfidentialDocumentAndOffDisk() {
        return (dataType == DataType.STREAM || dataType == DataType.ENCRYPTED_STREAM);
    }

    public boolean isEncryptedFile() {
        return (dataType == DataType.ENCRYPTED_FILE);
    }

    /**
     * Turns a null field into FILE before returning it; writeToParcel relies on this so name() is
     * never called on null.
     */
    public DataType getDataType() {
        if (dataType == null) {
            dataType = DataType.FILE;
        }
        return dataType;
    }

    /**
     * Null maps to FILE, so after this setter the field is never null.
     */
    public void setDataType(DataType dataType) {
        this.dataType = (dataType == null ? DataType.FILE : dataType);
    }

    public String getDocumentRemoteAddress() {
        return documentRemoteAddress;
    }

    public void setDocumentRemoteAddress(String documentRemoteAddress) {
        this.documentRemoteAddress = documentRemoteAddress;
    }

    public String getDocumentLocalAddress() {
        return documentLocalAddress;
    }

    public void setDocumentLocalAddress(String documentLocalAddress) {
        this.documentLocalAddress = documentLocalAddress;
    }

    public String getDocumentUploadAddress() {
        return documentUploadAddress;
    }

    public void setDocumentUploadAddress(String documentUploadAddress) {
        this.documentUploadAddress = documentUploadAddress;
    }

    public boolean isKeepOriginalName() {
        return keepOriginalName;
    }

    public void setKeepOriginalName(boolean keepOriginalName) {
        this.keepOriginalName = keepOriginalName;
    }

    /**
     * Logs the notice at error level on every read, so calling this in a loop floods the log.
     */
    @Deprecated
    public boolean isDeleteFileAfterUploadComplete() {
        deprecated("删除文档操作已经不建议使用。请在文档关闭事件中自行处理文档。");
        return deleteFileAfterUploadComplete;
    }

    @Deprecated
    public void setDeleteFileAfterUploadComplete(boolean deleteFileAfterUploadComplete) {
        this.deleteFileAfterUploadComplete = deleteFileAfterUploadComplete;
        deprecated("删除文档操作已经不建议使用。请在文档关闭事件中自行处理文档。");
    }

    /**
     * Writes the message to the Android error log under a fixed tag; it does not throw, so
     * deprecated members still work.
     */
    private void deprecated(String message) {
        Log.e("示例厂商", message);
    }

    /**
     * The getter and setter for retry both log a notice and then behave as plain accessors.
     */
    public boolean isRetryOnUploadFailed() {
        deprecated("自动重传已经作为默认行为加入到SDK中。");
        return retryOnUploadFailed;
    }

    public void setRetryOnUploadFailed(boolean retryOnUploadFailed) {
        deprecated("自动重传已经作为默认行为加入到SDK中。");
        this.retryOnUploadFailed = retryOnUploadFailed;
    }

    public int getDocumentUploadFailedRetryTimes() {
        deprecated("自动重传已经作为默认行为加入到SDK中。");
        return documentUploadFailedRetryTimes;
    }

    public void setDocumentUploadFailedRetryTimes(int documentUploadFailedRetryTimes) {
        deprecated("自动重传已经作为默认行为加入到SDK中。");
        this.documentUploadFailedRetryTimes = documentUploadFailedRetryTimes;
    }

    public boolean isUploadToDominoServer() {
        return uploadToDominoServer;
    }

    public void setUploadToDominoServer(boolean uploadToDominoServer) {
        this.uploadToDominoServer = uploadToDominoServer;
    }

    public FTPUploadingConfig getFtpUploadingConfig() {
        return ftpUploadingConfig;
    }

    public void setFtpUploadingConfig(FTPUploadingConfig ftpUploadingConfig) {
        this.ftpUploadingConfig = ftpUploadingConfig;
    }

    /**
     * The broadcast getters log nothing; only the matching setters log the deprecation notice.
     */
    public int getSendBroadcastOnUploadBegins() {
        return sendBroadcastOnUploadBegins;
    }

    @Deprecated
    public void setSendBroadcastOnUploadBegins(int sendBroadcastOnUploadBegins) {
        deprecated("上传广播已经作为默认行为加入到SDK中。");
        this.sendBroadcastOnUploadBegins = sendBroadcastOnUploadBegins;
    }

    public int getSendBroadcastOnUploadFailed() {
        return sendBroadcastOnUploadFailed;
    }

    @Deprecated
    public void setSendBroadcastOnUploadFailed(int sendBroadcastOnUploadFailed) {
        deprecated("上传广播已经作为默认行为加入到SDK中。");
        this.sendBroadcastOnUploadFailed = sendBroadcastOnUploadFailed;
    }

    public int getSendBroadcastOnUploadComplete() {
        return sendBroadcastOnUploadComplete;
    }

    @Deprecated
    public void setSendBroadcastOnUploadComplete(int sendBroadcastOnUploadComplete) {
        deprecated("上传广播已经作为默认行为加入到SDK中。");
        this.sendBroadcastOnUploadComplete = sendBroadcastOnUploadComplete;
    }

    public int getSendBroadcastOnDownloadFailed() {
        return sendBroadcastOnDownloadFailed;
    }

    @Deprecated
    public void setSendBroadcastOnDownloadFailed(int sendBroadcastOnDownloadFailed) {
        deprecated("下载广播已经作为默认行为加入到SDK中。");
        this.sendBroadcastOnDownloadFailed = sendBroadcastOnDownloadFailed;
    }

    public int getSendBroadcastOnDownloadComplete() {
        return sendBroadcastOnDownloadComplete;
    }

    @Deprecated
    public void setSendBroadcastOnDownloadComplete(int sendBroadcastOnDownloadComplete) {
        deprecated("下载广播已经作为默认行为加入到SDK中。");
        this.sendBroadcastOnDownloadComplete = sendBroadcastOnDownloadComplete;
    }

    /**
     * FTP upload mode is chosen only by whether a config is set, not by any separate flag.
     */
    public boolean isUploadToFTPServer() {
        return ftpUploadingConfig != null;
    }

    public String buildUploadAddress() {
        if (isUploadToFTPServer()) {
            return "ftp://" + ftpUploadingConfig.getServerAddress() + ":" + ftpUploadingConfig.getServerPort() + "/" + ftpUploadingConfig.getServerFolder();
        } else {
            return documentUploadAddress;
        }
    }

    public enum LaunchType {
        LOCAL, REMOTE
    }

    /**
     * Each constant stores a numeric id; createFromId maps ids 0 to 2 back to constants, while the
     * parcel uses ordinal(), which is a different numbering (UNKNOWN has id -1 but ordinal 0).
     */
    public enum SourceType {
        UNKNOWN(-1),
        LOCAL(0),
        REMOTE(1),
        NEW(2);
        int mID = -1;

        SourceType(int ID) {
            this.mID = ID;
        }

        /**
         * Ignores case and surrounding spaces; null or blank gives UNKNOWN, and any other
         * unmatched text, such as "foo", gives LOCAL rather than UNKNOWN.
         */
        public static SourceType fromName(String name) {
            if (name == null || name.trim().equals("")) {
                return UNKNOWN;
            }
            if (name.trim().toUpperCase().equals("NEW")) {
                return NEW;
            } else if (name.trim().toUpperCase().equals("REMOTE")) {
                return REMOTE;
            } else {
                return LOCAL;
            }
        }

        /**
         * Only ids 0, 1 and 2 are accepted; -1, which is UNKNOWN's id, throws like any other
         * value.
         */
        public static SourceType createFromId(int id) {
            switch (id) {
                case 0:
                    return LOCAL;
                case 1:
                    return REMOTE;
                case 2:
                    return NEW;
                default:
                    throw new IllegalArgumentException("invalid Source Type id:" + id);
            }

        }

        /**
         * Exact, case-sensitive check that accepts only "LOCAL" and "REMOTE", so "NEW" and "local"
         * are both invalid; the name must not be null.
         */
        public static boolean valid(String name) {
            return name.equals("LOCAL") || name.equals("REMOTE");
        }

        @Override
        public String toString() {
            return name();
        }
    }

    public enum SourceChannel {
        UEX_PLUGIN, CORDOVA_PLUGIN, DOCUMENT_FLOW, IOS_WEBVIEWER_PLUGIN, ANDROID_WEBVIEWER_PLUGIN, NATIVE;

        /**
         * Trims and upper-cases the input before comparing it; null, blank or unrecognised text
         * all give NATIVE, and "cordova_plugin " gives CORDOVA_PLUGIN.
         */
        public static SourceChannel typeOf(String channelType) {
            if (channelType == null || channelType.trim().length() == 0) {
                return NATIVE;
            }
            String upperName = channelType.trim().toUpperCase();
            if (upperName.equals("UEX_PLUGIN")) {
                return UEX_PLUGIN;
            } else if (upperName.equals("CORDOVA_PLUGIN")) {
                return CORDOVA_PLUGIN;
            } else if (upperName.equals("DOCUMENT_FLOW")) {
                return DOCUMENT_FLOW;
            } else if (upperName.equals("IOS_WEBVIEWER_PLUGIN")) {
                return IOS_WEBVIEWER_PLUGIN;
            } else if (upperName.equals("ANDROID_WEBVIEWER_PLUGIN")) {
                return ANDROID_WEBVIEWER_PLUGIN;
            } else {
                return NATIVE;
            }
        }
    }


    @Deprecated
    public enum OfficeFileType {
        UNKNOWN
    }

    /**
     * The suffix is appended to a base file suffix: empty for COMPATIBLE and "x" for LATEST.
     */
    public enum OfficeVersion {
        COMPATIBLE("Microsoft Office 2003兼容格式文档", ""),
        LATEST("Microsoft Office 2007及以后的版本文档", "x");
        private String description;
        private String suffix;

        OfficeVersion(String description, String suffix) {
            this.description = description;
            this.suffix = suffix;
        }

        /**
         * Only blank input or "COMPATIBLE" in any case gives COMPATIBLE; every other string,
         * including misspellings, gives LATEST.
         */
        public static OfficeVersion fromName(String name) {
            if (name == null || name.trim().length() == 0) {
                return COMPATIBLE;
            }
            if (name.trim().toUpperCase().equals("COMPATIBLE")) {
                return COMPATIBLE;
            } else {
                return LATEST;
            }
        }

        public String getDescription() {
            return description;
        }

        public String getSuffix() {
            return suffix;
        }

        /**
         * Adds this version's suffix to the one given: ".doc" with LATEST becomes ".docx" and
         * gives WORD_X; with COMPATIBLE it stays ".doc" and gives WORD. The argument must already
         * carry its leading dot.
         */
        public RawFileType toRawFileType(String suffix) {
            return RawFileType.fromSuffix(suffix + this.suffix);
        }
    }

    /**
     * Each constant pairs a dotted lowercase suffix with a display name; FOLDER alone has a null
     * suffix.
     */
    public enum RawFileType {
        UNKNOWN(".tmp", "临时文件"),

        TXT(".txt", "Text 文本文档"),

        WORD(".doc", "微软 Office 文档"),
        EXCEL(".xls", "微软电子表格文档"),
        POWER_POINT(".ppt", "微软演示文档"),

        WORD_X(".docx", "微软 Office 文档"),
        EXCEL_X(".xlsx", "微软电子表格文档"),
        POWER_POINT_X(".pptx", "微软演示文档"),

        PDF(".pdf", "PDF 便携式文档"),

        PNG(".png", "PNG 图像文档"),

        JPG(".jpg", "JPEG 图像文档"),
        JPEG(".jpeg", "JPEG 图像文档"),
        BMP(".bmp", "BMP 图像文档"),
        TIFF(".tiff", "TIFF 图像文档"),
        TIF(".tif", "TIFF 图像文档"),

        APK(".apk", "Android 应用"),

        ZIP(".zip", "压缩文档"),
        RAR(".rar", "压缩文档"),
        PFX(".pfx", "电子证书文档"),

        STROKES(".strokes", "用户批注文档"),

        FOLDER(null, "文件夹");

        private String suffix;
        private String typeName;

        RawFileType(String suffix, String typeName) {
            this.suffix = suffix;
            this.typeName = typeName;
        }

        /**
         * Needs the exact lowercase suffix with its dot: ".PDF" or "pdf" gives UNKNOWN, and null
         * gives FOLDER. UNKNOWN's own ".tmp" is not listed, so it also falls to UNKNOWN.
         */
        public static RawFileType fromSuffix(String suffix) {
            if (suffix == null) {
                return FOLDER;
            }
            if (suffix.equals(".txt")) {
                return TXT;
            } else if (suffix.equals(".doc")) {
                return WORD;
            } else if (suffix.equals(".docx")) {
                return WORD_X;
            } else if (suffix.equals(".xls")) {
                return EXCEL;
            } else if (suffix.equals(".xlsx")) {
                return EXCEL_X;
            } else if (suffix.equals(".ppt")) {
                return POWER_POINT;
            } else if (suffix.equals(".pptx")) {
                return POWER_POINT_X;
            } else if (suffix.equals(".pdf")) {
                return PDF;
            } else if (suffix.equals(".apk")) {
                return APK;
            } else if (suffix.equals(".zip")) {
                return ZIP;
            } else if (suffix.equals(".rar")) {
                return RAR;
            } else if (suffix.equals(".png")) {
                return PNG;
            } else if (suffix.equals(".jpg")) {
                return JPG;
            } else if (suffix.equals(".jpeg")) {
                return JPEG;
            } else if (suffix.equals(".bmp")) {
                return BMP;
            } else if (suffix.equals(".tiff")) {
                return TIFF;
            } else if (suffix.equals(".tif")) {
                return TIF;
            } else if (suffix.equals(".strokes")) {
                return STROKES;
            } else {
                return UNKNOWN;
            }
        }

        public String getSuffix() {
            return suffix;
        }

        public String getTypeName() {
            return typeName;
        }

        /**
         * Only .doc, .xls and .ppt give COMPATIBLE; every other type, PDF and images included,
         * gives LATEST.
         */
        public OfficeVersion toOfficeVersion() {
            if (suffix.equals(".doc") || suffix.equals(".xls") || suffix.equals(".ppt")) {
                return OfficeVersion.COMPATIBLE;
            } else {
                return OfficeVersion.LATEST;
            }
        }

        /**
         * Checks for null first, so FOLDER returns false instead of failing.
         */
        public boolean isImageFile() {
            return suffix != null
                    && (suffix.equals(".png")
                    || suffix.equals(".jpg")
                    || suffix.equals(".jpeg")
                    || suffix.equals(".bmp")
                    || suffix.equals(".tiff")
                    || suffix.equals(".tif"));
        }

        /**
         * Covers both the older and newer suffix forms of the three document kinds; null-safe like
         * isImageFile.
         */
        public boolean isMSOfficeFile() {
            return suffix != null
                    && (suffix.equals(".doc")
                    || suffix.equals(".docx")
                    || suffix.equals(".xls")
                    || suffix.equals(".xlsx")
                    || suffix.equals(".ppt")
                    || suffix.equals(".pptx"));
        }
    }

    /**
     * Each constant pairs a dotted suffix with a MIME type; JFIF and JFIF_TBNL share both values.
     */
    public enum ImageFileType {
        PNG(".png", "image/png"),
        JPG(".jpg", "image/jpeg"),
        BMP(".bmp", "application/x-bmp"),

        TIFF(".tiff", "image/tiff"),
        JFIF(".jfif", "image/jpeg"),
        JFIF_TBNL(".jfif", "image/jpeg");

        private final String type;
        private final String mimeType;

        ImageFileType(String type, String mimeType) {
            this.type = type;
            this.mimeType = mimeType;
        }

        /**
         * Matches exact lowercase suffixes; ".jfif" always gives JFIF, never JFIF_TBNL, and
         * unlisted suffixes such as ".jpeg" give null. The type must not be null.
         */
        public static ImageFileType fromType(String type) {
            if (type.equals(".png")) {
                return PNG;
            } else if (type.equals(".jpg")) {
                return JPG;
            } else if (type.equals(".bmp")) {
                return BMP;
            } else if (type.equals(".tiff")) {
                return TIFF;
            } else if (type.equals(".jfif")) {
                return JFIF;
            } else {
                return null;
            }
        }

        /**
         * Accepts three spellings of the bmp MIME type, and "image/jpeg" always maps to JPG, not
         * JFIF; unknown types give null, so callers must check.
         */
        public static ImageFileType fromMimeType(String mimeType) {
            if (mimeType.equals("image/png")) {
                return PNG;
            } else if (mimeType.equals("image/jpeg")) {
                return JPG;
            } else if (mimeType.equals("image/x-ms-bmp")
                    || mimeType.equals("image/x-bmp")
                    || mimeType.equals("image/bmp")) {
                return BMP;
            } else if (mimeType.equals("image/tiff")) {
                return TIFF;
            } else {
                return null;
            }
        }

        /**
         * Looks at the suffix rather than the constant, so both JFIF constants give
         * RawFileType.UNKNOWN.
         */
        public RawFileType toRawFileType() {
            if (type.equals(".png")) {
                return RawFileType.PNG;
            } else if (type.equals(".jpg")) {
                return RawFileType.JPG;
            } else if (type.equals(".bmp")) {
                return RawFileType.BMP;
            } else if (type.equals(".tiff")) {
                return RawFileType.TIFF;
            } else {
                return RawFileType.UNKNOWN;
            }
        }

        public String getType() {
            return type;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    public enum ImageFormat {
        JPEG, PNG, BMP24, BMP24GRAY, BMP8GRAY, BMP1
    }

    /**
     * Each constant carries a fixed numeric code from 0 to 3, which getType returns.
     */
    public enum DocType {
        MSO(0),
        PDF(1),
        IMAGE(2),
        OTHER(3);

        private int type;

        DocType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Four forms of document data, each with a display name returned by getTypeName.
     */
    public enum DataType {
        STREAM("文档数据流"),
        FILE("磁盘文件"),
        ENCRYPTED_STREAM("加密的文档数据流"),
        ENCRYPTED_FILE("加密的磁盘文件");

        private String typeName;

        DataType(String typeName) {
            this.typeName = typeName;
        }

        /**
         * Trims and upper-cases the input, so " stream" gives STREAM; null, blank and unknown
         * names all give FILE. The Parcel constructor uses valueOf instead and does not use this
         * lenient lookup.
         */
        public static DataType nameOf(String name) {
            if (name == null || name.trim().equals("")) {
                return FILE;
            }

            switch (name.trim().toUpperCase()) {
                case "STREAM":
                    return STREAM;
                case "ENCRYPTED_STREAM":
                    return ENCRYPTED_STREAM;
                case "ENCRYPTED_FILE":
                    return ENCRYPTED_FILE;
                case "FILE":
                default:
                    return FILE;
            }
        }

        public String getTypeName() {
            return typeName;
        }
    }

    /**
     * A non-static inner class, so each instance needs an enclosing Params object in order to be
     * created.
     */
    public class ImageOptions {
        public boolean saveAsEnabled;
    }

    /**
     * Required by Parcelable; createFromParcel hands the parcel to the protected constructor,
     * which rebuilds every field.
     */
    public static final Creator<Params> CREATOR = new Creator<Params>() {
        @Override
        public Params createFromParcel(Parcel in) {
            return new Params(in);
        }

        @Override
        public Params[] newArray(int size) {
            return new Params[size];
        }
    };

    /**
     * ********** 以下是序列化和反序列化处理代码块 ********************
     */
    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes -1 for a null enum and the ordinal otherwise; the matching read in the Parcel
        // constructor turns -1 back into null.
        dest.writeInt(officeVersion == null ? -1 : officeVersion.ordinal());
        dest.writeTypedList(bookmarkReplacements);
        dest.writeTypedList(attachments);
        dest.writeInt(rawFileType == null ? -1 : rawFileType.ordinal());
        dest.writeInt(sourceType == null ? -1 : sourceType.ordinal());
        dest.writeInt(sourceChannel == null ? -1 : sourceChannel.ordinal());
        dest.writeString(sessionUser);
        dest.writeString(viewMode);
        dest.writeString(documentId);
        dest.writeString(documentTitle);
        // Goes through getDataType so a null field is written as FILE rather than failing on
        // name().
        dest.writeString(getDataType().name());
        dest.writeString(documentPassword);
        dest.writeString(documentRemoteAddress);
        dest.writeString(documentLocalAddress);
        dest.writeString(documentUploadAddress);
        dest.writeByte((byte) (keepOriginalName ? 1 : 0));
        dest.writeByte((byte) (deleteFileAfterUploadComplete ? 1 : 0));
        dest.writeByte((byte) (retryOnUploadFailed ? 1 : 0));
        dest.writeInt(documentUploadFailedRetryTimes);
        dest.writeByte((byte) (uploadToDominoServer ? 1 : 0));
        dest.writeParcelable(ftpUploadingConfig, flags);
        dest.writeInt(sendBroadcastOnUploadBegins);
        dest.writeInt(sendBroadcastOnUploadFailed);
        dest.writeInt(sendBroadcastOnUploadComplete);
        dest.writeInt(sendBroadcastOnDownloadFailed);
        dest.writeInt(sendBroadcastOnDownloadComplete);
        dest.writeString(watermark);
        dest.writeInt(watermarkColor);
        dest.writeInt(inkColor);
        dest.writeFloat(inkWidth);
    }

    @Override
    public Params copy() {
        Params copy = new Params();
        copy.officeVersion = this.officeVersion;
        // The lists and the FTP config are shared by reference, so adding an attachment through
        // the copy also changes the original.
        copy.bookmarkReplacements = this.bookmarkReplacements;
        copy.attachments = this.attachments;
        copy.rawFileType = this.rawFileType;
        copy.sourceType = this.sourceType;
        copy.sourceChannel = this.sourceChannel;
        copy.sessionUser = this.sessionUser;
        copy.viewMode = this.viewMode;
        copy.documentId = this.documentId;
        copy.documentTitle = this.documentTitle;
        copy.dataType = this.dataType;
        copy.documentPassword = this.documentPassword;
        copy.documentRemoteAddress = this.documentRemoteAddress;
        copy.documentLocalAddress = this.documentLocalAddress;
        copy.documentUploadAddress = this.documentUploadAddress;
        copy.keepOriginalName = this.keepOriginalName;
        copy.deleteFileAfterUploadComplete = this.deleteFileAfterUploadComplete;
        copy.retryOnUploadFailed = this.retryOnUploadFailed;
        copy.documentUploadFailedRetryTimes = this.documentUploadFailedRetryTimes;
        copy.uploadToDominoServer = this.uploadToDominoServer;
        copy.ftpUploadingConfig = this.ftpUploadingConfig;
        copy.sendBroadcastOnUploadBegins = this.sendBroadcastOnUploadBegins;
        copy.sendBroadcastOnUploadFailed = this.sendBroadcastOnUploadFailed;
        copy.sendBroadcastOnUploadComplete = this.sendBroadcastOnUploadComplete;
        copy.sendBroadcastOnDownloadFailed = this.sendBroadcastOnDownloadFailed;
        copy.sendBroadcastOnDownloadComplete = this.sendBroadcastOnDownloadComplete;
        copy.watermark = this.watermark;
        copy.watermarkColor = this.watermarkColor;
        copy.inkColor = this.inkColor;
        copy.inkWidth = this.inkWidth;
        return copy;
    }

}
