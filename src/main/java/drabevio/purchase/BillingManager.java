package drabevio.purchase;

import android.content.SharedPreferences;
import android.util.Log;

import drabevio.DrawerActivity;

/** Asks the billing service whether the app was bought. */
public class BillingManager {
    public static final String SKU_PRO = "remove_ads";

    public static void a(final SharedPreferences preferences, final boolean log, final DrawerActivity activity) {
        final billing.b helper = new billing.b(activity);
        activity.billingHelper = helper;
        helper.startSetup(new Runnable() {
            @Override
            public void run() {
                boolean purchased = helper.isPurchased(SKU_PRO);
                if (log) {
                    Log.i("billing", "purchased: " + purchased);
                }
                activity.applyPurchase(preferences, purchased);
            }
        });
    }

    public static void a(DrawerActivity activity) {
        if (activity.billingHelper != null) {
            activity.billingHelper.dispose();
        }
    }
}
