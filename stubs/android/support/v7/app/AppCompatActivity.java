// Stand-in for the support library's AppCompatActivity, on top of the framework's Activity and
// its action bar. The Up arrow reaches onSupportNavigateUp, as in the real one.
package android.support.v7.app;

import android.app.Activity;
import android.view.MenuItem;

public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    /** With no parent activity declared there is nowhere to navigate up to. */
    public boolean onSupportNavigateUp() {
        // Always false; the real one navigates to a declared parent.
        return false;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) {
            return true;
        }
        return item.getItemId() == android.R.id.home && onSupportNavigateUp();
    }
}
