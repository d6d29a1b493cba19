/*
 * Shows a list of genres and, when one is tapped, swaps to a video list for that genre's playlist.
 * openGenre hides the genres, shows a spinner and runs a BackgroundTask that loads the playlist
 * through YoutubeListParser on a worker thread, then fills the VideoAdapter on the main thread.
 * Only the latest task is kept in loadTask. showGenres and onDestroy cancel it, so a late result
 * is not shown.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.tubemusic.R;
import com.callevex.tubemusic.model.VideoObject;

import java.util.ArrayList;

/**
 * The genres of R.array.genre_names; each opens the playlist at the same position of
 * R.array.genre_ids, loaded by the search mode's path.
 */
public class GenreFragment extends Fragment {
    public Activity activity;
    public AppSettings settings;
    public ListView genreList;
    public View videosLayout;
    public TextView titleView;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyText;
    public VideoAdapter adapter;
    public BackgroundTask loadTask;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.genre_fragment, container, false);
        activity = getActivity();
        // The mode is read inside each load, so a changed mode applies from the next genre opened.
        settings = new AppSettings(activity);
        // A tap indexes both arrays with the same position, so genre_ids must list the playlists
        // in the order of genre_names and have at least as many entries.
        final String[] names = getResources().getStringArray(R.array.genre_names);
        final String[] ids = getResources().getStringArray(R.array.genre_ids);
        genreList = rootView.findViewById(R.id.list_genre);
        genreList.setAdapter(new ArrayAdapter<>(activity, R.layout.item_genre, names));
        genreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGenre(names[position], ids[position]);
            }
        });
        videosLayout = rootView.findViewById(R.id.layout_videos);
        titleView = rootView.findViewById(R.id.txt_title);
        progressBar = rootView.findViewById(R.id.progressBar);
        emptyText = rootView.findViewById(R.id.txt_empty);
        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGenres();
            }
        });
        recyclerView = rootView.findViewById(R.id.recyclerView);
        adapter = VideoAdapter.attach(activity, recyclerView);
        return rootView;
    }

    /**
     * Mode 1 takes the server-side parser path, mode 2 the page path; any other mode loads nothing.
     */
    public final void openGenre(String name, final String playlistId) {
        genreList.setVisibility(View.GONE);
        videosLayout.setVisibility(View.VISIBLE);
        titleView.setText(name);
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Cancelling only stops the old task's onPostExecute; its worker thread still runs to the
        // end.
        if (loadTask != null) {
            loadTask.cancelTask();
        }
        loadTask = new BackgroundTask(activity) {
            // Starts empty, so another mode, or a callback that hasn't run by the time
            // runInBackground returns, shows the empty text.
            public ArrayList<VideoObject> videos = new ArrayList<>();

            @Override
            public void runInBackground() {
                YoutubeListParser.VideoListCallback callback = new YoutubeListParser.VideoListCallback() {
                    @Override
                    public void onVideosLoaded(ArrayList<VideoObject> list, String nextPage) {
                        // Each callback replaces the list rather than adding to it, and nextPage
                        // is not used.
                        videos = list;
                    }
                };
                if (settings.getMode() == 1) {
                    YoutubeListParser.loadPlaylistDetails(activity, playlistId, callback);
                } else if (settings.getMode() == 2) {
                    YoutubeListParser.parsePlaylistPage(activity, playlistId, callback);
                }
            }

            @Override
            public void onPostExecute() {
                // Runs on the main thread, and only for a task that was not cancelled.
                adapter.setVideos(videos);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
            }
        };
        loadTask.start();
    }

    /**
     * Drops the pending load so a playlist that finishes loading later does not fill the hidden
     * list.
     */
    public final void showGenres() {
        if (loadTask != null) {
            loadTask.cancelTask();
            loadTask = null;
        }
        videosLayout.setVisibility(View.GONE);
        genreList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled here so onPostExecute does not touch the views of a destroyed fragment.
        if (loadTask != null) {
            loadTask.cancelTask();
            loadTask = null;
        }
    }
}
