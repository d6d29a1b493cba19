/*
 * Callback for LoadMoreTask's mode 2 continuation load: it hands the videos to the task for
 * onPostExecute and stores the next token on the fragment.
 */
package unnamed;

import com.callevex.tubemusic.model.VideoObject;

import java.util.ArrayList;

public class SearchContinuationCallback implements YoutubeListParser.VideoListCallback {
    public final LoadMoreTask loadMoreTask;

    public SearchContinuationCallback(LoadMoreTask loadMoreTask) {
        this.loadMoreTask = loadMoreTask;
    }

    public void onVideosLoaded(ArrayList<VideoObject> videos, String nextPageToken) {

        this.loadMoreTask.loadedVideos = videos;
        this.loadMoreTask.searchFragment.nextPageToken = nextPageToken;
    }
}
