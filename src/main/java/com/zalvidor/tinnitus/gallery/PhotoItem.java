package com.zalvidor.tinnitus.gallery;

import android.net.Uri;

import com.zalvidor.tinnitus.enums.AlbumType;

/**
 * One gallery entry: its media id (-1 outside the camera roll), thumbnail and full image, album
 * and whether a stimulus already shows it.
 */
public class PhotoItem
{
    private final long id;
    private final Uri thumbnailUri;
    private final Uri fullImageUri;
    private final AlbumType type;
    private final boolean used;

    public PhotoItem(long id, Uri thumbnailUri, Uri fullImageUri, AlbumType type, boolean used)
    {
        this.id = id;
        this.thumbnailUri = thumbnailUri;
        this.fullImageUri = fullImageUri;
        this.type = type;
        this.used = used;
    }

    public boolean isUsed()
    {
        return used;
    }

    public Uri getFullImageUri()
    {
        return fullImageUri;
    }

    public Uri getThumbnailUri()
    {
        return thumbnailUri;
    }

    public AlbumType getType()
    {
        return type;
    }
}
