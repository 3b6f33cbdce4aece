/*
 * Binds the caller's list of PhotoItem objects to a RecyclerView grid, giving each holder one
 * PhotoThumbnailView that is reused when the holder is rebound. The adapter keeps a reference to
 * the list rather than a copy, so the caller must notify the adapter after changing the list.
 */
package com.zalvidor.tinnitus.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zalvidor.tinnitus.views.PhotoThumbnailView;

import java.util.List;

/**
 * Grid adapter over the gallery's live list; each item view is a PhotoThumbnailView.
 */
public class PhotoRecyclerAdapter extends RecyclerView.Adapter<PhotoRecyclerAdapter.ViewHolder>
{
    private final List<PhotoItem> items;

    public PhotoRecyclerAdapter(List<PhotoItem> items)
    {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(new PhotoThumbnailView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        ((PhotoThumbnailView) holder.itemView).setItem(items.get(position));
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        ViewHolder(PhotoThumbnailView view)
        {
            super(view);
        }
    }
}
