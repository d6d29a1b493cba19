package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Fetches pages of the site set in AppSettings.getYoutubeConfig(). Neither method throws: a page
 * that can't be had gives "".
 */
public class HtmlDecoder {

    public static String loadPage(Context context, String url) {
        return load(context, url, false);
    }

    /**
     * Continuations (JSON) also send the configured client name and version headers.
     */
    public static String loadContinuation(Context context, String url) {
        return load(context, url, true);
    }

    public static String load(Context context, String url, boolean continuation) {
        try {
            JSONObject config = new AppSettings(context).getYoutubeConfig();
            HttpRequest.Builder builder = new HttpRequest.Builder().url(url).header("User-Agent", config.getString("UserAgent"));
            if (continuation) {
                builder.header(config.getString("clientNameKey"), config.getString("clientName"));
                builder.header(config.getString("clientVersionKey"), config.getString("clientVersion"));
            }
            return new HttpClient().newCall(builder.build()).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
