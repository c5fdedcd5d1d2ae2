/*
 * Tests the remove-ads screen and the premium restore done when the Application starts. Activities
 * are started through start(), which keeps their controllers so tearDown can destroy them and
 * clear sticky EventBus events. A purchase is granted in advance with d_2.grantNextPurchase, then
 * buy() clicks the button, starts the billing flow activity if one was requested, and waits for
 * the screen's message to change. assertShows checks message, button and background together, and
 * the stored purchasedPremium flag is checked after each outcome.
 */
package in.quanoren.apollo.modules.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.preference.PreferenceManager;

import b.a.a.a.d_2;
import b.a.a.a.u;

import com.android.billingclient.api.ProxyBillingActivity;
import com.google.android.material.navigation.NavigationView;

import in.quanoren.apollo.R;
import in.quanoren.apollo.Wait;
import in.quanoren.apollo.modules.home.HomeScreenActivity;

import java.util.ArrayList;
import java.util.List;

import milelio.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The remove-ads purchase and the premium restore, through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The purchase JSON has no closing brace, so each use either ends it with "}" or appends a
     * purchaseState field first.
     */
    private static final String BOUGHT = "{\"productId\":\"buy_premium\",\"purchaseToken\":\"tok\",\"acknowledged\":false";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Clicks buy, starts the buy flow activity if one is asked for, and waits for the answer. */
    private RemoveAdsActivity buy(RemoveAdsActivity ads) {
        // buy waits for this message to change, so each buy on the same screen must lead to a
        // different message or Wait times out after 10 s. The unpaid test below follows that rule,
        // going from cancelled to network to failed.
        String before = ads.messageView.getText().toString();
        ads.buttonView.performClick();
        assertTrue(ads.progressDialog.isShowing());
        // Robolectric only records a started activity and does not run it. The first wait
        // therefore ends either on a recorded flow intent or on an answer that needs no flow.
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null || !ads.messageView.getText().toString().equals(before));
        Intent flow = shadowOf(app).getNextStartedActivity();
        // The proxy activity is built from the recorded intent to carry the flow. Going through
        // start() means it is also destroyed in tearDown.
        if (flow != null) start(ProxyBillingActivity.class, flow);
        Wait.until(() -> !ads.messageView.getText().toString().equals(before));
        assertFalse(ads.progressDialog.isShowing());
        return ads;
    }

    private void assertShows(RemoveAdsActivity ads, int message, int button, int background) {
        assertEquals(ads.getString(message), ads.messageView.getText().toString());
        assertEquals(ads.getString(button), ads.buttonView.getText().toString());
        // The background is compared by the resource id its drawable was created from.
        assertEquals(background, shadowOf(ads.backgroundView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void drawerRemoveAdsBuysPremium() throws Exception {
        // Marks the intro as shown, so the home screen stays open instead of handing over to the
        // intro.
        prefs.edit().putBoolean("appIntroShown", true).commit();
        HomeScreenActivity home = start(HomeScreenActivity.class, null);
        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.removeAds, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(RemoveAdsActivity.class.getName(), open.getComponent().getClassName());
        RemoveAdsActivity ads = start(RemoveAdsActivity.class, open);
        d_2.grantNextPurchase(app, BOUGHT + "}");
        buy(ads);
        assertShows(ads, R.string.txt_purchase_success, R.string.txt_start, R.drawable.bg_asset_radial_green);
        // The BillingClient log must show a flow intent for the buy_premium product.
        assertTrue(ShadowLog.getLogsForTag("BillingClient").stream().anyMatch(l -> l.msg.contains("intent for buy_premium,")));
        assertTrue(prefs.getBoolean("purchasedPremium", false));
        assertTrue(prefs.getBoolean("recreateActivity", false));
        // After a success the button reads start, and clicking it closes the screen.
        ads.buttonView.performClick();
        assertTrue(ads.isFinishing());
    }

    @Test
    public void unpaidOfflineOrPendingPurchaseFails() throws Exception {
        // No purchase is granted, so the screen shows the cancelled answer.
        RemoveAdsActivity ads = buy(start(RemoveAdsActivity.class, null));
        assertShows(ads, R.string.txt_purchase_cancelled, R.string.txt_try_again, R.drawable.bg_asset_radial_red);
        // The default of true makes this check pass only when false is actually stored, not when
        // the key is absent.
        assertFalse(prefs.getBoolean("purchasedPremium", true));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Without an active network the screen shows the network message instead of a purchase
        // result.
        shadowOf(cm).setActiveNetworkInfo(null);
        buy(ads);
        assertEquals(ads.getString(R.string.txt_purchase_network), ads.messageView.getText().toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        // With purchaseState 4 the purchase is not accepted, and the flag stays false.
        d_2.grantNextPurchase(app, BOUGHT + ",\"purchaseState\":4}");
        buy(ads);
        assertShows(ads, R.string.txt_purchase_failed, R.string.txt_try_again, R.drawable.bg_asset_radial_red);
        assertFalse(prefs.getBoolean("purchasedPremium", true));
    }

    @Test
    public void ownedSkuRestoresOtherAnswersFail() throws Exception {
        d_2.grantNextPurchase(app, BOUGHT + "}");
        buy(start(RemoveAdsActivity.class, null));
        // Nothing is granted this time. After the first screen's granted purchase, the second
        // screen's buy shows the restored state and keeps the flag true.
        RemoveAdsActivity ads = buy(start(RemoveAdsActivity.class, null));
        assertShows(ads, R.string.txt_purchase_restored, R.string.txt_start, R.drawable.bg_asset_radial_green);
        assertTrue(prefs.getBoolean("purchasedPremium", false));
        ads.a(u.j, null);
        assertShows(ads, R.string.txt_purchase_failed, R.string.txt_try_again, R.drawable.bg_asset_radial_red);
        assertFalse(prefs.getBoolean("purchasedPremium", true));
    }

    @Test
    public void startRestoresOnlyAnOwnedNotPendingPremium() throws Exception {
        // Nothing is stored at first, and contains is used so that a stored false would also fail
        // these checks.
        assertFalse(prefs.contains("purchasedPremium"));
        d_2.grantNextPurchase(app, "{\"productId\":\"other\"}");
        // Each onCreate reruns the Application's start with the purchase granted just before it. A
        // different productId and purchaseState 4 each store nothing; only purchaseState 0 stores
        // true.
        app.onCreate();
        assertFalse(prefs.contains("purchasedPremium"));
        d_2.grantNextPurchase(app, BOUGHT + ",\"purchaseState\":4}");
        app.onCreate();
        assertFalse(prefs.contains("purchasedPremium"));
        d_2.grantNextPurchase(app, BOUGHT + ",\"purchaseState\":0}");
        app.onCreate();
        assertTrue(prefs.getBoolean("purchasedPremium", false));
    }
}
