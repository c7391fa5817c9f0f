/*
 * Shows a list of photo file paths as Glide thumbnails and, on a tap, scrolls the grid to that
 * cell and asks the hosting MainActivity to display the photo. onBindViewHolder stores each cell's
 * path and position on its holder, and the click handler reads them back. The parent RecyclerView
 * is captured when holders are created, and the click uses it.
 */
package com.brivivio.sketcharteffect.sketchphotomaker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brivivio.sketcharteffect.R;

import java.util.LinkedList;

public class Mini_PhotoListAdapter extends RecyclerView.Adapter<Mini_PhotoListAdapter.photoViewHolder>  {

    public final Context context;
    private final LayoutInflater mInflater;
    /**
     * The caller's list is kept by reference, so addList and outside changes alter what is shown.
     */
    private final LinkedList<String> mPhotoList;
    public RecyclerView mParent = null;

    class photoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final ImageView photoItemView;
        final Mini_PhotoListAdapter mAdapter;

        public int position;
        public String path;

        public photoViewHolder(View itemView, Mini_PhotoListAdapter adapter) {
            super(itemView);
            photoItemView = (ImageView) itemView.findViewById(R.id.photo);
            this.mAdapter = adapter;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mParent.scrollToPosition(position);
            // The cast requires the adapter's context to be a MainActivity; any other context
            // fails here with ClassCastException when a thumbnail is tapped.
            MainActivity activity  = (MainActivity) Mini_PhotoListAdapter.this.context;
            activity.setImage(path);
        }
    }
    public Mini_PhotoListAdapter(Context context, LinkedList<String> photoList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mPhotoList = photoList;
    }
    public void addList(LinkedList<String> photoList) {
        mPhotoList.addAll(photoList);
    }
    @Override
    public photoViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        // Records the hosting RecyclerView, which holder clicks use to scroll.
        mParent = (RecyclerView) parent;
        View itemView = mInflater.inflate(R.layout.photolist_item, parent, false);
        return new photoViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(photoViewHolder holder, int position) {
        String photoPath = mPhotoList.get(position);
        holder.path = photoPath;
        holder.position = position;

        Glide.with(context)
                .load(photoPath)
                .into(holder.photoItemView);
    }

    @Override
    public int getItemCount() {
        return mPhotoList.size();
    }
}
