/*
 * Holds a user playlist entry, with its ids, name, description, image, item count and sort
 * position. All seven fields are copied across a Parcel in one fixed order, and the Parcel
 * constructor reads them back in that order.
 */
package com.callevex.tubemusic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MyPlayListObject implements Parcelable {
    /**
     * idAuto has no initializer, so it starts at 0 like the other ints.
     */
    public int idAuto;
    public int playlistId = 0;
    public String description = "";
    public String name = "";
    public String image = "";
    public int count = 0;
    /**
     * sortOrder has a getter but no setter; it changes only through the field itself or by reading
     * from a Parcel.
     */
    public int sortOrder = 0;

    public String getImage() {
        return image;
    }

    public void setIdAuto(int idAuto) {
        this.idAuto = idAuto;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCount() {
        return count;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * description and sortOrder are left out of this text.
     */
    @Override
    public String toString() {
        return "MyPlayListObject [id_auto=" + idAuto
                + ",\n playlistId=" + playlistId
                + ",\n name=" + name
                + ",\n image=" + image
                + ",\n count=" + count + "]";
    }

    /**
     * Android uses this to recreate the object, or an empty array of a given size, from parcelled
     * data.
     */
    public static final Parcelable.Creator<MyPlayListObject> CREATOR = new Parcelable.Creator<MyPlayListObject>() {
        @Override
        public MyPlayListObject createFromParcel(Parcel source) {
            return new MyPlayListObject(source);
        }

        @Override
        public MyPlayListObject[] newArray(int size) {
            return new MyPlayListObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and strings alternate here; the Parcel constructor must read them in exactly this
        // order, because a Parcel keeps no field names.
        dest.writeInt(idAuto);
        dest.writeInt(playlistId);
        dest.writeString(description);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeInt(count);
        dest.writeInt(sortOrder);
    }

    public MyPlayListObject() {
        super();
    }

    public MyPlayListObject(Parcel in) {
        this.idAuto = in.readInt();
        this.playlistId = in.readInt();
        this.description = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.count = in.readInt();
        this.sortOrder = in.readInt();
    }

    /**
     * Fields not passed here keep their defaults: new MyPlayListObject(5, "Rock", img, 12) has
     * idAuto 0, description "" and sortOrder 0.
     */
    public MyPlayListObject(int playlistId, String name, String image, int count) {
        this.playlistId = playlistId;
        this.name = name;
        this.image = image;
        this.count = count;
    }
}
