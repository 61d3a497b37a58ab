/*
 * Holds the login, password, server address, port, folder and permission string used for FTP
 * uploading. It copies them through either an Android Parcel or a data stream. Both pairs of
 * methods write and read the fields in one fixed order, which must stay identical between writer
 * and reader.
 */
package com.evtania.app.support;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FTPUploadingConfig implements Parcelable {
    private String login;
    private String password;

    private String serverAddress;
    private int serverPort;

    private String serverFolder;

    private String createdDirectoriesPermissions;

    public FTPUploadingConfig() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding a field means changing both.
     */
    protected FTPUploadingConfig(Parcel in) {
        login = in.readString();
        password = in.readString();
        serverAddress = in.readString();
        serverPort = in.readInt();
        serverFolder = in.readString();
        createdDirectoriesPermissions = in.readString();
    }

    /**
     * Required by Parcelable so the receiving side can rebuild instances and arrays.
     */
    public static final Creator<FTPUploadingConfig> CREATOR = new Creator<FTPUploadingConfig>() {
        @Override
        public FTPUploadingConfig createFromParcel(Parcel in) {
            return new FTPUploadingConfig(in);
        }

        @Override
        public FTPUploadingConfig[] newArray(int size) {
            return new FTPUploadingConfig[size];
        }
    };

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getServerFolder() {
        return serverFolder;
    }

    public void setServerFolder(String serverFolder) {
        this.serverFolder = serverFolder;
    }

    public String getCreatedDirectoriesPermissions() {
        return createdDirectoriesPermissions;
    }

    public void setCreatedDirectoriesPermissions(String createdDirectoriesPermissions) {
        this.createdDirectoriesPermissions = createdDirectoriesPermissions;
    }

    /**
     * Zero, since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(login);
        dest.writeString(password);
        dest.writeString(serverAddress);
        dest.writeInt(serverPort);
        dest.writeString(serverFolder);
        dest.writeString(createdDirectoriesPermissions);
    }

    /**
     * Counterpart of write with the same field order. Truncated input makes readUTF or readInt
     * throw EOFException, so no partly filled object is returned.
     */
    public static FTPUploadingConfig read(DataInputStream is) throws IOException {
        FTPUploadingConfig config = new FTPUploadingConfig();
        config.setLogin(is.readUTF());
        config.setPassword(is.readUTF());
        config.setServerAddress(is.readUTF());
        config.setServerPort(is.readInt());
        config.setServerFolder(is.readUTF());
        config.setCreatedDirectoriesPermissions(is.readUTF());
        return config;
    }

    /**
     * Unlike Parcel.writeString, writeUTF throws NullPointerException on null, so every string
     * field must be set before calling. Each string is limited to 65535 encoded bytes.
     */
    public void write(DataOutputStream os) throws IOException {
        os.writeUTF(login);
        os.writeUTF(password);
        os.writeUTF(serverAddress);
        os.writeInt(serverPort);
        os.writeUTF(serverFolder);
        os.writeUTF(createdDirectoriesPermissions);
    }
}
