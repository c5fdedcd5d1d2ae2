/*
 * Filters the adapter's statuses by text. The query is trimmed and lower-cased, then matched as a
 * substring against each status's lower-cased text in allStatuses. The result list replaces the
 * adapter's statuses, followed by a full redraw.
 */
package app.status.list;

import android.widget.Filter;

import in.quanoren.apollo.utilities.firestore.StatusData;

import java.util.ArrayList;
import java.util.List;

public class StatusListFilter
        extends Filter {

    public final StatusListAdapter adapter;

    public StatusListFilter(StatusListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence sequence) {
        String query = sequence.toString().trim().toLowerCase();
        FilterResults results = new FilterResults();

        // An empty query restores the full list
        if (query.isEmpty()) {
            results.values = adapter.allStatuses;
        } else {
            List<StatusData> filtered;
            filtered = new ArrayList<>();

            // Each search starts from allStatuses, not the list currently shown, so widening a
            // query works. For example, " Tea" becomes "tea" and matches "Green tea time".
            for (StatusData status : adapter.allStatuses) {
                if (status.getV().toLowerCase().contains(query)) {
                    filtered.add(status);
                }
            }
            results.values = filtered;
        }
        return results;
    }

    @Override
    public void publishResults(
            CharSequence sequence,
            FilterResults results) {
        adapter.statuses = ((ArrayList<StatusData>) results.values);
        adapter.notifyDataSetChanged();
    }
}
