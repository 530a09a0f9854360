package drabevio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** Draws an unread count badge on an avatar. */
public class k {
    /** Draws on the bitmap itself when it is mutable, else on a copy; returns the one drawn on. */
    public static Bitmap a(Bitmap bitmap, int count, int color) {
        // A Canvas cannot draw on an immutable bitmap, so the caller then gets a new bitmap, not
        // its own.
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(bitmap);
        // The badge sits in the top-right corner: a 100 px wide avatar gives radius 20 centred at
        // (80, 20).
        float radius = bitmap.getWidth() / 5f;
        float cx = bitmap.getWidth() - radius, cy = radius;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius * 1.1f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so shifting by half of descent plus ascent centres the digits
        // vertically on cy.
        canvas.drawText(BadgeFormatter.b(count), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }
}
