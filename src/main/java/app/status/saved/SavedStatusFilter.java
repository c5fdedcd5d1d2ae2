/*
 * Narrows SavedStatusAdapter's shown list to statuses whose text holds the query, ignoring case.
 */
package app.status.saved;

import android.widget.Filter;

import in.quanoren.apollo.utilities.firestore.StatusData;

import java.util.ArrayList;
import java.util.List;

public class SavedStatusFilter extends Filter {

    public final SavedStatusAdapter adapter;

    public SavedStatusFilter(SavedStatusAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        // Runs off the UI thread. The query is trimmed and lowercased, so " Rain " matches "Rain
        // at night".
        final String filterText = constraint.toString().trim().toLowerCase();
        FilterResults filterResults = new FilterResults();

        if (filterText.isEmpty()) {
            // An empty query returns the full list object itself, so statuses shares one list with
            // allStatuses again.
            filterResults.values = adapter.allStatuses;
        } else {
            List<StatusData> filteredList = new ArrayList<>();
            for (StatusData status : adapter.allStatuses)
                if (status.getV().toLowerCase().contains(filterText))
                    filteredList.add(status);
            filterResults.values = filteredList;
        }

        return filterResults;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        // Runs on the UI thread and replaces only the shown list, leaving allStatuses untouched.
        adapter.statuses = (ArrayList<StatusData>) results.values;
        adapter.notifyDataSetChanged();
    }
}
