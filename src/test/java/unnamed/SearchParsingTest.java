/*
 * Unit-tests the parsers behind search: duration and view-count text, search and playlist
 * addresses built from the configured prefixes, one-pass \x decoding, a search page using other
 * renderer names and the older continuation form, and empty answers for unreadable input. Results
 * arrive through the callback, which keeps only the latest list and next-page string in fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.callevex.tubemusic.model.VideoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SearchParsingTest {
    final Context context = RuntimeEnvironment.getApplication();
    ArrayList<VideoObject> videos;
    String next;

    /**
     * Each test reads videos and next right after the parse call, so the parsers must call back
     * before returning.
     */
    final YoutubeListParser.VideoListCallback callback = new YoutubeListParser.VideoListCallback() {
        public void onVideosLoaded(ArrayList<VideoObject> list, String nextPage) {
            videos = list;
            next = nextPage;
        }
    };

    @Test
    public void lengthAndViewCountTexts() {
        // Minutes and seconds give 3 * 60 + 45 = 225, and each hour adds 3600, so 1:02:03 is 3723.
        // Empty or non-numeric text gives 0. Commas are dropped from view counts, and a count past
        // the int range is capped at Integer.MAX_VALUE.
        assertEquals(225, SearchUrlBuilder.parseLengthText("3:45"));
        assertEquals(3723, SearchUrlBuilder.parseLengthText("1:02:03"));
        assertEquals(0, SearchUrlBuilder.parseLengthText(""));
        assertEquals(0, SearchUrlBuilder.parseLengthText("LIVE"));
        assertEquals(1234, SearchUrlBuilder.parseViewCountText("1,234 views"));
        assertEquals(0, SearchUrlBuilder.parseViewCountText(""));
        assertEquals(0, SearchUrlBuilder.parseViewCountText("No views"));
        assertEquals(Integer.MAX_VALUE, SearchUrlBuilder.parseViewCountText("12,345,678,901 views"));
    }

    @Test
    public void addressesComeFromTheConfigAndTheMusicOnlyFlag() {
        AppSettings settings = new AppSettings(context);
        // The config is written with single quotes, which the settings still read. The query is
        // URL-encoded (& becomes %26 and spaces become +) before sortVideo is appended. With the
        // music-only flag, +music goes between the query and the sort part.
        settings.setJsonKeyYt("{'youtubeUrlSearchQuery':'http://h/r?q=','sortVideo':'&sp=V','youtubeUrlPlaylistList':'http://h/p?list='}");
        assertEquals("http://h/r?q=rock+%26+roll&sp=V", SearchUrlBuilder.build(settings, "rock & roll"));
        settings.setOnlyFlag(true);
        assertEquals("http://h/r?q=jazz+music&sp=V", SearchUrlBuilder.build(settings, "jazz"));
        assertEquals("http://h/p?list=PLx", SearchUrlBuilder.buildUrl(settings, "PLx"));
    }

    @Test
    public void textDecoderTurnsHexEscapesBackInOnePass() {
        assertEquals("{\"a\":'b'}", TextDecoder.decode("\\x7b\\x22a\\x22\\x3a\\x27b\\x27\\x7d"));
        // \x5c becomes a backslash that is not decoded again, and escapes without two hex digits
        // stay as written.
        assertEquals("\\x41", TextDecoder.decode("\\x5cx41"));
        assertEquals("\\xZZ \\x4", TextDecoder.decode("\\xZZ \\x4"));
    }

    @Test
    public void searchPageTakesOtherRenderersAndTheOlderContinuationForm() {
        String video = "{'videoWithContextRenderer':{'videoId':'v1','headline':{'simpleText':'H'},"
                + "'thumbnail':{'thumbnails':[{'url':'//a'},{'url':'//b'}]},'shortViewCountText':{'simpleText':'12 views'},"
                + "'shortBylineText':{'runs':[{'text':'C'},{'text':'D'}]}}}";
        String data = "{'contents':{'sectionListRenderer':{'contents':[{'itemSectionRenderer':{'contents':[" + video
                + ",{'adRenderer':{}}],'continuations':[{'nextContinuationData':{'continuation':'T','clickTrackingParams':'I'}}]}}]}}}";
        // This JSON is not \x-escaped, so the parser also accepts plain JSON inside the quoted
        // string. The ad renderer is skipped, which leaves one video. getChannelName reads the
        // last thumbnail with https: added, getThumbnail the joined byline runs, and getDuration
        // the 12 of "12 views". next joins the page address, pbj=1, and the continuation and
        // click-tracking values.
        YoutubeListParser.parseSearchPage(context, "U", "var ytInitialData = '" + data.replace('\'', '"') + "';", callback);
        assertEquals(1, videos.size());
        VideoObject v = videos.get(0);
        assertEquals("H", v.getTitle());
        assertEquals("https://b", v.getChannelName());
        assertEquals("CD", v.getThumbnail());
        assertEquals(12, v.getDuration());
        assertEquals(0, v.getViewCount());
        assertEquals("U&pbj=1&ctoken=T&continuation=T&itct=I", next);
    }

    @Test
    public void unreachableOrMissingPagesGiveEmptyAnswers() {
        // A page without ytInitialData, an address that cannot be loaded and a continuation from
        // such an address all give an empty list and an empty next string rather than an error.
        YoutubeListParser.parseSearchPage(context, "U", "<html>no data</html>", callback);
        assertTrue(videos.isEmpty());
        assertEquals("", next);
        assertEquals("", HtmlDecoder.loadPage(context, "not an address"));
        YoutubeListParser.parseSearchContinuation(context, "U", "not an address", callback);
        assertTrue(videos.isEmpty());
        assertEquals("", next);
        AppUtils.init(context);
        assertTrue(SuggestionParser.parse("blu").isEmpty());
    }
}
