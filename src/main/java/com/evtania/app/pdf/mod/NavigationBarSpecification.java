/*
 * Describes a navigation bar's buttons: which side they sit on and whether text labels are
 * preferred. It can be changed through setters and passed through a Parcel. plain() gives the
 * default, START with text not preferred. The enum is stored in the Parcel by ordinal, with -1
 * marking null, and the boolean is stored as one byte.
 */
package com.evtania.app.pdf.mod;

import android.os.Parcel;
import android.os.Parcelable;

public class NavigationBarSpecification implements Parcelable {

    /**
     * Parceled by ordinal, so reordering or inserting constants changes how Parcels written under
     * the old order are read. Only appending keeps the existing ordinals.
     */
    public enum ButtonsDirection {
        START, END
    }

    private ButtonsDirection buttonsDirection;

    /**
     * 是否以文字提示
     */
    private boolean preferText;


    public NavigationBarSpecification() {
    }

    public NavigationBarSpecification(ButtonsDirection buttonsDirection, boolean preferText) {
        this.buttonsDirection = buttonsDirection;
        this.preferText = preferText;
    }

    protected NavigationBarSpecification(Parcel in) {
        int tmpButtonsDirection = in.readInt();
        // -1 is the null marker from writeToParcel, and any other value indexes values(), so 1
        // maps to END. An ordinal outside the enum throws ArrayIndexOutOfBoundsException.
        buttonsDirection = tmpButtonsDirection == -1 ? null : ButtonsDirection.values()[tmpButtonsDirection];
        preferText = in.readByte() != 0;
    }

    /**
     * PDFUISpecification uses this as the initial value of its navigation bar field.
     */
    public static NavigationBarSpecification plain() {
        return new NavigationBarSpecification(ButtonsDirection.START,
                false);
    }

    public ButtonsDirection getButtonsDirection() {
        return buttonsDirection;
    }

    public void setButtonsDirection(ButtonsDirection buttonsDirection) {
        this.buttonsDirection = buttonsDirection;
    }

    public boolean isPreferText() {
        return preferText;
    }

    public void setPreferText(boolean preferText) {
        this.preferText = preferText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes START as 0 and END as 1, or -1 when no direction is set.
        dest.writeInt(buttonsDirection == null ? -1 : buttonsDirection.ordinal());
        dest.writeByte((byte) (preferText ? 1 : 0));
    }

    public static final Creator<NavigationBarSpecification> CREATOR = new Creator<NavigationBarSpecification>() {
        @Override
        public NavigationBarSpecification createFromParcel(Parcel in) {
            return new NavigationBarSpecification(in);
        }

        @Override
        public NavigationBarSpecification[] newArray(int size) {
            return new NavigationBarSpecification[size];
        }
    };

    @Override
    public String toString() {
        return "NavigationBarSpecification{" +
                "buttonsDirection=" + buttonsDirection +
                ", preferText=" + preferText +
                '}';
    }
}
