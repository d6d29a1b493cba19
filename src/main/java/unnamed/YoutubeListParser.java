/*
 * Turns playlist and search pages into lists of VideoObject plus a next-page URL, and hands both
 * to a VideoListCallback. There are two paths. loadPlaylistDetails, loadNextPlaylistPage,
 * loadNextSearchPage and searchVideos fetch the page text and POST it as form field "content" to a
 * remote parser, then read its "results" array and "nextPageUrl". parsePlaylistPage,
 * parsePlaylistContinuation, parseSearchContinuation and parseSearchPage take the page JSON apart
 * locally with extractText. The next-page URL a first-page parser builds is the input its
 * continuation counterpart loads. Every method runs on the caller's thread, the page fetches
 * return their text directly, and the class keeps no state between calls.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.callevex.tubemusic.model.VideoObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeListParser {

    /**
     * Receives the collected videos and a follow-up page URL; the server-backed methods pass null
     * when none was read, the local parsers pass an empty string.
     */
    public interface VideoListCallback {
        void onVideosLoaded(ArrayList<VideoObject> videos, String nextPage);
    }

    /**
     * Callback shape for a single JSON text result.
     */
    public interface StringCallback {
        void onResult(String json);
    }

    /**
     * Phương thứ này, dùng để lấy dữ liệu về mảng video là các bài hát trong 1 list nhạc.
     * @param context Context
     * @param urlPlaylist đường dẫn của list nhạc
     * @param videoListCallback Kết quả trả về urlPage , và mảng chứa list bài hát
     */
    public static void loadPlaylistDetails(Context context, String urlPlaylist, VideoListCallback videoListCallback) {
        // Stays empty unless the server response parses; videos added before a JSON error are
        // still delivered.
        ArrayList<VideoObject> videoList = new ArrayList<>();
        // Null means the response was empty, or failed before "nextPageUrl" was read.
        String nextPage = null;
        AppSettings settingsStore = new AppSettings(context);
        try {
            // The page address comes from SearchUrlBuilder using the saved settings and the given
            // playlist value; the fetched text is then sent unparsed to the remote parser.
            String pageUrl = SearchUrlBuilder.buildUrl(settingsStore, urlPlaylist);
            String content = HtmlDecoder.loadPage(context, pageUrl);
            // The POST target is stored encoded and is decoded on every call.
            String url = AppUtils.decode("aHR0cDovL2lvc2RhdGFtb2JpLmNvbS9zMC9hcGkvU2VydmljZXMvcGFyc2VyWVRTZWFyY2gvZ2V0UGxheWxpc3REZXRhaWxz");
            HttpClient client = new HttpClient();
            // The whole fetched page travels as the single form field "content"; the parsing
            // happens on the server side.
            RequestForm body = new RequestForm.Builder().add("content", content).build();
            HttpRequest request = new HttpRequest.Builder().url(url).post(body).build();
            HttpResponse response = client.newCall(request).execute();
            // An empty body skips parsing, so the callback gets an empty list and a null next
            // page.
            String responseData = response.body().string();
            if (!TextUtils.isEmpty(responseData)) {
                JSONObject json = new JSONObject(responseData);
                // getJSONArray throws JSONException if "results" is missing, which lands in the
                // catch with nothing added.
                JSONArray items = json.getJSONArray("results");
                if (items.length() > 0) {
                    for (int indexItem = 0; indexItem < items.length(); indexItem++) {
                        // Every field read here is required: a missing id, title, user or image,
                        // or a duration that is not a number, throws and ends the loop, keeping
                        // the items already added.
                        JSONObject video = items.getJSONObject(indexItem);
                        String videoId = video.getString("id");
                        String title = video.getString("title");
                        String publisher = video.getString("user");
                        String thumbnail = video.getString("image");
                        int duration = video.getInt("duration");

                        VideoObject videoObject = new VideoObject();
                        videoObject.setVideoId(videoId);
                        videoObject.setThumbnail(publisher);
                        videoObject.setViewCount(duration);
                        videoObject.setChannelName(thumbnail);
                        videoObject.setTitle(title);
                        videoList.add(videoObject);
                    }
                }
                // This key is read after the loop, so when it is absent the videos are still
                // delivered but nextPage stays null.
                nextPage = json.getString("nextPageUrl");
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // Runs once on every path that reaches here, including after a caught failure.
        videoListCallback.onVideosLoaded(videoList, nextPage);
    }

    /**
     * Fetches the playlist page and cuts the sectionListRenderer JSON out of it with a regex. It
     * then reads playlistVideoRenderer entries from the item section, and builds a next-page URL
     * in the browse_ajax form that parsePlaylistContinuation loads.
     */
    public static void parsePlaylistPage(Context context, String playlistId, VideoListCallback callback) {
        ArrayList<VideoObject> videos = new ArrayList<>();
        AppSettings settings = new AppSettings(context);
        String pageUrl = SearchUrlBuilder.buildUrl(settings, playlistId);
        String rawHtml = HtmlDecoder.loadPage(context, pageUrl);
        // Group 1 runs from just after the key to the last "};" on the same line, because the
        // match is greedy and . does not cross newlines; the brace the pattern consumes is added
        // back later. For '"sectionListRenderer":{"contents":[]};' group 1 is '{"contents":[]'.
        Pattern pattern = Pattern.compile("\\\"sectionListRenderer\\\":(.*)\\}\\;");
        Matcher matcher = pattern.matcher(rawHtml);
        boolean find = matcher.find();
        //Nếu không tìm thấy thì thử lại với nội dung đã giải mã
        if (!find) {
            String decodedHtml = TextDecoder.decode(rawHtml);
            // The matcher is replaced here, so when this fallback is used, group(1) below reads
            // from the decoded text.
            matcher = pattern.matcher(decodedHtml);
            find = matcher.find();
        }
        // Stays empty when nothing matched, or when parsing failed before the continuation step.
        String nextPageUrl = "";
        if (find) {
            // Appending "}" restores the brace the pattern consumed, e.g. '{"contents":[]' becomes
            // '{"contents":[]}'.
            String match = matcher.group(1) + "}";
            try {
                JSONObject playlist;
                JSONObject continuationsObject;
                JSONObject itemSection = null;
                JSONArray playlistItems;
                JSONArray contents;
                String videoId, videoTitle, videoThumbnail, videoPublished, videoLength, videoViews, videoAuthor;
                VideoObject videoObject;
                JSONArray sections = new JSONObject(match).getJSONArray("contents");
                // The check runs on each section's full text, so a section holding the key only at
                // a deeper level also matches; the getJSONObject call then throws and the callback
                // gets an empty list. When several sections match, the last one wins.
                for (int sectionSelect = 0; sectionSelect < sections.length(); sectionSelect++) {
                    JSONObject section = sections.getJSONObject(sectionSelect);
                    if (section.toString().contains("itemSectionRenderer")) {
                        itemSection = section.getJSONObject("itemSectionRenderer");
                    }
                }

                // Only the first entry of the item section is read, and it must be a
                // playlistVideoListRenderer; if no item section was found, these lookups fail and
                // the callback receives an empty list.
                playlist = itemSection.getJSONArray("contents")
                        .getJSONObject(0)
                        .getJSONObject("playlistVideoListRenderer");
                playlistItems = playlist.getJSONArray("contents");
                for (int i = 0; i < playlistItems.length(); i++) {
                    JSONObject video = playlistItems.getJSONObject(i);
                    // Entries without a playlistVideoRenderer key are skipped.
                    if (video.has("playlistVideoRenderer")) {
                        video = video.getJSONObject("playlistVideoRenderer");
                        videoObject = new VideoObject();
                        videoId = video.getString("videoId");
                        videoTitle = extractText(video.getJSONObject("title"));
                        try {
                            contents = video.getJSONObject("thumbnail")
                                    .getJSONArray("thumbnails");
                            // Index 1 is the second thumbnail; with fewer than two the lookup
                            // throws, and the outer catch leaves the thumbnail empty instead of
                            // dropping the video.
                            videoThumbnail = contents.getJSONObject(1).getString("url");
                            try {
                                if (!videoThumbnail.contains("http")) {
                                    videoThumbnail = "https:" + videoThumbnail;
                                }
                            } catch (Exception ignored) {
                            }
                        } catch (Exception e) {
                            videoThumbnail = "";
                        }
                        if (video.has("lengthText")) {
                            videoLength = extractText(video.getJSONObject("lengthText"));
                        } else {
                            videoLength = "";
                        }
                        if (video.has("shortBylineText")) {
                            videoAuthor = extractText(video.getJSONObject("shortBylineText"));
                        } else {
                            videoAuthor = "";
                        }
                        // This parser reads no publish date or view text, so both are empty
                        // strings.
                        videoPublished = "";
                        videoViews = "";
                        int viewCount = SearchUrlBuilder.parseLengthText(videoLength);
                        int duration = SearchUrlBuilder.parseViewCountText(videoViews);
                        videoObject.setVideoId(videoId);
                        videoObject.setTitle(videoTitle);
                        videoObject.setThumbnail(videoAuthor);
                        videoObject.setChannelName(videoThumbnail);
                        videoObject.setPublishedAt(videoPublished);
                        videoObject.setViewCount(viewCount);
                        videoObject.setDuration(duration);
                        // Entries whose byline text is missing or empty are built but not added to
                        // the list.
                        if (!TextUtils.isEmpty(videoAuthor)) {
                            videos.add(videoObject);
                        }
                    }
                }
                //Nếu có continuations thì lấy đường dẫn trang tiếp theo
                if (playlist.has("continuations")) {
                    // Only the nextContinuationData of the first continuation entry is used.
                    continuationsObject = playlist.getJSONArray("continuations")
                            .getJSONObject(0).getJSONObject("nextContinuationData");
                    String ctoken = continuationsObject.getString("continuation");
                    String itct = continuationsObject.getString("clickTrackingParams");
                    nextPageUrl = "https://www.youtube.com/browse_ajax?ctoken=" + ctoken + "&continuation=" + ctoken + "&itct=" + itct;
                } else {
                    nextPageUrl = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onVideosLoaded(videos, nextPageUrl);
    }

    /**
     * Server-backed counterpart for later playlist pages. It fetches the continuation text with
     * HtmlDecoder.loadContinuation instead of loadPage, posts it to a different parser address,
     * and reads the same results and nextPageUrl layout as loadPlaylistDetails.
     */
    public static void loadNextPlaylistPage(Context context, String nextPageUrl, VideoListCallback callback) {
        ArrayList<VideoObject> videos = new ArrayList<>();
        String nextPage = null;
        try {
            // nextPageUrl is the value an earlier call handed back; the text fetched from it is
            // forwarded as it is.
            String content = HtmlDecoder.loadContinuation(context, nextPageUrl);
            String url = AppUtils.decode("aHR0cDovL2lvc2RhdGFtb2JpLmNvbS9zMC9hcGkvU2VydmljZXMvcGFyc2VyWVRTZWFyY2gvbmV4dFBhZ2VQbGF5bGlzdERldGFpbHM=");
            HttpClient client = new HttpClient();
            RequestForm body = new RequestForm.Builder().add("content", content).build();
            HttpRequest request = new HttpRequest.Builder().url(url).post(body).build();
            HttpResponse response = client.newCall(request).execute();
            String responseData = response.body().string();
            if (!TextUtils.isEmpty(responseData)) {
                JSONObject json = new JSONObject(responseData);
                JSONArray items = json.getJSONArray("results");
                if (items.length() > 0) {
                    for (int indexItem = 0; indexItem < items.length(); indexItem++) {
                        JSONObject video = items.getJSONObject(indexItem);
                        String videoId = video.getString("id");
                        String title = video.getString("title");
                        String publisher = video.getString("user");
                        String thumbnail = video.getString("image");
                        int duration = video.getInt("duration");

                        VideoObject videoObject = new VideoObject();
                        videoObject.setVideoId(videoId);
                        videoObject.setThumbnail(publisher);
                        videoObject.setViewCount(duration);
                        videoObject.setChannelName(thumbnail);
                        videoObject.setTitle(title);
                        videos.add(videoObject);
                    }
                }
                // A missing key leaves nextPage null while keeping the videos already collected.
                nextPage = json.getString("nextPageUrl");
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        callback.onVideosLoaded(videos, nextPage);
    }

    /**
     * Reads a continuation in the browse_ajax form that parsePlaylistPage or this method produces.
     * Calling it again with its own next-page URL walks through the playlist until an empty URL
     * comes back.
     */
    public static void parsePlaylistContinuation(Context context, String continuationUrl, VideoListCallback callback) {
        ArrayList<VideoObject> videos = new ArrayList<>();
        String json = HtmlDecoder.loadContinuation(context, continuationUrl);
        String nextPageUrl = "";
        // Null or empty text from loadContinuation skips parsing; the callback then gets an empty
        // list and an empty URL.
        if (!TextUtils.isEmpty(json)) {
            try {
                // The response must be a JSON array whose second element holds
                // response.continuationContents.playlistVideoListContinuation; any other layout
                // throws into the catch.
                JSONObject playlistContinuation = new JSONArray(json)
                        .getJSONObject(1)
                        .getJSONObject("response")
                        .getJSONObject("continuationContents")
                        .getJSONObject("playlistVideoListContinuation");

                JSONArray contents = playlistContinuation.getJSONArray("contents");
                for (int i = 0; i < contents.length(); i++) {
                    JSONObject video = contents.getJSONObject(i);
                    if (video.has("playlistVideoRenderer")) {
                        video = video.getJSONObject("playlistVideoRenderer");
                        String videoId = video.getString("videoId");
                        String videoTitle = extractText(video.getJSONObject("title"));
                        String videoThumbnail;
                        try {
                            // Here the first thumbnail is used, unlike the second one on the first
                            // page; if it is missing, the field is left empty.
                            videoThumbnail = video.getJSONObject("thumbnail")
                                    .getJSONArray("thumbnails").getJSONObject(0)
                                    .getString("url");
                            try {
                                if (!videoThumbnail.contains("http")) {
                                    videoThumbnail = "https:" + videoThumbnail;
                                }
                            } catch (Exception ignored) {
                            }
                        } catch (Exception e) {
                            videoThumbnail = "";
                        }
                        String videoLength;
                        if (video.has("lengthText")) {
                            videoLength = extractText(video.getJSONObject("lengthText"));
                        } else {
                            videoLength = "";
                        }
                        String videoAuthor;
                        if (video.has("shortBylineText")) {
                            videoAuthor = extractText(video.getJSONObject("shortBylineText"));
                        } else {
                            videoAuthor = "";
                        }
                        String videoPublished = "";
                        String videoViews = "";
                        int viewCount = SearchUrlBuilder.parseLengthText(videoLength);
                        int duration = SearchUrlBuilder.parseViewCountText(videoViews);

                        VideoObject videoObject = new VideoObject();
                        videoObject.setVideoId(videoId);
                        videoObject.setTitle(videoTitle);
                        videoObject.setThumbnail(videoAuthor);
                        videoObject.setChannelName(videoThumbnail);
                        videoObject.setPublishedAt(videoPublished);
                        videoObject.setViewCount(viewCount);
                        videoObject.setDuration(duration);

                        // Same filter as on the first page: an entry with no byline text is not
                        // added.
                        if (!TextUtils.isEmpty(videoAuthor)) {
                            videos.add(videoObject);
                        }
                    }
                }
                // The absence of continuations marks the last page, which is signalled by an empty
                // URL.
                if (playlistContinuation.has("continuations")) {
                    JSONObject continuationData = playlistContinuation.getJSONArray("continuations")
                            .getJSONObject(0).getJSONObject("nextContinuationData");
                    String ctoken = continuationData.getString("continuation");
                    String itct = continuationData.getString("clickTrackingParams");
                    nextPageUrl = "https://www.youtube.com/browse_ajax?ctoken=" + ctoken + "&continuation=" + ctoken + "&itct=" + itct;
                } else {
                    nextPageUrl = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onVideosLoaded(videos, nextPageUrl);
    }

    /**
     * Flattens a text object: "simpleText" wins if present, otherwise the "text" of all "runs" is
     * joined in order, e.g. runs "3" and ":45" give "3:45". With neither key the result is an
     * empty string.
     */
    public static String extractText(JSONObject jsonObject) {
        StringBuilder text = new StringBuilder();
        try {
            if (jsonObject.has("simpleText")) {
                text.append(jsonObject.getString("simpleText"));
            } else if (jsonObject.has("runs")) {
                JSONArray runs = jsonObject.getJSONArray("runs");
                if (runs.length() > 0) {
                    for (int i = 0; i < runs.length(); i++) {
                        JSONObject run = runs.getJSONObject(i);
                        // A run without "text" throws; the catch then returns the text joined so
                        // far, e.g. "3" if the second run lacked it.
                        text.append(run.getString("text"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    /**
     * Fetches the next search page from nextPageUrl and posts it together with the original search
     * URL as "urlSearch". Compared with the playlist responses, each result also carries a date
     * and a view value.
     */
    public static void loadNextSearchPage(Context context, String searchUrl, String nextPageUrl, VideoListCallback callback) {
        ArrayList<VideoObject> videos = new ArrayList<>();
        String nextPage = null;
        try {
            String url = AppUtils.decode("aHR0cDovL2lvc2RhdGFtb2JpLmNvbS9zMC9hcGkvU2VydmljZXMvcGFyc2VyWVRTZWFyY2gvbmV4dFBhZ2VWaWRlb3M=");
            String content = HtmlDecoder.loadContinuation(context, nextPageUrl);
            HttpClient client = new HttpClient();
            RequestForm body = new RequestForm.Builder().add("content", content).add("urlSearch", searchUrl).build();
            HttpRequest request = new HttpRequest.Builder().url(url).post(body).build();
            HttpResponse response = client.newCall(request).execute();
            String responseData = response.body().string();
            if (!TextUtils.isEmpty(responseData)) {
                JSONObject json = new JSONObject(responseData);
                JSONArray items = json.getJSONArray("results");
                if (items.length() > 0) {
                    for (int indexItem = 0; indexItem < items.length(); indexItem++) {
                        JSONObject video = items.getJSONObject(indexItem);
                        String videoId = video.getString("id");
                        String title = video.getString("title");
                        String publisher = video.getString("user");
                        String thumbnail = video.getString("image");
                        int duration = video.getInt("duration");
                        // "date" and "view" are required as well, so a result lacking either one
                        // ends the loop.
                        String publishDate = video.getString("date");
                        int view = video.getInt("view");

                        VideoObject videoObject = new VideoObject();
                        videoObject.setVideoId(videoId);
                        videoObject.setThumbnail(publisher);
                        videoObject.setViewCount(duration);
                        videoObject.setChannelName(thumbnail);
                        videoObject.setTitle(title);
                        videoObject.setPublishedAt(publishDate);
                        videoObject.setDuration(view);
                        videos.add(videoObject);
                    }
                }
                nextPage = json.getString("nextPageUrl");
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        callback.onVideosLoaded(videos, nextPage);
    }

    /**
     * Local parser for later search pages. The response JSON comes in one of three layouts, and
     * each branch below sets contents plus either a continuationItemRenderer or a continuations
     * array, which are later used to build the next URL.
     */
    public static void parseSearchContinuation(Context context, String searchUrl, String continuationUrl, VideoListCallback callback) {
        ArrayList<VideoObject> videos = new ArrayList<>();
        String json = HtmlDecoder.loadContinuation(context, continuationUrl);
        String nextPageUrl = "";
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray contents = null;
                JSONObject continuationItemRenderer = null;
                JSONArray continuations = null;
                // As in the playlist continuation, the payload is a JSON array whose element at
                // index 1 holds "response".
                JSONObject search = new JSONArray(json)
                        .getJSONObject(1)
                        .getJSONObject("response");
                // In this layout, items and the continuation marker arrive together in
                // appendContinuationItemsAction; for each kind, the last matching item is kept.
                if (search.has("onResponseReceivedCommands")) {
                    JSONArray continuationItems = search.getJSONArray("onResponseReceivedCommands").getJSONObject(0)
                            .getJSONObject("appendContinuationItemsAction").getJSONArray("continuationItems");
                    for (int i = 0; i < continuationItems.length(); i++) {
                        JSONObject continuationItem = continuationItems.getJSONObject(i);
                        if (continuationItem.toString().contains("itemSectionRenderer")) {
                            contents = continuationItem.getJSONObject("itemSectionRenderer")
                                    .getJSONArray("contents");
                        }
                        if (continuationItem.toString().contains("continuationItemRenderer")) {
                            continuationItemRenderer = continuationItem.getJSONObject("continuationItemRenderer");
                        }
                    }
                } else if (search.has("continuationContents")) {
                    JSONObject continuation = search.getJSONObject("continuationContents");
                    if (continuation.has("itemSectionContinuation")) {
                        JSONObject itemSectionContinuation = continuation.getJSONObject("itemSectionContinuation");
                        continuationItemRenderer = null;
                        contents = itemSectionContinuation.getJSONArray("contents");
                        if (itemSectionContinuation.has("continuations")) {
                            continuations = itemSectionContinuation.getJSONArray("continuations");
                        }
                    } else if (continuation.has("sectionListContinuation")) {
                        JSONObject sectionListContinuation = continuation.getJSONObject("sectionListContinuation");

                        // Only the item list of the first section is read.
                        contents = sectionListContinuation.getJSONArray("contents")
                                .getJSONObject(0)
                                .getJSONObject("itemSectionRenderer")
                                .getJSONArray("contents");
                        if (sectionListContinuation.has("continuations")) {
                            continuations = sectionListContinuation.getJSONArray("continuations");
                        }
                        continuationItemRenderer = null;
                    } else {
                        continuationItemRenderer = null;
                        contents = null;
                    }
                } else {
                    // With no recognised layout, contents stays null, so no video is read and the
                    // callback receives an empty list.
                    continuationItemRenderer = null;
                    contents = null;
                }

                String videoId;
                String videoTitle;
                String videoThumbnail;
                String videoPublished;
                String videoLength;
                String videoViews;
                String videoAuthor;
                VideoObject videoObject;
                for (int i = 0; i < contents.length(); i++) {
                    JSONObject video = contents.getJSONObject(i);
                    // Only videoRenderer entries count; other item kinds are skipped.
                    if (video.has("videoRenderer")) {
                        video = video.getJSONObject("videoRenderer");
                        videoId = video.getString("videoId");
                        videoTitle = extractText(video.getJSONObject("title"));
                        // There is no fallback here: a missing thumbnail or longBylineText throws
                        // and ends the parse, keeping only the videos added before it.
                        videoThumbnail = video.getJSONObject("thumbnail")
                                .getJSONArray("thumbnails").getJSONObject(0)
                                .getString("url");
                        if (!videoThumbnail.contains("http")) {
                            videoThumbnail = "https:" + videoThumbnail;
                        }
                        if (video.has("publishedTimeText")) {
                            videoPublished = extractText(video.getJSONObject("publishedTimeText"));
                        } else {
                            videoPublished = "";
                        }
                        if (video.has("viewCountText")) {
                            videoViews = extractText(video.getJSONObject("viewCountText"));
                        } else {
                            videoViews = "";
                        }
                        if (video.has("lengthText")) {
                            videoLength = extractText(video.getJSONObject("lengthText"));
                        } else {
                            videoLength = "";
                        }
                        videoAuthor = extractText(video.getJSONObject("longBylineText"));

                        int viewCount = SearchUrlBuilder.parseLengthText(videoLength);
                        int duration = SearchUrlBuilder.parseViewCountText(videoViews);
                        videoObject = new VideoObject();
                        videoObject.setVideoId(videoId);
                        videoObject.setTitle(videoTitle);
                        videoObject.setThumbnail(videoAuthor);
                        videoObject.setChannelName(videoThumbnail);
                        videoObject.setPublishedAt(videoPublished);
                        videoObject.setViewCount(viewCount);
                        videoObject.setDuration(duration);
                        videos.add(videoObject);
                    }
                }

                // The continuationItemRenderer form supplies the token through
                // continuationEndpoint.continuationCommand.
                if (continuationItemRenderer != null) {
                    JSONObject continuationEndpoint = continuationItemRenderer.getJSONObject("continuationEndpoint");
                    String ctoken = continuationEndpoint.getJSONObject("continuationCommand").getString("token");
                    String itct = continuationEndpoint.getString("clickTrackingParams");
                    nextPageUrl = searchUrl + "&pbj=1&ctoken=" + ctoken + "&continuation=" + ctoken + "&itct=" + itct;
                } else {
                    nextPageUrl = "";
                }
                // This check comes second, so when both forms exist the continuations array
                // decides the URL; e.g. search URL S, token "abc" and tracking value "xyz" give
                // "S&pbj=1&ctoken=abc&continuation=abc&itct=xyz".
                if (continuations != null) {
                    JSONObject continuationsObject = continuations.getJSONObject(0).getJSONObject("nextContinuationData");
                    String ctoken = continuationsObject.getString("continuation");
                    String itct = continuationsObject.getString("clickTrackingParams");
                    nextPageUrl = searchUrl + "&pbj=1&ctoken=" + ctoken + "&continuation=" + ctoken + "&itct=" + itct;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onVideosLoaded(videos, nextPageUrl);
    }

    /**
     * First search page through the remote parser: the same URL is both fetched and sent as
     * "urlSearch", and the response layout matches loadNextSearchPage.
     */
    public static void searchVideos(Context context, String url, VideoListCallback videoListCallback) {
        ArrayList<VideoObject> videos = new ArrayList<>();
        String nextPage = null;
        try {
            String content = HtmlDecoder.loadPage(context, url);
            String parserUrl = AppUtils.decode("aHR0cDovL2lvc2RhdGFtb2JpLmNvbS9zMC9hcGkvU2VydmljZXMvcGFyc2VyWVRTZWFyY2gvc2VhcmNoVmlkZW9z");
            HttpClient client = new HttpClient();
            RequestForm body = new RequestForm.Builder().add("content", content).add("urlSearch", url).build();
            HttpRequest request = new HttpRequest.Builder().url(parserUrl).post(body).build();
            HttpResponse response = client.newCall(request).execute();
            String responseData = response.body().string();
            if (!TextUtils.isEmpty(responseData)) {
                JSONObject json = new JSONObject(responseData);
                JSONArray items = json.getJSONArray("results");
                if (items.length() > 0) {
                    for (int indexItem = 0; indexItem < items.length(); indexItem++) {
                        JSONObject video = items.getJSONObject(indexItem);
                        String videoId = video.getString("id");
                        String title = video.getString("title");
                        String publisher = video.getString("user");
                        String thumbnail = video.getString("image");
                        int duration = video.getInt("duration");
                        String publishDate = video.getString("date");
                        int view = video.getInt("view");

                        VideoObject videoObject = new VideoObject();
                        videoObject.setVideoId(videoId);
                        videoObject.setThumbnail(publisher);
                        videoObject.setViewCount(duration);
                        videoObject.setChannelName(thumbnail);
                        videoObject.setTitle(title);
                        videoObject.setPublishedAt(publishDate);
                        videoObject.setDuration(view);
                        videos.add(videoObject);
                    }
                }
                nextPage = json.getString("nextPageUrl");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoListCallback.onVideosLoaded(videos, nextPage);
    }


    /**
     * Local parser for a first search page whose text the caller has already loaded. It fetches
     * nothing, and builds next-page URLs by appending continuation parameters to url.
     */
    public static void parseSearchPage(Context context, String url, String page, VideoListCallback videoListCallback) {
        ArrayList<VideoObject> videos = new ArrayList<>();

        JSONArray continuations = null;
        JSONObject continuationItemRenderer = null;
        JSONArray contents = null;

        // This variant needs "}';" after the JSON, e.g. '"sectionListRenderer":{"contents":[]}';'
        // yields group '{"contents":[]' before the brace is put back.
        Pattern pattern = Pattern.compile("\\\"sectionListRenderer\\\":(.*)\\}\\'\\;");
        Matcher matcher = pattern.matcher(page);

        String nextPageUrl = "";
        if (matcher.find()) {
            String match = matcher.group(1) + "}";
            try {
                JSONObject itemSection;
                JSONArray sections = new JSONObject(match).getJSONArray("contents");
                // Each section is checked for both an item section and a continuation marker.
                // Later sections overwrite earlier matches, but continuations from an earlier item
                // section survive if a later one has none.
                for (int sectionSelect = 0; sectionSelect < sections.length(); sectionSelect++) {
                    JSONObject section = sections.getJSONObject(sectionSelect);
                    if (section.toString().contains("itemSectionRenderer")) {
                        itemSection = section.getJSONObject("itemSectionRenderer");
                        contents = itemSection.getJSONArray("contents");

                        if (itemSection.has("continuations")) {
                            continuations = itemSection.getJSONArray("continuations");
                        }
                    }
                    if (section.toString().contains("continuationItemRenderer")) {
                        continuationItemRenderer = section.getJSONObject("continuationItemRenderer");
                    }
                }

                // Without an item section the video list stays empty, but a next-page URL can
                // still be built.
                if (contents != null) {
                    for (int i = 0; i < contents.length(); i++) {
                        JSONObject video = contents.getJSONObject(i);
                        JSONObject videoObject = null;
                        // Two renderer kinds are accepted; entries of any other kind are skipped.
                        if (video.has("compactVideoRenderer")) {
                            videoObject = video.getJSONObject("compactVideoRenderer");
                        } else if (video.has("videoWithContextRenderer")) {
                            videoObject = video.getJSONObject("videoWithContextRenderer");
                        }
                        if (videoObject != null) {
                            VideoObject videoInfo = new VideoObject();
                            String videoId = videoObject.getString("videoId");
                            String videoName;
                            // The title falls back to "headline"; if both are missing, the
                            // exception reaches the outer catch and parsing stops.
                            try {
                                videoName = extractText(videoObject.getJSONObject("title"));
                            } catch (Exception e) {
                                videoName = extractText(videoObject.getJSONObject("headline"));
                            }

                            // An empty thumbnail list makes the index below -1, which throws and
                            // stops parsing.
                            JSONArray thumbnails = videoObject.getJSONObject("thumbnail").getJSONArray("thumbnails");
                            // The second size when there is one, else the only one.
                            String videoThumbnail = thumbnails.getJSONObject(Math.min(1, thumbnails.length() - 1))
                                    .getString("url");
                            if (!videoThumbnail.contains("http")) {
                                videoThumbnail = "https:" + videoThumbnail;
                            }

                            String publishTime;
                            if (videoObject.has("publishedTimeText")) {
                                publishTime = extractText(videoObject.getJSONObject("publishedTimeText"));
                            } else {
                                publishTime = "";
                            }

                            // The view text prefers the full form, then the short form, then an
                            // empty string.
                            String viewCountText;
                            if (videoObject.has("viewCountText")) {
                                viewCountText = extractText(videoObject.getJSONObject("viewCountText"));
                            } else {
                                if (videoObject.has("shortViewCountText")) {
                                    viewCountText = extractText(videoObject.getJSONObject("shortViewCountText"));
                                } else {
                                    viewCountText = "";
                                }
                            }

                            String lengthText = "";
                            if (videoObject.has("lengthText")) {
                                lengthText = extractText(videoObject.getJSONObject("lengthText"));
                            }

                            // The channel name tries the long byline, then the short one, and
                            // finally falls back to the literal "Publisher", so, unlike the
                            // playlist parsers, no entry is dropped for a missing byline.
                            String channelName;
                            try {
                                channelName = extractText(videoObject.getJSONObject("longBylineText"));
                            } catch (Exception e) {
                                try {
                                    channelName = extractText(videoObject.getJSONObject("shortBylineText"));
                                } catch (Exception ex) {
                                    channelName = "Publisher";
                                }
                            }

                            videoInfo.setVideoId(videoId);
                            videoInfo.setTitle(videoName);
                            videoInfo.setThumbnail(channelName);
                            videoInfo.setChannelName(videoThumbnail);
                            videoInfo.setPublishedAt(publishTime);
                            videoInfo.setViewCount(SearchUrlBuilder.parseLengthText(lengthText));
                            videoInfo.setDuration(SearchUrlBuilder.parseViewCountText(viewCountText));

                            videos.add(videoInfo);
                        }
                    }
                }

                // Both token forms are handled as in parseSearchContinuation, and the
                // continuations array takes precedence when both exist.
                if (continuationItemRenderer != null) {
                    JSONObject continuationEndpoint = continuationItemRenderer.getJSONObject("continuationEndpoint");
                    String ctoken = continuationEndpoint.getJSONObject("continuationCommand").getString("token");
                    String itct = continuationEndpoint.getString("clickTrackingParams");
                    nextPageUrl = url + "&pbj=1&ctoken=" + ctoken + "&continuation=" + ctoken + "&itct=" + itct;
                } else {
                    nextPageUrl = "";
                }
                if (continuations != null) {
                    JSONObject continuationData = continuations.getJSONObject(0).getJSONObject("nextContinuationData");
                    String ctoken = continuationData.getString("continuation");
                    String itct = continuationData.getString("clickTrackingParams");
                    nextPageUrl = url + "&pbj=1&ctoken=" + ctoken + "&continuation=" + ctoken + "&itct=" + itct;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Receives the list even when a JSON step failed partway, with the URL empty unless it was
        // built before the failure.
        videoListCallback.onVideosLoaded(videos, nextPageUrl);
    }
}
