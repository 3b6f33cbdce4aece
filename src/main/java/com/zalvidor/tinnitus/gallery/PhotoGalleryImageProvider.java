/*
 * Builds the phone's image list from the MediaStore. Each external image row becomes a PHONE-album
 * PhotoItem, with its raw file path as the full-image Uri and a mini-thumbnail path found by a
 * separate query per image. Before that query, the content-provider authorities of installed
 * packages are written to the debug log.
 */
package com.zalvidor.tinnitus.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.zalvidor.tinnitus.App;
import com.zalvidor.tinnitus.enums.AlbumType;
import com.zalvidor.tinnitus.utils.GlobalUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoGalleryImageProvider {

    /**
     * Returns one item per MediaStore row, in cursor order. Each row makes its own thumbnail
     * query, so the cost grows with the size of the library.
     */
    public static List<PhotoItem> getAlbumThumbnails(Context context) {
        Uri uri;
        Cursor cursor;
        ContentResolver contentResolver = context.getContentResolver();

        final PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);

        // Only logs the authority of every provider in every installed package; the returned list
        // does not depend on this loop.
        for (final PackageInfo pack : packs) {
            ProviderInfo[] providers = pack.providers;

            if (providers != null) {
                for (final ProviderInfo provider : providers) {
                    Log.d("!!!!!!!!!!!!!!!!!!!!","provider: " + provider.authority);
                }
            }
        }

        String[] projection = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Thumbnails.IMAGE_ID };

        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // All columns are requested, and the two that are needed are then found by name.
        cursor = contentResolver.query(uri, null, null, null, null);

        int imagePathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);

        List<PhotoItem> photoItems = new ArrayList<>(cursor.getCount());

        if (cursor.moveToFirst()) {
            do {
                // The id column is read as text and parsed to a long.
                long id = Long.parseLong(cursor.getString(idColumn));
                String path = cursor.getString(imagePathColumn);

                Uri fullImageUri = null;

                // A row with no path keeps a null full-image Uri; otherwise the bare file path is
                // parsed with no scheme added.
                if (path != null) {
                    fullImageUri = Uri.parse(path);
                }

                // The last argument is true when external storage cannot be written.
                PhotoItem newItem = new PhotoItem(id, getThumbnailPathForLocalFile(id), fullImageUri, AlbumType.PHONE, !GlobalUtils.isExternalStorageWritable());
                photoItems.add(newItem);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return photoItems;
    }

    /**
     * Returns null when there is no mini-thumbnail row or its path is null; the cursor is closed
     * in every case.
     */
    public static Uri getThumbnailPathForLocalFile(long photoId) {
        Cursor thumbnailCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(App.context.getContentResolver(), photoId, MediaStore.Images.Thumbnails.MINI_KIND, null);

        String pathThumb = null;

        if (thumbnailCursor != null && thumbnailCursor.getCount() > 0) {
            thumbnailCursor.moveToFirst();
            pathThumb = thumbnailCursor.getString(thumbnailCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        }

        if (thumbnailCursor != null) {
            thumbnailCursor.close();
        }

        if (pathThumb != null) {
            return Uri.parse(pathThumb);
        }

        return null;
    }

    /**
     * Looks up the full image that matches the thumbnail row's image id. The cursor is closed on
     * both branches, and if no row is found it returns Uri.parse(""), so the result is never null.
     */
    private static Uri uriToFullImage(Cursor thumbnailsCursor, Context context) {
        String thumbImageId = thumbnailsCursor.getString(thumbnailsCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor fullImageCursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn,
                MediaStore.Images.Media._ID + "=?", new String[] {thumbImageId}, null);

        if (fullImageCursor != null && fullImageCursor.moveToFirst()) {
            int columnIndex = fullImageCursor.getColumnIndex(filePathColumn[0]);
            String fullImageFilePath = fullImageCursor.getString(columnIndex);
            fullImageCursor.close();

            return Uri.parse(fullImageFilePath);
        } else if (fullImageCursor != null) {
            fullImageCursor.close();
        }

        return Uri.parse("");
    }
 }
