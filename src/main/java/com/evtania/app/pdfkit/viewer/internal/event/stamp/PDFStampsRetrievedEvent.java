/*
 * Parcelable event carrying stamps grouped by an Integer key, each key mapping to a SparseArray of
 * PDFStampItem. A new event starts with an empty ArrayMap, which setStampMap can replace.
 * writeToParcel writes the entry count and then each key and sparse array in turn. The parcel
 * constructor reads that count and rebuilds the same number of pairs into a HashMap.
 */
package com.evtania.app.pdfkit.viewer.internal.event.stamp;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArrayMap;
import android.util.SparseArray;

import com.evtania.app.pdf.PDFStampItem;

import java.util.HashMap;
import java.util.Map;

public class PDFStampsRetrievedEvent implements Parcelable {
    public static final Parcelable.Creator<PDFStampsRetrievedEvent> CREATOR = new Parcelable.Creator<PDFStampsRetrievedEvent>() {
        @Override // android.os.Parcelable.Creator
        public PDFStampsRetrievedEvent createFromParcel(Parcel parcel) {
            return new PDFStampsRetrievedEvent(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public PDFStampsRetrievedEvent[] newArray(int i) {
            return new PDFStampsRetrievedEvent[i];
        }
    };
    /**
     * After unparceling, this field holds a HashMap instead, so iteration order can differ from
     * the sender's map.
     */
    private Map<Integer, SparseArray<PDFStampItem>> stampMap = new ArrayMap<>();

    public PDFStampsRetrievedEvent() {
    }

    public Map<Integer, SparseArray<PDFStampItem>> getStampMap() {
        return this.stampMap;
    }

    public void setStampMap(Map<Integer, SparseArray<PDFStampItem>> stampMap) {
        this.stampMap = stampMap;
    }

    protected PDFStampsRetrievedEvent(Parcel parcel) {
        int size = parcel.readInt();
        // Presizes the map from the count that writeToParcel wrote first.
        this.stampMap = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            // writeValue wrote the key with a type tag, so readValue restores it as an Integer.
            Integer page = (Integer) parcel.readValue(Integer.class.getClassLoader());
            // Uses PDFStampItem's class loader so that the parceled items can be instantiated.
            SparseArray<PDFStampItem> pageStamps = parcel.readSparseArray(PDFStampItem.class.getClassLoader());
            this.stampMap.put(page, pageStamps);
        }
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        // The count goes first so the reader knows how many key and value pairs follow.
        parcel.writeInt(this.stampMap.size());
        // Pairs are written in this map's iteration order. Each key is written immediately before
        // its sparse array, which is the order the parcel constructor reads them.
        for (Map.Entry<Integer, SparseArray<PDFStampItem>> entry : this.stampMap.entrySet()) {
            parcel.writeValue(entry.getKey());
            parcel.writeSparseArray(entry.getValue());
        }
    }
}
