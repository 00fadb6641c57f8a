/*
 * Carries one meeting's type, name and ID, and can be passed between Android components as a
 * Parcel; createMeeting reads its name and type to make the chatroom and channel.
 */
package com.selrobex.starrtcsdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrobex.starrtcsdk.KeepMe;

/**
 * Parcelable holder for one meeting's type, name and ID.
 */
@KeepMe
public class XHMeetingItem implements Parcelable {
    private XHConstants.XHMeetingType meetingType;
    private String meetingName;
    private String meetingID;

    /**
     * Android uses this to rebuild items and arrays from a Parcel; createFromParcel reads through
     * the protected constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public XHMeetingItem createFromParcel(Parcel in) {
            return new XHMeetingItem(in);
        }

        @Override
        public XHMeetingItem[] newArray(int size) {
            return new XHMeetingItem[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel writes them: type, name, ID.
     */
    protected XHMeetingItem(Parcel in) {
        // The enum type travels as a Serializable and is cast back here.
        meetingType = (XHConstants.XHMeetingType) in.readSerializable();
        meetingName = in.readString();
        meetingID = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(meetingType);
        dest.writeString(meetingName);
        dest.writeString(meetingID);
    }

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public XHMeetingItem() {

    }
    public XHMeetingItem(XHConstants.XHMeetingType meetingType, String meetingName, String meetingID) {
        this.meetingType = meetingType;
        this.meetingName = meetingName;
        this.meetingID = meetingID;
    }

    public XHConstants.XHMeetingType getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(XHConstants.XHMeetingType meetingType) {
        this.meetingType = meetingType;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public String getMeetingID() {
        return meetingID;
    }

    public void setMeetingID(String meetingID) {
        this.meetingID = meetingID;
    }
}
