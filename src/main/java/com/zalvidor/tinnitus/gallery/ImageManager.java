/*
 * Keeps the gallery's single list of PhotoItems and copies chosen photos into app storage.
 * addSavedGalleryImages rebuilds the list from stock resources, then from images already in the
 * app's CustomImages folder, and records their base names in nameMap. reloadCameraImages must run
 * after it, because it reads nameMap to skip camera photos whose names match; it also remembers
 * the camera list for refreshCameraImages. Items are flagged used when a saved stimulus already
 * shows that image. A photo chosen from a camera, Pictures or Download folder is copied at about
 * screen width plus a thumbnail sampled toward 96 pixels, and the pending stimulus is pointed at
 * the copies.
 */
package com.zalvidor.tinnitus.gallery;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvidor.tinnitus.App;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.enums.AlbumType;
import com.zalvidor.tinnitus.stimulus.CustomStimulus;
import com.zalvidor.tinnitus.stimulus.StimulusManager;
import com.zalvidor.tinnitus.stimulus.TinnitusStimulus;
import com.zalvidor.tinnitus.utils.DisplayUtils;
import com.zalvidor.tinnitus.utils.GlobalUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageManager
{
    /**
     * Count of leading StockImages entries that addSavedGalleryImages skips; loading starts at
     * this index.
     */
    private static final int NUMBER_OF_STOCK_IMAGES = 12;
    /**
     * Folder name under external storage for copied images; URIs containing it are treated as app
     * copies by getFileIfCustom and getThumbnailUri.
     */
    public static final String FULL_IMAGE_DIR = "CustomImages";

    public static final String THUMBNAIL_DIR = "Thumbnails";

    private static ImageManager INSTANCE;

    List<PhotoItem> photoItemList;

    /**
     * Base names of files found in CustomImages, keyed by their hashCode; only the values are
     * queried. Null until addSavedGalleryImages has run.
     */
    HashMap<Integer, String> nameMap;

    /**
     * Last non-null list given to reloadCameraImages; refreshCameraImages replays it.
     */
    private List<PhotoItem> cameraRollList;

    public List<PhotoItem> getPhotoItemList() {
        return photoItemList;
    }

    ImageManager()
    {
        if (this.photoItemList == null)
        {
            photoItemList = new ArrayList<PhotoItem>();
        }
    }

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static ImageManager getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new ImageManager();
        }
        return INSTANCE;
    }

    /**
     * Deletes each entry listed directly in dir; a null dir does nothing, and subfolders are not
     * descended into.
     */
    public static void clearImageCache(File dir)
    {
        if (dir != null)
        {
            for (File file : dir.listFiles())
            {
                if (file != null)
                    file.delete();
            }
        }
    }

    public File getFileIfCustom(final PhotoItem item)
    {
        // Returns the file only for an item that is not used, is not the current stimulus's image,
        // lies under CustomImages and exists on disk; every other case yields null. Placeholder
        // items are created with the used flag set, so the short-circuit stops before their null
        // URI is read.
        if (!item.isUsed() && !StimulusManager.getInstance().getCurrentStimulus().getImageUriString().equals(item.getFullImageUri().toString()))
        {
            Uri uri = item.getFullImageUri();

            if (uri.toString().contains(FULL_IMAGE_DIR))
            {
                File file = new File(uri.getPath());
                if (file.exists())
                {
                    return file;
                }
            }
        }
        return null;
    }

    public void refreshCameraImages()
    {
        reloadCameraImages(cameraRollList);
    }

    public void addSavedGalleryImages()
    {
        // Clearing first makes this a rebuild rather than an append, and it drops any camera items
        // merged earlier.
        photoItemList.clear();
        TypedArray imgs = App.context.getResources().obtainTypedArray(R.array.StockImages);
        for (int i = NUMBER_OF_STOCK_IMAGES; i < imgs.length(); i++)
        {
            int resId = imgs.getResourceId(i, -1);

            Resources resources = App.context.getResources();

            // Full and thumbnail URIs share package and type; the thumbnail URI names a resource
            // called "thumb_" plus the stock entry name.
            Uri uri = Uri.parse("android.resource://" +
                    resources.getResourcePackageName(resId)
                    + '/' + resources.getResourceTypeName(resId)
                    + '/' + resources.getResourceEntryName(resId));

            Uri thumbUri = Uri.parse("android.resource://" +
                    resources.getResourcePackageName(resId)
                    + '/' + resources.getResourceTypeName(resId)
                    + '/' + "thumb_" + resources.getResourceEntryName(resId));

            photoItemList.add(new PhotoItem(-1, thumbUri,
                    uri, AlbumType.STOCK, checkIfUsed(uri)));

        }
        // Returns the TypedArray to the system once every resource id has been read.
        imgs.recycle();
        // Custom images follow all stock items, and this call also refills nameMap.
        nameMap = addCustomImages();
    }

    public void reloadCameraImages(List<PhotoItem> data)
    {

        if (data != null)
        {
            for (PhotoItem inItem : data)
            {
                // The base name is the text between the last slash and the last dot, e.g. a path
                // ending "/IMG_1.jpg" gives "IMG_1". saveImage keeps the source file name, so a
                // camera photo that already has a copy in CustomImages matches here and is
                // skipped.
                String path = inItem.getFullImageUri().getPath();
                // performs a dictionary lookup of file names that exist, so images are not re-added.
                String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                // final check for equality.
                if (!nameMap.containsValue(name) && !photoItemList.contains(inItem))
                {
                    photoItemList.add(inItem);
                }
            }
            // Only a non-null list replaces the remembered one, so refreshCameraImages keeps the
            // last real list.
            cameraRollList = data;
        }
    }

    public void removeImage(int position)
    {
        // The index must be valid in the current list; every later item shifts down by one.
        photoItemList.remove(position);
    }

    private HashMap<Integer, String> addCustomImages()
    {
        File thumbnailDir = GlobalUtils.getExternalStorage(App.context, THUMBNAIL_DIR);
        File fullImageDir = GlobalUtils.getExternalStorage(App.context, FULL_IMAGE_DIR);

        File[] files = fullImageDir.listFiles();
        File[] thumbs = thumbnailDir.listFiles();

        HashMap<Integer, String> cache = new HashMap<Integer, String>();

        for (File inFile : files)
        {
            Uri fullImageUri = Uri.parse(inFile.getPath());
            String fileName = inFile.getName().substring(0, inFile.getName().indexOf("."));
            // The name up to the first dot is stored, keyed by its hashCode.
            cache.put(fileName.hashCode(), fileName);
            File thumbNail = null;

            // Thumbnails are matched by identical file name across the whole thumbnail folder;
            // with no match, the full image URI doubles as the thumbnail.
            for (File thumb : thumbs)
            {
                if (thumb != null && thumb.getName().equals(inFile.getName()))
                    thumbNail = thumb;
            }

            Uri thumbnailUri = null;

            if (thumbNail != null)
                thumbnailUri = Uri.parse(thumbNail.getPath());
            else
                thumbnailUri = fullImageUri;

            photoItemList.add(new PhotoItem(-1, thumbnailUri, fullImageUri,
                    AlbumType.APP, checkIfUsed(fullImageUri)));
        }

        // pad the row with empty placeholder items
        if ((files.length % 4) > 0)
        {
            // Adds 4 minus the remainder as placeholders, e.g. 6 files leave remainder 2 and get 2
            // placeholders, so the APP section fills whole rows of four. Placeholders have null
            // URIs and are marked used.
            for (int i = 0; i < (4 - (files.length % 4)); i++)
            {
                photoItemList.add(new PhotoItem(-1, null,
                        null, AlbumType.APP, true));
            }
        }

        return cache;
    }

    private boolean checkIfUsed(Uri fullImageUri)
    {
        boolean used = false;

        // Any stimulus whose image URI string equals this one marks the image used.
        for (TinnitusStimulus stimulus : StimulusManager.getInstance().getStimuli())
        {
            if (stimulus.getImageUriString().equals(fullImageUri.toString()))
            {
                used = true;
            }
        }

        // An image belonging to a temporary pending stimulus is reported unused even if a saved
        // stimulus also shows it, so it stays selectable.
        CustomStimulus pending = StimulusManager.getInstance().getPendingStimulus();
        if (pending != null && pending.isTemp())
        {
            if (fullImageUri.toString().equals(pending.getImageUri().toString()))
                used = false;
        }

        return used;
    }

    public PhotoItem getItemAtPosition(int position)
    {
        return photoItemList.get(position);
    }

    public static Uri getUriForStockImage(int stockImageNumber, String path)
    {
        // The path is joined in front of the name and the number is formatted in, e.g. path "p/"
        // and 3 give "p/stockimage3".
        return Uri.parse(String.format(path + "stockimage%d", stockImageNumber));
    }

    public Uri getThumbnailUri(Uri fullUri)
    {
        Uri thumbUri = null;
        List<PhotoItem> list;

        // Copies under CustomImages are looked up in the remembered camera list, anything else in
        // the gallery list. The last matching item wins, and null means no match.
        if (fullUri.toString().contains(FULL_IMAGE_DIR))
            list = cameraRollList;

        else
            list = photoItemList;

        for (PhotoItem item : list)
        {
            if (fullUri.equals(item.getFullImageUri()))
                thumbUri = item.getThumbnailUri();
        }
        return thumbUri;
    }

    public void createLocalCopyIfNeededAndUpdateUri(PhotoItem photo)
    {
        TinnitusStimulus stimulus = StimulusManager.getInstance().getPendingStimulus();
        String fullUriString = photo.getFullImageUri().toString();

        // A pending stimulus must exist, since both branches act on it. URIs naming none of these
        // folders are set on it in place; images from them are copied into app storage, and the
        // copies later update its URIs.
        if (!fullUriString.contains("Pictures") && !fullUriString.contains("Camera") && !fullUriString.contains("Download"))
        {
            StimulusManager.getInstance().getPendingStimulus().setDisplayImageUriString(fullUriString);
            StimulusManager.getInstance().getPendingStimulus().setThumbnailUri(photo.getThumbnailUri());
        }
        else
        {
            saveImageToAppStorage(stimulus, photo.getFullImageUri());
        }
    }

    public void saveImageToAppStorage(TinnitusStimulus stimulus, Uri source)
    {
        // The full copy is made on the calling thread before the thumbnail task starts; the
        // thumbnail is sampled toward 96 pixels in the background.
        final int fullWidth = DisplayUtils.getScreenWidth();
        final int thumbWidth = 96;

        saveImage(FULL_IMAGE_DIR, stimulus, fullWidth, source);
        new ThumbnailTask(THUMBNAIL_DIR, stimulus, thumbWidth).execute(source);
    }

    private void saveImage(final String dir, TinnitusStimulus stimulus, final int width, Uri source)
    {
        // With a null path or a missing file, nothing is copied and no stimulus changes.
        final String imagePath = source.getPath();
        Uri newUri = null;

        if (imagePath != null)
        {
            System.gc();
            File imgFile = new File(imagePath);

            if (imgFile.exists())
            {
                // Decode image size
                BitmapFactory.Options o = new BitmapFactory.Options();
                // The first pass reads only the dimensions, so the sample size can be chosen
                // before the full bitmap is allocated.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgFile.getAbsolutePath(), o);

                o.inSampleSize = GlobalUtils.calculateInSampleSize(o, width,
                        width);

                // Decode with inSampleSize
                o.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(
                        imgFile.getAbsolutePath(), o);
                // A file that cannot be decoded is not copied; the stimulus keeps its image.
                if (bitmap == null)
                    return;

                File fileDir = GlobalUtils.getExternalStorage(App.context, dir);

                // The name keeps its leading slash, e.g. "/a.jpg". File resolves it inside
                // fileDir, and the same string is appended to the folder path for the new URI. A
                // later copy with the same name overwrites this one.
                String newFileName = imagePath.substring(imagePath
                        .lastIndexOf("/"));

                File file = new File(fileDir, newFileName);
                try
                {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The image is re-encoded as JPEG at quality 100 in memory, then written in
                    // one call; try-with-resources closes the file even if the write fails.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] data = stream.toByteArray();
                    stream.close();
                    try (OutputStream os = new FileOutputStream(file))
                    {
                        os.write(data);
                    }

                    newUri = Uri.parse(fileDir.getPath().concat(newFileName));
                }
                catch (IOException e)
                {
                    // On failure newUri stays null.
                    Log.w("ExternalStorage", "Error writing " + file, e);
                }

                // dir is compared by reference, so it must be one of the two constants itself. A
                // full copy updates the pending stimulus only when written; a thumbnail copy sets
                // the passed stimulus's thumbnail even when newUri is null.
                if (dir != THUMBNAIL_DIR)
                {
                    if (newUri != null && dir == FULL_IMAGE_DIR)
                        StimulusManager.getInstance().updateDisplayImageForPendingStimulus(newUri);
                }
                else
                {
                    stimulus.setThumbnailUri(newUri);
                }
            }
        }
    }

    /**
     * Runs saveImage for one thumbnail off the calling thread; the result is always true, whatever
     * saveImage did.
     */
    class ThumbnailTask extends AsyncTask<Uri, Void, Boolean>
    {
        private String dir = null;
        private int width;
        private TinnitusStimulus stimulus;

        public ThumbnailTask(String dir, TinnitusStimulus stimulus, int width)
        {
            this.dir = dir;
            this.width = width;
            this.stimulus = stimulus;
        }

        @Override
        protected Boolean doInBackground(Uri... params)
        {
            saveImage(dir, stimulus, width, params[0]);
            return true;
        }
    }

    public int findFirstCameraItemPosition() {

        // Returns the list index of the first PHONE item, or -1 when the list holds none.
        for (PhotoItem item : photoItemList) {
            if (item.getType() == AlbumType.PHONE) {
                return photoItemList.indexOf(item);
            }
        }

        return -1;
    }

}
