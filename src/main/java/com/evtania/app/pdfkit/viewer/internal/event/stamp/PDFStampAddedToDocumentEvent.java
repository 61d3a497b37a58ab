/*
 * Parcelable event describing a stamp added to a document, either on one page with one stamp id or
 * as batch lists of pages and stamp ids. Both forms share the document coordinates, the stamp and
 * image files and the stamp data. The batchMod flag is not set by either constructor, so callers
 * switch it with setBatchMod. writeToParcel and the parcel constructor use one fixed field order
 * that also carries both batch lists and the flag.
 */
package com.evtania.app.pdfkit.viewer.internal.event.stamp;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtania.app.pdf.PDFStampData;

import java.io.File;
import java.util.ArrayList;

public class PDFStampAddedToDocumentEvent implements Parcelable {
    public static final Parcelable.Creator<PDFStampAddedToDocumentEvent> CREATOR = new Parcelable.Creator<PDFStampAddedToDocumentEvent>() {
        @Override // android.os.Parcelable.Creator
        public PDFStampAddedToDocumentEvent createFromParcel(Parcel parcel) {
            return new PDFStampAddedToDocumentEvent(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public PDFStampAddedToDocumentEvent[] newArray(int i) {
            return new PDFStampAddedToDocumentEvent[i];
        }
    };
    private float docX;
    private float docY;
    private PDFStampData data;
    private File image;
    private int page;
    private File stamp;
    private String stampId;
    /**
     * Starts false, and only setBatchMod or unparceling changes it.
     */
    private boolean batchMod = false;
    /**
     * Both batch lists start empty, so an event built for a single page still parcels two empty
     * lists instead of nulls.
     */
    private ArrayList<Integer> pagesBatch = new ArrayList<>();
    private ArrayList<String> stampIdsBatch = new ArrayList<>();

    /**
     * Leaves the batch lists empty and batchMod false.
     */
    public PDFStampAddedToDocumentEvent(int page, String stampId, float docX, float docY, File stamp, File image, PDFStampData data) {
        this.page = page;
        this.stampId = stampId;
        this.docX = docX;
        this.docY = docY;
        this.stamp = stamp;
        this.image = image;
        this.data = data;
    }

    /**
     * Stores the caller's lists themselves, not copies, so later changes to them show up in this
     * event. The page stays 0 and stampId stays null.
     */
    public PDFStampAddedToDocumentEvent(ArrayList<Integer> pagesBatch, ArrayList<String> stampIdsBatch, float docX, float docY, File stamp, File image, PDFStampData data) {
        this.pagesBatch = pagesBatch;
        this.stampIdsBatch = stampIdsBatch;
        this.docX = docX;
        this.docY = docY;
        this.stamp = stamp;
        this.image = image;
        this.data = data;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: page, stampId, pages, stamp
     * ids, x, y, stamp file, image file, data, batch flag. Reordering either side corrupts every
     * later field.
     */
    protected PDFStampAddedToDocumentEvent(Parcel parcel) {
        this.page = parcel.readInt();
        this.stampId = parcel.readString();
        // readList appends into an existing list, so a fresh list must be created and assigned
        // before reading into it.
        ArrayList<Integer> pages = new ArrayList<>();
        this.pagesBatch = pages;
        parcel.readList(pages, Integer.class.getClassLoader());
        // Unlike readList above, this call builds the list itself, so no list is prepared
        // beforehand.
        this.stampIdsBatch = parcel.createStringArrayList();
        this.docX = parcel.readFloat();
        this.docY = parcel.readFloat();
        // File is Serializable, so both files travel through Java serialization and come back as
        // new File objects.
        this.stamp = (File) parcel.readSerializable();
        this.image = (File) parcel.readSerializable();
        this.data = parcel.readParcelable(PDFStampData.class.getClassLoader());
        // The flag travels as an int, 1 or 0, and any nonzero value reads back as true.
        this.batchMod = parcel.readInt() != 0;
    }

    public boolean isBatchMod() {
        return this.batchMod;
    }

    public void setBatchMod(boolean batchMod) {
        this.batchMod = batchMod;
    }

    public String getStampId() {
        return this.stampId;
    }

    public void setStampId(String stampId) {
        this.stampId = stampId;
    }

    public float getDocX() {
        return this.docX;
    }

    public void setDocX(float docX) {
        this.docX = docX;
    }

    public float getDocY() {
        return this.docY;
    }

    public void setDocY(float docY) {
        this.docY = docY;
    }

    public int getPage() {
        return this.page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public File getStamp() {
        return this.stamp;
    }

    public void setStamp(File stamp) {
        this.stamp = stamp;
    }

    public File getImage() {
        return this.image;
    }

    public void setImage(File image) {
        this.image = image;
    }

    public PDFStampData getData() {
        return this.data;
    }

    public void setData(PDFStampData data) {
        this.data = data;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this event.
     */
    public ArrayList<Integer> getPagesBatch() {
        return this.pagesBatch;
    }

    public void setPagesBatch(ArrayList<Integer> pagesBatch) {
        this.pagesBatch = pagesBatch;
    }

    public ArrayList<String> getStampIdsBatch() {
        return this.stampIdsBatch;
    }

    public void setStampIdsBatch(ArrayList<String> stampIdsBatch) {
        this.stampIdsBatch = stampIdsBatch;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.page);
        parcel.writeString(this.stampId);
        parcel.writeList(this.pagesBatch);
        parcel.writeStringList(this.stampIdsBatch);
        parcel.writeFloat(this.docX);
        parcel.writeFloat(this.docY);
        parcel.writeSerializable(this.stamp);
        parcel.writeSerializable(this.image);
        // Passes the caller's write flags on to the nested PDFStampData.
        parcel.writeParcelable(this.data, i);
        parcel.writeInt(this.batchMod ? 1 : 0);
    }
}
