/*
 * Carries one SMS as six nullable strings, set one by one through setters. To cross a Parcel,
 * writeToParcel writes id, number, message, read state, time and name, and CREATOR rebuilds an
 * empty instance and reads them back in that sequence. Parcel.writeString and readString keep a
 * null as null, so a message without a contact name survives the trip unchanged.
 */
package com.belmevel.spamresponse.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One SMS as the report screen shows it. Parcelable so lists of it can be kept in a Bundle.
 */
public class SMSData implements Parcelable {

    private String id;
    private String number;
    private String message;
    /**
     * "0" for unread, "1" for read.
     */
    private String readState;
    /**
     * Kept as text; this class fixes no format for it.
     */
    private String time;
    /**
     * Contact name of the sender, or null when the number is no contact.
     */
    private String name;

    /**
     * The read order must match writeToParcel.
     */
    public static final Parcelable.Creator<SMSData> CREATOR = new Parcelable.Creator<SMSData>() {

        @Override
        public SMSData createFromParcel(Parcel source) {
            // CREATOR is nested in SMSData, so it can set the private fields directly on an
            // instance made with the default constructor.
            SMSData result = new SMSData();
            result.id = source.readString();
            result.number = source.readString();
            result.message = source.readString();
            result.readState = source.readString();
            result.time = source.readString();
            result.name = source.readString();
            return result;
        }

        @Override
        public SMSData[] newArray(int size) {
            // The array's elements start as null.
            return new SMSData[size];
        }
    };

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(number);
        dest.writeString(message);
        dest.writeString(readState);
        dest.writeString(time);
        // Each field is written as a string in the declared order, so reading one field fewer or
        // in another order would shift every later value.
        dest.writeString(name);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReadState() {
        return readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
