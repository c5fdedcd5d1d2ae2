/*
 * Starts the purchase of the "buy_premium" product for RemoveAdsActivity once the billing callback
 * a(g_2) reports result code 0. The callback queries details for that single "inapp" SKU. The
 * details listener then dismisses the activity's progress dialog and fills a flow-params object
 * with only those details. It checks client capability flags, builds the request, waits up to five
 * seconds for a buy-intent Bundle and passes its PendingIntent to ProxyBillingActivity. A non-zero
 * setup result, or a failed or empty details query, shows the activity's "purchase failed" text;
 * a() shows it too unless the "recreateActivity" preference is true.
 */
package app.billing.purchase;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import b.a.a.a.a0;
import b.a.a.a.c_2;
import b.a.a.a.d_2;
import b.a.a.a.e_2;
import b.a.a.a.f_2;
import b.a.a.a.g_2;
import b.a.a.a.j_2;
import b.a.a.a.k_2;
import b.a.a.a.m;
import b.a.a.a.n;
import b.a.a.a.p;
import b.a.a.a.u;
import b.a.a.a.y;
import b.a.a.b.a_2;

import com.android.billingclient.api.ProxyBillingActivity;

import in.quanoren.apollo.R;
import in.quanoren.apollo.modules.billing.RemoveAdsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RemoveAdsPurchaser implements e_2 {
    /**
     * Owning activity: supplies the billing client, progress dialog and preferences read or
     * written here, and is the Context for the purchase Intent.
     */
    public final RemoveAdsActivity activity;

    public RemoveAdsPurchaser(RemoveAdsActivity activity) {
        this.activity = activity;
    }

    /**
     * Two-stage callback: this result gates the details query, whose listener in turn runs the
     * launch steps, so nothing is launched before details exist.
     */
    @Override
    public void a(g_2 billingResult) {
        // Only result code 0 continues; any other code goes straight to the failure message at the
        // end of this method.
        if (billingResult.a == 0) {
            List<String> skuList = Collections.singletonList("buy_premium");
            // Mutable copy of the one-element list; it is what the details query task y receives.
            ArrayList<String> skus = new ArrayList<>(skuList);
            c_2 client = activity.billingClient;
            // Launches the purchase flow once the premium SKU details arrive
            k_2 detailsListener = (billingResult1, skuDetailsList) -> {
                // Code 0 with a null or empty list still counts as failure, and only the first
                // entry is used, so any further entries are ignored.
                if (billingResult1.a == 0 && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    // Checking for null and isShowing first means an absent or already hidden
                    // dialog is simply skipped.
                    if (activity.progressDialog != null && activity.progressDialog.isShowing())
                        activity.progressDialog.dismiss();

                    j_2 skuDetails = skuDetailsList.get(0);
                    f_2 flowParams = new f_2();
                    flowParams.a = null;
                    flowParams.b = null;
                    flowParams.e = null;
                    flowParams.c = null;
                    flowParams.d = null;
                    flowParams.f = 0;
                    flowParams.g = skuDetails;
                    flowParams.h = false;

                    d_2 launchClient = (d_2) activity.billingClient;
                    // When the client's a() check fails, the client's a(g_2) receives u.n and
                    // nothing is launched.
                    if (!launchClient.a()) {
                        launchClient.a(u.n);
                    } else {
                        j_2 details = flowParams.g;
                        String skuType = details == null ? null : details.b.optString("type");
                        String sku = details == null ? null : details.b.optString("productId");
                        boolean hasRewardToken = details != null && details.b.has("rewardToken");

                        // Checks run in order (missing SKU, missing type, subscriptions without
                        // flag j); each one logs, reports its own result to the client and
                        // launches nothing.
                        if (sku == null) {
                            a_2.b("BillingClient", "Please fix the input params. SKU can't be null.");
                            launchClient.a(u.k);
                        } else if (skuType == null) {
                            a_2.b("BillingClient", "Please fix the input params. SkuType can't be null.");
                            launchClient.a(u.l);
                        } else if (skuType.equals("subs") && !launchClient.j) {
                            a_2.b("BillingClient", "Current client doesn't support subscriptions.");
                            launchClient.a(u.p);
                        } else {
                            boolean isSubscriptionUpdate = flowParams.c != null;
                            // True when any optional field is set or details.a() is non-null; with
                            // the fields cleared above, only a non-null details.a() can make it
                            // true.
                            boolean hasExtraParams = !(!flowParams.h && flowParams.b == null && flowParams.a == null
                                    && flowParams.e == null && flowParams.f == 0 && flowParams.g.a() == null);

                            if (isSubscriptionUpdate && !launchClient.k) {
                                a_2.b("BillingClient", "Current client doesn't support subscriptions update.");
                                launchClient.a(u.q);
                            } else if (hasExtraParams && !launchClient.l) {
                                a_2.b("BillingClient", "Current client doesn't support extra params for buy intent.");
                                launchClient.a(u.h);
                            } else if (hasRewardToken && !launchClient.l) {
                                a_2.b("BillingClient", "Current client doesn't support extra params for buy intent.");
                                launchClient.a(u.h);
                            } else {
                                // 41 is the combined length of the two fixed fragments, so the
                                // first argument equals the total length of all four pieces.
                                a_2.a("BillingClient",
                                        b.a.b.a.a_2.a(skuType.length() + sku.length() + 41,
                                                "Constructing buy intent for ", sku, ", item type: ", skuType));
                                Future buyIntentFuture;
                                // With flag l the request is task n carrying an extras Bundle;
                                // otherwise a subscription update uses task m and a plain buy uses
                                // task p, neither with extras.
                                if (launchClient.l) {
                                    boolean pendingPurchasesSupported = launchClient.n;
                                    boolean pendingPurchasesEnabled = launchClient.r;
                                    // Extras always start with the client's
                                    // playBillingLibraryVersion value.
                                    Bundle extras = b.a.b.a.a_2.c("playBillingLibraryVersion", launchClient.b_4);
                                    int prorationMode = flowParams.f;
                                    // Each optional key is added only when its value is non-zero,
                                    // non-empty or true, so with the cleared fields none of these
                                    // first seven keys appear.
                                    if (prorationMode != 0)
                                        extras.putInt("prorationMode", prorationMode);
                                    if (!TextUtils.isEmpty(flowParams.b))
                                        extras.putString("accountId", flowParams.b);
                                    if (!TextUtils.isEmpty(flowParams.e))
                                        extras.putString("obfuscatedProfileId", flowParams.e);
                                    if (flowParams.h)
                                        extras.putBoolean("vr", true);
                                    if (!TextUtils.isEmpty(flowParams.c))
                                        extras.putStringArrayList("skusToReplace",
                                                new ArrayList<>(Arrays.asList(new String[]{flowParams.c})));
                                    if (!TextUtils.isEmpty(flowParams.d))
                                        extras.putString("oldSkuPurchaseToken", flowParams.d);
                                    if (!TextUtils.isEmpty(flowParams.a))
                                        extras.putString("developerId", flowParams.a);
                                    if (pendingPurchasesSupported && pendingPurchasesEnabled)
                                        extras.putBoolean("enablePendingPurchases", true);
                                    // Keys taken from the details themselves: skuDetailsToken when
                                    // non-empty and skuPackageName when details.a() is non-empty.
                                    if (!details.b.optString("skuDetailsToken").isEmpty())
                                        extras.putString("skuDetailsToken", details.b.optString("skuDetailsToken"));
                                    if (!TextUtils.isEmpty(details.a()))
                                        extras.putString("skuPackageName", details.a());
                                    // The client's childDirected and underAgeOfConsent values are
                                    // sent only with a reward token, and each only when non-zero.
                                    if (hasRewardToken) {
                                        extras.putString("rewardToken", details.b.optString("rewardToken"));
                                        int childDirected = launchClient.f;
                                        if (childDirected != 0)
                                            extras.putInt("childDirected", childDirected);
                                        int underAgeOfConsent = launchClient.g;
                                        if (underAgeOfConsent != 0)
                                            extras.putInt("underAgeOfConsent", underAgeOfConsent);
                                    }
                                    if (!TextUtils.isEmpty(launchClient.t))
                                        extras.putString("accountName", launchClient.t);
                                    // Version 9 when n is set, else 7 when h is set, else 6; since
                                    // h is false here, a client without n sends 6.
                                    int apiVersion = launchClient.n ? 9 : flowParams.h ? 7 : 6;
                                    // Both branches schedule with a 5000 ms argument and a null
                                    // third argument; the returned Future is then awaited with the
                                    // same 5000 ms limit.
                                    buyIntentFuture = launchClient.a(new n(launchClient, apiVersion, sku, skuType, extras),
                                            5000L, null);
                                } else {
                                    buyIntentFuture = isSubscriptionUpdate
                                            ? launchClient.a(new m(launchClient, flowParams, sku), 5000L, null)
                                            : launchClient.a(new p(launchClient, sku, skuType), 5000L, null);
                                }
                                try {
                                    // Blocks the listener's thread until the Bundle arrives or
                                    // five seconds pass.
                                    Bundle buyIntentBundle = (Bundle) buyIntentFuture.get(5000L, TimeUnit.MILLISECONDS);
                                    int responseCode = a_2.b(buyIntentBundle, "BillingClient");
                                    String debugMessage = a_2.a(buyIntentBundle, "BillingClient");
                                    // A non-zero code is wrapped with its debug message into a new
                                    // result and passed, with a null list, to the listener at
                                    // launchClient.d.b.a; the method returns without starting any
                                    // activity.
                                    if (responseCode != 0) {
                                        a_2.b("BillingClient",
                                                new StringBuilder(52)
                                                        .append("Unable to buy item, Error response code: ")
                                                        .append(responseCode).toString());
                                        g_2.a_2 resultBuilder = g_2.a();
                                        resultBuilder.a = responseCode;
                                        resultBuilder.b = debugMessage;
                                        g_2 result = resultBuilder.a();
                                        launchClient.d.b.a.a(result, null);
                                        return;
                                    }
                                    // ProxyBillingActivity gets the client's result receiver and
                                    // the bundle's BUY_INTENT PendingIntent, and is started from
                                    // the owning activity.
                                    Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                    intent.putExtra("result_receiver", launchClient.u_2);
                                    intent.putExtra("BUY_INTENT",
                                            (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                                    activity.startActivity(intent);
                                } catch (TimeoutException | CancellationException e) {
                                    a_2.b("BillingClient",
                                            new StringBuilder(sku.length() + 68)
                                                    .append("Time out while launching billing flow: ; for sku: ")
                                                    .append(sku).append("; try to reconnect").toString());
                                    launchClient.a(u.o);
                                    return;
                                } catch (Exception e) {
                                    a_2.b("BillingClient",
                                            new StringBuilder(sku.length() + 69)
                                                    .append("Exception while launching billing flow: ; for sku: ")
                                                    .append(sku).append("; try to reconnect").toString());
                                    launchClient.a(u.n);
                                    return;
                                }
                                g_2 okResult = u.m;
                            }
                        }
                    }
                } else
                    activity.showFailure(activity.getString(R.string.txt_purchase_failed));
            };

            // Details query: a failed a() check gives the listener u.n; otherwise task y asks for
            // "inapp" details of the SKU list with a 30000 ms argument and the listener wrapped in
            // a0.
            d_2 clientImpl = (d_2) client;
            if (!clientImpl.a()) {
                // A null list sends the listener to its failure branch, so the user sees the
                // "purchase failed" text.
                detailsListener.a(u.n, null);
            } else if (TextUtils.isEmpty("inapp")) {
                a_2.b("BillingClient", "Please fix the input params. SKU type can't be empty.");
                detailsListener.a(u.g, null);
            } else if (clientImpl.a(new y(clientImpl, "inapp", skus, null, detailsListener), 30000L,
                    new a0(detailsListener)) == null) {
                // When scheduling returns null, the listener is called directly with
                // clientImpl.b() and a null list, which again ends in the failure message.
                detailsListener.a(clientImpl.b(), null);
            }
        } else
            activity.showFailure(activity.getString(R.string.txt_purchase_failed));
    }

    /**
     * Second callback: decides whether to show the failure text based on a stored flag.
     */
    @Override
    public void a() {
        // Preferences are loaded from the application context on first use and cached on the
        // activity.
        if (activity.prefs == null)
            activity.prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

        // The message is suppressed only while "recreateActivity" is true; a missing key defaults
        // to false and shows it.
        if (!activity.prefs.getBoolean("recreateActivity", false))
            activity.showFailure(activity.getString(R.string.txt_purchase_failed));
    }
}
