/*
 * Shows the home screen as a list backed by HomeAdapter and drives its toolbar menu. onCreate
 * turns the options menu on and gets the analytics instance, onCreateView inflates the layout once
 * and keeps it, and onViewCreated builds the adapter once and attaches it to the RecyclerView.
 * Each time the menu is built, the fragment sets the title, hides the remove-ads entry after a
 * purchase, may start a native ad load whose ads go to the adapter, and reports the screen to
 * analytics. Menu taps open the purchase screen, push settings, open the developer's store page or
 * share the app, and each logs an event.
 */
package app.home;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppHelper;
import app.settings.SettingsFragment;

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
import in.quanoren.apollo.modules.billing.RemoveAdsActivity;

import java.util.Objects;

public class HomeFragment extends Fragment {

    /**
     * Inflated once and reused, so when the view is created again the same widgets come back,
     * still wired to the adapter set up in onViewCreated.
     */
    public View rootView;
    /**
     * Created once in onViewCreated. onCreateOptionsMenu reads its row count, context and stored
     * loader, so the menu build relies on this field having been set.
     */
    public HomeAdapter adapter;
    public FirebaseAnalytics analytics;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        requireActivity().setTitle(getString(R.string.app_title));
        // Cleared first, so entries left by another screen's menu are not shown next to this
        // screen's own entries.
        menu.clear();
        inflater.inflate(R.menu.mn_home_screen, menu);

        ((androidx.appcompat.view.menu.MenuBuilder) menu).setOptionalIconsVisible(true);
        ((androidx.appcompat.view.menu.MenuBuilder) menu).setGroupDividerEnabled(true);

        // A missing preference reads as false, so a fresh install shows the remove-ads entry. The
        // same key also gates the ad request below.
        if (PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("purchasedPremium", false)) {
            menu.findItem(R.id.removeAds).setVisible(false);
        }

        // Request a native ad for the list while it has fewer than eight rows and premium was not bought
        if (adapter.getItemCount() < 8) {
            // Held in a local variable, so the listener lambda below captures this adapter
            // instance rather than reading the field later.
            HomeAdapter homeAdapter = adapter;
            if (!PreferenceManager.getDefaultSharedPreferences(homeAdapter.context).getBoolean("purchasedPremium", false)) {
                c_2 loader = homeAdapter.adLoader;
                // A new load starts only when there is no stored loader yet, or when the stored
                // loader's a() returns false.
                if (loader == null || !loader.a()) {
                    Context context = homeAdapter.context;
                    String adUnitId = context.getString(R.string.ads_unit_native);
                    Objects.requireNonNull(context, "context cannot be null");
                    pa2 client = bb2.j.b_4;
                    p9 adapterCreator = new p9();
                    c_2 newLoader = null;
                    if (client == null) {
                        throw null;
                    }
                    // The builder is made for the ad unit id taken from a string resource. The
                    // listener attached next passes any ad it receives to homeAdapter.addNativeAd.
                    ib2 loaderBuilder = new xa2(client, context, adUnitId, adapterCreator).a(context, false);
                    k_2.a_2 listener = ad -> homeAdapter.addNativeAd(ad);
                    try {
                        // keeps the RemoteException catch valid
                        if (false) {
                            throw (RemoteException) null;
                        }
                        loaderBuilder.a(new t3(listener));
                    } catch (RemoteException e) {
                        // If attaching the listener fails, the failure is only logged as a warning
                        // and the loader is still built.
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
                    // Stored on the adapter, so the check above sees it on the next menu build.
                    homeAdapter.adLoader = newLoader;
                    // Starts the load with a default AdRequest from the ads library.
                    newLoader.a(new com.google.android.gms.ads.AdRequest.Builder().build(), 1);
                }
            }
        }

        androidx.fragment.app.FragmentActivity activity = requireActivity();
        // Runs on every menu build and reports the same fixed name as both the screen and the
        // class.
        if (analytics != null) analytics.setCurrentScreen(activity, "HomeScreenFragment", "HomeScreenFragment");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only on the first call. Later calls return the view that was already built.
        if (this.rootView == null) this.rootView = inflater.inflate(R.layout.fm_home_screen, container, false);
        return this.rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.removeAds: {
                startActivity(new Intent(getContext(), RemoveAdsActivity.class));
                AppHelper.logEvent(analytics, "action", "home_screen_menu", "Remove Ads");
                break;
            }

            case R.id.appSettings: {
                Fragment settingsFragment = new SettingsFragment();
                // Both casts assume the host context is a FragmentActivity that also implements
                // OnBackStackChangedListener. If it is not, the tap throws ClassCastException.
                FragmentManager manager = ((androidx.fragment.app.FragmentActivity) requireContext()).getSupportFragmentManager();
                manager.addOnBackStackChangedListener((FragmentManager.OnBackStackChangedListener) requireContext());
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                // The current fragment stays in the container but hidden. Back then pops this
                // transaction and shows the same instance again. requireNonNull throws if the
                // container holds no fragment.
                transaction.hide(Objects.requireNonNull(manager.findFragmentById(R.id.fragmentContainer)));
                transaction.add(R.id.fragmentContainer, settingsFragment);
                // The back stack entry is named after the settings fragment's class.
                transaction.addToBackStack(settingsFragment.getClass().getName());
                transaction.commit();
                AppHelper.logEvent(analytics, "action", "home_screen_menu", "Settings");
                break;
            }

            case R.id.moreApps: {
                try {
                    Uri uri = Uri.parse(getString(R.string.app_link_developer_market));
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // With NO_HISTORY the store page leaves no entry behind once the user
                    // navigates away from it. MULTIPLE_TASK together with NEW_DOCUMENT opens it as
                    // a separate document task.
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException anfe) {
                    Uri uri = Uri.parse(getString(R.string.app_link_developer));
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                AppHelper.logEvent(analytics, "action", "home_screen_menu", "More Apps");
                break;
            }

            case R.id.shareApp: {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share_message));
                // The chooser makes the user pick a target each time, even if a default app is
                // set.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.txt_share_using_dots)));
                AppHelper.logEvent(analytics, "action", "home_screen_menu", "Share App");
                break;
            }
        }
        // Handled items still reach the base class, so the return value always comes from super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only the first time. When the view is created again, the reused rootView's list
        // already has this adapter.
        if (adapter != null) return;
        adapter = new HomeAdapter(getContext(), analytics);
        RecyclerView homeItemsView = view.findViewById(R.id.recyclerView);
        homeItemsView.setLayoutManager(new LinearLayoutManager(getContext()));
        homeItemsView.setAdapter(adapter);
    }
}
