/*
 * Callback for LoadMoreTask's mode 1 load: it keeps the returned videos on the task for
 * onPostExecute and saves the new page token on the fragment for the next load.
 */
package unnamed;

import com.callevex.tubemusic.model.VideoObject;

import java.util.ArrayList;

public class NextSearchPageCallback implements YoutubeListParser.VideoListCallback {
    public final LoadMoreTask loadMoreTask;

    public NextSearchPageCallback(LoadMoreTask loadMoreTask) {
        this.loadMoreTask = loadMoreTask;
    }

    public void onVideosLoaded(ArrayList<VideoObject> videos, String nextPageToken) {

        this.loadMoreTask.loadedVideos = videos;

        this.loadMoreTask.searchFragment.nextPageToken = nextPageToken;
    }
}
