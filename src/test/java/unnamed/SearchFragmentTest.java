/*
 * Drives MainActivity's Search tab end to end against a local HTTP site from StandInSite, started
 * fresh on a free port for each test. open stores the mode and the site's config JSON in
 * AppSettings before the activity is built, so the fragment's addresses point at that site. submit
 * types a query and fires the search key. until polls, letting background loads run and the main
 * looper advance, until a condition holds. Expected titles, ids and counts come from that site's
 * catalogue.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.callevex.tubemusic.MainActivity;
import com.callevex.tubemusic.R;
import com.callevex.tubemusic.model.VideoObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInSite;

/**
 * The Search tab as a user drives it, with the site config pointing at the stand-in site.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    StandInSite site;
    AppSettings settings;
    SearchFragment search;

    @Before
    public void setUp() throws Exception {
        site = StandInSite.start(0);
        settings = new AppSettings(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /**
     * Settings and the overlay grant are in place before buildActivity creates the activity.
     * setup() runs the activity to resumed before the search tab is selected, and the fragment is
     * read from the activity afterwards.
     */
    void open(int mode) {
        settings.setMode(mode);
        settings.setJsonKeyYt(site.configJson());
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.bottomNavigation.setSelectedItemId(R.id.nav_search);
        search = activity.searchFragment;
    }

    void submit(String query) {
        search.searchInput.setText(query);
        // IME_ACTION_SEARCH imitates the keyboard's search key, which starts the query.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Fails with "timed out" after ten seconds. Each round sleeps 20 ms for background threads,
     * then advances the main looper clock by 20 ms so posted and delayed work runs.
     */
    void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * A count only counts as shown when the list is visible and holds no null entry.
     */
    boolean shown(int results) {
        return search.resultRecycler.getVisibility() == View.VISIBLE && search.videoAdapter.getItemCount() == results
                && !search.videoAdapter.getVideos().contains(null);
    }

    String title(int row) {
        return search.videoAdapter.getVideos().get(row).getTitle();
    }

    @Test
    public void typedLettersShowCatalogueSuggestionsAndATapSearchesOne() throws Exception {
        open(2);
        search.searchInput.requestFocus();
        search.searchInput.setText("Blu");
        // Waits for six suggestions and at least one bound row, since the first row view is read
        // next.
        until(() -> search.suggestionAdapter.getItemCount() == 6 && search.suggestionRecycler.getChildCount() > 0);
        TextView first = (TextView) search.suggestionRecycler.getChildAt(0);
        assertEquals("Blue Sky Morning (Official Video)", first.getText().toString());
        assertEquals("Smoky Room Blues (Official Video)", search.suggestionAdapter.getItems().get(5).getText());

        // Tapping a suggestion searches its full title, which matches one catalogue video, and
        // empties the suggestion list.
        first.performClick();
        until(() -> shown(1));
        assertEquals("Blue Sky Morning (Official Video)", title(0));
        assertEquals(0, search.suggestionAdapter.getItemCount());
    }

    @Test
    public void aQueryShowsTheMatchingVideosWithThePlayingOneMarked() throws Exception {
        // The playing id is stored before the activity opens. It belongs to the second result, so
        // row 1 must carry the row_playing background and row 0 a different colour.
        settings.setIdPlaying("sv000000006");
        open(2);
        submit("blue");
        until(() -> shown(6));
        assertEquals(View.GONE, search.emptyText.getVisibility());
        VideoObject video = search.videoAdapter.getVideos().get(0);
        assertEquals("sv000000001", video.getVideoId());
        assertEquals(215, video.getViewCount());
        assertEquals(4821337, video.getDuration());
        assertEquals("Smoky Room Blues (Official Video)", title(5));

        View row = search.resultRecycler.getChildAt(0);
        assertEquals("Nova Lane", ((TextView) row.findViewById(R.id.txt_author)).getText().toString());
        // The row shows the length with two-digit minutes.
        assertEquals("03:35", ((TextView) row.findViewById(R.id.txt_length)).getText().toString());
        int playing = ((ColorDrawable) search.resultRecycler.getChildAt(1).getBackground()).getColor();
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.row_playing), playing);
        assertFalse(playing == ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void aQueryWithoutMatchShowsNoResult() throws Exception {
        open(2);
        submit("zzzz");
        until(() -> search.emptyText.getVisibility() == View.VISIBLE);
        assertEquals("No result", search.emptyText.getText().toString());
        assertEquals(0, search.videoAdapter.getItemCount());
    }

    @Test
    public void anEmptyQueryAsksForAKeyword() {
        open(2);
        // The assertion follows submit directly with no idling, so an empty query is refused with
        // a toast inside submit itself.
        submit("");
        assertEquals("Please enter a keyword to search.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSortMenuShowsAndMusicOnlyRerunsTheQuery() throws Exception {
        open(2);
        submit("blue");
        until(() -> shown(6));
        assertEquals(View.VISIBLE, search.sortButton.getVisibility());
        search.sortButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow's listener is called directly with the music-only item, as a tap on that menu
        // entry would do.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_music_only));
        assertTrue(settings.isOnlyFlag());
        until(() -> search.emptyText.getVisibility() == View.VISIBLE); // no catalogue entry says "music"
        // The rerun query adds music as a word, so blue music encodes as blue+music. The & after
        // it is the start of the config's sortVideo part.
        assertTrue(search.searchUrl.contains("search_query=blue+music&"));
    }

    @Test
    public void scrollingToTheEndAddsTheNextPageUntilTheLast() throws Exception {
        open(2);
        submit("official");
        // official matches 23 videos, and the site returns 10 per page. Scrolling to row 9 loads
        // rows 10 to 19, and scrolling to row 19 loads the last 3. The site sends no continuation
        // after offset 20 (20 + 10 is not below 23), so the next page token ends empty.
        until(() -> shown(10));
        search.resultRecycler.scrollToPosition(9);
        until(() -> shown(20));
        assertEquals("Rise Up (Official Video)", title(10));
        search.resultRecycler.scrollToPosition(19);
        until(() -> shown(23));
        assertEquals("Velvet Swing (Official Video)", title(22));
        assertEquals("", search.nextPageToken);
    }

    @Test
    public void modeOneEndsInNoResultAndModeThreeSearchesNothing() throws Exception {
        open(1);
        submit("blue");
        until(() -> search.emptyText.getVisibility() == View.VISIBLE);
        assertEquals(0, search.videoAdapter.getItemCount());

        // Mode 3 is set on the already open activity. Half a second after the submit the empty
        // text is still visible and the progress bar hidden, so that submit put no results on
        // screen.
        settings.setMode(3);
        submit("official");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, search.emptyText.getVisibility());
        assertEquals(View.GONE, search.progressBar.getVisibility());
    }
}
