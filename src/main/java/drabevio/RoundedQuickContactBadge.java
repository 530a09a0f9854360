/*
 * Turns a drawable into a circular bitmap: it is drawn into a square, which a shader then paints
 * as a circle, leaving the corners transparent.
 */
package drabevio;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** Round avatars. */
public class RoundedQuickContactBadge {
    public static Bitmap a(Drawable drawable) {
        // The side is the larger intrinsic dimension but at least 96, so 48 by 64 gives 96 and 120
        // by 80 gives 120; a drawable without an intrinsic size reports -1 and gets 96.
        int size = Math.max(Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()), 96);
        Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(square));
        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return round;
    }
}
