/*
 * Sorts categories off the main thread by getV(), moves every item whose getT() is true to the
 * front, and hands the result to the callback on the UI thread. A null or empty list is passed
 * through unchanged.
 */
package app.status.category;

import android.os.AsyncTask;

import in.quanoren.apollo.utilities.firestore.CategoryData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategorySortTask extends AsyncTask<Void, Void, Void> {
    public List<CategoryData> categories;
    public final CategoriesCallback callback;

    public CategorySortTask(List<CategoryData> categories, CategoriesCallback callback) {
        this.categories = categories;
        this.callback = callback;
    }

    @Override
    public Void doInBackground(Void... unused) {
        // Check if the list is not empty
        if (categories != null && !categories.isEmpty()) {
            // Sort the categories based on title
            Collections.sort(categories, (left, right) -> left.getV().compareTo(right.getV()));

            // Show the flagged categories first
            List<CategoryData> sortedCategories = new ArrayList<>();
            for (CategoryData categoryData : categories) {
                // Inserting at index 0 reverses the order of the getT() items. For example, sorted
                // A, B, C with A and C flagged becomes C, A, B.
                if (categoryData.getT()) sortedCategories.add(0, categoryData);
                else sortedCategories.add(categoryData);
            }
            categories = sortedCategories;
        }

        return null;
    }

    @Override
    public void onPostExecute(Void unused) {
        // AsyncTask calls this on the UI thread and skips it when the task was cancelled, so the
        // callback may never run.
        callback.onCategoriesReady(categories);
    }

    public interface CategoriesCallback {
        void onCategoriesReady(List<CategoryData> categories);
    }
}
