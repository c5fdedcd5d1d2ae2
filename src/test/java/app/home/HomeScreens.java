package app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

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

/** Test support: the home screen as the launcher starts it, its drawer, toolbar and lists. */
public abstract class HomeScreens {
    @Rule public TemporaryFolder store = new TemporaryFolder();
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<HomeScreenActivity> home;
    protected HomeScreenActivity activity;

    @Before
    public void introShown() {
        System.setProperty("firestore.dir", store.getRoot().getPath());
        prefs().edit().putBoolean("appIntroShown", true).commit();
    }

    @After
    public void close() {
        if (home != null) home.pause().stop().destroy();
        System.clearProperty("firestore.dir");
        EventBus.getDefault().removeAllStickyEvents();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    protected void start() {
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        activity = home.get();
        idle();
    }

    protected static void idle() {
        Wait.until(() -> true);
    }

    protected Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    protected int backStack() {
        return activity.getSupportFragmentManager().getBackStackEntryCount();
    }

    protected Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    protected NavigationView drawerMenu() {
        return activity.findViewById(R.id.navigationView);
    }

    protected View navigationIcon() {
        for (int i = 0; ; i++) if (toolbar().getChildAt(i) instanceof ImageButton) return toolbar().getChildAt(i);
    }

    /** Waits for the drawer to settle open or closed (its slide runs in computeScroll, which a drawn frame calls). */
    protected void drawerSettles(boolean open) {
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        Wait.until(() -> {
            drawer.computeScroll();
            return open ? drawer.isDrawerOpen(Gravity.START) : !drawer.isDrawerVisible(Gravity.START);
        });
    }

    /** Swipes the drawer open, taps the item and checks that the drawer closes. */
    protected void pick(int item) {
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(Gravity.START);
        drawerSettles(true);
        drawerMenu().getMenu().performIdentifierAction(item, 0);
        drawerSettles(false);
    }

    protected void menu(int item) {
        toolbar().getMenu().performIdentifierAction(item, 0);
        idle();
    }

    protected RecyclerView list() {
        return top().getView().findViewById(R.id.recyclerView);
    }

    /** Row i of the list, scrolled into view. */
    protected RecyclerView.ViewHolder row(int i) {
        RecyclerView list = list();
        list.scrollToPosition(i);
        Wait.until(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i);
    }

    /** Checks the list's rows: header and entry titles, null where a native ad row of this type sits. */
    protected void rows(Class<?> adRow, String... titles) {
        assertEquals(titles.length, list().getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            View row = row(i).itemView;
            TextView title = row.findViewById(R.id.sectionTitle) != null ? row.findViewById(R.id.sectionTitle) : row.findViewById(R.id.itemTitle);
            if (titles[i] == null) assertEquals(adRow, row(i).getClass());
            else assertEquals(titles[i], title.getText().toString());
        }
    }

    /** Taps row i and runs the transaction it commits. */
    protected void tap(int i) {
        row(i).itemView.performClick();
        idle();
    }

    /** Taps row i after the list changed, before its next layout, when the row has no position. */
    protected void tapBeforeLayout(int i) {
        View view = row(i).itemView;
        list().getAdapter().notifyDataSetChanged();
        view.performClick();
        idle();
    }

    /** Checks the screen on top, its source and caller, and the back stack. */
    protected Fragment shows(Class<?> screen, String source, String caller, int backStack) {
        assertEquals(screen, top().getClass());
        assertEquals(source, top().getArguments().getString("source"));
        assertEquals(caller, top().getArguments().getString("caller"));
        assertEquals(backStack, backStack());
        return top();
    }

    /** Waits until the tabs on top have their pages and no page shows its loading placeholder. */
    protected void pagesLoaded(int pages) {
        Wait.until(() -> top().getChildFragmentManager().getFragments().size() == pages && !loading(top().getView()));
    }

    private static boolean loading(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getClass().getName().contains("skeleton")) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (loading(((ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    /** What the next started activity opens: its class, its link, or the mail or text it sends. */
    protected String next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (intent.getComponent() != null) return intent.getComponent().getClassName();
        if (intent.getData() != null) return intent.getDataString();
        String[] to = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        if (to == null) return intent.getStringExtra(Intent.EXTRA_TEXT);
        return to[0] + " " + intent.getStringExtra(Intent.EXTRA_SUBJECT) + " " + intent.getSelector().getData();
    }
}
