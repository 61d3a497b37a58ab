/*
 * Stores one correction record as plain fields and offers two independent encodings: an Android
 * Parcel form and a big-endian DataOutputStream byte form. The layouts are not interchangeable,
 * since the parcel uses Parcel string and byte-array encodings while toByteArray uses modified
 * UTF-8 and an explicit length prefix. read fills an existing instance in place, so a caller first
 * creates one with the no-argument constructor.
 */
package com.evtania.app.pdf;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * 印章的一条更正记录：更正前的位置、大小、用户、时间和附加数据。
 * <p>字节格式（toByteArray/read）：x、y、width、height 四个 int，userName（UTF），time（long），
 * extrasType（int），extras 长度（int，0 表示无）及其字节。
 */
public class PDFStampCorrectionInfo implements Parcelable {

    private int x;
    private int y;
    private int width;
    private int height;
    private String userName;
    private long time;
    private int extrasType;
    private byte[] extras;

    public PDFStampCorrectionInfo() {
    }

    /**
     * Stores the extras array reference as given, so later changes to that array show up in this
     * record.
     */
    public PDFStampCorrectionInfo(int x, int y, int width, int height, String userName,
                                  long time, int extrasType, byte[] extras) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.userName = userName;
        this.time = time;
        this.extrasType = extrasType;
        this.extras = extras;
    }

    /**
     * Field order must match writeToParcel exactly.
     */
    protected PDFStampCorrectionInfo(Parcel in) {
        x = in.readInt();
        y = in.readInt();
        width = in.readInt();
        height = in.readInt();
        userName = in.readString();
        time = in.readLong();
        extrasType = in.readInt();
        extras = in.createByteArray();
    }

    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(x);
        dos.writeInt(y);
        dos.writeInt(width);
        dos.writeInt(height);
        // A null userName is written as an empty string, so after read it comes back as "" rather
        // than null; writeUTF throws UTFDataFormatException when the encoded name exceeds 65535
        // bytes.
        dos.writeUTF(userName == null ? "" : userName);
        dos.writeLong(time);
        dos.writeInt(extrasType);
        // Null and empty extras both become length 0, and read turns length 0 back into null.
        if (extras != null) {
            dos.writeInt(extras.length);
            dos.write(extras, 0, extras.length);
        } else {
            dos.writeInt(0);
        }
        dos.flush();
        return baos.toByteArray();
    }

    /**
     * Overwrites every field from data; if data ends early an EOFException is thrown and the
     * fields read before that point keep their new values.
     */
    public void read(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        x = dis.readInt();
        y = dis.readInt();
        width = dis.readInt();
        height = dis.readInt();
        userName = dis.readUTF();
        time = dis.readLong();
        extrasType = dis.readInt();
        int extrasCount = dis.readInt();
        // A negative length is rejected before any allocation.
        if (extrasCount < 0) {
            throw new IOException("Invalid length: " + extrasCount);
        }
        // Comparing with the remaining byte count first keeps a corrupt length such as 0x7FFFFFFF
        // from allocating a huge array; any bytes after extras are ignored.
        if (extrasCount > bais.available()) {
            throw new EOFException();
        }
        // Reset so a previous extras value does not survive when the record carries none.
        extras = null;
        if (extrasCount > 0) {
            extras = new byte[extrasCount];
            dis.readFully(extras, 0, extrasCount);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(width);
        dest.writeInt(height);
        // Parcel encodes null strings and arrays, so unlike toByteArray a null userName or extras
        // comes back as null.
        dest.writeString(userName);
        dest.writeLong(time);
        dest.writeInt(extrasType);
        dest.writeByteArray(extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PDFStampCorrectionInfo> CREATOR = new Creator<PDFStampCorrectionInfo>() {
        @Override
        public PDFStampCorrectionInfo createFromParcel(Parcel in) {
            return new PDFStampCorrectionInfo(in);
        }

        @Override
        public PDFStampCorrectionInfo[] newArray(int size) {
            return new PDFStampCorrectionInfo[size];
        }
    };
}
