package unnamed;

import android.content.Context;

public class HtmlFetcher {

    public HtmlFetcher(Context context) {
    }

    /**
     * Hands the page with its \xNN escapes decoded to the callback, on the calling thread.
     */
    public void fetch(String content, YoutubeListParser.StringCallback callback) {
        callback.onResult(TextDecoder.decode(content));
    }
}
