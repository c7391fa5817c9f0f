// Stand-in for the support library's MotionEventCompat, on top of the framework's MotionEvent.
package android.support.v4.view;

import android.view.MotionEvent;

public class MotionEventCompat {
    public static int getActionMasked(MotionEvent event) {
        return event.getActionMasked();
    }
}
