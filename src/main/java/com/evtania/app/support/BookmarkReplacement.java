/*
 * Pairs a bookmark name with its replacement text and moves the pair through either an Android
 * Parcel or a Data stream. Each channel writes bookmarkName before replacement, and the matching
 * reader must take the two strings back in that order.
 */
package com.evtania.app.support;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BookmarkReplacement implements Parcelable {

    private String bookmarkName;
    private String replacement;

    public BookmarkReplacement(String bookmarkName, String replacement) {
        this.bookmarkName = bookmarkName;
        this.replacement = replacement;
    }

    /**
     * Leaves both fields null; read fills them in through the setters.
     */
    public BookmarkReplacement() {
    }

    /**
     * Reads the two strings in the order writeToParcel writes them; swapping either side would
     * exchange name and replacement.
     */
    protected BookmarkReplacement(Parcel in) {
        bookmarkName = in.readString();
        replacement = in.readString();
    }

    public static final Creator<BookmarkReplacement> CREATOR = new Creator<BookmarkReplacement>() {
        @Override
        public BookmarkReplacement createFromParcel(Parcel in) {
            return new BookmarkReplacement(in);
        }

        @Override
        public BookmarkReplacement[] newArray(int size) {
            return new BookmarkReplacement[size];
        }
    };

    /**
     * Expects exactly two modified-UTF strings, name then replacement, as produced by write; a
     * truncated stream ends in an IOException from readUTF.
     */
    public static BookmarkReplacement read(DataInputStream in) throws IOException {
        BookmarkReplacement ele = new BookmarkReplacement();
        ele.setBookmarkName(in.readUTF());
        ele.setReplacement(in.readUTF());
        return ele;
    }

    public String getBookmarkName() {
        return bookmarkName;
    }

    public void setBookmarkName(String bookmarkName) {
        this.bookmarkName = bookmarkName;
    }

    public String getReplacement() {
        return replacement;
    }

    public void setReplacement(String replacement) {
        this.replacement = replacement;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookmarkName);
        dest.writeString(replacement);
    }

    /**
     * writeUTF stores each string with a two-byte length prefix, so each field is limited to 65535
     * encoded bytes and longer text makes it throw.
     */
    public void write(DataOutputStream out) throws IOException {
        out.writeUTF(bookmarkName);
        out.writeUTF(replacement);
    }

    @Override
    public String toString() {
        return "BookmarkReplacement{" + "bookmarkName='" + bookmarkName + '\'' + ", replacement='" + replacement + '\'' + '}';
    }
}
