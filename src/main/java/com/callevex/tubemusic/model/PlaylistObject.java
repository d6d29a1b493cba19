/*
 * Holds a playlist's details, including its video count, update time and privacy flag, and copies
 * them across a Parcel in one fixed order.
 */
package com.callevex.tubemusic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaylistObject implements Parcelable {
    public String playlistId = "";
    public String title = "";
    public String summary = "";
    public int videoCount = 0;
    public String thumbnail = "";
    public String channelName = "";
    public long updatedAt = 0;
    public boolean isPrivate = false;

    /**
     * Leaves every field at its default: empty strings, zero counts and isPrivate false.
     */
    public PlaylistObject() {

    }

    public static final Parcelable.Creator<PlaylistObject> CREATOR = new Parcelable.Creator<PlaylistObject>() {
        @Override
        public PlaylistObject createFromParcel(Parcel source) {
            return new PlaylistObject(source);
        }

        @Override
        public PlaylistObject[] newArray(int size) {
            return new PlaylistObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.playlistId);
        dest.writeString(this.title);
        dest.writeString(this.summary);

        dest.writeInt(this.videoCount);
        dest.writeString(this.thumbnail);
        dest.writeString(this.channelName);
        dest.writeLong(this.updatedAt);
        // The flag is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.isPrivate ? 1 : 0));
    }

    /**
     * Reads happen in the write order, including the long for updatedAt, since a mismatch would
     * shift every later value.
     */
    public PlaylistObject(Parcel in) {
        this.playlistId = in.readString();
        this.title = in.readString();
        this.summary = in.readString();
        this.videoCount = in.readInt();
        this.thumbnail = in.readString();
        this.channelName = in.readString();
        this.updatedAt = in.readLong();
        // Any nonzero byte reads back as true, so a written 1 restores isPrivate as true.
        this.isPrivate = in.readByte() != 0;
    }
}
