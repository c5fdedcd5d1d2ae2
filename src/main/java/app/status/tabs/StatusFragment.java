/*
 * Hosts a three-tab pager of category, popular and saved status lists, taking source and caller
 * from the fragment arguments and passing them to every page. The inflated root view and the pager
 * adapter are kept in fields. A later onCreateView returns the same view, and onViewCreated builds
 * the pager and tabs only the first time. Creating the options menu clears it and reports an
 * analytics screen name chosen by source. Selecting a tab brightens its icon and dims the one
 * left.
 */
package app.status.tabs;

import androidx.fragment.app.FragmentActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.quanoren.apollo.R;

import java.util.Objects;

public class StatusFragment
        extends Fragment
        implements TabLayout.OnTabSelectedListener {

    public String source;
    public String caller;
    public View rootView;

    public FirebaseAnalytics analytics;
    public StatusPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu would not be called, and that is where the screen name
        // is reported.
        setHasOptionsMenu(true);

        Bundle bundle = this.getArguments();

        if (bundle != null) {
            // Missing keys fall back to "statusEnglish" for source and to the app title for
            // caller.
            source = bundle.getString("source", "statusEnglish");
            caller = bundle.getString("caller", getString(R.string.app_title));
        }
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fm_status_viewpager, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Removes the items already in the menu, so this screen shows no option items.
        menu.clear();

        // Exactly "statusEnglish" reports the English screen name; any other source reports the
        // Hindi one.
        if (source.equals("statusEnglish")) {
            FragmentActivity activity = requireActivity();
            if (analytics != null) {
                analytics.setCurrentScreen(
                        activity,
                        "EnglishStatusFragment",
                        "EnglishStatusFragment");
            }
        } else {
            FragmentActivity activity = requireActivity();
            if (analytics != null) {
                analytics.setCurrentScreen(
                        activity,
                        "HindiStatusFragment",
                        "HindiStatusFragment");
            }
        }
    }

    @Override
    public void onViewCreated(
            View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (pagerAdapter == null) {
            pagerAdapter = new StatusPagerAdapter(source, caller, getChildFragmentManager());

            ViewPager viewPager;
            viewPager = view.findViewById(R.id.viewPager);
            // A limit of two with three pages keeps every page fragment alive, even from the first
            // or last page.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(pagerAdapter);

            TabLayout tabLayout;
            tabLayout = view.findViewById(R.id.tabLayout);
            // setupWithViewPager creates the tabs from the adapter, so icons and text must be set
            // after this call.
            tabLayout.setupWithViewPager(viewPager);
            TabLayout.Tab categoryTab = tabLayout.getTabAt(0);
            categoryTab.setIcon(R.drawable.vg_asset_category_small);
            categoryTab.setText(getString(R.string.txt_category));
            TabLayout.Tab popularTab = tabLayout.getTabAt(1);
            popularTab.setIcon(R.drawable.vg_asset_popular_small);
            popularTab.setText(getString(R.string.txt_popular));
            TabLayout.Tab savedTab = tabLayout.getTabAt(2);
            savedTab.setIcon(R.drawable.vg_asset_save_small);
            savedTab.setText(getString(R.string.txt_saved));
            // Tab 0 starts selected, so tabs 1 and 2 start dimmed, at 120 of 255.
            tabLayout.getTabAt(1).getIcon().setAlpha(120);
            tabLayout.getTabAt(2).getIcon().setAlpha(120);
            // Registers this fragment as tab listener only once
            tabLayout.addOnTabSelectedListener(this);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // The values 120 here and 255 in onTabSelected must match the initial alphas set in onViewCreated.
        Objects.requireNonNull(tab.getIcon()).setAlpha(120);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Objects.requireNonNull(tab.getIcon()).setAlpha(255);
    }
}
