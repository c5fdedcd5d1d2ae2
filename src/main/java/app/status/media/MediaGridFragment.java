/*
 * Shows the media files of one source folder in a grid with pull-to-refresh, but only once storage
 * read access is granted. onStart either asks for the permission or calls loadMedia. loadMedia
 * shows a shimmer skeleton, runs MediaLoader in the background and installs a new MediaGridAdapter
 * when the list arrives. If access is refused, a permission placeholder replaces the grid in the
 * frameLayout container, and showMediaGrid swaps the grid back. permissionViewShown records which
 * of the two is showing. The options menu opens the source's app, filters the current adapter or
 * opens help links, and a sticky delete event or a pull to refresh reloads the list.
 */
package app.status.media;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.events.MediaDeleteEvent;

import app.common.AppHelper;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.SkeletonScreen;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.quanoren.apollo.R;

import java.util.ArrayList;

import milelio.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaGridFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
  public FirebaseAnalytics analytics;

  /**
   * Source key read from the arguments. It picks the folder MediaLoader scans and which package
   * the launch item opens, and two saved-status keys also trim the menu.
   */
  public String source;
  /**
   * Used as the activity title in onCreateOptionsMenu, and defaults to the app title string.
   */
  public String caller;
  /**
   * Replaced by a new instance on every load and null until the first load finishes. onViewCreated
   * and onStart test that null to tell whether the grid still needs binding or loading.
   */
  public MediaGridAdapter adapter;
  /**
   * Kept across view destruction so onCreateView hands back the same inflated tree, with its grid
   * state, instead of a new one.
   */
  public View rootView;
  public RecyclerView recyclerView;
  public SwipeRefreshLayout swipeRefreshLayout;

  public final Integer permissionRequestCode = 101;

  /**
   * True while the permission placeholder, rather than the grid, fills the frameLayout container.
   */
  public Boolean permissionViewShown = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    Bundle arguments = getArguments();
    if (arguments != null) {
      source = arguments.getString("source", "whatsApp");
      caller = arguments.getString("caller", getString(R.string.app_title));
    }

    analytics = FirebaseAnalytics.getInstance(requireContext());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fm_media_grid, container, false);
    }
    return rootView;
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // A non-null adapter means the retained view was already bound on an earlier pass, so the
    // lookups and the listener are not set again.
    if (adapter != null)
      return;

    recyclerView = view.findViewById(R.id.recyclerView);
    swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
    swipeRefreshLayout.setOnRefreshListener(this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    requireActivity().setTitle(caller);
    // Cleared before inflating so repeated menu creation does not stack duplicate items.
    menu.clear();

    inflater.inflate(R.menu.mn_media_grid, menu);

    // show icons in the overflow menu
    MenuBuilder menuBuilder = (MenuBuilder) menu;
    menuBuilder.setOptionalIconsVisible(true);

    MenuItem item;
    // For these two saved-status sources the filter, app-launch and how-to items are hidden.
    if (source.equals("statusEnglishSaved") || source.equals("statusHindiSaved")) {
      item = menu.findItem(R.id.mediaFilter);
      item.setVisible(false);

      item = menu.findItem(R.id.mediaWhatsApp);
      item.setVisible(false);

      item = menu.findItem(R.id.mediaHowToUse);
      item.setVisible(false);
    }

    FragmentActivity activity = requireActivity();
    if (analytics != null) {
      analytics.setCurrentScreen(activity, "MediaGridFragment",
          "MediaGridFragment");
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    switch (itemId) {
      case R.id.mediaWhatsApp:
        String packageName, appName;
        // The live and saved keys of a source map to the same package. Every other source,
        // including the saved-status ones, falls through to the third package.
        if (source.equals("whatsApp") || source.equals("whatsAppSaved")) {
          appName = getString(R.string.txt_whatsapp);
          packageName = getString(R.string.txt_whatsapp_package);
          AppHelper.logEvent(analytics, "action", "media_grid_menu",
              "Open WhatsApp");
        } else if (source.equals("whatsAppBusiness") ||
            source.equals("whatsAppBusinessSaved")) {
          appName = getString(R.string.txt_whatsapp_business);
          packageName = getString(R.string.txt_whatsapp_business_package);
          AppHelper.logEvent(analytics, "action", "media_grid_menu",
              "Open WhatsApp Business");
        } else {
          appName = getString(R.string.txt_whatsapp_gb);
          packageName = getString(R.string.txt_whatsapp_gb_package);
          AppHelper.logEvent(analytics, "action", "media_grid_menu",
              "Open WhatsApp GB");
        }

        // Any exception from the package lookup or the launch is reported to the user as the app
        // not being installed, and its message is logged.
        try {
          Intent sendIntent = requireContext()
              .getPackageManager()
              .getLaunchIntentForPackage(packageName);
          startActivity(sendIntent);
        } catch (Exception e) {
          Toast
              .makeText(getContext(),
                  new StringBuilder().append(appName)
                      .append(" ")
                      .append(getString(R.string.txt_not_installed))
                      .toString(),
                  Toast.LENGTH_SHORT)
              .show();

          Log.e("Apollo",
              "MediaGridFragment" +
                  " - " +
                  "mediaWhatsApp" + ": " + e.getMessage());
        }
        break;

      case R.id.mediaFilter:
        // The filter works on the loaded adapter, so the dialog is not offered before the first
        // load finishes.
        if (adapter == null)
          break;

        View view = LayoutInflater.from(getActivity())
            .inflate(R.layout.dg_media_filter,
                null);
        Dialog mediaFilterDialog = new Dialog(requireContext());
        mediaFilterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mediaFilterDialog.setContentView(view);

        RadioGroup filterGroup = mediaFilterDialog
            .findViewById(R.id.filterGroup);
        // A negative filterId means no filter has been applied yet, so the show-all option starts
        // checked. Otherwise the stored radio id is restored.
        int checkedId = adapter.filterId < 0 ? R.id.showAllMedia : adapter.filterId;
        filterGroup.check(checkedId);
        // Each change builds a filter over the current adapter with a type key of all, jpg or mp4.
        // The dialog then closes whichever option was picked.
        filterGroup.setOnCheckedChangeListener((group, id) -> {
          switch (id) {
            case R.id.showAllMedia:
              new MediaGridFilter(adapter).filter("all");
              AppHelper.logEvent(analytics, "action",
                  "media_grid_filter", "Show All");
              break;

            case R.id.showImages:
              new MediaGridFilter(adapter).filter("jpg");
              AppHelper.logEvent(analytics, "action",
                  "media_grid_filter", "Show Images");
              break;

            case R.id.showVideos:
              new MediaGridFilter(adapter).filter("mp4");
              AppHelper.logEvent(analytics, "action",
                  "media_grid_filter", "Show Videos");
              break;
          }

          mediaFilterDialog.dismiss();
        });
        mediaFilterDialog.show();
        break;

      case R.id.mediaHowToUse:
        AppHelper.openUrl(requireContext(), getString(R.string.app_link_use));
        AppHelper.logEvent(analytics, "action", "media_grid_menu", "How To Use");
        break;

      case R.id.mediaFaqs:
        AppHelper.openUrl(getActivity(), getString(R.string.app_link_faqs));
        AppHelper.logEvent(analytics, "action", "media_grid_menu",
            "FAQs");
        break;

      default:
        break;
    }
    // Every branch ends here and returns the superclass result rather than reporting the item as
    // handled.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onStart() {
    super.onStart();

    // Only the read permission decides the path. While the placeholder is up, the request is not
    // repeated on each start, and the user acts from its button instead.
    if (ContextCompat.checkSelfPermission(
        requireContext(),
        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (!permissionViewShown) {
        requestPermissions(new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE },
            permissionRequestCode);
      }
    } else {
      // Loading happens only when no adapter exists yet, so returning to the fragment keeps the
      // current list. A placeholder left from an earlier refusal is swapped for the grid first.
      if (adapter == null) {
        if (permissionViewShown) {
          showMediaGrid();
        }

        loadMedia();
      }
    }

    // Paired with the unregister in onStop, so events reach this fragment only while it is
    // started.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    EventBus.getDefault().unregister(this);

    super.onStop();
  }

  /**
   * Replaces the frameLayout content with a fresh grid layout and rebinds recyclerView and
   * swipeRefreshLayout to it, so loadMedia fills the new views. It does nothing once the view is
   * gone.
   */
  public final void showMediaGrid() {
    if (getView() == null)
      return;

    ViewGroup parent = getView().findViewById(R.id.frameLayout);
    parent.removeAllViews();

    LayoutInflater inflater = LayoutInflater.from(getContext());
    View view = inflater.inflate(R.layout.fm_media_grid, parent, false);

    recyclerView = view.findViewById(R.id.recyclerView);
    swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
    swipeRefreshLayout.setOnRefreshListener(this);
    parent.addView(view);

    permissionViewShown = false;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions,
      int[] grantResults) {
    if (requestCode == permissionRequestCode) {
      // Only the first result, the read permission, is checked.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        if (permissionViewShown) {
          showMediaGrid();
        }

        loadMedia();
      } else if (!permissionViewShown && getView() != null) {
        ViewGroup parent = getView().findViewById(R.id.frameLayout);
        parent.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.fm_media_grid_permission, parent, false);

        TextView emptyButton = view.findViewById(R.id.emptyButton);
        emptyButton.setOnClickListener(v -> {
          // While the system will still show the permission dialog, the button asks again.
          // Otherwise it opens this app's details page in system settings, where access can still
          // be granted.
          if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE },
                permissionRequestCode);
          } else {
            Intent i = new Intent();
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts("package", requireContext().getPackageName(), null));
            startActivity(i);
          }
        });

        parent.addView(view);
        permissionViewShown = true;
      }
    }

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Needs recyclerView and swipeRefreshLayout already bound, since it uses both directly.
   */
  public final void loadMedia() {
    // Three columns serve both the skeleton and the loaded grid.
    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

    MediaGridAdapter skeleton = new MediaGridAdapter(getContext(),
        recyclerView,
        analytics,
        source,
        new ArrayList<>());

    // The skeleton wraps an empty adapter and shows 30 placeholder cells, with shimmer at a 20
    // degree angle, until the real adapter is set.
    RecyclerViewSkeletonScreen.Builder shimmerBuilder = new RecyclerViewSkeletonScreen.Builder(recyclerView);
    shimmerBuilder.adapter(skeleton);
    shimmerBuilder.load(R.layout.fm_media_grid_skeleton);
    shimmerBuilder.count(30);
    shimmerBuilder.angle(20);
    shimmerBuilder.shimmer(true);

    final SkeletonScreen loadShimmer = shimmerBuilder.show();

    // The callback runs on the main thread once the background scan ends.
    MediaLoader loader = new MediaLoader(getContext(), source, list -> {
      // A Handler built here posts to the main looper, and the adapter swap waits 500 ms, so the
      // skeleton stays up at least that long after the scan.
      new Handler().postDelayed(() -> {
        adapter = new MediaGridAdapter(getContext(),
            recyclerView,
            analytics,
            source,
            list);

        // A null or empty list switches to a single-column linear layout before the adapter is
        // set.
        if (list == null || list.isEmpty()) {
          recyclerView.setLayoutManager(
              new LinearLayoutManager(getContext()));
        }

        loadShimmer.hide();
        recyclerView.setAdapter(adapter);
      }, 500);

      // The refresh spinner stops right away, before the delayed adapter swap.
      SwipeRefreshLayout s = swipeRefreshLayout;
      if (s.isRefreshing()) {
        swipeRefreshLayout.setRefreshing(false);
      }
    });

    loader.execute();
  }

  /**
   * Sticky, so an event posted while the fragment was stopped is delivered when onStart registers
   * it.
   */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onMediaDeleteEvent(MediaDeleteEvent event) {
    // The handler acts only while a sticky delete event is still stored. Removing all sticky
    // events afterwards means one delete is handled once, and any other sticky events are cleared
    // with it.
    MediaDeleteEvent stickyEvent = EventBus.getDefault().getStickyEvent(MediaDeleteEvent.class);
    if (stickyEvent != null) {
      // Reloads without the skeleton or delay, and replaces the adapter outright once the new list
      // arrives.
      MediaLoader loader = new MediaLoader(getContext(), source, list -> {
        adapter = new MediaGridAdapter(getContext(),
            recyclerView,
            analytics,
            source,
            list);

        if (list == null || list.isEmpty()) {
          recyclerView.setLayoutManager(
              new LinearLayoutManager(getContext()));
        }

        recyclerView.setAdapter(adapter);
      });

      loader.execute();
      EventBus.getDefault().removeAllStickyEvents();
    }
  }

  @Override
  public void onRefresh() {
    // Without read access, a pull only requests the permission.
    if (ContextCompat.checkSelfPermission(
        requireContext(),
        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(new String[] {
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE },
          permissionRequestCode);
    } else {
      // Selection mode on the old adapter is ended and its action mode finished before loadMedia
      // replaces that adapter.
      if (adapter != null) {
        if (adapter.selectionMode) {
          adapter.selectionMode = false;
          if (adapter.actionMode != null)
            adapter.actionMode.finish();
        }
      }

      loadMedia();
    }
  }
}
