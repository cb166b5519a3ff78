// Stand-in for com.android.billingclient.api.ProxyBillingActivity (Google Play Billing Library 5.x),
// the activity the app starts with the store's BUY_INTENT. The stand-in store has no purchase screen:
// it has already answered (see BillingClientImpl), so this activity closes at once.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
