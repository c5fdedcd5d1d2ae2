package app.status.media;

import android.widget.Filter;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import in.quanoren.apollo.R;

import java.util.ArrayList;

/**
 * Narrows the adapter to items of one extension or restores the full list. It also records the
 * active filter in filterId.
 */
public class MediaGridFilter extends Filter {
    private final MediaGridAdapter adapter;
    /** The filter of the results, handed to the adapter with them on the UI thread. */
    private int filterId;

    public MediaGridFilter(MediaGridAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();

        // Filter by extension unless the constraint is empty or "all"
        String extension = constraint.toString().toLowerCase();
        // The constraint is compared in lowercase. An empty constraint or "all" restores the full
        // list. "jpg" counts as images, and any other extension is reported and tagged as videos.
        if (!extension.isEmpty() && !extension.equals("all")) {
            // Prepare filtered items list
            ArrayList<MediaItem> matches = new ArrayList<>();

            // Filter if extension matches
            for (MediaItem item : adapter.allItems) {
                // This is exact string equality, so an item type only matches if it is already
                // lowercase.
                if (item.getType().equals(extension)) matches.add(item);
            }

            // Set filter in use
            if (extension.equals("jpg")) {
                // When nothing matches, visibleItems and filterId stay as they were and only a
                // message is shown. The grid keeps its previous contents.
                if (matches.isEmpty()) {
                    Toast.makeText(adapter.context, adapter.context.getString(R.string.txt_no_image), Toast.LENGTH_SHORT).show();
                } else {
                    results.values = matches;
                    filterId = R.id.showImages;
                }
            } else {
                if (matches.isEmpty()) {
                    Toast.makeText(adapter.context, adapter.context.getString(R.string.txt_no_video), Toast.LENGTH_SHORT).show();
                } else {
                    results.values = matches;
                    filterId = R.id.showVideos;
                }
            }
        } else {
            results.values = adapter.allItems;
            filterId = R.id.showAllMedia;
        }

        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        // Nothing matched: the grid keeps its list and filter.
        if (results.values != null) {
            adapter.visibleItems = (ArrayList<MediaItem>) results.values;
            adapter.filterId = filterId;
        }
        // An empty list switches to a linear layout so the single placeholder row gets a
        // full-width column.
        if (adapter.visibleItems.isEmpty()) adapter.recyclerView.setLayoutManager(new LinearLayoutManager(adapter.context));
        adapter.notifyDataSetChanged();
    }
}
