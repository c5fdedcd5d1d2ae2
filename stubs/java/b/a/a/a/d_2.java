// Stand-in for the billing library: the billing client implementation, a store that owns nothing and answers every buy "user cancelled" unless a test grants a purchase (then a buy of that owned sku answers "already owned").
package b.a.a.a;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class d_2 extends c_2 {
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "billing");
        thread.setDaemon(true);
        return thread;
    });

    // The purchase a test granted, for the application it was granted in.
    private static Context grantedApp;
    private static JSONObject grantedPurchase;
    private static boolean grantNextBuy;

    public final String b_4;
    public final v d;
    public final int f;
    public final int g;
    public boolean j = false;
    public boolean k = false;
    public boolean l = true;
    public boolean n = true;
    public final boolean r;
    public String t;
    public final ResultReceiver u_2;

    final Handler main = new Handler(Looper.getMainLooper());
    private final Context app;
    private boolean ready;
    private JSONObject bought;

    public d_2(String version, boolean enablePendingPurchases, int childDirected, Context context,
               i_2 listener, int underAgeOfConsent) {
        this.b_4 = version != null ? version : "stand-in";
        this.r = enablePendingPurchases;
        this.f = childDirected;
        this.g = underAgeOfConsent;
        this.app = context.getApplicationContext();
        this.d = new v(listener);
        this.u_2 = new ResultReceiver(main) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                JSONObject purchase;
                synchronized (d_2.class) {
                    purchase = bought;
                    bought = null;
                }
                if (resultCode == 0 && purchase != null)
                    d.b.a.a(u.m, Collections.singletonList(new h_2(purchase)));
                else
                    d_2.this.a(u.j);
            }
        };
    }

    // Test hook: the next buy request in this application goes through with this purchase JSON,
    // and the owned purchases query answers it from now on.
    public static synchronized void grantNextPurchase(Context context, String purchaseJson) throws JSONException {
        grantedPurchase = new JSONObject(purchaseJson);
        grantedApp = context.getApplicationContext();
        grantNextBuy = true;
    }

    @Override
    public void a(e_2 listener) {
        ready = true;
        listener.a(u.m);
    }

    public boolean a() {
        return ready;
    }

    public g_2 a(g_2 result) {
        d.b.a.a(result, null);
        return result;
    }

    public g_2 b() {
        return ready ? u.j : u.n;
    }

    public Future a(Callable callable, long timeoutMillis, Runnable onTimeout) {
        Future future;
        try {
            future = executor.submit(callable);
        } catch (RejectedExecutionException e) {
            return null;
        }
        if (onTimeout != null)
            main.postDelayed(() -> {
                if (!future.isDone()) {
                    future.cancel(true);
                    onTimeout.run();
                }
            }, timeoutMillis);
        return future;
    }

    // The buy intent bundle for one buy request.
    Bundle buy(String sku) {
        Bundle bundle = new Bundle();
        synchronized (d_2.class) {
            if (grantNextBuy && grantedApp == app) {
                grantNextBuy = false;
                bought = grantedPurchase;
                bundle.putInt("RESPONSE_CODE", 0);
                return bundle;
            }
            JSONObject owned = owned();
            if (owned != null && sku.equals(owned.optString("productId"))) {
                bundle.putInt("RESPONSE_CODE", 7);
                bundle.putString("DEBUG_MESSAGE", "Item is already owned.");
                return bundle;
            }
        }
        bundle.putInt("RESPONSE_CODE", 1);
        bundle.putString("DEBUG_MESSAGE", "User cancelled.");
        return bundle;
    }

    // The purchase this client's application owns, or null.
    JSONObject owned() {
        synchronized (d_2.class) {
            return grantedApp == app ? grantedPurchase : null;
        }
    }
}
