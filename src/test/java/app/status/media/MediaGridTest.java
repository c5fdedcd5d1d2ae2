/*
 * Tests the media grid behind the home cards and the drawer's saved entries, and MediaLoader. It
 * relies on the Media helpers, which write time-stamped files into Robolectric's external storage,
 * answer storage permission, and wait for adapters and filter publishes. It covers the permission
 * flow, newest-first listing, launching the source app, filtering to images or videos, and saving,
 * sharing and deleting in action mode. It also covers saved sources hiding Save and which file
 * names the loader keeps. Each test builds its own home activity into the home field; fresh clears
 * FileProvider's root cache before each test and close tears the activity down after it.
 */
package app.status.media;

import static app.status.media.Media.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Environment;
import android.view.ActionMode;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import in.quanoren.apollo.R;
import in.quanoren.apollo.Wait;
import in.quanoren.apollo.modules.content.media.slider.MediaSliderActivity;
import in.quanoren.apollo.modules.home.HomeScreenActivity;

import milelio.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The media grid, its filter, its selection, and MediaLoader's rules. */
@RunWith(RobolectricTestRunner.class)
public class MediaGridTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Held so close can tear it down; stays null if a test fails before building it.
     */
    private ActivityController<HomeScreenActivity> home;

    @Before
    public void fresh() throws Exception {
        // Must run before any share so content URIs resolve against this test's storage.
        freshFileProvider();
    }

    @After
    public void close() {
        if (home != null) home.pause().stop().destroy();
        // Sticky events left on the shared bus would otherwise reach the next test's subscribers.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void gridAsksForStorageThenListsMediaNewestFirst() throws Exception {
        home = home();
        HomeScreenActivity a = home.get();
        // Card 1 opens without storage granted, so the grid asks for permission; denying it leaves
        // no list.
        MediaGridFragment g = open(a, a.findViewById(R.id.recyclerView), 1);
        answer(a, PackageManager.PERMISSION_DENIED);
        assertNull(g.getView().findViewById(R.id.recyclerView));
        // With a rationale due, the empty button asks again, and this time the request is answered
        // with a grant.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        g.getView().findViewById(R.id.emptyButton).performClick();
        grant();
        answer(a, PackageManager.PERMISSION_GRANTED);
        Wait.until(() -> g.adapter != null);
        // No files yet, so the one item is the empty row with its button.
        assertEquals(1, g.recyclerView.getAdapter().getItemCount());
        assertNotNull(row(g.recyclerView, 0).findViewById(R.id.emptyButton));

        // Files get modification times of 1,000,000 ms times their position, so e.jpg is newest;
        // d.txt is not media.
        files(WA, "a.jpg", "b.png", "c.mp4", "d.txt", "e.jpg");
        g.onRefresh();
        Wait.until(() -> !g.adapter.visibleItems.isEmpty());
        // Newest first, with d.txt dropped: e, c, b, a.
        assertEquals(asList("e.jpg", "c.mp4", "b.png", "a.jpg"), names(g));
        assertEquals(3, ((GridLayoutManager) g.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals("Apollo", a.getTitle());
    }

    @Test
    public void openAppMenuLaunchesTheSourcesAppOrSaysNotInstalled() throws Exception {
        grant();
        home = home();
        // Card 2 is WhatsApp Business, whose app is not registered yet.
        card(home.get(), 2);
        menu(home.get(), R.id.mediaWhatsApp);
        assertEquals("WhatsApp Business is not installed", ShadowToast.getTextOfLatestToast());

        // Registering a launcher activity for package com.whatsapp.w4b makes the same menu item
        // start it instead of showing a toast.
        ComponentName app4b = new ComponentName("com.whatsapp.w4b", "com.whatsapp.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(app4b);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(app4b, launcher);
        menu(home.get(), R.id.mediaWhatsApp);
        assertEquals(app4b, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void filterNarrowsToImagesOrVideosAndAllRestores() throws Exception {
        grant();
        files(WA, "a.jpg", "b.png", "c.mp4", "e.jpg");
        home = home();
        MediaGridFragment g = card(home.get(), 1);
        filter(home.get(), g, R.id.showImages);
        // Only e.jpg and a.jpg remain, still newest first.
        assertEquals(asList("e.jpg", "a.jpg"), names(g));
        filter(home.get(), g, R.id.showVideos);
        assertEquals(asList("c.mp4"), names(g));
        // The filter's worker step leaves the list and the filter id to publishResults on the UI thread.
        ArrayList<MediaItem> shown = g.adapter.visibleItems;
        new MediaGridFilter(g.adapter).performFiltering("jpg");
        assertSame(shown, g.adapter.visibleItems);
        // The worker step also leaves filterId at the last published choice.
        assertEquals(R.id.showVideos, (int) g.adapter.filterId);
        filter(home.get(), g, R.id.showAllMedia);
        // showAllMedia brings back all four files.
        assertEquals(4, names(g).size());
    }

    @Test
    public void filterWithNothingToShowToastsAndKeepsTheGrid() throws Exception {
        grant();
        files(WA, "c.mp4");
        home = home();
        MediaGridFragment g = card(home.get(), 1);
        filter(home.get(), g, R.id.showImages);
        // A filter with no matches only shows a toast: the grid keeps its items and filterId reads
        // -1.
        assertEquals("No images found", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("c.mp4"), names(g));
        assertEquals(-1, (int) g.adapter.filterId);
    }

    @Test
    public void selectionSavesSharesAndDeletes() throws Exception {
        grant();
        File dir = files(WA, "a.jpg", "b.png", "c.mp4");
        home = home();
        MediaGridFragment g = card(home.get(), 1);
        // A long click starts the action mode with row 0 selected; its title counts the selection.
        row(g.recyclerView, 0).performLongClick();
        ActionMode mode = g.adapter.actionMode;
        assertEquals("1", mode.getTitle());
        mode.getMenu().performIdentifierAction(R.id.mediaSelectAll, 0);
        assertEquals("3", mode.getTitle());
        mode.getMenu().performIdentifierAction(R.id.mediaSave, 0);
        // Saving copies every selected file into the WhatsApp folder under StatusShelf.
        File saved = new File(Environment.getExternalStorageDirectory(), "StatusShelf/WhatsApp/Statuses");
        assertEquals(3, saved.list().length);
        assertTrue(new File(saved, "b.png").exists());

        // Row 0 is c.mp4, the newest. A click while selecting adds row 1, b.png, so the share
        // carries two FileProvider URIs with c.mp4 first.
        row(g.recyclerView, 0).performLongClick();
        row(g.recyclerView, 1).performClick();
        g.adapter.actionMode.getMenu().performIdentifierAction(R.id.mediaShare, 0);
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("content://in.quanoren.apollo.provider/external/" + WA + "/c.mp4"), uris.get(0));
        assertEquals(2, uris.size());

        row(g.recyclerView, 0).performLongClick();
        row(g.recyclerView, 1).performClick();
        // Deleting c.mp4 and b.png removes them from both grid and folder, leaving a.jpg, and ends
        // selection mode.
        g.adapter.actionMode.getMenu().performIdentifierAction(R.id.mediaDelete, 0);
        assertEquals(asList("a.jpg"), names(g));
        assertEquals(asList("a.jpg"), asList(dir.list()));
        assertFalse(g.adapter.selectionMode);

        // An item read back from a parcel, as the slider gets it, is unselected.
        Parcel parcel = Parcel.obtain();
        g.adapter.visibleItems.get(0).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertFalse(MediaItem.CREATOR.createFromParcel(parcel).getSelected());
    }

    @Test
    public void deletingAllOfAFilterFallsBackToAll() throws Exception {
        grant();
        files(WA, "a.jpg", "c.mp4");
        home = home();
        MediaGridFragment g = card(home.get(), 1);
        filter(home.get(), g, R.id.showVideos);
        assertEquals(asList("c.mp4"), names(g));
        row(g.recyclerView, 0).performLongClick();
        g.adapter.actionMode.getMenu().performIdentifierAction(R.id.mediaDelete, 0);
        // With the only video deleted the videos filter is empty, so the grid falls back to
        // showAllMedia; asking for videos again just shows a toast.
        Wait.until(() -> g.adapter.filterId == R.id.showAllMedia);
        assertEquals(asList("a.jpg"), names(g));
        filter(home.get(), g, R.id.showVideos);
        assertEquals("No videos found", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("a.jpg"), names(g));
    }

    @Test
    public void savedSourcesFromTheDrawerHideSave() throws Exception {
        grant();
        // One file in the saved Business folder, which the saved entry at position 2 must list.
        files("StatusShelf/WhatsApp Business/Statuses", "s.jpg");
        home = home();
        HomeScreenActivity a = home.get();
        ((NavigationView) a.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.savedData, 0);
        Wait.until(() -> true);
        RecyclerView entries = a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView().findViewById(R.id.recyclerView);
        MediaGridFragment g = open(a, entries, 2);
        Wait.until(() -> g.adapter != null);
        assertEquals(asList("s.jpg"), names(g));
        row(g.recyclerView, 0).performLongClick();
        // For a saved source the action mode hides Save.
        assertFalse(g.adapter.actionMode.getMenu().findItem(R.id.mediaSave).isVisible());
        // Ending the action mode makes the next click open the slider instead of toggling a
        // selection.
        g.adapter.actionMode.finish();

        row(g.recyclerView, 0).performClick();
        // The slider, started from the parcelled intent, hides Save as well.
        ActivityController<MediaSliderActivity> s = slider(shadowOf(app).getNextStartedActivity());
        assertFalse(bar(s.get()).findItem(R.id.mediaSave).isVisible());
        s.pause().stop().destroy();
    }

    @Test
    public void loaderKeepsJpgPngMp4NewestFirstAndGivesEmptyListForMissingFolder() throws Exception {
        files("GBWhatsApp/Media/.Statuses", "v.MP4", "noext", "x.txt", ".nomedia", "p.png", "j.JPG");
        // Extensions match regardless of case and the type comes out lowercase; noext, x.txt and
        // .nomedia are dropped, and j.JPG, written last, comes first.
        assertEquals(asList("j.JPG:jpg", "p.png:png", "v.MP4:mp4"), load("whatsAppGb"));
        // No Business folder was written, so the loader gives an empty list.
        assertEquals(asList(), load("whatsAppBusiness"));
    }
}
