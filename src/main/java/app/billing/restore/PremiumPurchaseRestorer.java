/*
 * Marks premium as bought when the billing callback reports result code 0 and the client's owned
 * "inapp" purchases include a non-pending "buy_premium". The query runs as task o and is awaited
 * for up to five seconds. A failed client check, timeout, cancellation or other error yields a
 * result with no list, leaving preferences untouched. "purchasedPremium" is only ever set to true
 * here, and a() does nothing.
 */
package app.billing.restore;

import android.text.TextUtils;

import b.a.a.a.c_2;
import b.a.a.a.d_2;
import b.a.a.a.e_2;
import b.a.a.a.g_2;
import b.a.a.a.h_2;
import b.a.a.a.o;
import b.a.a.a.u;
import b.a.a.b.a_2;

import in.quanoren.apollo.apollo.Apollo;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PremiumPurchaseRestorer implements e_2 {
    public final Apollo apollo;
    public final c_2 billingClient;

    public PremiumPurchaseRestorer(Apollo apollo, c_2 billingClient) {
        this.apollo = apollo;
        this.billingClient = billingClient;
    }

    @Override
    public void a(g_2 billingResult) {
        // Any other result code is ignored, with no retry or message.
        if (billingResult.a == 0) {
            // Query the owned in-app purchases synchronously
            d_2 client = (d_2) billingClient;
            h_2.a_2 purchasesResult;
            if (!client.a()) {
                purchasesResult = new h_2.a_2(u.n, null);
            } else if (TextUtils.isEmpty("inapp")) {
                a_2.b("BillingClient", "Please provide a valid SKU type.");
                purchasesResult = new h_2.a_2(u.g, null);
            } else {
                // Waits on the query thread-blocking for at most five seconds; timeout or
                // cancellation maps to u.o and other exceptions to u.j.
                Future future = client.a(new o(client, "inapp"), 5000L, null);
                try {
                    purchasesResult = (h_2.a_2) future.get(5000L, TimeUnit.MILLISECONDS);
                } catch (TimeoutException | CancellationException e) {
                    purchasesResult = new h_2.a_2(u.o, null);
                } catch (Exception e) {
                    purchasesResult = new h_2.a_2(u.j, null);
                }
            }
            List<h_2> purchasesList = purchasesResult.a;

            // A null list, which every failure path above produces, skips the loop entirely.
            if (purchasesList != null && !purchasesList.isEmpty()) {
                for (h_2 purchase : purchasesList)
                    if (purchase.c.optString("productId").equals("buy_premium")) {
                        // 4 marks a pending purchase
                        int stateId = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;

                        // A missing purchaseState defaults to 1 and counts as bought; only state 4
                        // gives stateId 2 and skips the write.
                        if (stateId == 1)
                            apollo.prefs.edit()
                                    .putBoolean("purchasedPremium", true)
                                    .apply();
                    }
            }
        }
    }

    /**
     * Empty: nothing is retried or reported when this callback fires.
     */
    @Override
    public void a() {

    }
}
