/*
 * Screen for buying ad removal. A tap on the button shows a modal progress dialog, creates a new
 * d_2 with this activity passed in, and hands it a RemoveAdsPurchaser. The callback a maps the
 * result code to a success or failure screen. For each purchase not in state 4 that is still
 * unacknowledged, it also sends an acknowledgement whose listener shows success. showSuccess and
 * showFailure recolour the background, set the message and button label, write purchasedPremium to
 * the default preferences and log an event. The button's label doubles as state: once it shows the
 * start text, the next tap closes the screen.
 */
package in.quanoren.apollo.modules.billing;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.billing.purchase.RemoveAdsPurchaser;

import b.a.a.a.c0;
import b.a.a.a.c_2;
import b.a.a.a.d_2;
import b.a.a.a.f0;
import b.a.a.a.g_2;
import b.a.a.a.h_2;
import b.a.a.a.i_2;
import b.a.a.a.u;
import app.common.AppHelper;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.quanoren.apollo.R;

import java.util.List;

import org.json.JSONObject;

public class RemoveAdsActivity extends AppCompatActivity implements i_2, View.OnClickListener {

  /**
   * Set only in onClick and read in a when acknowledging, so it stays null until the first
   * purchase tap.
   */
  public c_2 billingClient;

  public FirebaseAnalytics analytics;
  public ImageView backgroundView;

  public Dialog progressDialog;
  public SharedPreferences prefs;
  public TextView buttonView;
  public TextView messageView;

  public final void showFailure(String str) {
    Dialog dialog = this.progressDialog;
    if (dialog != null && dialog.isShowing()) {
      this.progressDialog.dismiss();
    }
    this.backgroundView.setImageResource(R.drawable.bg_asset_radial_red);
    // With no network connection, the network message replaces the given text.
    this.messageView.setText(AppHelper.isNetworkConnected(getApplicationContext()) ? str : getString(R.string.txt_purchase_network));
    this.buttonView.setText(R.string.txt_try_again);
    if (this.prefs == null) {
      this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }
    // Each failure writes purchasedPremium false, even after an earlier success.
    this.prefs.edit().putBoolean("purchasedPremium", false).apply();
    AppHelper.logEvent(this.analytics, "action", "purchase", "Failure");
  }

  public final void showSuccess(String str) {
    this.backgroundView.setImageResource(R.drawable.bg_asset_radial_green);
    this.messageView.setText(str);
    this.buttonView.setText(R.string.txt_start);
    if (this.prefs == null) {
      this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }
    // Success also sets recreateActivity alongside purchasedPremium, in one apply.
    this.prefs.edit().putBoolean("purchasedPremium", true).putBoolean("recreateActivity", true).apply();
    AppHelper.logEvent(this.analytics, "action", "purchase", "Success");
  }

  @Override
  public void a(g_2 result, List<h_2> list) {
    int i = result.a;
    String str2 = "purchaseToken";
    // A nonzero code, or code 0 with a null list, lands here. Code 7 shows the restored text as a
    // success, 1 the cancelled text, and any other code a generic failure.
    if (i != 0 || list == null) {
      if (i == 7) {
        showSuccess(getString(R.string.txt_purchase_restored));
      } else if (i == 1) {
        showFailure(getString(R.string.txt_purchase_cancelled));
      } else {
        showFailure(getString(R.string.txt_purchase_failed));
      }
    } else {
      for (h_2 purchase : list) {
        // optInt falls back to 1 when purchaseState is absent; only state 4 goes to failure, and
        // every other state is treated as completed.
        if ((purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2) == 1) {
          // A missing acknowledged key counts as true, so only purchases explicitly marked false
          // are acknowledged; others show no screen here.
          if (!purchase.c.optBoolean("acknowledged", true)) {
            JSONObject jSONObject = purchase.c;
            // The token key is tried first, then purchaseToken; if both are missing the result is
            // empty and the isEmpty check below catches it.
            String token = jSONObject.optString("token", jSONObject.optString(str2));
            b.a.a.a.a_2 params = new b.a.a.a.a_2(null);
            params.a = null;
            params.b = token;
            c_2 client = this.billingClient;
            // The listener ignores ackResult, so every outcome passed to it, including the error
            // constants below, shows the success screen.
            b.a.a.a.b_2 listener = ackResult -> showSuccess(getString(R.string.txt_purchase_success));
            // Acknowledge the purchase directly on the client implementation.
            d_2 clientImpl = (d_2) client;
            // Checks run in order, each reporting a different u constant. Only when all pass is c0
            // submitted with 30000L and an f0 wrapping the listener, and a null return also
            // reports through the listener.
            if (!clientImpl.a()) {
              listener.a(u.n);
            } else if (TextUtils.isEmpty(params.b)) {
              b.a.a.b.a_2.b("BillingClient", "Please provide a valid purchase token.");
              listener.a(u.i);
            } else if (!clientImpl.n) {
              listener.a(u.b_4);
            } else if (clientImpl.a(new c0(clientImpl, params, listener), 30000L, new f0(listener)) == null) {
              listener.a(clientImpl.b());
            }
          }
        } else {
          showFailure(getString(R.string.txt_purchase_failed));
        }
      }
    }
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.billingButton) {
      // The label shows the start text only after showSuccess, so this tap closes the screen
      // instead of buying again.
      if (this.buttonView.getText().equals(getString(R.string.txt_start))) {
        finish();
      } else {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dg_alert_progress, null);
        this.progressDialog = new Dialog(this);
        this.progressDialog.requestWindowFeature(1);
        this.progressDialog.setContentView(inflate);
        // Touches outside cannot close the dialog; in this class only showFailure dismisses it.
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.show();
        // Each tap builds a new object and overwrites billingClient, which a later uses for
        // acknowledgement.
        c_2 client = new d_2(null, true, 0, this, this, 0);
        this.billingClient = client;
        client.a(new RemoveAdsPurchaser(this));
      }
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.ac_remove_ads);
    ImageView imageView = (ImageView) findViewById(R.id.billingBackground);
    this.backgroundView = imageView;
    imageView.setImageResource(R.drawable.bg_asset_radial_blue);
    this.messageView = (TextView) findViewById(R.id.billingMessage);
    TextView textView = (TextView) findViewById(R.id.billingButton);
    this.buttonView = textView;
    textView.setOnClickListener(this);
    // Both result screens log through this, so it is set before any tap can lead to them.
    this.analytics = FirebaseAnalytics.getInstance(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    FirebaseAnalytics firebaseAnalytics = this.analytics;
    if (firebaseAnalytics != null) {
      firebaseAnalytics.setCurrentScreen(this, "RemoveAdsActivity", "RemoveAdsActivity");
    }
  }

}
