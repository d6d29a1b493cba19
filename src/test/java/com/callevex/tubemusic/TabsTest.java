package com.callevex.tubemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callevex.tubemusic.helper.PlayerService;
import com.callevex.tubemusic.model.VideoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInSite;
import unnamed.AppSettings;
import unnamed.AppUtils;
import unnamed.GenreFragment;
import unnamed.HistoryFragment;
import unnamed.PlaylistFragment;
import unnamed.RelatedFragment;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    static MainActivity launch() {
        // Grants overlay drawing so the activity starts normally instead of asking for the
        // permission.
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of a 20 ms sleep and an idle give the condition about five seconds of wall
        // time; the final assert fails the test if it still does not hold.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static ArrayList<VideoObject> videos(String image, String... ids) {
        ArrayList<VideoObject> list = new ArrayList<>();
        for (String id : ids) {
            VideoObject video = new VideoObject();
            video.setVideoId(id);
            video.setTitle("Title " + id);
            // The author text goes through setThumbnail and the image address through
            // setChannelName; the Related test reads "Author" back from the author view and waits
            // on the image loaded from that address.
            video.setThumbnail("Author " + id);
            video.setChannelName(image);
            list.add(video);
        }
        return list;
    }

    /** Taps a video row; returns the play request it broadcasts. */
    static Intent tap(RecyclerView list, int position) {
        // A RecyclerView that was never measured and laid out has bound no rows, so
        // findViewHolderForAdapterPosition would return null; a 480 by 2000 frame gives room for
        // the rows used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent play = sent.get(sent.size() - 1);
        assertEquals("action.mwave.ACTION_ITEM_LISTVIEW_CLICKED", play.getAction());
        // The broadcast must carry the tapped row's position, with -1 meaning the extra is absent.
        assertEquals(position, play.getIntExtra("videoPosition", -1));
        return play;
    }

    static String idAt(Intent play, int index) {
        // Reads the "videoLists" extra, the whole list sent with the play request, not only the
        // tapped video.
        return play.<VideoObject>getParcelableArrayListExtra("videoLists").get(index).getVideoId();
    }

    @Test
    public void historyListsTheLastPlayedTrackFirstAndATapPlaysFromThatRow() throws Exception {
        MainActivity activity = launch();
        Robolectric.setupService(PlayerService.class);
        ArrayList<VideoObject> list = videos("", "vidA", "vidB");
        AppUtils.playVideo(activity, list, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The second play request makes vidB the latest, so history must list it first once both
        // entries arrive.
        AppUtils.playVideo(activity, list, 1);
        final HistoryFragment history = activity.historyFragment;
        waitFor(() -> history.adapter.getItemCount() == 2);
        assertEquals("vidB", history.adapter.getVideos().get(0).getVideoId());
        assertEquals(View.GONE, history.emptyText.getVisibility());
        Intent play = tap(history.recyclerView, 1);
        // Row 1 is vidA, and the request sends the full history with vidA at index 1.
        assertEquals("vidA", idAt(play, 1));
    }

    @Test
    public void relatedShowsTheListNowPlayingAndTheCurrentTrack() throws Exception {
        StandInSite site = StandInSite.start(0);
        try {
            MainActivity activity = launch();
            Robolectric.setupService(PlayerService.class);
            String image = "http://127.0.0.1:" + site.port() + "/vi/sv000000001/mqdefault.png";
            // Plays index 1 of three, so the Related tab must show all three rows and vidB as the
            // current track.
            AppUtils.playVideo(activity, videos(image, "vidA", "vidB", "vidC"), 1);
            final RelatedFragment related = activity.relatedFragment;
            // The cover becomes a BitmapDrawable only once the image from the site's address has
            // been fetched.
            waitFor(() -> related.coverImage.getDrawable() instanceof BitmapDrawable);
            assertEquals(3, related.adapter.getItemCount());
            assertEquals("Title vidB", related.nameView.getText().toString());
            assertEquals("Author vidB", related.authorView.getText().toString());
        } finally {
            site.stop();
        }
    }

    @Test
    public void aGenreOpensWithItsPlaylistVideosAndATapPlaysThem() throws Exception {
        StandInSite site = StandInSite.start(0);
        try {
            AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
            // Mode 2 and the site's config JSON are stored before launching, so the activity
            // starts with them.
            settings.setMode(2);
            settings.setJsonKeyYt(site.configJson());
            final GenreFragment genre = launch().genreFragment;
            // Item 1 is the genre whose title must read "Rock"; its videos load later, so the test
            // waits for the progress bar to hide.
            shadowOf(genre.genreList).performItemClick(1);
            assertEquals("Rock", genre.titleView.getText().toString());
            waitFor(() -> genre.progressBar.getVisibility() == View.GONE);
            assertEquals(6, genre.adapter.getItemCount());
            assertEquals("sv000000007", genre.adapter.getVideos().get(0).getVideoId());
            Intent play = tap(genre.recyclerView, 2);
            assertEquals("sv000000009", idAt(play, 2));
            // The back button leaves the genre's videos and shows the genre list again.
            genre.getView().findViewById(R.id.btn_back).performClick();
            assertEquals(View.VISIBLE, genre.genreList.getVisibility());
        } finally {
            site.stop();
        }
    }

    @Test
    public void aPlaylistSavedFromTheListNowPlayingOpensPlaysAndClosesOnBack() throws Exception {
        MainActivity activity = launch();
        AppUtils.playVideo(activity, videos("", "vidA", "vidB", "vidC"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        PlaylistFragment playlists = activity.playlistFragment;
        View save = playlists.getView().findViewById(R.id.btn_save_playlist);
        // A name made only of spaces is rejected with a toast, and nothing is saved.
        playlists.nameInput.setText("  ");
        save.performClick();
        assertEquals("Please enter a playlist name.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, playlists.playlistAdapter.getCount());

        playlists.nameInput.setText("Road trip");
        save.performClick();
        View row = playlists.playlistAdapter.getView(0, null, playlists.playlistView);
        assertEquals("Road trip", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        // The saved playlist holds the three videos that were playing.
        assertEquals("3 videos", ((TextView) row.findViewById(R.id.txt_count)).getText().toString());
        shadowOf(playlists.playlistView).performItemClick(0);
        assertEquals("vidC", idAt(tap(playlists.recyclerView, 2), 2));

        activity.onBackPressed();
        assertEquals(View.VISIBLE, playlists.playlistView.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        // With no playlist open, a second back reaches the activity's exit dialog.
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
