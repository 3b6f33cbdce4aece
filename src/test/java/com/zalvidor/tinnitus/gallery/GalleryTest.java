/*
 * Checks the photo gallery used to choose a stimulus image: its album groups, the camera roll,
 * saving a picked photo, and deleting the user's own photos. MediaProvider is registered under the
 * media store authority and answers the app's queries with one camera photo, whose paths each test
 * sets in its static fields first. Test images are black squares written to external storage by
 * image, with sizes chosen so each saved copy can be told apart by its width. showCameraRoll
 * presses the camera button and waits until ImageManager's list reaches a given size.
 */
package com.zalvidor.tinnitus.gallery;

import static com.zalvidor.tinnitus.SystemHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zalvidor.tinnitus.MainActivity;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.SystemHost;
import com.zalvidor.tinnitus.enums.AlbumType;
import com.zalvidor.tinnitus.play.PlayScreenFragment;
import com.zalvidor.tinnitus.stimulus.StimulusManager;
import com.zalvidor.tinnitus.stimulus.TinnitusStimulus;
import com.zalvidor.tinnitus.utils.GlobalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
    /** The media provider's part: one camera photo and its thumbnail. */
    public static class MediaProvider extends ContentProvider
    {
        /**
         * These are static so the test can set them before Robolectric creates the provider. They
         * hold plain file paths, which query returns in the data column.
         */
        static String photo;
        static String thumbnail;

        /**
         * Returns _ID and DATA columns. Image queries always get the single row with id 7, but
         * thumbnail queries get it only when the selection asks for image id 7; any other
         * thumbnail query gets an empty cursor.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
            // Thumbnail queries are recognised by "thumbnails" in the URI path, and they return
            // the thumbnail path instead of the photo path.
            boolean thumbnails = uri.getPath().contains("thumbnails");
            if (!thumbnails || selection.contains(MediaStore.Images.Thumbnails.IMAGE_ID + " = 7"))
                cursor.addRow(new Object[] { 7L, thumbnails ? thumbnail : photo });
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void gridGroupsStockOwnAndCameraPhotosAndSavesACopyOfTheCameraPhoto() throws Exception
    {
        // The camera photo is 400 px and its thumbnail 50 px, and both lie under DCIM/Camera on
        // external storage.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        MediaProvider.photo = image(new File(camera, "IMG_7.png"), 400);
        MediaProvider.thumbnail = image(new File(camera, ".thumbnails/7.png"), 50);
        // The provider is registered before launch so that the app's media queries reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MainActivity activity = SystemHost.launchToPlay();
        // The user's own 100 px photo is written into the app's full-image directory, which is
        // resolved through the launched activity.
        image(new File(GlobalUtils.getExternalStorage(activity, ImageManager.FULL_IMAGE_DIR), "own.png"), 100);

        SystemHost.openGalleryForNewStimulus(activity);
        List<PhotoItem> items = ImageManager.getInstance().getPhotoItemList();
        // Before the camera roll is shown, the list holds 8 items. Item 3 is a stock photo, item 4
        // belongs to the APP album, and item 5 has no full-image URI.
        assertEquals(8, items.size());
        assertEquals(AlbumType.STOCK, items.get(3).getType());
        assertEquals(AlbumType.APP, items.get(4).getType());
        assertEquals(null, items.get(5).getFullImageUri());

        // Showing the camera roll adds the provider's photo at position 8. It is typed PHONE and
        // uses the path returned by the thumbnail query.
        showCameraRoll(activity, 9);
        PhotoItem photo = items.get(8);
        assertEquals(AlbumType.PHONE, photo.getType());
        assertEquals(MediaProvider.thumbnail, photo.getThumbnailUri().toString());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.galleryGridView);
        // frames returns a bitmap of the screen after 600 ms. The fixed 360 by 640 dp screen of
        // this test has to keep the first item of each album laid out, because findViewByPosition
        // is used for all three.
        Bitmap screen = SystemHost.frames(activity, 600);
        // each album's heading is drawn, dark on the white page, in the gap above its first row
        for (int position : new int[] { 0, 4, 8 })
        {
            View first = grid.getLayoutManager().findViewByPosition(position);
            int[] at = new int[2];
            first.getLocationInWindow(at);
            int dark = 0;
            // The scanned band runs from the item's top minus its top decoration height down to
            // the item's top. A pixel with a red channel below 128 counts as dark, and more than
            // 20 dark pixels mark a heading.
            for (int y = at[1] - grid.getLayoutManager().getTopDecorationHeight(first); y < at[1]; y++)
                for (int x = 0; x < screen.getWidth(); x++)
                    if (Color.red(screen.getPixel(x, y)) < 128)
                        dark++;
            assertTrue("heading above " + position, dark > 20);
        }

        SystemHost.tap(grid, grid.getLayoutManager().findViewByPosition(8));
        ImageView preview = (ImageView) activity.findViewById(R.id.selectedImageView);
        // Tapping the camera photo previews it as a 200 px wide bitmap, which is neither the 400
        // px photo nor the 50 px thumbnail.
        assertEquals(200, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        click(SystemHost.actionView(activity, R.id.action_save));
        // Save creates a stimulus and makes it current. Its image is a full 400 px copy named
        // after the camera file under CustomImages, and its thumbnail is a 100 px copy under
        // Thumbnails.
        TinnitusStimulus created = StimulusManager.getInstance().getCurrentStimulus();
        assertTrue(created.getImageUriString(), created.getImageUriString().contains("CustomImages/IMG_7.png"));
        assertEquals(400, BitmapFactory.decodeFile(created.getImageUri().getPath()).getWidth());
        assertTrue(created.getImageThumbnailUri().toString().contains("Thumbnails/IMG_7.png"));
        assertEquals(100, BitmapFactory.decodeFile(created.getImageThumbnailUri().getPath()).getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCameraPhotoThatCannotBeDecodedIsNotCopied() throws Exception
    {
        // The camera file holds plain text, so it cannot be decoded. The provider reports this
        // same path for both the photo and the thumbnail.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_9.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo))
        {
            out.write("not an image".getBytes());
        }
        MediaProvider.photo = MediaProvider.thumbnail = photo.getPath();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MainActivity activity = SystemHost.launchToPlay();
        SystemHost.openGalleryForNewStimulus(activity);
        // Without an own photo the list has 4 items before the camera roll, so a count of 5 means
        // the camera item has arrived at position 4.
        showCameraRoll(activity, 5);

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.galleryGridView);
        SystemHost.tap(grid, grid.getLayoutManager().findViewByPosition(4));
        click(SystemHost.actionView(activity, R.id.action_save));

        // Saving the undecodable photo still returns to the play screen, but no copy is written
        // and the current stimulus does not refer to it.
        assertTrue(SystemHost.screen(activity) instanceof PlayScreenFragment);
        File customImages = GlobalUtils.getExternalStorage(activity, ImageManager.FULL_IMAGE_DIR);
        assertFalse(new File(customImages, "IMG_9.png").exists());
        assertFalse(StimulusManager.getInstance().getCurrentStimulus().getImageUriString().contains("IMG_9"));
    }

    @Test
    public void usedPhotosCannotBePickedDeniedCameraRollStaysEmptyAndOwnPhotosCanBeDeleted() throws Exception
    {
        MainActivity activity = SystemHost.launchToPlay();
        // Two custom stimuli are created first. The edit dialog's image button then opens the
        // gallery for the current one.
        SystemHost.createCustomStimulus(activity, 0);
        SystemHost.createCustomStimulus(activity, 1);
        File own = new File(GlobalUtils.getExternalStorage(activity, ImageManager.FULL_IMAGE_DIR), "own.png");
        image(own, 100);

        click(activity.findViewById(R.id.stimulusEditButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.editImageDialogButton));
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.galleryGridView);
        // a tap on the heading, then a drag that starts on a free photo, picks nothing
        View first = grid.getLayoutManager().findViewByPosition(0);
        // The start and end points are the same spot, 5 px above the first item inside its
        // heading, so this acts as a tap on the heading.
        SystemHost.drag(grid, first.getLeft() + 10, first.getTop() - 5, first.getLeft() + 10, first.getTop() - 5);
        View free = grid.getLayoutManager().findViewByPosition(2);
        // This drag moves 100 px down from inside item 2 and must scroll rather than select.
        SystemHost.drag(grid, free.getLeft() + 10, free.getTop() + 10, free.getLeft() + 10, free.getTop() + 110);
        // After item 0 is tapped, save shows the select-image toast and the gallery stays open, so
        // none of the three gestures selected a photo.
        SystemHost.tap(grid, grid.getLayoutManager().findViewByPosition(0));
        click(SystemHost.actionView(activity, R.id.action_save));
        assertEquals(activity.getString(R.string.select_image_to_save), ShadowToast.getTextOfLatestToast());
        assertTrue(SystemHost.screen(activity) instanceof PhotoGalleryFragment);

        // The camera button asks for a permission, and the request is answered as denied.
        // Afterwards the list holds no camera item, which findFirstCameraItemPosition reports as
        // -1.
        click(activity.findViewById(R.id.camera_button));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });
        SystemHost.idleFor(500);
        List<PhotoItem> items = ImageManager.getInstance().getPhotoItemList();
        assertEquals(-1, ImageManager.getInstance().findFirstCameraItemPosition());

        // The own photo sits at position 4. A long press on it opens a dialog whose positive
        // button deletes the file.
        View ownView = grid.getLayoutManager().findViewByPosition(4);
        SystemHost.longPress(grid, ownView.getLeft() + 10, ownView.getTop() + 10);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));

        assertFalse(own.exists());
        // items was read before the delete. After it, both items and the grid's adapter report 4
        // entries.
        assertEquals(4, items.size());
        assertNotNull(grid.getAdapter());
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    /** Grants the storage permission, presses the camera button and waits for count items. */
    private static void showCameraRoll(MainActivity activity, int count) throws InterruptedException
    {
        // READ_EXTERNAL_STORAGE is granted before the button is pressed, unlike the denied request
        // in the third test.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(activity.findViewById(R.id.camera_button));
        List<PhotoItem> items = ImageManager.getInstance().getPhotoItemList();
        // Polls at most 100 rounds, each a 20 ms real sleep plus 20 ms of idle time, and stops
        // early once count items are listed. On timeout it returns without failing, leaving the
        // check to the caller.
        for (int i = 0; i < 100 && items.size() < count; i++)
        {
            Thread.sleep(20);
            SystemHost.idleFor(20);
        }
    }

    /**
     * Writes a size-by-size PNG whose pixels are all black, because a new TYPE_INT_RGB image
     * starts at zero. It creates missing parent folders and returns the file path.
     */
    private static String image(File file, int size) throws IOException
    {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }
}
