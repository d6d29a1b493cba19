/*
 * Fragment that shows a list of videos along with the title, text and cover of the currently
 * playing track. onCreateView sets activity and settings, binds the views, then registers
 * trackReceiver, in that order. From then on, broadcasts drive every update. The shown list is
 * persisted through AppSettings, so a rebuilt view restores it, and onDestroy unregisters the
 * receiver and cancels any pending loadTask.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.tubemusic.R;
import com.callevex.tubemusic.model.VideoObject;

import java.util.ArrayList;

public class RelatedFragment extends Fragment {
    public RecyclerView recyclerView;
    public TextView nameView;
    public ArrayList<VideoObject> videoList;
    public ImageView coverImage;
    /**
     * When non-null, this is cancelled and cleared in onDestroy.
     */
    public BackgroundTask loadTask;
    public VideoAdapter adapter;
    public TextView authorView;
    public AppSettings settings;

    /**
     * Uses activity and settings, so onCreateView must set both before calling this.
     */
    public final void bindViews(View rootView) {
        coverImage = rootView.findViewById(R.id.imageCover);
        nameView = rootView.findViewById(R.id.txt_name);
        authorView = rootView.findViewById(R.id.txt_author);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // Tells RecyclerView that adapter changes never change its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoAdapter(activity);
        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes the adapter's current list together with the clicked index, so playback
                // can continue through the rest of the list.
                AppUtils.playVideo(activity, adapter.getVideos(), position);
            }
        });
        recyclerView.setAdapter(adapter);
        progressBar = rootView.findViewById(R.id.progressBar);
        // Restores the last persisted list if it has any items; otherwise it resets every view.
        if (settings.getListPlaying() != null && settings.getListPlaying().size() > 0)
            showVideos(settings.getListPlaying());
        else showEmptyState();
    }

    /**
     * Hides the progress bar and the list, blanks both texts, shows the placeholder colour on the
     * cover, and gives the adapter a fresh empty list.
     */
    public final void showEmptyState() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        nameView.setText("");
        authorView.setText("");
        ImageLoader.get().load("abc.co").placeholder(R.color.content_bg).error(R.color.content_bg).into(coverImage);
        videoList = new ArrayList<>();
        adapter.setVideos(videoList);
    }

    public final void showVideos(ArrayList<VideoObject> list) {
        // An empty list leaves the current views and the persisted list unchanged.
        if (list.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setVideos(list);
            settings.setListPlaying(list);
        }
    }

    public final void showVideo(VideoObject videoObject) {
        nameView.setText(videoObject.getTitle());
        // Selecting the TextView lets it scroll the title, if the layout gives it marquee
        // ellipsizing.
        nameView.setSelected(true);
        authorView.setText(videoObject.getThumbnail());
        ImageLoader.get().load(videoObject.getChannelName()).placeholder(R.color.content_bg).error(R.color.content_bg).into(coverImage);
    }

    public ProgressBar progressBar;
    public Activity activity;
    /**
     * Listens for two app-local actions: a track-change notice, which updates or clears the
     * header, and a list click, which replaces the shown list.
     */
    public BroadcastReceiver trackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("action.mwave.INTENT_CURRENT_TRACK_PLAYING".equals(action)) {
                // An empty playing id means nothing is playing, so both the shown list and the
                // persisted list are cleared.
                if (!TextUtils.isEmpty(settings.getIdPlaying())) {
                    if (adapter != null) {
                        // Redraws the rows so they reflect the newly playing track.
                        adapter.notifyDataSetChanged();
                    }
                    VideoObject videoObject = intent.getParcelableExtra("videoObject");
                    // The track details are only updated when the extra is present and its video
                    // id is longer than three characters.
                    if (videoObject != null && videoObject.getVideoId().length() > 3)
                        showVideo(videoObject);
                } else {
                    ArrayList<VideoObject> list = new ArrayList<>();
                    adapter.setVideos(list);
                    settings.setListPlaying(list);
                    showEmptyState();
                }
            } else if ("action.mwave.ACTION_ITEM_LISTVIEW_CLICKED".equals(action)) {
                // The list is also stored through settings, so it is still there when the
                // views are rebuilt.
                ArrayList<VideoObject> list = intent.getParcelableArrayListExtra("videoLists");
                showVideos(list);
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.related_fragment, container, false);
        // activity and settings must exist before bindViews and receiver registration use
        // them.
        activity = getActivity();
        // Settings are built from the host activity, so this step must follow getActivity().
        settings = new AppSettings(activity);
        bindViews(rootView);
        registerTrackReceiver();
        return rootView;
    }

    public final void registerTrackReceiver() {
        IntentFilter filters = new IntentFilter();
        filters.addAction("action.mwave.INTENT_CURRENT_TRACK_PLAYING");
        filters.addAction("action.mwave.ACTION_ITEM_LISTVIEW_CLICKED");
        // Not exported, so the receiver gets no broadcasts sent by other apps.
        ContextCompat.registerReceiver(activity, trackReceiver, filters, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity used for registration in onCreateView; this pairing
        // relies on onCreateView having run.
        activity.unregisterReceiver(trackReceiver);
        if (loadTask != null) {
            loadTask.cancelTask();
            loadTask = null;
        }
    }
}
