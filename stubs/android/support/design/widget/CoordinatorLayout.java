// Stand-in for the design library's CoordinatorLayout: a FrameLayout whose children get its
// LayoutParams, which hold a Behavior. Behaviors are kept but not run.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {

    public abstract static class Behavior<V extends View> {
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        private Behavior behavior;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setBehavior(Behavior behavior) {
            this.behavior = behavior;
        }
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }
}
