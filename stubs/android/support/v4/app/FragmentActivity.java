// Stand-in for the support library's FragmentActivity: empty, present only so that Glide 3.7.0,
// which names it, compiles and loads. The app's activities do not extend it.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
