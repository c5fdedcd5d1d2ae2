/*
 * Shows the user's saved statuses for one language, loaded through StatusLoader behind a
 * shimmering placeholder. onViewCreated builds the placeholder, maps source to an English or Hindi
 * saved source, and starts the loader; the loader's callback installs a SavedStatusAdapter after
 * 500 ms. While the fragment is started, it keeps that adapter in step with deletions and saves
 * posted from other screens, and the search box drives the adapter's filter.
 */
package app.status.saved;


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

import app.common.AppHelper;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.quanoren.apollo.R;
import in.quanoren.apollo.utilities.firestore.StatusData;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

public class SavedStatusFragment extends Fragment {

    public View rootView;
    /**
     * Stays null until the loader's callback runs, and onViewCreated reloads only while it is
     * null.
     */
    public SavedStatusAdapter adapter;
    public RecyclerView recyclerView;
    public com.ethanhua.skeleton.SkeletonScreen skeleton;
    public StatusLoader fetchTask;

    public String source, caller;
    public FirebaseAnalytics analytics;

    public SavedStatusFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allow Fragment to modify the options menu
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            source = bundle.getString("source", "statusEnglish");
            caller = bundle.getString("caller", getString(R.string.app_title));
        }
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        requireActivity().setTitle(caller);

        // Clears out the menu
        menu.clear();

        // Inflates the menu XML
        inflater.inflate(R.menu.mn_status_saved, menu);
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
                // Typing before the load finishes does nothing, because adapter is still null.
                if (adapter != null)
                    adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return false;
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fm_status_viewer, container, false);
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.statusFaqs) {
            AppHelper.openUrl(getActivity(), getString(R.string.app_link_faqs));
            AppHelper.logEvent(analytics, "action", "status_saved", "FAQs");
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop.
        milelio.EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onStatusDeleteEvent(StatusDeletedEvent event) {
        // Deletes tagged "sourceSaved" come from this list's own adapter, which has already
        // removed the row.
        if (!event.source.equals("sourceSaved")) {
            if (adapter != null)
                for (StatusData data : adapter.allStatuses) {
                    // Matches by status ID. Removing from statuses matters when a filter has given
                    // it a separate list; with the shared list, the second remove finds nothing.
                    if (data.getI().equals(event.statusId)) {
                        adapter.statuses.remove(data);
                        adapter.allStatuses.remove(data);
                        adapter.notifyDataSetChanged();
                        // Stops iterating the list that was just modified
                        break;
                    }
                }
        }
    }

    @Subscribe
    public void onStatusSaveEvent(StatusSavedEvent event) {
        if (adapter != null) {
            // The new status goes to the front of allStatuses. It appears at once when statuses is
            // the same list; while a filter result is shown, it appears at the next filter run.
            adapter.allStatuses.add(0, event.status);
            adapter.notifyDataSetChanged();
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

            // The skeleton is built once, with an empty adapter and 10 placeholder rows; later
            // loads only show it again.
            if (skeleton == null) {
                com.ethanhua.skeleton.RecyclerViewSkeletonScreen.Builder builder = new com.ethanhua.skeleton.RecyclerViewSkeletonScreen.Builder(recyclerView);

                builder.adapter(new SavedStatusAdapter(getContext(), analytics, source, new ArrayList<>()));
                builder.load(R.layout.fm_status_viewer_skeleton);
                builder.count(10);
                builder.angle(20);
                builder.shimmer(true);

                skeleton = builder.show();
            } else {
                skeleton.show();
            }

            // Both English values map to "statusEnglishSaved"; any other source maps to
            // "statusHindiSaved".
            String savedSource = (source.equals("statusEnglish") || source.equals("statusEnglishSaved")) ?
                    "statusEnglishSaved" : "statusHindiSaved";
            // No list is passed in. The list returned by the callback becomes the adapter's data,
            // while the adapter keeps the original source, which picks the database table on
            // delete.
            fetchTask = new StatusLoader(getContext(), savedSource, "actionFetch", null, list -> {
                Handler sendHandle = new Handler();
                sendHandle.postDelayed(() -> {
                    // Setting adapter marks the load as done, so a recreated view keeps this list
                    // instead of loading again.
                    adapter = new SavedStatusAdapter(getContext(), analytics, source, list);
                    if (skeleton != null)
                        skeleton.hide();

                    recyclerView.setAdapter(adapter);
                }, 500);
            });
            fetchTask.execute();
        }
    }
}
