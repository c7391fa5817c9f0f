// Stand-in for the support library's DrawableCompat: on API 21 and up a drawable needs no wrapper.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public class DrawableCompat {
    public static Drawable wrap(Drawable drawable) {
        return drawable;
    }
}
