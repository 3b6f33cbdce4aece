/*
 * Background loader for the gallery's photo list that keeps the last delivered list. The first
 * start queries PhotoGalleryImageProvider on a worker thread, and later starts hand back the kept
 * list at once.
 */
package com.zalvidor.tinnitus.gallery;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

/**
 * Loads the camera roll's photos from the media provider in the background.
 */
public class PhotoGalleryAsyncLoader extends AsyncTaskLoader<List<PhotoItem>>
{
    private List<PhotoItem> photos;

    public PhotoGalleryAsyncLoader(Context context)
    {
        super(context);
    }

    @Override
    protected void onStartLoading()
    {
        if (photos != null)
            deliverResult(photos);
        else
            forceLoad();
    }

    @Override
    public List<PhotoItem> loadInBackground()
    {
        return PhotoGalleryImageProvider.getAlbumThumbnails(getContext());
    }

    @Override
    public void deliverResult(List<PhotoItem> data)
    {
        // Stored before it is passed on, so onStartLoading can deliver it again without a new
        // query.
        photos = data;
        super.deliverResult(data);
    }
}
