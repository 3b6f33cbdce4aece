/*
 * Lets the user pick the image for a stimulus from a four-column grid, and lets them delete their
 * own saved images. At first the grid shows only the saved gallery images. Camera-roll images are
 * added once the user taps the camera button and read-storage permission is granted; that path
 * runs requestPhotoPermission, loadUserPhotos, the loader, and finally onLoadFinished. The grid's
 * adapter is built from ImageManager's photo list, and every change made through ImageManager is
 * followed by notifyDataSetChanged. Save copies the chosen photo, saves the stimulus and opens the
 * play screen. Back and Home either cancel the edit or return to the EQ screen.
 */
package com.zalvidor.tinnitus.gallery;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zalvidor.tinnitus.App;
import com.zalvidor.tinnitus.OnFragmentInteraction;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.audio.TinnitusAudioManager;
import com.zalvidor.tinnitus.stimulus.StimulusManager;
import com.zalvidor.tinnitus.utils.DialogBuilder;
import com.zalvidor.tinnitus.utils.Flurry;
import com.zalvidor.tinnitus.utils.NotificationUtils;
import com.zalvidor.tinnitus.utils.RecyclerItemClickListener;
import com.zalvidor.tinnitus.views.BackListener;

import java.io.File;
import java.util.List;

public class PhotoGalleryFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<PhotoItem>>, BackListener {

    /**
     * Layout inflated in onCreateView; every view field below is looked up from it.
     */
    private View root;
    /**
     * Host activity, cast in onAttach and set to null in onDetach, so each method that uses it
     * needs the fragment to be attached.
     */
    private OnFragmentInteraction activityListener;
    private ImageManager imageManager;
    protected ProgressDialog loadingProgressDialog;
    private PhotoRecyclerAdapter recyclerAdapter;
    private View cameraButton;
    private ImageView selectedImage;
    private Uri selectedImageURI = null;
    private RecyclerView galleryRecyclerView;
    private GalleryHeadingDecoration decor;
    /**
     * False from onCreateView until loadUserPhotos runs; the delete handler reads it to decide
     * whether camera images must be reloaded.
     */
    private boolean showCameraRoll;
    /**
     * One scroller instance, reused by every call to scrollToCameraImages.
     */
    private LinearSmoothScroller linearSmoothScroller;
    private GridLayoutManager gridManager;
    /**
     * Photo that Save will use; null means nothing is chosen, and Save then shows a prompt toast.
     */
    private PhotoItem selectedPhoto;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * result.
     */
    private final int MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 51;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity activity = (Activity) context;
        try {
            // A host that does not implement OnFragmentInteraction is reported by rethrowing with
            // a message that names the context.
            activityListener = (OnFragmentInteraction) activity;
            // Registering lets the host forward system back presses to onBackPressed; onDetach
            // undoes it.
            activityListener.addBackListener(this);

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteraction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistered before the reference is cleared, because the listener object is needed for
        // the call.
        activityListener.removeBackListener(this);
        activityListener = null;
        cameraButton.setOnClickListener(null);
        galleryRecyclerView.addOnItemTouchListener(null);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        MenuItem saveItem;

        inflater.inflate(R.menu.main, menu);
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setHomeButtonEnabled(true);

        // The title is Cancel while an existing stimulus is being edited and Back otherwise,
        // matching what handleBackPressed does in each case.
        boolean isEditing =	StimulusManager.getInstance().currentlyEditing();

        if (isEditing) {
            actionBar.setTitle(getString(R.string.cancel));

        } else {
            actionBar.setTitle(getString(R.string.back));
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        activityListener.setNavDrawerEnabled(false);

        saveItem = menu.findItem(R.id.action_save);
        saveItem.setVisible(true);

        // The font is loaded from assets again each time the menu is created.
        Typeface myTypeface = Typeface.createFromAsset(App.context.getAssets(), "fonts/Muli-Regular.ttf");

        // Logged each time the options menu is built, which is when the screen starts.
        FlurryAgent.logEvent(Flurry.Event.SELECT_IMAGE_STARTED.toString());

        /* Setup custom action bar button */
        MenuItem menuItemSave = menu.findItem(R.id.action_save);
        // A plain styled Button replaces the save item's default look, and its click goes to the
        // same userPressedSave as the menu handler.
        Button buttonSave = new Button(getActivity());
        buttonSave.setBackgroundColor(Color.TRANSPARENT);
        buttonSave.setTextSize(18);
        buttonSave.setText(R.string.save);
        buttonSave.setTypeface(myTypeface);
        buttonSave.setTextColor(Color.BLACK);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userPressedSave();
            }
        });
        menuItemSave.setActionView(buttonSave);
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only this fragment's storage request code is handled; any other code is ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadUserPhotos();
                }
                return;
            }
        }
    }


    /**
     * Returns true for every item, so this fragment consumes all menu selections, including ones
     * it does not handle.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_save) {
            userPressedSave();
        } else if (item.getItemId() == android.R.id.home) {
            handleBackPressed();
        }

        return true;
    }

    private void userPressedSave() {
        if (selectedPhoto != null) {

            // The photo's local copy and URI are handled before the stimulus is saved, so the save
            // runs after that step is done.
            ImageManager.getInstance().createLocalCopyIfNeededAndUpdateUri(selectedPhoto);

            StimulusManager.getInstance().saveNewlyCreatedStimulus();
            activityListener.changeToPlayScreenFragment();
            FlurryAgent.logEvent(Flurry.Event.SELECT_IMAGE_COMPLETED.toString());
        } else {
            Toast saveToastNoImage = Toast.makeText(getActivity(), App.context.getString(R.string.select_image_to_save), Toast.LENGTH_SHORT);
            // The y offset equals the action bar height, so the toast shows at the top right, just
            // below the bar.
            saveToastNoImage.setGravity(Gravity.TOP | Gravity.RIGHT, 0, getActivity().getActionBar().getHeight());
            saveToastNoImage.show();
        }
    }

    private void handleBackPressed() {
        // When editing, the fragment returns to the play screen and drops the pending edit. When
        // creating, it restores the user's audio modulation and goes back to the EQ screen.
        if (StimulusManager.getInstance().currentlyEditing()) {
            activityListener.changeToPlayScreenFragment();
            StimulusManager.getInstance().cancelPendingStimulusEdit();
            FlurryAgent.logEvent(Flurry.Event.SELECT_IMAGE_CANCELED.toString());
        } else {
            TinnitusAudioManager.getInstance().revertToUserModulation();
            activityListener.changeToEqFragment();
        }
    }

    /**
     * Has three outcomes. If permission is already granted, photos load at once. If a rationale
     * should be shown, a dialog explains first. Otherwise the system prompt is shown directly.
     * Results of the last two arrive in onRequestPermissionsResult.
     */
    @TargetApi(23)
    private void requestPhotoPermission() {

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {

                // The dialog cannot be cancelled and has only an OK button, so the user must tap
                // OK before the system prompt appears.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.permission_title);
                builder.setMessage(R.string.storage_permission)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        // The fragment's own requestPermissions is used, so the result comes back
                        // to this fragment's onRequestPermissionsResult.
                        PhotoGalleryFragment.this.requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
                    }
                });

                final AlertDialog alert = builder.create();
                alert.show();

            } else {
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
            }
        } else {
            loadUserPhotos();
        }
    }

    /**
     * initLoader with id 0 reuses an existing loader with that id, so a second tap does not start
     * a new load. The immediate scroll acts on whatever camera items are already listed;
     * onLoadFinished scrolls again once the data arrives.
     */
    private void loadUserPhotos() {
        showCameraRoll = true;
        getLoaderManager().initLoader(0, null, this);
        scrollToCameraImages();
        FlurryAgent.logEvent(Flurry.Event.SELECT_IMAGE_CAMERA_BUTTON_PRESSED.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_photo_gallery, container, false);

        new NotificationUtils.updateNotifAsync().execute(false);

        System.gc();

        setHasOptionsMenu(true);

        this.cameraButton = root.findViewById(R.id.camera_button);
        this.selectedImage = root.findViewById(R.id.selectedImageView);

        this.imageManager =  ImageManager.getInstance();
        // Saved images are put into ImageManager before the adapter is built from its list.
        this.imageManager.addSavedGalleryImages();

        this.recyclerAdapter = new PhotoRecyclerAdapter(imageManager.getPhotoItemList());
        // Four columns, scrolling vertically.
        this.gridManager = new GridLayoutManager(root.getContext(), 4, GridLayoutManager.VERTICAL, false);
        gridManager.generateDefaultLayoutParams();

        // Snaps the target row to the top, then onTargetFound cuts the vertical distance by 100 px
        // over 500 ms with deceleration. For example, a target 600 px below the top scrolls 500 px
        // and stops 100 px under the top edge.
        this.linearSmoothScroller =
                new LinearSmoothScroller(root.getContext()) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // Uses the grid manager to tell the scroller which direction to move
                        // toward the target.
                        return gridManager.computeScrollVectorForPosition(targetPosition);
                    }

                    @Override
                    protected void onTargetFound(View targetView, RecyclerView.State state, Action action){
                        super.onTargetFound(targetView, state, action);
                        action.update(action.getDx(), action.getDy() -100, 500, new DecelerateInterpolator());
                    }
                };

        this.galleryRecyclerView = root.findViewById(R.id.galleryGridView);
        this.galleryRecyclerView.setHasFixedSize(true);
        this.galleryRecyclerView.setLayoutManager(gridManager);
        this.galleryRecyclerView.setAdapter(recyclerAdapter);


        this.decor = new GalleryHeadingDecoration();
        this.galleryRecyclerView.addItemDecoration(decor);

        // A tap selects an item and shows its full image in the preview. A long press offers
        // deletion, but only for items that ImageManager returns a file for.
        this.galleryRecyclerView.addOnItemTouchListener(new
            RecyclerItemClickListener(root.getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override public void onItemClick(View view, int position) {
                    PhotoItem item = imageManager.getItemAtPosition(position);

                    // Items already in use cannot be picked, and tapping the current selection
                    // again does nothing.
                    if (!item.isUsed() && selectedPhoto != item) {
                        selectedImageURI = item.getFullImageUri();
                        selectedImage.setImageURI(selectedImageURI);
                        selectedPhoto = item;
                    }
                }

                @Override public void onItemHold(View view, final int position) {
                    final PhotoItem item = imageManager.getItemAtPosition(position);
                    final File file = imageManager.getFileIfCustom(item);

                    if (file != null) {

                        DialogBuilder.showConfirmationDialog(
                            App.context.getString(R.string.cancel),
                            App.context.getString(R.string.remove_photo), new Runnable() {
                            @Override
                            public void run() {
                                // The position was captured when the long press happened. After
                                // the file and entry are removed, the list is scrolled to the top,
                                // the heading trackers are reset, the saved images are added
                                // again, and camera images are reloaded if they were showing. One
                                // notifyDataSetChanged call then covers all of these changes.
                                file.delete();
                                imageManager.removeImage(position);
                                galleryRecyclerView.scrollToPosition(0);
                                decor.resetTrackers();
                                imageManager.addSavedGalleryImages();

                                if (showCameraRoll) {
                                    imageManager.refreshCameraImages();
                                }

                                recyclerAdapter.notifyDataSetChanged();

                                FlurryAgent.logEvent(Flurry.Event.DELETE_IMAGE_CONFIRMED.toString());
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                FlurryAgent.logEvent(Flurry.Event.DELETE_IMAGE_CANCELED.toString());
                            }
                        });
                    }
                }
            })
        );

        // Camera-roll images stay off until the permission path runs loadUserPhotos.
        showCameraRoll = false;

        this.cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestPhotoPermission();
            }
        });

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The title is cleared here; onCreateOptionsMenu sets Cancel or Back afterward.
        actionBar.setTitle("");

        // A new stimulus starts on the first unused image. When editing, only the preview shows
        // the current stimulus image, and selectedPhoto is left as it was, which is null for a new
        // fragment until the user taps an item.
        if (!StimulusManager.getInstance().currentlyEditing()) {
            setDefaultSelectedImage();
        } else {
            selectedImageURI = StimulusManager.getInstance().getCurrentStimulus().getImageUri();
            selectedImage.setImageURI(selectedImageURI);
        }

        return root;
    }

    /**
     * Scrolls only when the first camera item is past position 0; at 0 or below, no scroll is
     * started.
     */
    private void scrollToCameraImages() {
        int firstPos = imageManager.findFirstCameraItemPosition();

        if (firstPos > 0) {

            linearSmoothScroller.setTargetPosition(firstPos);
            gridManager.startSmoothScroll(linearSmoothScroller);
        }
    }

    @Override
    public Loader<List<PhotoItem>> onCreateLoader(int loaderId, Bundle args) {
        return new PhotoGalleryAsyncLoader(getActivity());
    }

    @Override
    public void onLoadFinished(final Loader<List<PhotoItem>> loader, List<PhotoItem> data) {

        // The loaded list goes to ImageManager, then the adapter is refreshed, then the grid
        // scrolls to the first camera item, and then any progress dialog is dismissed.
        imageManager.reloadCameraImages(data);

        recyclerAdapter.notifyDataSetChanged();

        scrollToCameraImages();
        cancelProgressDialog();
    }

    /**
     * Picks the first unused item in list order. If every item is used, selectedPhoto stays null
     * and the preview is left unchanged.
     */
    private void setDefaultSelectedImage() {

        selectedPhoto = null;

        for (PhotoItem item : imageManager.getPhotoItemList()) {
            if (!item.isUsed()) {
                selectedImageURI = item.getFullImageUri();
                selectedImage.setImageURI(selectedImageURI);
                selectedPhoto = item;
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<PhotoItem>> loader) {
        recyclerAdapter.notifyDataSetChanged();
        cancelProgressDialog();
    }

    private void cancelProgressDialog()
    {
        // Does nothing when no dialog exists or the dialog is not showing.
        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
            loadingProgressDialog.cancel();
        }
    }

    public PhotoItem getSelectedPhoto() {
        return selectedPhoto;
    }

    /**
     * Called through the host's back-listener registry, and takes the same path as the Home
     * button.
     */
    @Override
    public void onBackPressed() {
        handleBackPressed();
    }
}
