/*
 * Shows the saved playlists in a list view and, when one is tapped, its videos in a recycler view,
 * switching between the two by visibility within the same layout. openPlaylist and showPlaylists
 * set the two view states, and the openPlaylist field records which one is active so canExit can
 * step back. The playlists field is both the in-memory copy of the stored JSON and the backing
 * list of the list adapter, so savePlayingList adds to it, writes it back, and then showPlaylists
 * refreshes the adapter.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.tubemusic.R;
import com.callevex.tubemusic.model.MyPlayListObject;
import com.callevex.tubemusic.model.VideoObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The user's playlists, kept as Gson JSON in the preferences file "MyPlaylists": the rows under
 * "playlists" and each playlist's videos under "videos" + its id. A playlist is made by saving the
 * list now playing under a typed name.
 */
public class PlaylistFragment extends Fragment {
    public Activity activity;
    public AppSettings settings;
    public SharedPreferences store;
    public Gson gson = new Gson();
    public EditText nameInput;
    public View saveLayout;
    public TextView titleView;
    public TextView emptyText;
    public ListView playlistView;
    public ArrayAdapter<MyPlayListObject> playlistAdapter;
    public ArrayList<MyPlayListObject> playlists = new ArrayList<>();
    public RecyclerView recyclerView;
    public VideoAdapter adapter;
    /**
     * The playlist whose videos are shown, or null while the playlists are shown.
     */
    public MyPlayListObject openPlaylist;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.playlist_fragment, container, false);
        activity = getActivity();
        settings = new AppSettings(activity);
        store = activity.getSharedPreferences("MyPlaylists", Context.MODE_PRIVATE);
        // Cleared before loading because the field outlives a recreated view; without this the
        // stored playlists would be appended a second time. A missing key reads as "[]", an empty
        // list.
        playlists.clear();
        playlists.addAll(Arrays.asList(gson.fromJson(store.getString("playlists", "[]"), MyPlayListObject[].class)));
        nameInput = rootView.findViewById(R.id.edit_playlist_name);
        saveLayout = rootView.findViewById(R.id.layout_save);
        titleView = rootView.findViewById(R.id.txt_title);
        emptyText = rootView.findViewById(R.id.txt_empty);
        rootView.findViewById(R.id.btn_save_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePlayingList();
            }
        });
        playlistView = rootView.findViewById(R.id.list_playlist);
        // The adapter is backed by playlists itself, so additions made directly to that list show
        // only after notifyDataSetChanged.
        playlistAdapter = new ArrayAdapter<MyPlayListObject>(activity, R.layout.item_playlist, playlists) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View row, @NonNull ViewGroup parent) {
                // Reuses the recycled row when the list view passes one, inflating a new row only
                // when it does not.
                if (row == null) {
                    row = LayoutInflater.from(activity).inflate(R.layout.item_playlist, parent, false);
                }
                MyPlayListObject playlist = getItem(position);
                ((TextView) row.findViewById(R.id.txt_name)).setText(playlist.getName());
                ((TextView) row.findViewById(R.id.txt_count)).setText(activity.getString(R.string.playlist_count, playlist.getCount()));
                ImageLoader.get().load(playlist.getImage()).placeholder(R.color.content_bg).error(R.color.content_bg).into((ImageView) row.findViewById(R.id.img_playlist));
                return row;
            }
        };
        playlistView.setAdapter(playlistAdapter);
        playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPlaylist(playlists.get(position));
            }
        });
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // In an opened playlist, tapping a row plays that playlist from the tapped video, through
        // the click handler that attach sets.
        adapter = VideoAdapter.attach(activity, recyclerView);
        showPlaylists();
        return rootView;
    }

    /**
     * An empty name, or nothing playing, is refused with a message. The row's image is the first
     * video's image (kept in getChannelName, as everywhere in the app).
     */
    public final void savePlayingList() {
        String name = nameInput.getText().toString().trim();
        ArrayList<VideoObject> videos = settings.getListPlaying();
        if (name.isEmpty()) {
            Toast.makeText(activity, R.string.playlist_name_empty, Toast.LENGTH_SHORT).show();
        } else if (videos == null || videos.isEmpty()) {
            Toast.makeText(activity, R.string.playlist_nothing_playing, Toast.LENGTH_SHORT).show();
        } else {
            // Ids come from a counter kept in the app settings, so each playlist gets its own
            // videos key: with the counter at 3, the new playlist has id 3, its videos go under
            // "videos3" and the counter becomes 4.
            int id = settings.getCountPlaylistId();
            settings.setCountPlaylistId(id + 1);
            playlists.add(new MyPlayListObject(id, name, videos.get(0).getChannelName(), videos.size()));
            // The row list and the videos are written in one edit that apply stores without
            // blocking. The videos are serialized as the playing list stands now, so later changes
            // to that list do not reach the playlist.
            store.edit().putString("playlists", gson.toJson(playlists)).putString("videos" + id, gson.toJson(videos)).apply();
            nameInput.setText("");
            showPlaylists();
        }
    }

    public final void openPlaylist(MyPlayListObject playlist) {
        openPlaylist = playlist;
        // A missing videos key reads as an empty list.
        VideoObject[] videos = gson.fromJson(store.getString("videos" + playlist.getPlaylistId(), "[]"), VideoObject[].class);
        // Copied into an ArrayList because Arrays.asList gives a fixed-size list, and the video
        // adapter keeps the list it is given, where addVideos would fail on a fixed-size one.
        adapter.setVideos(new ArrayList<>(Arrays.asList(videos)));
        titleView.setText(playlist.getName());
        titleView.setVisibility(View.VISIBLE);
        saveLayout.setVisibility(View.GONE);
        playlistView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public final void showPlaylists() {
        openPlaylist = null;
        // Needed because savePlayingList adds to playlists without going through the adapter.
        playlistAdapter.notifyDataSetChanged();
        titleView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        saveLayout.setVisibility(View.VISIBLE);
        playlistView.setVisibility(View.VISIBLE);
        // The empty message shows only when there are no playlists at all.
        emptyText.setVisibility(playlists.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Asked by MainActivity.onBackPressed: while a playlist is open, the back key goes back to the
     * playlists instead of leaving.
     */
    public boolean canExit() {
        if (openPlaylist != null) {
            showPlaylists();
            return false;
        }
        return true;
    }
}
