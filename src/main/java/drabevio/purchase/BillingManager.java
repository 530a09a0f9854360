/*
 * Creates a billing helper, stores it on the activity, and once setup calls back passes whether
 * SKU_PRO was bought to applyPurchase; the second a disposes of any stored helper.
 */
package drabevio.purchase;

import android.content.SharedPreferences;

import drabevio.DrawerActivity;

/** Asks the billing service whether the app was bought. */
public class BillingManager {
    public static final String SKU_PRO = "remove_ads";

    public static void a(SharedPreferences preferences, boolean log, DrawerActivity activity) {
        billing.b helper = new billing.b(activity);
        activity.billingHelper = helper;
        helper.startSetup(() -> activity.applyPurchase(preferences, helper.isPurchased(SKU_PRO)));
    }

    public static void a(DrawerActivity activity) {
        if (activity.billingHelper != null) {
            activity.billingHelper.dispose();
        }
    }
}
