/*
 * Holds one video's details, covering ids, titles, counts, timing values and stream state, with
 * accessors for some of them. Fifteen of its fields are copied across a Parcel. writeToParcel and
 * the Parcel constructor share one field order, and fields outside that list are not carried, so a
 * parcelled copy holds only what both methods name.
 */
package com.callevex.tubemusic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoObject implements Parcelable {
    public String videoId = "";
    public String title = "";
    public String channelName = "";
    public String thumbnail = "";
    public long duration = 0;
    public int viewCount = 0;
    public String description = "";
    public int likeCount = 0;
    public int dislikeCount = 0;
    public int commentCount = 0;
    public String publishedAt = "";
    /**
     * lastPlayed and addedTime, like language, category, watchedTime, url, playerUrl and note, are
     * not written to the Parcel, so a copy rebuilt from one holds 0 or an empty string for them.
     */
    public long lastPlayed = 0;
    public long addedTime = 0;
    /**
     * quality and streamState start as "none" rather than empty; both are parcelled, so a copy
     * keeps whatever value they held.
     */
    public String quality = "none";
    public String tags = "";
    public String language = "";
    public String category = "";
    public long watchedTime = 0;
    public String url = "";
    public String playerUrl = "";
    public String liveStatus = "";
    public String streamState = "none";
    public String note = "";

    /**
     * These accessors only read or assign the public fields, which callers can also use directly.
     */
    public String getThumbnail() {
        return thumbnail;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getQuality() {
        return quality;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getTitle() {
        return title;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setDislikeCount(int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public long getDuration() {
        return duration;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * Android calls createFromParcel, which hands the Parcel to the constructor below.
     */
    public static final Parcelable.Creator<VideoObject> CREATOR = new Parcelable.Creator<VideoObject>() {
        @Override
        public VideoObject createFromParcel(Parcel source) {
            return new VideoObject(source);
        }

        @Override
        public VideoObject[] newArray(int size) {
            return new VideoObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public VideoObject() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // duration is written as a long and the counts as ints; the constructor must use the same
        // read calls in the same positions, or every later field takes the wrong bytes.
        try {
            dest.writeString(videoId);
            dest.writeString(title);
            dest.writeString(channelName);
            dest.writeString(thumbnail);
            dest.writeLong(duration);
            dest.writeInt(viewCount);
            dest.writeString(description);
            dest.writeString(publishedAt);
            dest.writeInt(likeCount);
            dest.writeInt(dislikeCount);
            dest.writeInt(commentCount);
            dest.writeString(tags);
            dest.writeString(liveStatus);
            dest.writeString(streamState);
            dest.writeString(quality);
        } catch (Exception e) {
            // A failure here is printed and swallowed, leaving the Parcel with only the fields
            // written before it.
            e.printStackTrace();
        }

    }

    public VideoObject(Parcel in) {
        // Reads mirror the write order above; if any read throws, the fields after it keep their
        // declared defaults, such as "none" for quality.
        try {
            this.videoId = in.readString();
            this.title = in.readString();
            this.channelName = in.readString();
            this.thumbnail = in.readString();
            this.duration = in.readLong();
            this.viewCount = in.readInt();
            this.description = in.readString();
            this.publishedAt = in.readString();
            this.likeCount = in.readInt();
            this.dislikeCount = in.readInt();
            this.commentCount = in.readInt();
            this.tags = in.readString();
            this.liveStatus = in.readString();
            this.streamState = in.readString();
            this.quality = in.readString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
