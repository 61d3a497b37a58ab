/*
 * Tracks which runtime permissions are required and which of them are still not granted, and can
 * be passed as a Parcelable. Callers fill required, request the permissions, then pass the result
 * arrays to updatePending. permissionGranted then reports whether anything is still pending.
 * pending starts empty, so permissionGranted returns true before any update.
 */
package com.evtania.app.vm;

import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequirement implements Parcelable {
    private List<String> pending = new ArrayList<>();
    private List<String> required = new ArrayList<>();

    public PermissionRequirement() {
    }

    /**
     * A list written as null comes back null from createStringArrayList, so either field can be
     * null after the object is rebuilt from a Parcel.
     */
    protected PermissionRequirement(Parcel in) {
        pending = in.createStringArrayList();
        required = in.createStringArrayList();
    }

    public List<String> getPending() {
        return pending;
    }

    public void setPending(List<String> pending) {
        this.pending = pending;
    }

    public List<String> getRequired() {
        return required;
    }

    public void setRequired(List<String> required) {
        this.required = required;
    }

    public static final Creator<PermissionRequirement> CREATOR = new Creator<PermissionRequirement>() {
        @Override
        public PermissionRequirement createFromParcel(Parcel in) {
            return new PermissionRequirement(in);
        }

        @Override
        public PermissionRequirement[] newArray(int size) {
            return new PermissionRequirement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(pending);
        dest.writeStringList(required);
    }

    public void clearPending() {
        this.pending.clear();
    }

    /**
     * Rebuilds pending from a permission request's results: each required permission that was
     * denied.
     */
    public void updatePending(String[] permissions, int[] grantResults) {
        clearPending();
        // Stops at the end of the shorter array, so extra entries in either one are ignored.
        for (int i = 0; i < grantResults.length && i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // A denied permission that is not in required is skipped. A name listed twice in
                // required is added to pending twice. Example: with required [CAMERA], permissions
                // [CAMERA, STORAGE] and results [denied, denied], pending ends as [CAMERA].
                for (String perm : required) {
                    if (perm.equals(permissions[i])) {
                        pending.add(perm);
                    }
                }
            }
        }
    }

    /**
     * Also returns true when required is empty, because nothing can then be added to pending.
     */
    public boolean permissionGranted() {
        return this.pending.isEmpty();
    }
}
