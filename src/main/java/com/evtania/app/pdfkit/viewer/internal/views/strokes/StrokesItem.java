/*
 * Describes one saved drawing as its data file plus optional thumbnail and signature images, and
 * can be passed between components as a Parcelable. infer derives the image paths from the data
 * file's location and keeps only images that exist. placeholder instead uses the data file for all
 * three and sets the image flag. Equality is by data file, and StrokesGridFragment relies on that
 * for its list lookups and removals.
 */
package com.evtania.app.pdfkit.viewer.internal.views.strokes;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class StrokesItem implements Parcelable {
    public static final String NAME = "strokes";
    public static final String FILE = "strokes_file";
    private File dataFile;
    private File thumbnailFile;
    private File signatureFile;
    /**
     * Set only by placeholder or when read from a parcel.
     */
    private boolean imagePlaceHolder;

    private StrokesItem() {
    }

    public StrokesItem(File dataFile, File thumb, File signFile) {
        this.dataFile = dataFile;
        this.thumbnailFile = thumb;
        this.signatureFile = signFile;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, so a change to one must be
     * made in the other.
     */
    protected StrokesItem(Parcel in) {
        dataFile = (File) in.readSerializable();
        thumbnailFile = (File) in.readSerializable();
        signatureFile = (File) in.readSerializable();
        imagePlaceHolder = in.readInt() == 1;
    }

    public static final Creator<StrokesItem> CREATOR = new Creator<StrokesItem>() {
        @Override
        public StrokesItem createFromParcel(Parcel in) {
            return new StrokesItem(in);
        }

        @Override
        public StrokesItem[] newArray(int size) {
            return new StrokesItem[size];
        }
    };

    /**
     * Uses one file for data, thumbnail and signature and marks the item as an image placeholder.
     */
    public static StrokesItem placeholder(File data) {
        StrokesItem sign = new StrokesItem(data, data, data);
        sign.imagePlaceHolder = true;
        return sign;
    }


    /**
     * For a data file N in folder D, the images are looked up as D/thumbnails/N_view.png and
     * D/thumbnails/N_sign.png. Each is null when missing, and both stay null when there is no
     * thumbnails folder. A null argument yields an item with no files, which valid reports as
     * false.
     */
    public static StrokesItem infer(File strokesFile) {
        StrokesItem strokes = new StrokesItem();
        if (strokesFile != null) {
            strokes.dataFile = strokesFile;
            File folder = new File(
                    strokesFile.getParentFile(),
                    "thumbnails");
            if (folder.exists()) {
                strokes.thumbnailFile = new File(folder,
                        strokesFile.getName() + "_view.png");
                if (!strokes.thumbnailFile.exists()) {
                    strokes.thumbnailFile = null;
                }
                strokes.signatureFile = new File(folder,
                        strokesFile.getName() + "_sign.png");
                if (!strokes.signatureFile.exists()) {
                    strokes.signatureFile = null;
                }
            }

        }
        return strokes;
    }

    public File getDataFile() {
        return dataFile;
    }

    public File getThumbnailFile() {
        return thumbnailFile;
    }

    public File getSignatureFile() {
        return signatureFile;
    }

    public boolean isImagePlaceHolder() {
        return imagePlaceHolder;
    }

    /**
     * Deletes each referenced file that exists and skips null fields and missing files.
     */
    public void delete() {
        if (dataFile != null && dataFile.exists()) {
            dataFile.delete();
        }
        if (thumbnailFile != null && thumbnailFile.exists()) {
            thumbnailFile.delete();
        }
        if (signatureFile != null && signatureFile.exists()) {
            signatureFile.delete();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StrokesItem that = (StrokesItem) o;
        return dataFile.equals(that.dataFile);
    }

    @Override
    public int hashCode() {
        int result = dataFile != null ? dataFile.hashCode() : 0;
        result = 31 * result + (thumbnailFile != null ? thumbnailFile.hashCode() : 0);
        result = 31 * result + (signatureFile != null ? signatureFile.hashCode() : 0);
        return result;
    }

    /**
     * True only when a data file is set and exists on disk.
     */
    public boolean valid() {
        return dataFile != null && dataFile.exists();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(dataFile);
        dest.writeSerializable(thumbnailFile);
        dest.writeSerializable(signatureFile);
        dest.writeInt(imagePlaceHolder ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "{" +
                "data=" + dataFile +
                ", thumbnail=" + thumbnailFile +
                ", signature=" + signatureFile +
                ", image=" + imagePlaceHolder +
                '}';
    }
}
