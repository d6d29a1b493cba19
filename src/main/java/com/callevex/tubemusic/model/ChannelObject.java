/*
 * Holds a channel's details and copies them across a Parcel, with every field starting at an empty
 * string or zero. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, because a Parcel is read back by position.
 */
package com.callevex.tubemusic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelObject implements Parcelable {
    public String channelId = "";
    public String description = "";
    public String title = "";
    public String thumbnail = "";
    public int subscriberCount = 0;
    public String bannerUrl = "";
    public String keyword = "";
    public String country = "";

    /**
     * Android calls this to rebuild objects, singly or as arrays, from a Parcel.
     */
    public static final Parcelable.Creator<ChannelObject> CREATOR = new Parcelable.Creator<ChannelObject>() {
        @Override
        public ChannelObject createFromParcel(Parcel source) {
            return new ChannelObject(source);
        }

        @Override
        public ChannelObject[] newArray(int size) {
            return new ChannelObject[size];
        }
    };

    public ChannelObject() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Title is written before description here, unlike the declaration order, and the
        // constructor below follows the same order.
        try {
            dest.writeString(channelId);
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(thumbnail);
            dest.writeInt(subscriberCount);
            dest.writeString(bannerUrl);
            dest.writeString(keyword);
            dest.writeString(country);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A string written as null reads back as null, so these fields can lose their empty-string
     * default; if a read throws, the remaining fields keep their defaults.
     */
    public ChannelObject(Parcel in) {
        try {
            this.channelId = in.readString();
            this.title = in.readString();
            this.description = in.readString();
            this.thumbnail = in.readString();
            this.subscriberCount = in.readInt();
            this.bannerUrl = in.readString();
            this.keyword = in.readString();
            this.country = in.readString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
