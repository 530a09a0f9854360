// Stand-in for the design library's AppBarLayout: a vertical LinearLayout whose children take its layout params.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {

    /**
     * Only the XML-inflation constructor exists here, while the design library's AppBarLayout also
     * has one taking just a Context.
     */
    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) { return new LayoutParams(getContext(), attrs); }
    @Override
    protected LayoutParams generateDefaultLayoutParams() { return new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)); }
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) { return params instanceof LayoutParams; }
    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) { return new LayoutParams(params); }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public static final int SCROLL_FLAG_SCROLL = 1;
        public static final int SCROLL_FLAG_ENTER_ALWAYS = 4;

        public LayoutParams(Context context, AttributeSet attrs) { super(context, attrs); }
        public LayoutParams(ViewGroup.LayoutParams params) { super(params); }
        /** Sets the scroll flags; the bar does not scroll away here. */
        public void a(int flags) {}
    }
}
