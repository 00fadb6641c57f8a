/*
 * Carries a live session's type, name and ID as a plain value object that Android can pass in a
 * Parcel. writeToParcel writes the type as a Serializable, then the name, then the ID. The Parcel
 * constructor reads them back in that same order, so any change to one must be made to the other.
 * CREATOR rebuilds single items and arrays from a parcel.
 */
package com.selrobex.starrtcsdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public class XHLiveItem implements Parcelable {
    private XHConstants.XHLiveType liveType;
    private String liveName;
    private String liveID;


    public static final Creator CREATOR = new Creator() {
        @Override
        public XHLiveItem createFromParcel(Parcel in) {
            return new XHLiveItem(in);
        }

        @Override
        public XHLiveItem[] newArray(int size) {
            return new XHLiveItem[size];
        }
    };

    protected XHLiveItem(Parcel in) {
        liveType = (XHConstants.XHLiveType) in.readSerializable();
        liveName = in.readString();
        liveID = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(liveType);
        dest.writeString(liveName);
        dest.writeString(liveID);
    }

    /**
     * All three fields stay null until the setters run.
     */
    public XHLiveItem() {

    }
    public XHLiveItem(XHConstants.XHLiveType liveType, String liveName, String liveID) {
        this.liveType = liveType;
        this.liveName = liveName;
        this.liveID = liveID;
    }

    public XHConstants.XHLiveType getLiveType() {
        return liveType;
    }

    public void setLiveType(XHConstants.XHLiveType liveType) {
        this.liveType = liveType;
    }

    public String getLiveName() {
        return liveName;
    }

    public void setLiveName(String liveName) {
        this.liveName = liveName;
    }

    public String getLiveID() {
        return liveID;
    }

    public void setLiveID(String liveID) {
        this.liveID = liveID;
    }
}
