package app.status.category;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.SkeletonScreen;
import app.common.AppHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.quanoren.apollo.R;
import in.quanoren.apollo.utilities.firestore.CategoryData;
import in.quanoren.apollo.utilities.firestore.CategoryDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Loads categories from a saved copy less than a day old or from Firestore, sorts them, and shows
 * a grid or an empty row.
 */
public class CategoryListFragment extends Fragment {
    public String source, caller;
    public CategoryAdapter adapter;
    public CategorySortTask sortTask;
    public FirebaseAnalytics analytics;
    public RecyclerView categoryList;
    public FirebaseFirestore firestore;
    public View rootView;
    public SkeletonScreen loadingSkeleton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable the options menu
        setHasOptionsMenu(true);

        // Parse the arguments
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Any source other than "statusEnglish" uses the Hindi tags and document below.
            source = arguments.getString("source", "statusEnglish");
            caller = arguments.getString("caller", getString(R.string.app_title));
        }

        // Initialize firebase analytics
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Remove current menu items
        menu.clear();

        // Update action bar title
        requireActivity().setTitle(caller);

        // Add new menu items
        inflater.inflate(R.menu.mn_status_category, menu);

        // Set a flag on the underlying menu builder
        ((androidx.appcompat.view.menu.MenuBuilder) menu).setOptionalIconsVisible(true);

        // Get the required items
        SearchView statusSearch = (SearchView) menu.findItem(R.id.statusSearch).getActionView();

        // Set up the views
        statusSearch.setQueryHint(getString(R.string.txt_search));
        statusSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Queries are ignored until the categories have loaded and adapter exists.
                if (adapter != null) new CategoryFilter(adapter).filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                statusSearch.clearFocus();
                return false;
            }
        });
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so returning to this fragment keeps the loaded
        // list, and onViewCreated skips reloading.
        if (rootView == null) rootView = inflater.inflate(R.layout.fm_status_category, container, false);
        return rootView;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    @SuppressWarnings("NullableProblems")
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.statusFaqs:
                AppHelper.openUrl(getActivity(), getString(R.string.app_link_faqs));
                AppHelper.logEvent(analytics, "action", "status_category", "FAQs");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask skips onPostExecute, so no adapter is set after the view is
        // destroyed; the next view loads again, as adapter is still null.
        if (sortTask != null && sortTask.getStatus() != AsyncTask.Status.FINISHED) sortTask.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (adapter == null) {
            // Initialize the list
            categoryList = view.findViewById(R.id.recyclerView);
            categoryList.setLayoutManager(new GridLayoutManager(getContext(), 2));

            // Load the content
            loadCategories();
        }

        // The title is set again on every view creation, not only on the first load.
        requireActivity().setTitle(caller);
    }

    public void loadCategories() {
        // Set up the recycler view
        categoryList.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // Set up the skeleton screen
        if (loadingSkeleton == null) {
            RecyclerViewSkeletonScreen.Builder skeletonBuilder = new RecyclerViewSkeletonScreen.Builder(categoryList);
            skeletonBuilder.adapter(new CategoryAdapter(getContext(), analytics, source, new ArrayList<>(), this));
            skeletonBuilder.load(R.layout.fm_status_category_skeleton);
            skeletonBuilder.count(20);
            skeletonBuilder.angle(20);
            skeletonBuilder.shimmer(true);
            loadingSkeleton = skeletonBuilder.show();
        } else {
            loadingSkeleton.show();
        }

        // Get local preferences
        SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext());
        String timeTag, dataTag;

        // Get necessary tags
        if (source.equals("statusEnglish")) {
            timeTag = "enCategoryTime";
            dataTag = "enCategoryData";
        } else {
            timeTag = "hiCategoryTime";
            dataTag = "hiCategoryData";
        }

        // Use the saved data if it was updated less than one day (in seconds) ago
        if (((System.currentTimeMillis() - preferences.getLong(timeTag, 0L)) / 1000) < 86400L) {
            String savedCategories = preferences.getString(dataTag, null);

            if (savedCategories != null) {
                // Convert the string to list
                List<CategoryData> cachedCategories = new Gson().fromJson(savedCategories, new com.google.gson.reflect.TypeToken<List<CategoryData>>(){}.getType());

                // Create and run async task to sort the result
                sortTask = new CategorySortTask(cachedCategories, sortedCategories -> {
                    // Delay for 500ms
                    new Handler().postDelayed(() -> {
                        // Add items to adapter
                        adapter = new CategoryAdapter(getContext(), analytics, source, sortedCategories, this);

                        // Stop skeleton screen
                        if (loadingSkeleton != null) loadingSkeleton.hide();

                        // Set adapter to recycler view
                        categoryList.setAdapter(adapter);
                    }, 500);
                });
                sortTask.execute();

                // Returning here skips the Firestore request; a missing saved string falls through
                // to it.
                return;
            }
        }

        // Get the Firestore instance
        if (firestore == null) firestore = FirebaseFirestore.getInstance();

        // Get the data from Firebase Firestore
        String collection = source.equals("statusEnglish") ? "en-status" : "hi-status";
        Task<DocumentSnapshot> task = firestore.collection(collection).document("categories").get();
        OnCompleteListener<DocumentSnapshot> onComplete = completedTask -> {
            // Check for errors
            if (!completedTask.isSuccessful()) {
                showEmptyList();
                return;
            }

            // Try reading the data
            DocumentSnapshot snapshot = completedTask.getResult();
            if (snapshot == null || !snapshot.exists()) {
                showEmptyList();
                return;
            }

            // Convert data to required type object
            List<CategoryData> categories = Objects.requireNonNull(snapshot.toObject(CategoryDocument.class)).data;
            if (categories == null) {
                showEmptyList();
                return;
            }

            // Update local preferences
            SharedPreferences.Editor editor = preferences.edit();
            // The time is saved with the data, so loads within the next day use this copy.
            editor.putLong(timeTag, System.currentTimeMillis());
            editor.putString(dataTag, new Gson().toJson(categories));
            editor.apply();

            // Create and run async task to sort the result
            sortTask = new CategorySortTask(categories, sortedCategories -> new Handler().postDelayed(() -> {
                // Add items to adapter
                adapter = new CategoryAdapter(getContext(), analytics, source, sortedCategories, this);

                // Stop skeleton screen
                if (loadingSkeleton != null) loadingSkeleton.hide();

                // Set adapter to recycler view
                categoryList.setAdapter(adapter);
            }, 500));
            sortTask.execute();
        };
        task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, onComplete);
        OnFailureListener onFailure = error -> showEmptyList();
        // A failed request also ends in the empty row.
        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, onFailure);
    }

    /**
     * A null list makes the adapter report one row, which shows the empty row; the linear layout
     * gives it the full width.
     */
    public final void showEmptyList() {
        // Delay for 500ms
        new Handler().postDelayed(() -> {
            // Stop the loading skeleton
            if (loadingSkeleton != null) loadingSkeleton.hide();

            // Create empty list adapter
            adapter = new CategoryAdapter(getContext(), analytics, source, null, this);

            // Set up the recycler view with the empty list
            categoryList.setLayoutManager(new LinearLayoutManager(getContext()));
            categoryList.setAdapter(adapter);
        }, 500);
    }
}
