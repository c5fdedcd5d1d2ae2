package app.status.media;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import in.quanoren.apollo.R;
import in.quanoren.apollo.Wait;
import in.quanoren.apollo.modules.content.media.slider.MediaSliderActivity;
import in.quanoren.apollo.modules.home.HomeScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Test support for the status media screens. */
public final class Media {
    public static final String WA = "WhatsApp/Media/.Statuses";
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Writes one-byte files into a folder of external storage, each newer than the one before. */
    public static File files(String folder, String... names) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            Files.write(f.toPath(), new byte[] {1});
            f.setLastModified(1_000_000L * (i + 1));
        }
        return dir;
    }

    public static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /** The home screen as the app starts it once the intro was seen. */
    public static ActivityController<HomeScreenActivity> home() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("appIntroShown", true).commit();
        return Robolectric.buildActivity(HomeScreenActivity.class).setup();
    }

    /** Taps the row at pos of a list that shows a screen in the fragment container and returns it. */
    public static MediaGridFragment open(HomeScreenActivity a, RecyclerView list, int pos) {
        row(list, pos).performClick();
        Wait.until(() -> true);
        return (MediaGridFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Taps a home card (list positions 1-3 are WhatsApp, Business, GB) and waits for its laid-out grid. */
    public static MediaGridFragment card(HomeScreenActivity a, int pos) {
        MediaGridFragment g = open(a, a.findViewById(R.id.recyclerView), pos);
        Wait.until(() -> g.adapter != null);
        row(g.recyclerView, 0);
        return g;
    }

    public static View row(RecyclerView list, int pos) {
        Wait.until(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    public static List<String> names(MediaGridFragment g) {
        return new ArrayList<>(g.adapter.visibleItems).stream().map(MediaItem::getName).collect(Collectors.toList());
    }

    /** The activity's toolbar menu, once built. */
    public static Menu bar(Activity a) {
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        Wait.until(() -> menu.size() > 0);
        return menu;
    }

    public static void menu(Activity a, int id) {
        bar(a).performIdentifierAction(id, 0);
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache, but Robolectric gives each test
     * its own external storage: forget the roots of earlier tests.
     */
    public static void freshFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Picks a choice in the grid's filter dialog and waits until the filter has published. */
    public static void filter(Activity a, MediaGridFragment g, int choice) {
        boolean[] published = {false};
        g.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                published[0] = true;
            }
        });
        menu(a, R.id.mediaFilter);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        Wait.until(() -> published[0]);
    }

    /** Answers the pending storage permission request as the system's dialog does. */
    public static void answer(Activity a, int result) {
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result, result}));
    }

    /** Starts the slider from the intent the grid sent, parcelled as the system hands it over. */
    public static ActivityController<MediaSliderActivity> slider(Intent sent) {
        Parcel p = Parcel.obtain();
        sent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        intent.setExtrasClassLoader(MediaItem.class.getClassLoader());
        ActivityController<MediaSliderActivity> c = Robolectric.buildActivity(MediaSliderActivity.class, intent).setup();
        Wait.until(() -> true);
        return c;
    }

    /** What MediaLoader finds for a source, as name:type. */
    public static List<String> load(String source) {
        List<String> found = new ArrayList<>();
        boolean[] done = {false};
        new MediaLoader(RuntimeEnvironment.getApplication(), source, items -> {
            for (MediaItem item : items) found.add(item.getName() + ":" + item.getType());
            done[0] = true;
        }).execute();
        Wait.until(() -> done[0]);
        return found;
    }
}
