// Stand-in for the Play billing service (b): no store, so nothing is ever purchased.
package billing;

import android.content.Context;

public class b {
    public b(Context context) {
    }

    /** Runs onReady at once: set-up cannot fail here. */
    public void startSetup(Runnable onReady) { onReady.run(); }
    public boolean isPurchased(String sku) { return false; }
    public void dispose() {}
}
