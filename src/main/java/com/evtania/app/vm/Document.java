/*
 * Holds one recent document's data exactly as given at construction. There are no setters, so any
 * change needs a new instance. The dates are kept as the strings passed in, unparsed and
 * unchecked, and any field may be null.
 */
package com.evtania.app.vm;

/**
 * 最近打开的文档
 */
public class Document {

    private long id;
    private String title;
    private String localPath;
    private String docType;
    private boolean stared;
    private String remoteUrl;
    private String uploadUrl;
    private String createDate;
    private String lastModifiedDate;
    private String lastOpenDate;

    /**
     * Takes every value as given, with no checks. Several adjacent String parameters (URLs and
     * dates) share a type, so swapping two of them compiles without error; the argument order must
     * match this list.
     */
    public Document(long id, String title, String localPath, String docType, boolean stared,
                    String remoteUrl, String uploadUrl, String createDate,
                    String lastModifiedDate, String lastOpenDate) {
        this.id = id;
        this.title = title;
        this.localPath = localPath;
        this.docType = docType;
        this.stared = stared;
        this.remoteUrl = remoteUrl;
        this.uploadUrl = uploadUrl;
        this.createDate = createDate;
        this.lastModifiedDate = lastModifiedDate;
        this.lastOpenDate = lastOpenDate;
    }

    public String getTitle() {
        return title;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getDocType() {
        return docType;
    }

    public boolean isStared() {
        return stared;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    public String getLastOpenDate() {
        return lastOpenDate;
    }
}
