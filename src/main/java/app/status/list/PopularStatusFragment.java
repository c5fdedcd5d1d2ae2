/*
 * Shows this week's popular statuses for one language in a list, with a shimmering placeholder
 * while loading. loadStatuses picks preference keys and a Firestore collection from source, and
 * works out a week document ID from today's date. It then either reuses the JSON cached in default
 * shared preferences for that ID, or fetches the document and caches it. Both paths end in
 * showStatuses, which hands the list to StatusLoader and, after 500 ms, swaps the placeholder for
 * a StatusListAdapter; failures and missing data end in showEmptyState. While started, save and
 * delete events from other screens refresh the adapter, and the search box filters it.
 */
package app.status.list;

import androidx.preference.PreferenceManager;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.events.StatusDeletedEvent;
import app.events.StatusSavedEvent;
import app.status.fetch.StatusLoader;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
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

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Fields outlive the view: onCreateView reuses rootView and onViewCreated loads only while adapter
 * is null, so a list that has already been set is not fetched again when the view is recreated.
 */
public class PopularStatusFragment extends Fragment {

    public View rootView;
    public StatusListAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Built once by loadStatuses; later loads only show or hide it again.
     */
    public com.ethanhua.skeleton.SkeletonScreen skeleton;
    /**
     * Latest loader started by showStatuses; onDestroyView cancels it if it has not finished.
     */
    public StatusLoader fetchTask;

    public String source, caller;
    public FirebaseFirestore firestore;
    public FirebaseAnalytics analytics;

    public PopularStatusFragment() {
    }



    /**
     * recyclerView must be set before this runs, because the placeholder is built on it. The
     * method returns early when the cached week matches; otherwise the result arrives later
     * through the task listeners on the main thread.
     */
    public void loadStatuses() {
        // Sets the shimmer effect
        if (skeleton == null) {
            // The placeholder adapter holds an empty list, and the skeleton draws 10 rows of the
            // skeleton layout over the RecyclerView until hide is called.
            RecyclerViewSkeletonScreen.Builder builder = new RecyclerViewSkeletonScreen.Builder(recyclerView);

            builder.adapter(new StatusListAdapter(getContext(), analytics, source, new ArrayList<>(), this));
            builder.load(R.layout.fm_status_viewer_skeleton);
            builder.count(10);
            builder.angle(20);
            builder.shimmer(true);

            skeleton = builder.show();
        } else {
            skeleton.show();
        }

        String saveName;
        String saveData;
        String month;
        String weekName;
        String statusCollection;

        // Gets the shared preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

        // Sets shared preference key as per the source
        if (source.equals("statusEnglish")) {
            saveName = "enPopularName";
            saveData = "enPopularData";
            statusCollection = "en-status-popular";
        } else {
            saveName = "hiPopularName";
            saveData = "hiPopularData";
            statusCollection = "hi-status-popular";
        }

        // Gets the current month
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Calendar.MONTH is zero-based, so one is added and the result is padded to two digits:
        // March gives "03".
        month = String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.MONTH) + 1);

        // Gets the document ID for the current week of the month
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Days 1–7, 8–14, 15–21 and 22 onward map to the first day of their block. The 17th of
        // March gives "03-15" and the 29th gives "03-22". The ID carries no year.
        if (dayOfMonth < 8)
            weekName = month + "-01";
        else if (dayOfMonth < 15)
            weekName = month + "-08";
        else if (dayOfMonth < 22)
            weekName = month + "-15";
        else
            weekName = month + "-22";

        // Gets the stored document ID
        String getWeek = preferences.getString(saveName, getString(R.string.txt_empty));

        // If this week has been fetched and stored
        if (getWeek.equals(weekName)) {
            // Extracts the data as JSON string if saved
            String getData = preferences.getString(saveData, null);
            // A week match with no stored data falls through to the network fetch below.
            if (getData != null) {
                // Converts the JSON string to list of data
                com.google.gson.Gson gson = new com.google.gson.Gson();
                // The anonymous TypeToken subclass keeps the generic List<StatusData> type at
                // runtime, so Gson builds StatusData elements rather than plain maps.
                List<StatusData> statuses = gson.fromJson(getData, new com.google.gson.reflect.TypeToken<List<StatusData>>() {
                }.getType());

                // Loads the statuses on the RecyclerView
                showStatuses(statuses);

                // This week has been fetched and stored, no need to go further
                return;
            }
        }

        // This current week has not been stored or is different
        // So goes on to load the data
        if (firestore == null) firestore = FirebaseFirestore.getInstance();
        // Each week is one document, named by weekName, inside the language's popular collection.
        Task<DocumentSnapshot> task = firestore.collection(statusCollection).document(weekName).get();
        // Runs for both success and failure. Only a successful, existing document with a non-null
        // data list is cached and shown; every other case ends in showEmptyState.
        OnCompleteListener<DocumentSnapshot> completeListener = completedTask -> {
            // If task is un-successful
            if (!completedTask.isSuccessful()) {
                showEmptyState();
                return;
            }

            // If fetched document is not available for the current week
            DocumentSnapshot snapshot = completedTask.getResult();
            if (snapshot == null || !snapshot.exists()) {
                showEmptyState();
                return;
            }

            // The document is available for this week
            StatusDocument document = snapshot.toObject(StatusDocument.class);
            // requireNonNull throws if the snapshot cannot be mapped to StatusDocument.
            List<StatusData> statuses = Objects.requireNonNull(document).data;

            if (statuses != null) {
                // Saves the document name to preferences
                SharedPreferences.Editor editor = preferences.edit();
                // The week ID and the JSON go through one editor and are applied together, so a
                // later call finds both values from this fetch.
                editor.putString(saveName, weekName);

                // Saves the document data
                com.google.gson.Gson gson = new com.google.gson.Gson();
                String json = gson.toJson(statuses);
                editor.putString(saveData, json);

                editor.apply();

                // Shows the documents in RecyclerView
                showStatuses(statuses);
            } else {
                // No statuses available
                showEmptyState();
            }
        };
        // Both listeners run on the main thread, so the Handler created in showEmptyState binds to
        // the main looper.
        task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, completeListener);
        OnFailureListener failureListener = e -> showEmptyState();
        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener);
    }

    /**
     * Used for both cached and fetched lists. StatusLoader receives the list with the
     * "actionFetch" action and returns a list through its callback; the adapter is built from that
     * returned list, not from statuses directly.
     */
    public final void showStatuses(List<StatusData> statuses) {
        fetchTask = new StatusLoader(getContext(), source, "actionFetch", statuses, list -> {
            Handler sendHandle = new Handler();
            // After 500 ms the placeholder is hidden and the real adapter replaces the skeleton's
            // adapter. Setting adapter also stops later onViewCreated calls from reloading.
            sendHandle.postDelayed(() -> {
                adapter = new StatusListAdapter(getContext(), analytics, source, list, this);
                if (skeleton != null)
                    skeleton.hide();

                recyclerView.setAdapter(adapter);
            }, 500);
        });
        fetchTask.execute();
    }

    public final void showEmptyState() {
        Handler sendHandle = new Handler();
        sendHandle.postDelayed(() -> {
            if (skeleton != null)
                skeleton.hide();

            // adapter is set even in the empty case, so a recreated view keeps this state rather
            // than retrying the load.
            adapter = new StatusListAdapter(getContext(), analytics, source, null, this);
            recyclerView.setAdapter(adapter);
        }, 500);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allow Fragment to modify the options menu
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys default to "statusEnglish" and the app title; with no arguments at all,
            // both fields stay null.
            source = bundle.getString("source", "statusEnglish");
            caller = bundle.getString("caller", getString(R.string.app_title));
        }
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The title is set each time the menu is built, so coming back to this fragment restores
        // caller as the activity title.
        requireActivity().setTitle(caller);

        // Clears out the menu
        menu.clear();

        // Inflates the menu XML
        inflater.inflate(R.menu.mn_status_popular, menu);
        ((androidx.appcompat.view.menu.MenuBuilder) menu).setOptionalIconsVisible(true);

        // Gets the search menu
        MenuItem searchItem = menu.findItem(R.id.statusSearch);

        // Gets the search view
        final SearchView searchView = (SearchView) searchItem.getActionView();

        // Sets the query hint
        searchView.setQueryHint(getString(R.string.txt_search));

        // Adds the logic to hide open keypad on query submit
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Each keystroke builds a new StatusListFilter over the current adapter. Before
                // the load finishes, adapter is null and typing does nothing.
                if (adapter != null)
                    new StatusListFilter(adapter).filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                // Returning false lets SearchView run its default submit handling after focus is
                // cleared.
                return false;
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and returned again whenever the fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fm_status_viewer, container, false);
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.statusFaqs) {
            AppHelper.openUrl(getActivity(), getString(R.string.app_link_faqs));
            AppHelper.logEvent(analytics, "action", "status_popular", "FAQs");
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so events posted while the fragment is
        // stopped are not received here.
        milelio.EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onStatusDeleteEvent(StatusDeletedEvent event) {
        // Events tagged "sourcePopular" are skipped; all others refresh the adapter, so the list
        // reflects saves and deletions made on other screens.
        if (!event.source.equals("sourcePopular")) {
            if (adapter != null) {
                adapter.refresh();
            }
        }
    }

    @Subscribe
    public void onStatusSaveEvent(StatusSavedEvent event) {
        if (!event.source.equals("sourcePopular")) {
            if (adapter != null) {
                adapter.refresh();
            }
        }
    }

    @Override
    public void onStop() {
        milelio.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // An unfinished StatusLoader is cancelled with interruption allowed. The next view loads
        // again, as adapter is still null.
        if (fetchTask != null && fetchTask.getStatus() != AsyncTask.Status.FINISHED)
            fetchTask.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (adapter == null) {
            recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Runs only for a fresh fragment or one whose load never set an adapter.
            loadStatuses();
        }
    }
}
