/*
 * Feeds a recycler view with video rows, plus a loading row for each null entry, and highlights
 * the video whose id the settings report as playing. attach gives a list a vertical layout and a
 * new adapter whose tap handler plays the adapter's current list from the tapped position.
 * setVideos replaces the list and redraws all rows, while addVideos appends and announces only the
 * inserted range.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.tubemusic.R;
import com.callevex.tubemusic.model.VideoObject;

import java.util.ArrayList;

/**
 * Video rows; a null entry is shown as the loading row. The list given to setVideos is kept, not
 * copied, so a caller adding to it changes the rows.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {
    public final Activity activity;
    public final AppSettings settings;
    public ArrayList<VideoObject> videos = new ArrayList<>();
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public VideoAdapter(Activity activity) {
        this.activity = activity;
        // Read at each bind to find the video now playing.
        this.settings = new AppSettings(activity);
    }

    /**
     * Gives the list a new adapter whose rows, when tapped, play the list from that row.
     */
    public static VideoAdapter attach(final Activity activity, RecyclerView list) {
        final VideoAdapter adapter = new VideoAdapter(activity);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // getVideos is read at tap time, so the whole current list, later additions
                // included, is handed to the player.
                AppUtils.playVideo(activity, adapter.getVideos(), position);
            }
        });
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        return adapter;
    }

    public void setVideos(ArrayList<VideoObject> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public ArrayList<VideoObject> getVideos() {
        return videos;
    }

    public void addVideos(ArrayList<VideoObject> list) {
        int start = videos.size();
        videos.addAll(list);
        // The new rows start at the old size: with 20 rows and 10 added, positions 20 to 29 are
        // announced.
        notifyItemRangeInserted(start, list.size());
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the loading row and type 0 a video; onCreateViewHolder picks the layout by
        // the same numbers.
        return videos.get(position) == null ? 1 : 0;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.item_loading : R.layout.item_video;
        return new Holder(LayoutInflater.from(activity).inflate(layout, parent, false));
    }

    /**
     * The fields are used crosswise: getThumbnail() is the author, getChannelName() the image
     * address and getViewCount() the length in seconds. The row now playing gets its own colour.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VideoObject video = videos.get(position);
        if (video == null) {
            // The loading row has no video fields to fill.
            return;
        }
        holder.title.setText(video.getTitle());
        holder.author.setText(video.getThumbnail());
        // The length is held in seconds, so it is turned into milliseconds for TimeUtils: 225
        // shows as "03:45".
        holder.length.setText(TimeUtils.format(video.getViewCount() * 1000));
        ImageLoader.get().load(video.getChannelName()).placeholder(R.color.content_bg).error(R.color.content_bg).into(holder.image);
        // Checked on every bind, so a change of the playing id shows only on rows that are bound
        // again.
        boolean playing = video.getVideoId().equals(settings.getIdPlaying());
        holder.itemView.setBackgroundResource(playing ? R.color.row_playing : R.color.content_bg);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;
        public final TextView author;
        public final TextView length;

        public Holder(View view) {
            super(view);
            image = view.findViewById(R.id.img_thumb);
            title = view.findViewById(R.id.txt_title);
            author = view.findViewById(R.id.txt_author);
            length = view.findViewById(R.id.txt_length);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Ignores taps on a row no longer in the adapter and on the loading row.
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION && videos.get(position) != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }
}
