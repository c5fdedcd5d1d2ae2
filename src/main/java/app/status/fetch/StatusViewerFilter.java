/*
 * Narrows the adapter's list by a search query. Filter runs performFiltering off the UI thread to
 * build the matches from allStatuses, then publishResults stores them in statuses and rebinds.
 */
package app.status.fetch;

import android.annotation.SuppressLint;
import android.widget.Filter;

import in.quanoren.apollo.utilities.firestore.StatusData;

import java.util.ArrayList;

public class StatusViewerFilter extends Filter {

    private final StatusViewerAdapter adapter;

    public StatusViewerFilter(StatusViewerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence filter) {
        // Matching ignores case and surrounding spaces: " Love " keeps every status whose getV()
        // contains "love". A blank query hands back allStatuses itself.
        final String constraint = filter.toString().trim().toLowerCase();
        FilterResults results = new FilterResults();
        if (constraint.isEmpty()) {
            results.values = adapter.allStatuses;
        } else {
            ArrayList<StatusData> tempStatusList = new ArrayList<>();
            for (StatusData status : adapter.allStatuses) {
                if (status.getV().toLowerCase().contains(constraint)) {
                    tempStatusList.add(status);
                }
            }
            results.values = tempStatusList;
        }
        return results;
    }


    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void publishResults(CharSequence charSequence, FilterResults filterResults) {
        adapter.statuses = (ArrayList<StatusData>) filterResults.values;
        adapter.notifyDataSetChanged();
    }

}
