package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SearchUrlBuilder {

    /**
     * The configured search address, the encoded query (with " music" added while the music-only
     * flag is on) and the configured video filter.
     */
    public static String build(AppSettings settings, String query) {
        JSONObject config = settings.getYoutubeConfig();
        if (settings.isOnlyFlag()) {
            query = query + " music";
        }
        try {
            return config.optString("youtubeUrlSearchQuery") + URLEncoder.encode(query, "UTF-8") + config.optString("sortVideo");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String buildUrl(AppSettings settings, String playlist) {
        return settings.getYoutubeConfig().optString("youtubeUrlPlaylistList") + playlist;
    }

    /**
     * "3:45" gives 225 seconds and "1:02:03" 3723; empty or malformed text gives 0.
     */
    public static int parseLengthText(String text) {
        int seconds = 0;
        try {
            for (String part : text.trim().split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }

    /**
     * The digits of the text: "1,234 views" gives 1234, text without digits 0, a count past the
     * int range Integer.MAX_VALUE.
     */
    public static int parseViewCountText(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
