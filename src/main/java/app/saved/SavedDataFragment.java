/*
 * Shows the saved-data list and runs its native ad request, in the same way as the home screen.
 * The view is inflated once and the SavedDataAdapter is built once in onViewCreated. Each menu
 * build sets the title and clears the menu, may start an ad load whose ads go to
 * SavedDataAdapter.addAd, and reports the screen to analytics.
 */
package app.saved;

import androidx.preference.PreferenceManager;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppHelper;

import b.f.b.b.a.c_2;
import b.f.b.b.a.r.k_2;
import b.f.b.b.f.a.bb2;
import b.f.b.b.f.a.ib2;
import b.f.b.b.f.a.p9;
import b.f.b.b.f.a.pa2;
import b.f.b.b.f.a.t3;
import b.f.b.b.f.a.xa2;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.quanoren.apollo.R;

import java.util.Objects;

public class SavedDataFragment extends Fragment {

    public View rootView;
    /**
     * Created once in onViewCreated. onCreateOptionsMenu reads its row count, context and loader,
     * and stores a new loader on it.
     */
    public SavedDataAdapter adapter;
    public FirebaseAnalytics analytics;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu runs, even though this screen adds no menu items of
        // its own.
        setHasOptionsMenu(true);
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        requireActivity().setTitle(getString(R.string.txt_saved_data));
        // The menu is cleared and left empty, so no entries from a previous screen remain.
        menu.clear();

        // Request a native ad for the list while it has fewer than eight rows and premium was not bought
        if (adapter.getItemCount() < 8) {
            // Held in a local variable, so the listener lambda captures this adapter instance.
            SavedDataAdapter savedAdapter = adapter;
            if (!PreferenceManager.getDefaultSharedPreferences(savedAdapter.context).getBoolean("purchasedPremium", false)) {
                c_2 loader = savedAdapter.adLoader;
                // The request is skipped while the stored loader's a() returns true. addAd checks
                // the same call before inserting an ad.
                if (loader == null || !loader.a()) {
                    Context context = savedAdapter.context;
                    String adUnitId = context.getString(R.string.ads_unit_native);
                    Objects.requireNonNull(context, "context cannot be null");
                    pa2 client = bb2.j.b_4;
                    p9 adapterCreator = new p9();
                    c_2 newLoader = null;
                    if (client == null) {
                        throw null;
                    }
                    ib2 loaderBuilder = new xa2(client, context, adUnitId, adapterCreator).a(context, false);
                    // Each ad this listener receives goes to addAd, which places it at adPosition.
                    k_2.a_2 listener = ad -> savedAdapter.addAd(ad);
                    try {
                        // keeps the RemoteException catch valid
                        if (false) {
                            throw (RemoteException) null;
                        }
                        loaderBuilder.a(new t3(listener));
                    } catch (RemoteException e) {
                        // If attaching the listener fails, the failure is logged as a warning and
                        // the build still goes on.
                        AppHelper.logWarning("Failed to add google native ad listener", e);
                    }
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        }
                        newLoader = new c_2(context, loaderBuilder.C1());
                    } catch (RemoteException e) {
                        AppHelper.logError("Failed to build AdLoader.", e);
                    }
                    // Stored on the adapter because addAd reads it when an ad is handed over.
                    savedAdapter.adLoader = newLoader;
                    newLoader.a(new com.google.android.gms.ads.AdRequest.Builder().build(), 1);
                }
            }
        }

        androidx.fragment.app.FragmentActivity activity = requireActivity();
        // Reports this screen to analytics under a fixed name on every menu build.
        if (analytics != null) analytics.setCurrentScreen(activity, "SavedDataFragment", "SavedDataFragment");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only on the first call. Later calls return the view that was already built.
        if (this.rootView == null) this.rootView = inflater.inflate(R.layout.fm_saved_data, container, false);
        return this.rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only the first time. The reused rootView's list already has this adapter.
        if (adapter != null) return;
        adapter = new SavedDataAdapter(getContext(), analytics);
        RecyclerView savedItemsView = view.findViewById(R.id.recyclerView);
        savedItemsView.setLayoutManager(new LinearLayoutManager(getContext()));
        savedItemsView.setAdapter(adapter);
    }
}
