package unnamed;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

public class SuggestionParser {

    /**
     * Asks the "suggestUrl" address of the site config for completions of the query; the answer
     * is ["query", ["completion", ...]]. A config without that address, or any failure, gives no
     * suggestions.
     */
    public static ArrayList<SuggestionItem> parse(String query) {
        ArrayList<SuggestionItem> items = new ArrayList<>();
        try {
            String address = new AppSettings(AppUtils.appContext).getYoutubeConfig().optString("suggestUrl");
            if (!address.isEmpty()) {
                String answer = HtmlDecoder.loadPage(AppUtils.appContext, address + URLEncoder.encode(query, "UTF-8"));
                JSONArray texts = new JSONArray(answer).getJSONArray(1);
                for (int i = 0; i < texts.length(); i++) {
                    items.add(new SuggestionItem(texts.getString(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
