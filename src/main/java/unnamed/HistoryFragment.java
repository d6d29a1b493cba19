/*
 * Lists the play history and keeps it up to date. onCreateView registers a receiver for the
 * refresh action and loads once. Each broadcast after that calls loadHistory again, which replaces
 * any running load with a new BackgroundTask that reads HistoryStore on a worker thread and fills
 * the adapter on the main thread. onDestroy unregisters the receiver and cancels the task.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.tubemusic.R;
import com.callevex.tubemusic.model.VideoObject;

import java.util.ArrayList;

/**
 * The tracks HistoryStore keeps, newest play first. PlayerService sends ACTION_REFRESH_HISTORY
 * after each play, which reloads the list.
 */
public class HistoryFragment extends Fragment {
    public Activity activity;
    public RecyclerView recyclerView;
    public TextView emptyText;
    public VideoAdapter adapter;
    public BackgroundTask loadTask;
    /**
     * Runs on the main thread, so starting a new load from here is allowed.
     */
    public BroadcastReceiver historyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadHistory();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.history_fragment, container, false);
        activity = getActivity();
        emptyText = rootView.findViewById(R.id.txt_empty);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        adapter = VideoAdapter.attach(activity, recyclerView);
        // Not exported, so only broadcasts sent from inside this app reach it; it stays registered
        // until onDestroy.
        ContextCompat.registerReceiver(activity, historyReceiver, new IntentFilter("action.mwave.ACTION_REFRESH_HISTORY"), ContextCompat.RECEIVER_NOT_EXPORTED);
        loadHistory();
        return rootView;
    }

    public final void loadHistory() {
        if (loadTask != null) {
            // Stops the older load's onPostExecute, so two quick refreshes update the list once.
            loadTask.cancelTask();
        }
        loadTask = new BackgroundTask(activity) {
            public ArrayList<VideoObject> videos;

            @Override
            public void runInBackground() {
                // The store is opened and closed within each load, on the worker thread.
                HistoryStore store = new HistoryStore(activity);
                videos = store.getAll();
                store.close();
            }

            @Override
            public void onPostExecute() {
                adapter.setVideos(videos);
                // getAll always returns a list, never null, so an empty history just shows the
                // empty text.
                emptyText.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
            }
        };
        loadTask.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activity != null) {
            // activity is set only in onCreateView, where the receiver is registered, so a
            // fragment that never made its view has nothing to unregister.
            activity.unregisterReceiver(historyReceiver);
        }
        if (loadTask != null) {
            loadTask.cancelTask();
            loadTask = null;
        }
    }
}
