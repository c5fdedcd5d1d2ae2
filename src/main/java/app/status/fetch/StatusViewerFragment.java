/*
 * Hosts the status list for one category. It reads the source and category from its arguments,
 * shows a shimmering skeleton, fetches the category document from Firestore and hands the
 * document's list to a StatusLoader task. The loader's callback installs a real
 * StatusViewerAdapter after 500 ms. A failed fetch or a missing document shows the adapter's
 * empty-state row instead, whose retry calls refreshStatuses again. The toolbar search filters the
 * current adapter. The cached rootView and the adapter check in onViewCreated keep a returning
 * view from fetching again.
 */
package app.status.fetch;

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

import com.google.firebase.analytics.FirebaseAnalytics;

import in.quanoren.apollo.R;
import in.quanoren.apollo.utilities.firestore.StatusData;
import in.quanoren.apollo.utilities.firestore.StatusDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StatusViewerFragment extends Fragment {

    /**
     * Exactly "statusEnglish" selects the en-status collection; any other value selects hi-status.
     */
    public String source;
    /**
     * Id of the document fetched inside that collection.
     */
    public String categoryId;
    public String categoryName;
    @Nullable
    public View rootView;
    public SkeletonScreen skeletonScreen;

    public RecyclerView recyclerView;
    /**
     * Null until a load ends, either successfully or in the empty state; onViewCreated starts a
     * load only while it is null.
     */
    public StatusViewerAdapter adapter;
    public FirebaseFirestore firestore;
    /**
     * The loader AsyncTask, checked and cancelled in onDestroyView.
     */
    public StatusLoader fetchTask;
    public FirebaseAnalytics analytics;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enable the options menu in the toolbar
        setHasOptionsMenu(true);

        // Get the arguments that are passed from the previous fragment
        Bundle args = getArguments();
        // Defaults apply only to missing keys; with no arguments at all, source, categoryId and
        // categoryName stay null.
        if (args != null) {
            source = args.getString("source", "statusEnglish");
            categoryId = args.getString("categoryId", getString(R.string.txt_empty));
            categoryName = args.getString("categoryName", getString(R.string.app_title));
        }
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Set the category name as the title
        requireActivity().setTitle(categoryName);
        // Remove any previous items
        menu.clear();
        // Inflate the layout
        inflater.inflate(R.menu.mn_status_viewer, menu);
        ((androidx.appcompat.view.menu.MenuBuilder) menu).setOptionalIconsVisible(true);
        // Get the search item from the menu
        MenuItem menuItem = menu.findItem(R.id.statusSearch);
        // Set the listener for the search action
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getString(R.string.txt_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false after clearing focus lets SearchView carry on with its default
                // submit handling.
                searchView.clearFocus();
                return false;
            }


            @Override
            public boolean onQueryTextChange(String query) {
                // Each keystroke runs a new StatusViewerFilter over the current adapter; while the
                // adapter is still null, typing filters nothing.
                if (null != adapter) {
                    final StatusViewerFilter filter = new StatusViewerFilter(adapter);
                    filter.filter(query);
                }
                return true;
            }
        });
        if (analytics != null) {
            analytics.setCurrentScreen(requireActivity(), "StatusViewerFragment",
                    "StatusViewerFragment");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the cached view means a re-created view still holds its RecyclerView and the
        // adapter set on it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fm_status_viewer, container, false);
        }
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A non-null adapter means the view came back with its data, so no new fetch is started.
        if (adapter == null) {
            // set up the recycler view and the layout manager
            recyclerView = view.findViewById(R.id.recyclerView);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            // now refresh the statuses and start loading
            refreshStatuses();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.statusFaqs) {
            AppHelper.openUrl(getActivity(), getString(R.string.app_link_faqs));
            AppHelper.logEvent(analytics, "action", "status_viewer", "FAQs");
        }
        // Every item, FAQs included, falls through to super, so the return value is whatever the
        // base class gives.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // An unfinished loader is cancelled with interruption allowed; a finished one is left
        // alone. The next view loads again, as adapter is still null.
        if (fetchTask != null && fetchTask.getStatus() != AsyncTask.Status.FINISHED) {
            fetchTask.cancel(true);
        }
        super.onDestroyView();
    }


    /**
     * A common method to load the statuses of the selected category from Cloud Firestore while
     * a skeleton screen is shown
     */
    public void refreshStatuses() {
        // The first call builds the skeleton over a placeholder adapter with an empty list. Later
        // calls, such as a retry, call show() on the existing one.
        if (skeletonScreen == null) {
            // Ten rows of the skeleton item layout shimmer at angle 20 until hide() is called by a
            // load result or by the empty state.
            RecyclerViewSkeletonScreen.Builder skeletonBuilder = new RecyclerViewSkeletonScreen.Builder(recyclerView);
            skeletonBuilder.adapter(new StatusViewerAdapter(getContext(), analytics, source,
                    new ArrayList<>(), StatusViewerFragment.this));
            skeletonBuilder.load(R.layout.fm_status_viewer_skeleton);
            skeletonBuilder.count(10);
            skeletonBuilder.angle(20);
            skeletonBuilder.shimmer(true);
            skeletonScreen = skeletonBuilder.show();
        } else {
            skeletonScreen.show();
        }
        if (firestore == null) {
            firestore = FirebaseFirestore.getInstance();
        }
        String collection;
        if (source.equals("statusEnglish")) {
            collection = "en-status";
        } else {
            collection = "hi-status";
        }
        // Fetches the single document named by categoryId in the chosen collection.
        Task<DocumentSnapshot> documentTask = firestore.collection(collection).document(categoryId).get();
        OnCompleteListener<DocumentSnapshot> completeListener = task -> {
            if (!task.isSuccessful()) {
                showEmptyState();
                return;
            }
            DocumentSnapshot doc = task.getResult();
            // The empty state is shown for an unsuccessful task, a null snapshot or a document
            // that does not exist.
            if (doc == null || !doc.exists()) {
                showEmptyState();
                return;
            }
            // requireNonNull throws if toObject returns null for the document.
            List<StatusData> statusList = Objects
                    .requireNonNull(doc.toObject(StatusDocument.class)).data;
            // The loader gets the fetched list with the "actionFetch" action. The list its
            // callback receives, not the fetched one, becomes the adapter data, set 500 ms later
            // on the looper of the thread that runs the callback.
            fetchTask = new StatusLoader(getContext(), source, "actionFetch", statusList,
                    (statuses) -> new Handler().postDelayed(() -> {
                        adapter = new StatusViewerAdapter(
                                getContext(), analytics, source, statuses, StatusViewerFragment.this);
                        if (skeletonScreen != null) {
                            skeletonScreen.hide();
                        }
                        recyclerView.setAdapter(adapter);
                    }, 500));
            //noinspection deprecation
            fetchTask.execute();
        };
        // Completion arrives on the main thread, so the listener may touch the views and the
        // skeleton directly.
        documentTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, completeListener);
        // A failed task also reaches the complete listener's unsuccessful branch, so
        // showEmptyState runs twice and the later empty adapter is the one left in place.
        OnFailureListener failureListener = error -> showEmptyState();
        documentTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener);
    }


    /**
     * Hides the skeleton screen after a short delay and shows the empty state
     */
    public final void showEmptyState() {
        // The 500 ms delay matches the success path. The null list makes getItemCount report one
        // empty-state row, and passing this fragment wires that row's retry button back to
        // refreshStatuses.
        new Handler().postDelayed(() -> {
            if (skeletonScreen != null) {
                skeletonScreen.hide();
            }
            adapter = new StatusViewerAdapter(
                    getContext(), analytics, source, null, StatusViewerFragment.this);
            recyclerView.setAdapter(adapter);
        }, 500);
    }

}
