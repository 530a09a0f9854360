package drabevio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fsck.k9.K9;
import com.fsck.k9.a_2;

/** Unread counts as badges, account avatars, and removing an account. */
public class BadgeFormatter {
    /** The unread messages of every available account's inbox. */
    public static int a() {
        int total = 0;
        for (a_2 account : com.fsck.k9.k.a(K9.app).c()) {
            total += account.ab().c(account.e()).f();
        }
        return total;
    }

    public static String b(int count) {
        // 0 to 99 are shown as they are; 100 and above give "99+".
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /** A round avatar in the account's colour with its initial, and its unread count as a badge. */
    public static Bitmap a(a_2 account, Activity activity) {
        int size = 96;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(account.q());
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // Falls back to account.a() when account.t() is null or empty; "?" is drawn when both are.
        String label = account.t() != null && !account.t().isEmpty() ? account.t() : account.a();
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label == null || label.isEmpty() ? "?" : label.substring(0, 1).toUpperCase(),
                size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        try {
            int unread = account.a(activity).b;
            if (unread > 0) {
                k.a(bitmap, unread, n.b(activity)[2]);
            }
        } catch (com.fsck.k9.f.q e) {
            android.util.Log.e("k9", "No stats for " + account.s(), e);
        }
        return bitmap;
    }

    /** Removes the account: its settings, its local store and its notification. */
    public static void a(a_2 account, Context context) {
        com.fsck.k9.c.b.a(context).f(account);
        account.ab().delete();
        com.fsck.k9.k.a(context).deleteAccount(account);
    }

    /** Stores the unread total that the launcher badge shows. */
    public static void a(Context context, SharedPreferences preferences) {
        // apply() writes in the background.
        preferences.edit().putInt("unreadBadgeCount", a()).apply();
    }
}
