// Stand-in for the support library's ActionBar: it passes each call on to the framework's
// action bar, list navigation included.
package android.support.v7.app;

import android.content.Context;
import android.widget.SpinnerAdapter;

public class ActionBar {
    public static final int NAVIGATION_MODE_LIST = android.app.ActionBar.NAVIGATION_MODE_LIST;

    public interface OnNavigationListener {
        boolean onNavigationItemSelected(int itemPosition, long itemId);
    }

    private final android.app.ActionBar bar;

    /**
     * Wraps the framework bar; the support library's ActionBar is abstract and is not built this
     * way.
     */
    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setNavigationMode(int mode) {
        bar.setNavigationMode(mode);
    }

    public Context getThemedContext() {
        return bar.getThemedContext();
    }

    public void setListNavigationCallbacks(SpinnerAdapter adapter, final OnNavigationListener callback) {
        bar.setListNavigationCallbacks(adapter, new android.app.ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                return callback.onNavigationItemSelected(itemPosition, itemId);
            }
        });
    }

    public void setSelectedNavigationItem(int position) {
        bar.setSelectedNavigationItem(position);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
