package com.zalvidor.tinnitus.views;

import android.content.Context;
import android.widget.FrameLayout;

import com.zalvidor.tinnitus.gallery.PhotoItem;

/**
 * Gallery grid cell: shows the bound item's thumbnail, or its full image where it has no
 * thumbnail. Padding items, with no image at all, stay empty.
 */
public class PhotoThumbnailView extends FrameLayout
{
    private final AsyncImageView imageView;
    private PhotoItem item;

    public PhotoThumbnailView(Context context)
    {
        super(context);
        imageView = new AsyncImageView(context);
        addView(imageView);
    }

    public PhotoItem getItem()
    {
        return item;
    }

    public void setItem(PhotoItem item)
    {
        this.item = item;
        if (item.getThumbnailUri() != null)
            imageView.setImageURI(item.getThumbnailUri());
        else if (item.getFullImageUri() != null)
            imageView.setImageURI(item.getFullImageUri());
        else
            imageView.setImageDrawable(null);
    }
}
