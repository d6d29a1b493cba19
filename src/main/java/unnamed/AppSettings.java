/*
 * Wraps one private SharedPreferences file named "MySharedPreferences" in typed setter and getter
 * pairs for playback, the sleep timer, the floating player and ad counters. Every setter opens an
 * editor, writes one value and calls apply(), so the next getter sees the change at once while the
 * disk write runs in the background. Every getter passes its own default, which is returned while
 * the key is missing. Two values are kept as JSON text: the playing list through Gson, and a
 * config object parsed with org.json. Instances built from any Context of the app share the same
 * stored data, because they all open the same file name.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.callevex.tubemusic.model.VideoObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings {
    /**
     * Key names are public and not final, so reassigning one on an instance changes which entry
     * only that instance reads and writes. A getter and its setter must use the same key and the
     * same value type, since SharedPreferences throws ClassCastException when a key holds a
     * different type.
     */
    public String keyTimeSleep = "timeSleep";
    public String keyEnableSleep = "enableSleep";
    public String keyServices = "services";
    public String keyScreenOff = "screenOff";
    public String keyDevStore = "KEY_DEVSTORE";
    public String keyCountPlaylistId = "countPlaylistId";
    public String keyCountBookmark = "countBookmark";
    public String keyCountHistory = "countHistory";
    public String keyYoutubeApiKey = "youtube_api_key";
    public String keyIsRandom = "isRandom";
    public String keyIsRepeat = "isRepeat";
    public String keyFloatStatus = "floatStatus";
    public String keyActivityRunning = "activityRuning";
    public String keyFloatingSize = "floatingSize";
    public String keyIsHd = "IsHD";
    public String keyFloatEnabled = "floatEn";
    public String keyFbInt = "fbint";
    public String keyFbBan = "fbban";

    public String keyShowBanner = "showBanner";
    public String keyShowHomeInters = "showHomeInters";
    public String keyShowIntersBackPlayer = "showIntersBackPlayer";
    public String keyCountAdsBackPlayer = "countAdsBackPlayer";
    /**
     * Set once by the constructor, and every method below dereferences it.
     */
    public SharedPreferences preferences;

    /**
     * Stored under a literal key rather than a field, so getMode must spell it the same way; it
     * returns 3 until this is called.
     */
    public void setMode(int mode) {
        preferences.edit().putInt("mode", mode).apply();
    }


    public AppSettings(Context c){
        preferences=c.getSharedPreferences("MySharedPreferences",Context.MODE_PRIVATE);
    }
    public void setActivityRunning(boolean isRunning) {
        preferences.edit().putBoolean(keyActivityRunning,isRunning).apply();
    }
    /**
     * This literal must match the one in getAutoGoHome, which returns 1 while nothing is stored.
     */
    public void setAutoGoHome(int i){
        preferences.edit().putInt("KEY_AUTO_GO_HOME",i).apply();
    }
    public void setCountHistory(int countHistory) {
        preferences.edit().putInt(keyCountHistory,countHistory).apply();
    }
    public void setCountPlaylistId(int countPlaylist) {
        preferences.edit().putInt(keyCountPlaylistId,countPlaylist).apply();
    }

    public void setCountAdsBackPlayer(int countAdsBackPlayer) {
        preferences.edit().putInt(keyCountAdsBackPlayer, countAdsBackPlayer).apply();
    }

    public void setCountBackSearch(int countBackSearch){
        preferences.edit().putInt("KEY_COUNT_BACK_SEARCH",countBackSearch).apply();
    }
    public void setDevStore(String packageName){
        preferences.edit().putString(keyDevStore,packageName).apply();
    }

    public void setEnableSleep(boolean enableSleep) {
        preferences.edit().putBoolean(keyEnableSleep,enableSleep).apply();
    }
    public void setFbBan(String fbBan) {
        preferences.edit().putString(keyFbBan,fbBan).apply();
    }
    public void setFbInt(String fbInt) {
        preferences.edit().putString(keyFbInt,fbInt).apply();
    }
    public void setFloatEnabled(int enable) {
        preferences.edit().putInt(keyFloatEnabled, enable).apply();
    }
    public void setFloatingSize(int size) {
        preferences.edit().putInt(keyFloatingSize, size).apply();
    }
    public void setFloatStatus(int status) {
        preferences.edit().putInt(keyFloatStatus, status).apply();
    }
    /**
     * getIdPlaying reads this back as an empty string when it was never set.
     */
    public void setIdPlaying(String id) {
        preferences.edit().putString("idPlaying", id).apply();
    }

    public void setIsHd(int isHd) {
        preferences.edit().putInt(keyIsHd, isHd).apply();
    }
    public void setIsRandom(boolean isRandom) {
        preferences.edit().putBoolean(keyIsRandom, isRandom).apply();
    }
    public void setIsRepeat(int isRepeat) {
        preferences.edit().putInt(keyIsRepeat, isRepeat).apply();
    }
    public void setJsonKeyYt(String s) {
        preferences.edit().putString("KEY_JSON_KEY_YT",s).apply();
    }
    /**
     * Serializes the whole list to one JSON array string, replacing any earlier list;
     * getListPlaying reverses this with Gson.
     */
    public void setListPlaying(ArrayList<VideoObject> videoObjects) {
        Gson gson = new Gson();
        String json = gson.toJson(videoObjects);
        preferences.edit().putString("KEY_LIST_PLAYING", json).apply();
    }
    public void setOnlyFlag(boolean flag) {
        preferences.edit().putBoolean("mOnly", flag).apply();
    }

    public void setNumberShowSearch(int i){
        preferences.edit().putInt("KEY_NUMBER_SHOW_SEARCH",i).apply();
    }
    // Intentionally does nothing.
    public void setPlaceholder(boolean b){
    }

    public void setScreenOff(boolean screenOff){
        preferences.edit().putBoolean(keyScreenOff,screenOff).apply();
    }
    public void setServices(boolean services){
        preferences.edit().putBoolean(keyServices,services).apply();
    }

    public void setShowBanner(int showBanner) {
        preferences.edit().putInt(keyShowBanner,showBanner).apply();
    }

    public void setShowIntersBackPlayer(int showIntersBackPlayer){
        preferences.edit().putInt(keyShowIntersBackPlayer, showIntersBackPlayer).apply();
    }

    /**
     * Returns false when nothing has been stored, for example on a fresh install.
     */
    public boolean isActivityRunning() {
        return preferences.getBoolean(keyActivityRunning,false);
    }

    public void setShowHomeInters(int showHomeInters) {
        preferences.edit().putInt(keyShowHomeInters,showHomeInters).apply();

    }

    public int getAutoGoHome() {
        return preferences.getInt("KEY_AUTO_GO_HOME",1);
    }

    public void setInterstitialBackSearch(int interstitialBackSearch){
        preferences.edit().putInt("KEY_INTERSTITIAL_BACK_SEARCH",interstitialBackSearch).apply();
    }

    /**
     * The history and playlist counters read 1, not 0, when no value is stored, so on a fresh
     * install the first getCountHistory or getCountPlaylistId call gives 1.
     */
    public int getCountHistory() {
        return preferences.getInt(keyCountHistory,1);
    }

    public int getMode() {
       return preferences.getInt("mode",3);

    }

    public int getCountPlaylistId() {
        return preferences.getInt(keyCountPlaylistId,1);
    }

    public void setTimeSleep(int timeSleep) {
        preferences.edit().putInt(keyTimeSleep,timeSleep).apply();
    }

    /**
     * Unlike the history and playlist counters, the ad and back-search counters read 0 until a
     * value is stored.
     */
    public int getCountAdsBackPlayer() {
        return preferences.getInt(keyCountAdsBackPlayer, 0);
    }

    public int getCountBackSearch(){
        return preferences.getInt("KEY_COUNT_BACK_SEARCH",0);
    }
    public boolean isEnableSleep() {
        return preferences.getBoolean(keyEnableSleep,false);
    }
    public int getFloatEnabled() {
        return preferences.getInt(keyFloatEnabled, 1);
    }
    public int getFloatingSize() {
        return preferences.getInt(keyFloatingSize, 1);
    }
    public int getFloatStatus() {
        return preferences.getInt(keyFloatStatus, 0);
    }
    public String getIdPlaying() {
        return preferences.getString("idPlaying", "");
    }
    public int getIsHd() {
        return preferences.getInt(keyIsHd, 0);
    }
    public boolean isIsRandom() {
        return preferences.getBoolean(keyIsRandom, false);
    }
    public int getIsRepeat() {
        return preferences.getInt(keyIsRepeat, 0);
    }

    public int getShowBanner() {
        return preferences.getInt(keyShowBanner,0);
    }

    /**
     * The three interstitial settings share the default 5, while getNumberShowSearch defaults to
     * 2; a default applies only until the matching setter stores a value.
     */
    public int getShowHomeInters() {
        return preferences.getInt(keyShowHomeInters,5);
    }
    public int getShowIntersBackPlayer() {
        return preferences.getInt(keyShowIntersBackPlayer, 5);
    }

    public int getInterstitialBackSearch(){
        return preferences.getInt("KEY_INTERSTITIAL_BACK_SEARCH",5);
    }
    /**
     * Parses the string saved by setJsonKeyYt, or the built-in JSON default when that key is
     * absent. If the stored string is not a valid JSON object, the JSONException is printed and
     * null is returned, so callers must handle null.
     */
    public JSONObject getYoutubeConfig() {
        String json = preferences.getString("KEY_JSON_KEY_YT", "{\"youtubeUrlBase\":\"https://www.youtube.com/\",\"youtubeUrlSearchQuery\":\"https://www.youtube.com/results?search_query=\",\"youtubeUrlPlaylistList\":\"https://www.youtube.com/playlist?list=\",\"clientNameKey\":\"X-YouTube-Client-Name\",\"clientVersionKey\":\"X-YouTube-Client-Version\",\"sortVideo\":\"&sp=EgIQAQ%253D%253D\",\"sortPlaylist\":\"&sp=EgIQAw%253D%253D\",\"sortChannel\":\"&sp=EgIQAg%253D%253D\",\"videoOfChannel\":\"/videos?view=0&sort=p&flow=grid\",\"playlistOfChannel\":\"/playlists?view=1&sort=lad&flow=grid\",\"clientName\":\"1\",\"clientVersion\":\"2.20200214.04.00\",\"UserAgent\":\"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)\"}");
        JSONObject result = null;
        try {
            result = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    public ArrayList<VideoObject> getListPlaying() {
        // contains() tells a list that was never saved, which returns null, apart from one that
        // was saved.
        if(preferences.contains("KEY_LIST_PLAYING")){

            String json = preferences.getString("KEY_LIST_PLAYING", null);
            VideoObject[] videoObjects = new Gson().fromJson(json, VideoObject[].class);

            // Arrays.asList gives a fixed-size view backed by the array, so it is copied into a
            // new ArrayList that callers can add to or remove from.
            final List<VideoObject> videoObjectList = Arrays.asList(videoObjects);
            return new ArrayList<>(videoObjectList);
        }else return null;
    }
    public boolean isOnlyFlag() {
        return preferences.getBoolean("mOnly", false);
    }

    public int getNumberShowSearch(){
        return preferences.getInt("KEY_NUMBER_SHOW_SEARCH",2);
    }
    /**
     * screenOff and services are separate keys, and both read false until set.
     */
    public boolean isScreenOff() {
        return preferences.getBoolean(keyScreenOff,false);
    }
    public boolean isServices() {
        return preferences.getBoolean(keyServices,false);
    }

    public int getTimeSleep() {
        return preferences.getInt(keyTimeSleep,1800000);
    }

}
