/*
 * Background task that fetches the next page of search results for a SearchFragment and appends it
 * to the list. The settings mode picks the loader, and a callback stores the videos here and the
 * new token on the fragment. onPostExecute then swaps the loading placeholder for the new rows.
 */
package unnamed;

import android.app.Activity;

import com.callevex.tubemusic.model.VideoObject;

import java.util.ArrayList;

public class LoadMoreTask extends BackgroundTask {
    public final SearchFragment searchFragment;
    public ArrayList<VideoObject> loadedVideos = new ArrayList();


    public LoadMoreTask(SearchFragment searchFragment, Activity activity) {
        super(activity);
        this.searchFragment = searchFragment;
    }

    public void runInBackground() {

        // Modes other than 1 and 2 load nothing, so loadedVideos stays empty.
        if (this.searchFragment.settings.getMode() == 1) {
            YoutubeListParser.loadNextSearchPage(this.searchFragment.activity, this.searchFragment.searchUrl, this.searchFragment.nextPageToken, new NextSearchPageCallback(this));
        } else if (this.searchFragment.settings.getMode() == 2) {
            YoutubeListParser.parseSearchContinuation(this.searchFragment.activity, this.searchFragment.searchUrl, this.searchFragment.nextPageToken, new SearchContinuationCallback(this));
        }
    }

    public void onPostExecute() {
        super.onPostExecute();
        this.searchFragment.loadingMore = false;
        // Drop the trailing null placeholder added for the loading row
        this.searchFragment.videos.remove(this.searchFragment.videos.size() - 1);
        // After the removal, the size equals the removed index: 21 rows become 20, so position 20
        // is reported.
        this.searchFragment.videoAdapter.notifyItemRemoved(this.searchFragment.videos.size());
        this.searchFragment.videoAdapter.addVideos(this.loadedVideos);
    }
}
