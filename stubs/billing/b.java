// Stand-in for the Play billing service (b): no store, so nothing is purchased unless a test says so.
package billing;

import android.content.Context;

import java.util.*;

public class b {
    private static final Set<String> purchased = Collections.synchronizedSet(new HashSet<>());

    public b(Context context) {
    }

    public static void setPurchasedForTest(String sku, boolean isPurchased) {
        if (isPurchased)
            purchased.add(sku);
        else
            purchased.remove(sku);
    }

    /** Runs onReady at once: set-up cannot fail here. */
    public void startSetup(Runnable onReady) { onReady.run(); }
    public boolean isPurchased(String sku) { return purchased.contains(sku); }
    public void dispose() {}
}
