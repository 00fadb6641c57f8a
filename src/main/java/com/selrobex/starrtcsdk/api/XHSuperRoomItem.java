/*
 * Holds a super room's type, name and ID as a value object that Android can pass in a Parcel.
 * writeToParcel writes the type as a Serializable, then the name, then the ID. The Parcel
 * constructor reads them in that same order, so the two must stay aligned whenever a field is
 * added or moved. CREATOR builds single items and arrays from a parcel.
 */
package com.selrobex.starrtcsdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public class XHSuperRoomItem implements Parcelable {
    private XHConstants.XHSuperRoomType superRoomType;
    private String superRoomName;
    private String superRoomID;


    public static final Creator CREATOR = new Creator() {
        @Override
        public XHSuperRoomItem createFromParcel(Parcel in) {
            return new XHSuperRoomItem(in);
        }

        @Override
        public XHSuperRoomItem[] newArray(int size) {
            return new XHSuperRoomItem[size];
        }
    };

    protected XHSuperRoomItem(Parcel in) {
        // The cast throws ClassCastException if the parcel's first value is not of this type.
        superRoomType = (XHConstants.XHSuperRoomType) in.readSerializable();
        superRoomName = in.readString();
        superRoomID = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(superRoomType);
        dest.writeString(superRoomName);
        dest.writeString(superRoomID);
    }

    /**
     * All three fields stay null until the setters run.
     */
    public XHSuperRoomItem() {

    }
    public XHSuperRoomItem(XHConstants.XHSuperRoomType superRoomType, String superRoomName, String superRoomID) {
        this.superRoomType = superRoomType;
        this.superRoomName = superRoomName;
        this.superRoomID = superRoomID;
    }

    public XHConstants.XHSuperRoomType getSuperRoomType() {
        return superRoomType;
    }

    public void setSuperRoomType(XHConstants.XHSuperRoomType superRoomType) {
        this.superRoomType = superRoomType;
    }

    public String getSuperRoomName() {
        return superRoomName;
    }

    public void setSuperRoomName(String superRoomName) {
        this.superRoomName = superRoomName;
    }

    public String getSuperRoomID() {
        return superRoomID;
    }

    public void setSuperRoomID(String superRoomID) {
        this.superRoomID = superRoomID;
    }
}
