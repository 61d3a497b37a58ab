/*
 * Holds one stamp record (user, time, password, placement rectangle, user-defined queries and
 * labels, typed extra bytes and correction records) and moves it in two independent forms. The
 * Parcel constructor and writeToParcel copy every field in one fixed order. toByteArray and read
 * instead use a big-endian DataOutputStream/DataInputStream layout, and the tail of that layout is
 * present only when id equals VERSION_7's value. Inside that layout each correction is nested as a
 * length-prefixed byte array produced by PDFStampCorrectionInfo, and asCorrection turns the stamp
 * itself into such a record.
 */
package com.evtania.app.pdf;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class PDFStampData implements Parcelable {

    /**
     * Codes for the leading long of the byte form; only VERSION_7's value enables the extended
     * fields in toByteArray and read.
     */
    public enum ID {

        DEPRECATED(0L), VERSION_7(7L);

        private long value;

        ID(long v) {
            this.value = v;
        }

        public long getValue() {
            return value;
        }
    }

    public PDFStampData() {
    }

    @SuppressWarnings("WeakerAccess")
    protected PDFStampData(Parcel in) {
        // Same order as writeToParcel, which differs from the byte form's order (userName,
        // password, time), so each pair must be changed on its own.
        id = in.readLong();
        userName = in.readString();
        time = in.readLong();
        password = in.readString();
        x = in.readInt();
        y = in.readInt();
        width = in.readInt();
        height = in.readInt();
        userDefinedQueries = in.readString();
        userDefinedLabels = in.readString();
        extrasType = in.readInt();
        extras = in.createByteArray();
        corrections = in.createTypedArray(PDFStampCorrectionInfo.CREATOR);
    }

    public static final Creator<PDFStampData> CREATOR = new Creator<PDFStampData>() {
        @Override
        public PDFStampData createFromParcel(Parcel in) {
            return new PDFStampData(in);
        }

        @Override
        public PDFStampData[] newArray(int size) {
            return new PDFStampData[size];
        }
    };

    /**
     * Format version of the serialized data.
     */
    private long id = ID.VERSION_7.getValue();

    private String userName;

    /**
     * Time stamp.
     */
    private long time;

    private String password;

    private int x;

    private int y;

    /**
     * With x and y this is the placement passed to asCorrection; empty() sets all four to -1.
     */
    private int width, height;

    /**
     * The queries that user provided.
     */
    private String userDefinedQueries;

    /**
     * The user-defined labels corresponding to the user-defined queries.
     */
    private String userDefinedLabels;

    /**
     * The type of the 'extras' field.
     */
    private int extrasType = 1;

    /**
     * Store the 'Seal stamp relevant' data
     */
    private transient byte[] extras;

    /**
     * Store the unlocked revisions.
     */
    private PDFStampCorrectionInfo[] corrections;

    /**
     * There is no setter: id changes only in read, which takes it from the data, and in empty(),
     * which sets it back to VERSION_7.
     */
    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getUserDefinedQueries() {
        return userDefinedQueries;
    }

    public void setUserDefinedQueries(String userDefinedQueries) {
        this.userDefinedQueries = userDefinedQueries;
    }

    public String getUserDefinedLabels() {
        return userDefinedLabels;
    }

    public void setUserDefinedLabels(String userDefinedLabels) {
        this.userDefinedLabels = userDefinedLabels;
    }

    public int getExtrasType() {
        return extrasType;
    }

    public void setExtrasType(int extrasType) {
        this.extrasType = extrasType;
    }

    public byte[] getExtras() {
        return extras;
    }

    public void setExtras(byte[] extras) {
        this.extras = extras;
    }

    public PDFStampCorrectionInfo[] getCorrections() {
        return corrections;
    }

    public void setCorrections(PDFStampCorrectionInfo[] corrections) {
        this.corrections = corrections;
    }

    /**
     * Resets every field to a sentinel: -1 for numbers and extrasType, null for references, and
     * empty strings for queries and labels. An emptied instance encodes to 52 bytes: 8 for id, 2
     * each for the empty userName and password, 8 for time, 16 for the four ints, 2 each for
     * queries and labels, and 4 each for extrasType, extras length and correction count.
     */
    public void empty() {
        this.setExtrasType(-1);
        this.setExtras(null);
        this.setPassword(null);
        this.setHeight(-1);
        this.setWidth(-1);
        this.setUserName(null);
        this.setCorrections(null);
        this.setUserDefinedQueries("");
        this.setUserDefinedLabels("");
        this.setTime(-1);
        this.setX(-1);
        this.setY(-1);
        id = ID.VERSION_7.getValue();
    }

    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        dos.writeLong(id);

        // Null becomes an empty string because writeUTF rejects null, so read yields an empty
        // string where null was stored; writeUTF also fails on any string whose encoding exceeds
        // 65535 bytes.
        dos.writeUTF(userName == null ? "" : userName);
        dos.writeUTF(password == null ? "" : password);

        dos.writeLong(time);

        dos.writeInt(x);
        dos.writeInt(y);

        dos.writeInt(width);
        dos.writeInt(height);

        // Any other id, such as DEPRECATED's 0, ends the record after height; read makes the same
        // test, which keeps both sides aligned.
        if (id == ID.VERSION_7.getValue()) {
            dos.writeUTF(userDefinedQueries == null ? "" : userDefinedQueries);
            dos.writeUTF(userDefinedLabels == null ? "" : userDefinedLabels);
            dos.writeInt(extrasType);
            // Null and empty extras both encode as length 0.
            if (extras != null) {
                dos.writeInt(extras.length);
                dos.write(extras, 0, extras.length);
            } else {
                dos.writeInt(0);
            }

            // Each correction gets its own length prefix so read can hand exactly that slice to
            // PDFStampCorrectionInfo.read.
            if (corrections != null && corrections.length > 0) {
                dos.writeInt(corrections.length);

                for (PDFStampCorrectionInfo correction : corrections) {
                    byte[] asBytes = correction.toByteArray();

                    dos.writeInt(asBytes.length);
                    dos.write(asBytes, 0, asBytes.length);
                }
            } else {
                dos.writeInt(0);
            }
        }
        dos.flush();
        return baos.toByteArray();
    }

    /**
     * Fields are assigned as they are read, so input that ends early throws EOFException after the
     * earlier fields have already been overwritten.
     */
    public void read(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        id = dis.readLong();

        userName = dis.readUTF();
        password = dis.readUTF();

        time = dis.readLong();

        x = dis.readInt();
        y = dis.readInt();

        width = dis.readInt();
        height = dis.readInt();

        if (id == ID.VERSION_7.getValue()) {
            userDefinedQueries = dis.readUTF();
            userDefinedLabels = dis.readUTF();

            extrasType = dis.readInt();
            int extrasCount = dis.readInt();
            // A count of 0 or less leaves extras as it was before the call.
            if (extrasCount > 0) {
                // The length is checked before allocating, so a negative or oversized value raises
                // an exception instead of sizing an array past the remaining input.
                checkLength(extrasCount, bais.available());
                extras = new byte[extrasCount];
                dis.readFully(extras, 0, extrasCount);
            }

            int corrCount = dis.readInt();
            // Each correction needs at least its 4-byte length prefix, so with 10 bytes left at
            // most 2 fit and a count of 3 throws EOFException; a count of 0 or less leaves
            // corrections unchanged.
            if (corrCount > 0) {
                if (corrCount > bais.available() / 4) {
                    throw new EOFException();
                }
                corrections = new PDFStampCorrectionInfo[corrCount];

                for (int idx = 0; idx < corrCount; ++idx) {
                    int correctionSize = dis.readInt();
                    checkLength(correctionSize, bais.available());
                    byte bytes[] = new byte[correctionSize];
                    dis.readFully(bytes, 0, correctionSize);

                    PDFStampCorrectionInfo correction = new PDFStampCorrectionInfo();
                    correction.read(bytes);
                    corrections[idx] = correction;
                }
            }
        }
    }

    private static void checkLength(int length, int available) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        if (length > available) {
            throw new EOFException();
        }
    }

    /**
     * Gson skips transient fields by default, so extras never appears in this text.
     */
    @Override
    public String toString() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    /**
     * Parcel writes a null array as length -1, which createByteArray and createTypedArray in the
     * constructor turn back into null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(userName);
        dest.writeLong(time);
        dest.writeString(password);
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(userDefinedQueries);
        dest.writeString(userDefinedLabels);
        dest.writeInt(extrasType);
        dest.writeByteArray(extras);
        dest.writeTypedArray(corrections, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Counts how many unlock records there are.
     * @return How many corrections are there?
     */
    public int countCorrections() {
        return corrections == null ? 0 : corrections.length;
    }

    /**
     * Passes the placement, user name, time, extras type and extras to a new correction; password,
     * queries, labels and existing corrections are not carried over.
     */
    public PDFStampCorrectionInfo asCorrection() {
        return new PDFStampCorrectionInfo(
                this.getX(), this.getY(), this.getWidth(), this.getHeight(), this.getUserName(),
                this.getTime(), this.getExtrasType(), this.getExtras()
        );
    }
}
