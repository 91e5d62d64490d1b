// Stand-in for Google Play billing, which cannot be had here: it knows no prices and every
// purchase answers unpaid.
package com.android.vending.billing;

import android.app.Activity;
import android.util.Log;

public class BillingService {
    public String getPrice(String product) {
        return "";
    }

    public boolean purchase(Activity activity, String product) {
        Log.i("BillingService", "purchase " + product + ": unpaid");
        return false;
    }
}
