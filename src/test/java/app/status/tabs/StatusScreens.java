package app.status.tabs;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.status.category.CategoryListFragment;
import app.status.fetch.StatusViewerFragment;

import in.quanoren.apollo.R;
import in.quanoren.apollo.Wait;
import in.quanoren.apollo.modules.home.HomeScreenActivity;

import milelio.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Test support: Firestore documents in a temp folder, the home screen and the status screens. */
public abstract class StatusScreens {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected ActivityController<HomeScreenActivity> home;
    protected HomeScreenActivity activity;
    protected StatusFragment tabs;

    @Before
    public void storeAndIntro() {
        System.setProperty("firestore.dir", tmp.getRoot().getPath());
        prefs().edit().putBoolean("appIntroShown", true).commit();
    }

    @After
    public void close() {
        if (home != null) home.pause().stop().destroy();
        home = null;
        EventBus.getDefault().removeAllStickyEvents();
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Writes the document collection/doc of the Firestore stand-in (single quotes become double). */
    protected void doc(String path, String json) throws Exception {
        File file = new File(tmp.getRoot(), path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.replace('\'', '"').getBytes("UTF-8"));
    }

    /** Starts the home screen and taps the card with this title; returns the status tabs. */
    protected StatusFragment open(int title) {
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        activity = home.get();
        row(activity.findViewById(R.id.recyclerView), activity.getString(title)).performClick();
        Wait.until(() -> top() instanceof StatusFragment);
        return tabs = (StatusFragment) top();
    }

    /** Opens the English category "Love" from the Category tab and waits for its first list. */
    protected StatusViewerFragment openLove() throws Exception {
        tapLove(false);
        Wait.until(() -> ((StatusViewerFragment) top()).adapter != null);
        return (StatusViewerFragment) top();
    }

    /** Taps the English category "Love", its loaders held if asked; returns its screen. */
    protected StatusViewerFragment tapLove(boolean holdLoaders) throws Exception {
        doc("en-status/categories", "{'data':[{'v':'Love','t':false,'i':'love'}]}");
        View love = row(list(page(open(R.string.txt_english_status), 0, CategoryListFragment.class)), "Love");
        if (holdLoaders) holdLoaders();
        love.findViewById(R.id.categoryBackground).performClick();
        Wait.until(() -> top() instanceof StatusViewerFragment);
        return (StatusViewerFragment) top();
    }

    protected final PausedExecutorService loaders = new PausedExecutorService();

    /** From now on AsyncTasks wait in loaders. */
    protected void holdLoaders() {
        ShadowPausedAsyncTask.overrideExecutor(loaders);
    }

    /** The user leaves the app and comes back (its views are kept); then the held loaders run. */
    protected void leaveAndReturn() {
        home.pause().stop().restart().resume();
        loaders.runAll();
    }

    /** The page of the tabs of this type, without tapping its tab. */
    protected <T extends Fragment> T child(Class<T> type) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no page " + type);
    }

    protected Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Taps tab i and returns its page once the page's list is no longer the placeholder. */
    protected static <T extends Fragment> T page(StatusFragment tabs, int i, Class<T> type) {
        TabLayout tabLayout = tabs.getView().findViewById(R.id.tabLayout);
        tabLayout.getTabAt(i).view.performClick();
        for (Fragment f : tabs.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) {
                Wait.until(() -> f.getView() != null && !list(f).getAdapter().getClass().getName().contains("skeleton"));
                return type.cast(f);
            }
        throw new AssertionError("no page " + type);
    }

    protected static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.recyclerView);
    }

    protected static void idle() {
        Wait.until(() -> true);
    }

    /** The item view at this position, scrolled into view. */
    protected static View item(RecyclerView list, int i) {
        list.scrollToPosition(i);
        idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The texts of the list's rows (status text, category title or empty message). */
    protected static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = item(list, i);
            TextView t = v.findViewById(R.id.statusText);
            if (t == null) t = v.findViewById(R.id.categoryText);
            if (t == null) t = v.findViewById(R.id.emptyButton);
            texts.add(t.getText().toString());
        }
        return texts;
    }

    /** The row of the list that shows this text. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (has(item(list, i), text)) return item(list, i);
        throw new AssertionError("no row " + text);
    }

    static boolean has(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (has(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Types into the toolbar's search view. */
    protected void search(String query) {
        ((SearchView) activity.toolbar.getMenu().findItem(R.id.statusSearch).getActionView()).setQuery(query, false);
        idle();
    }

    /** Taps the card's options and returns the entries of the popup menu. */
    protected static ListView popup(RecyclerView list, int i) {
        item(list, i).findViewById(R.id.statusOptions).performClick();
        idle();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (!(content instanceof ListView)) content = ((ViewGroup) content).getChildAt(0);
        return (ListView) content;
    }

    protected static List<String> entries(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) titles.add(String.valueOf(menu.getAdapter().getItem(i)));
        return titles;
    }

    /** Opens the card's popup and picks the entry with this title. */
    protected static void pick(RecyclerView list, int i, String title) {
        ListView menu = popup(list, i);
        int at = entries(menu).indexOf(title);
        if (at < 0) throw new AssertionError("no entry " + title + " in " + entries(menu));
        menu.performItemClick(null, at, at);
        idle();
    }
}
