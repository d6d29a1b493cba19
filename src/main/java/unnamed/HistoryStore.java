/*
 * Keeps the play history in an SQLite table with one row per video id. Each row holds a play
 * number column and the whole VideoObject as Gson JSON. contains tests for a row, add inserts a
 * new one, update rewrites an existing one, and getAll decodes every row in descending play-number
 * order. Callers use contains to choose between add and update.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callevex.tubemusic.model.VideoObject;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Every played track, one row per video id, kept on the device. The play number the caller puts
 * in dislikeCount orders the list, newest play first.
 */
public class HistoryStore extends SQLiteOpenHelper {
    public Gson gson = new Gson();

    public HistoryStore(Context context) {
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on videoId is what keeps one row per video.
        db.execSQL("CREATE TABLE history (videoId TEXT PRIMARY KEY, playNumber INTEGER, video TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean contains(String videoId) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM history WHERE videoId = ?", new String[]{videoId})) {
            // True exactly when at least one row matches.
            return cursor.moveToFirst();
        }
    }

    public void add(VideoObject video) {
        // SQLiteDatabase.insert returns -1 rather than throwing when the id already exists,
        // leaving the old row unchanged; use update for a known id.
        getWritableDatabase().insert("history", null, toValues(video));
    }

    public void update(VideoObject video) {
        getWritableDatabase().update("history", toValues(video), "videoId = ?", new String[]{video.getVideoId()});
    }

    public ArrayList<VideoObject> getAll() {
        ArrayList<VideoObject> videos = new ArrayList<VideoObject>();
        // E.g. rows with play numbers 3, 7 and 5 come back as 7, 5, 3.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT video FROM history ORDER BY playNumber DESC", null)) {
            while (cursor.moveToNext()) {
                videos.add(gson.fromJson(cursor.getString(0), VideoObject.class));
            }
        }
        return videos;
    }

    public ContentValues toValues(VideoObject video) {
        ContentValues values = new ContentValues();
        values.put("videoId", video.getVideoId());
        values.put("playNumber", video.getDislikeCount());
        // The JSON copy holds the play number too, so decoded videos still carry it.
        values.put("video", gson.toJson(video));
        return values;
    }
}
