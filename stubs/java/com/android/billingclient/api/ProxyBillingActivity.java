// Stand-in for the billing library: the activity that runs the buy flow; here the flow completes at once and the result goes to the client's receiver.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        if (receiver != null) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            receiver.send(0, result);
        }
        finish();
    }
}
