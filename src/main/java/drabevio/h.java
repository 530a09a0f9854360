package drabevio;

import android.content.Context;
import android.widget.BaseAdapter;

public class h {
    /** A list adapter over a row layout; subclasses give the count and the rows. */
    public abstract static class a_2 extends BaseAdapter {
        protected final Context context;
        protected final int layout;

        public a_2(Context context, int layout) {
            this.context = context;
            this.layout = layout;
        }

        /**
         * Each item is its own position, so rows need no backing list; ids equal positions and
         * shift when rows do.
         */
        @Override
        public Object getItem(int position) { return position; }

        @Override
        public long getItemId(int position) { return position; }
    }
}
