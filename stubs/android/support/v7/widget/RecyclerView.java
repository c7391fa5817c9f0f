// Stand-in for the support library's RecyclerView: a scrolling view that creates and binds a
// holder for every item of its adapter and lays them out in rows of the layout manager's columns.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }

    public abstract static class LayoutManager {
        int getColumnCount() {
            return 1;
        }
    }

    private final LinearLayout rows;
    private Adapter adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        fill();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        fill();
    }

    public void scrollToPosition(int position) {
        // A missing layout manager throws here, whereas the library's RecyclerView logs an error
        // and ignores the scroll.
        View row = rows.getChildAt(position / layoutManager.getColumnCount());
        if (row != null) {
            scrollTo(0, row.getTop());
        }
    }

    @SuppressWarnings("unchecked")
    private void fill() {
        rows.removeAllViews();
        if (adapter == null || layoutManager == null) {
            return;
        }
        int columns = layoutManager.getColumnCount();
        LinearLayout row = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(columns);
                rows.addView(row);
            }
            // Every item gets its own holder and is bound at once, unlike the library's
            // RecyclerView, which binds only visible items and reuses holders.
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, i);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            row.addView(holder.itemView, new LinearLayout.LayoutParams(0,
                    params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height, 1));
        }
    }
}
