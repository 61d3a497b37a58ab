/*
 * Describes one document: identifiers, name, type strings, a local path, a server path and an
 * upload URL, passed between components as a Parcel or through Java serialization. fileType is
 * kept as a raw string and is turned into a Params.RawFileType only when it is read, so
 * getFileType and getRawFileType both need it to name an enum constant. The Parcel constructor and
 * writeToParcel share one field order, which is not the constructor's argument order.
 */
package com.evtania.app.vm;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.support.Params;

import java.io.Serializable;

@SuppressWarnings("unused")
public class DocumentSession implements Serializable, Parcelable {
    private int id;

    private String fileId;

    private String fileName;

    private String fileType;

    private String dataType;

    private String filePath;

    private String serverPath;

    private String uploadUrl;

    public DocumentSession() {

    }

    /**
     * Delegates with id 0, so every session built this way has id 0 until setId is called.
     */
    public DocumentSession(String fileId, String fileName,
                           String fileType, String dataType,
                           String filePath,
                           String serverPath,
                           String uploadUrl) {
        this(0, fileId, fileName, fileType, dataType, filePath, serverPath, uploadUrl);
    }

    public DocumentSession(int id, String fileId, String fileName,
                           String fileType, String dataType,
                           String filePath,
                           String serverPath,
                           String uploadUrl) {
        this.id = id;
        this.fileId = fileId;
        this.fileName = fileName;
        this.fileType = fileType;
        this.dataType = dataType;
        this.filePath = filePath;
        this.serverPath = serverPath;
        this.uploadUrl = uploadUrl;
    }

    /**
     * filePath is read before dataType, matching writeToParcel rather than the order the fields
     * are declared in. Both methods must keep the same order, or these two strings swap on the
     * receiving side.
     */
    protected DocumentSession(Parcel in) {
        id = in.readInt();
        fileId = in.readString();
        fileName = in.readString();
        fileType = in.readString();
        filePath = in.readString();
        dataType = in.readString();
        serverPath = in.readString();
        uploadUrl = in.readString();
    }

    public static final Creator<DocumentSession> CREATOR = new Creator<DocumentSession>() {
        @Override
        public DocumentSession createFromParcel(Parcel in) {
            return new DocumentSession(in);
        }

        @Override
        public DocumentSession[] newArray(int size) {
            return new DocumentSession[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Goes through getRawFileType, so a null fileType returns "UNKNOWN" rather than null, and any
     * other stored value returns that constant's name. A value that is not the name of a constant
     * makes valueOf throw IllegalArgumentException.
     */
    public String getFileType() {
        return this.getRawFileType().name();
    }

    /**
     * Stores the string without checking it; a bad name only fails later, when a getter converts
     * it.
     */
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    private Params.RawFileType rawFileType() {
        if (this.fileType == null) {
            return Params.RawFileType.UNKNOWN;
        }

        return Params.RawFileType.valueOf(this.fileType);
    }

    /**
     * Matching is exact and case-sensitive, as Enum.valueOf requires. A null fileType maps to
     * UNKNOWN instead of throwing.
     */
    public Params.RawFileType getRawFileType() {
        if (this.fileType == null) {
            return Params.RawFileType.UNKNOWN;
        }

        return Params.RawFileType.valueOf(this.fileType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(fileId);
        dest.writeString(fileName);
        dest.writeString(fileType);
        dest.writeString(filePath);
        dest.writeString(dataType);
        dest.writeString(serverPath);
        dest.writeString(uploadUrl);
    }

    @Override
    public String toString() {
        // Prints the stored fileType string, not the converted enum. A null therefore shows as
        // null here, while getFileType reports UNKNOWN.
        return "DocumentSession{" +
                "id=" + id +
                ", fileId='" + fileId + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileType='" + fileType + '\'' +
                ", dataType='" + dataType + '\'' +
                ", filePath='" + filePath + '\'' +
                ", serverPath='" + serverPath + '\'' +
                ", uploadUrl='" + uploadUrl + '\'' +
                '}';
    }
}
