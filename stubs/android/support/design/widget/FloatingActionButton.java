// Stand-in for the design library's FloatingActionButton: a round button that shows a word, as this app has no art.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that shows text, where the design library's is an ImageButton.
 */
public class FloatingActionButton extends Button {

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // White, so that a background tint gives the colour.
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(Color.WHITE);
        setBackground(round);
        setPadding(0, 0, 0, 0);
        setAllCaps(false);
    }
}
