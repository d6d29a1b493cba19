/*
 * Shows suggestion texts as tappable rows in a recycler view and reports taps, by adapter
 * position, to one listener. setItems keeps the given list rather than copying it and redraws
 * every row, and getItems returns that same list, so the listener can look up the tapped text.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.tubemusic.R;

import java.util.ArrayList;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.Holder> {
    public final Activity activity;
    public ArrayList<SuggestionItem> items = new ArrayList<>();
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public SuggestionAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(ArrayList<SuggestionItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public ArrayList<SuggestionItem> getItems() {
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated row's root view must be a TextView, because binding casts itemView to it.
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        public Holder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before a listener is set do nothing. The position is read at tap time,
                    // so it follows the row's current place after the list changes.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
