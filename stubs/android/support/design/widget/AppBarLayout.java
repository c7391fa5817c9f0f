// Stand-in for the design library's AppBarLayout: a vertical LinearLayout that does not scroll
// away; setExpanded reports the matching offset to its listeners.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public static class Behavior extends CoordinatorLayout.Behavior<AppBarLayout> {
        public abstract static class DragCallback {
            public abstract boolean canDrag(AppBarLayout appBarLayout);
        }

        private DragCallback dragCallback;

        public void setDragCallback(DragCallback callback) {
            dragCallback = callback;
        }
    }

    private final List<OnOffsetChangedListener> listeners = new ArrayList<>();

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        listeners.add(listener);
    }

    /**
     * Whole height here; the design library counts only children that carry scroll flags.
     */
    public int getTotalScrollRange() {
        return getHeight();
    }

    /**
     * animate is ignored; listeners hear only the final offset, at once.
     */
    public void setExpanded(boolean expanded, boolean animate) {
        int offset = expanded ? 0 : -getTotalScrollRange();
        for (OnOffsetChangedListener listener : listeners) {
            listener.onOffsetChanged(this, offset);
        }
    }
}
