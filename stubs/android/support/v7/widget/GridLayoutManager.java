// Stand-in for the support library's GridLayoutManager: it gives RecyclerView its column count.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        // Unchecked; the real one rejects spans below 1.
        this.spanCount = spanCount;
    }

    @Override
    int getColumnCount() {
        return spanCount;
    }
}
