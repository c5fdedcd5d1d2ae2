/*
 * Filters the adapter's categories for a search query. performFiltering runs on the Filter's
 * worker thread, and publishResults runs on the UI thread to swap the list and redraw. The query
 * is trimmed and lowercased, so " Love " becomes "love", and it must appear as a substring of
 * getSearchText().
 */
package app.status.category;

import android.widget.Filter;

import in.quanoren.apollo.utilities.firestore.CategoryData;

import java.util.ArrayList;
import java.util.List;

public class CategoryFilter extends Filter {
    public final CategoryAdapter adapter;

    public CategoryFilter(CategoryAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence charSequence) {
        // Clean the search query
        String query = charSequence.toString().trim().toLowerCase();
        FilterResults filterResults = new FilterResults();

        // If search query was empty
        if (query.isEmpty()) {
            // An empty query hands back the allCategories reference itself, not a copy.
            filterResults.values = adapter.allCategories;
        } else {
            // Find all matches
            List<CategoryData> matches = new ArrayList<>();

            for (CategoryData category : adapter.allCategories)
                if (category.getSearchText().contains(query)) matches.add(category);

            filterResults.values = matches;
        }

        return filterResults;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // After this, every adapter position refers to the new list.
        adapter.filteredCategories = (ArrayList<CategoryData>) filterResults.values;
        adapter.notifyDataSetChanged();
    }
}
