/*
 * Runs a picture-composing screen: a 4:3 drawing area where images from the camera, gallery, web
 * search, sticker packs and text are layered as stickers, then captured as a bitmap and saved or
 * shared. onCreate inflates the layout, finds the views, wires every button to onClick and only
 * then acts on any deep link, so the views exist before the link is handled. Picked images come
 * back through onActivityResult and are decoded into StickerImage views. Sticker panels are
 * fragments in one container that presses and the back key close. Done scales the frame's drawing
 * cache to 2048x1536 on a worker thread, saves it, and either starts a subclass-chosen activity or
 * returns the file as this activity's result.
 */
package com.alvovan.lib.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.alvovan.lib.R;
import com.alvovan.lib.artist.ArtistView;
import com.alvovan.lib.artist.OnStartAnimationListener;
import com.alvovan.lib.artist.OnStickerAddedListener;
import com.alvovan.lib.artist.StickerGridFragment;
import com.alvovan.lib.artist.StickerImage;
import com.alvovan.lib.artist.StickerLayout;
import com.alvovan.lib.artist.StickerListFragment;
import com.alvovan.lib.artist.utils.ArtistUtils;
import com.alvovan.lib.listeners.StickerLoaderListener;
import com.alvovan.lib.managers.ContentManager;
import com.alvovan.lib.managers.UiManager;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.server.entities.StickerPack;
import com.alvovan.lib.server.listeners.RequestListener;
import com.alvovan.lib.utils.DeepLink;
import com.alvovan.lib.utils.ImageUtils;
import com.alvovan.lib.utils.UiUtils;
import com.alvovan.lib.utils.Utils;
import com.viewpagerindicator.GuideActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Subclasses supply only the game-creator activity class; the activity itself is the listener for
 * sticker additions, drawing-area touches, the sticker layout's start-animation callback and all
 * button clicks.
 */
@SuppressLint("NewApi")
public abstract class ArtistActivity extends BaseActivity implements OnStickerAddedListener, View.OnTouchListener, OnStartAnimationListener, View.OnClickListener {
    private static final String TAG = "ArtistActivity";
    private Context mContext;
    private LinearLayout mDrawingAreaLayout;
    /**
     * Set by adding actions and by deep links; while false, Done just finishes without capturing a
     * picture or setting a result.
     */
    private boolean mIsActionClicked;
    private LinearLayout.LayoutParams mDrawingAreaLayoutParams;
    /**
     * Intent extra keys: a boolean choosing where a saved picture goes, and a parcelable DeepLink
     * acted on at start.
     */
    public static final String EXTRA_NEW_GAME = "newGame";
    public static final String EXTRA_DEEP_LINK = "deeplink";
    /**
     * Output size of the saved picture; 2048x1536 is 4:3, the same ratio WIDTH_RATIO:HEIGHT_RATIO
     * gives the drawing area.
     */
    public static final int desiredWidth = 2048;
    public static final int desiredHeight = 1536;
    public static final int WIDTH_RATIO = 4;
    public static final int HEIGHT_RATIO = 3;
    public RelativeLayout mPicFrame;
    public ImageButton mDoneButton;
    public ArtistView mArtistView;
    public StickerLayout mStickerView;
    private ViewGroup parentView;
    /**
     * Full-area cover shown while loading, capturing or saving, and hidden again when each of
     * those ends.
     */
    private LinearLayout mProgressCoverLayout;
    private ProgressDialog mProgress;
    /**
     * Where the camera was asked to write its photo; kept in a field because onActivityResult
     * reads the picture back from here, not from the result intent.
     */
    private Uri mOutputFileUri;
    private ImageView mStickersBtn, mCameraBtn, mGalleryBtn, mWebSearch, mTrashBtn, mShareArtistPictureBtn, mTextBtn, mHelpBtn;

    /**
     * Chooses whether a saved picture starts the game creator or is returned to the caller as a
     * result.
     */
    private boolean isNewGame = false;
    private DeepLink mDeepLink;

    /**
     * Request codes that let onActivityResult tell the camera, gallery and web picker results
     * apart.
     */
    protected static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    protected static final int GALLERY_CAPTURE_IMAGE_REQUEST_CODE = 200;
    protected static final int WEB_CAPTURE_IMAGE_REQUEST_CODE = 300;

    private static final String LOG_TAG = ArtistActivity.class.getSimpleName();
    /**
     * Last sticker panels shown; null until first shown, and checked for visibility by the back,
     * touch and toggle logic.
     */
    private StickerListFragment mStickerListFragment;
    private StickerGridFragment mStickerGridFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        parentView = (ViewGroup) inflater.inflate(R.layout.artist_activity_layout, null, false);
        setContentView(parentView);

        isNewGame = getIntent().getBooleanExtra(EXTRA_NEW_GAME, false);
        setProgressBar();

        // initViews must run before setBtns, which wires the done button found there, and before
        // handleDeepLinks, which shows the progress cover.
        initViews();
        setBtns();
        handleDeepLinks();
    }

    private void handleDeepLinks() {
        mDeepLink = getIntent().getParcelableExtra(ArtistActivity.EXTRA_DEEP_LINK);
        if (mDeepLink != null) {
            // A deep link counts as an action, so Done will save the picture instead of just
            // finishing.
            mIsActionClicked = true;
            mProgressCoverLayout.setVisibility(View.VISIBLE);
            int stickerPackPublicKey;
            String searchKey;
            switch (mDeepLink.getAction()) {
                case CREATION_PACK:
                    mProgressCoverLayout.setVisibility(View.VISIBLE);
                    // A last path segment that is no number names no pack, so the cover goes and
                    // the screen stays empty.
                    try {
                        stickerPackPublicKey = Integer.parseInt(mDeepLink.getUri().getLastPathSegment());
                        showStickerPack(stickerPackPublicKey);
                    } catch (NumberFormatException e) {
                        mProgressCoverLayout.setVisibility(View.GONE);
                    }
                    break;
                case WEB_SEARCH:
                    mProgressCoverLayout.setVisibility(View.GONE);
                    // The last path segment is the search text handed to the web picker.
                    searchKey = mDeepLink.getUri().getLastPathSegment();
                    webSearch(searchKey);
                    break;
            }
        }
    }

    @Override
    public ViewGroup parentView() {
        return parentView;
    }

    private void setLayoutParams() {
        int height = UiUtils.getDeviceMetrics(this).getHeight();
        // Keeps the area 4:3 at full screen height, rounding down through integer division: height
        // 1080 gives 1080/3*4 = 1440 wide, and 1081 gives the same 1440.
        int width = (height / HEIGHT_RATIO) * WIDTH_RATIO;
        mDrawingAreaLayoutParams = new LinearLayout.LayoutParams(width, height);
        mDrawingAreaLayout = (LinearLayout) findViewById(R.id.artistDrawingArea);
        mDrawingAreaLayout.setLayoutParams(mDrawingAreaLayoutParams);

    }

    private void initViews() {
        setLayoutParams();
        mArtistView = (ArtistView) findViewById(R.id.artistView);
        mStickerView = (StickerLayout) findViewById(R.id.stickerView);
        mDoneButton = (ImageButton) findViewById(R.id.artist_done);
        mPicFrame = (RelativeLayout) findViewById(R.id.artist_pic_frame);
        mProgressCoverLayout = (LinearLayout) findViewById(R.id.artistProgressCoverLayout);

        mStickerView.setOnStartAnimationListener(this);

        mDrawingAreaLayout.setOnTouchListener(this);

        UiManager.getInstance().showGuide(this, GuideActivity.GuideType.TYPE_ARTIST, false);
    }

    /**
     * Drops the background drawable's callback and, when the view is a ViewGroup, removes all its
     * children; for any other view the cast throws and is only logged.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        try {
            ((ViewGroup) view).removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setProgressBar() {
        mProgress = new ProgressDialog(this);
        // Back can cancel the dialog but a touch outside it cannot.
        mProgress.setCancelable(true);
        mProgress.setCanceledOnTouchOutside(false);
    }

    /**
     * Captures and saves the composed picture on a new thread, with the progress cover shown until
     * an error hides it or the activity finishes.
     */
    private void addActivity() {
        mProgressCoverLayout.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                Bitmap bigScreenShot;
                Bitmap screenShot;

                try {

                    System.gc();
                    // The frame's drawing cache is the full-size capture; the frame's children are
                    // then removed and the capture is scaled without filtering to 2048x1536, so a
                    // 1440x1080 frame grows by about 1.42 in each direction.
                    mPicFrame.setDrawingCacheEnabled(true);
                    bigScreenShot = mPicFrame.getDrawingCache();
                    System.gc();
                    unbindDrawables(mPicFrame);
                    screenShot = Bitmap.createScaledBitmap(bigScreenShot,
                            desiredWidth, desiredHeight, false);
                } catch (Exception ex) {
                    showSaveError(getResources().getString(R.string.addActivityError));
                    Crashlytics.logException(ex);
                    return;
                }

                // The full-size capture is recycled once the scaled copy exists, and the cache is
                // switched off again.
                bigScreenShot.recycle();
                mPicFrame.setDrawingCacheEnabled(false);

                File savedFile;
                try {
                    savedFile = ArtistUtils.saveBitmapToFile(ArtistActivity.this, screenShot, ArtistUtils.SaveImageType.OTHER);
                } catch (Exception e) {
                    e.printStackTrace();
                    showSaveError("Can't save image on your device");
                    return;
                }

                // A null file and a thrown save both end in the same error toast.
                if (savedFile == null) {
                    showSaveError("Can't save image on your device");
                } else {

                    // New game: the file goes to the subclass's game-creator activity and this one
                    // finishes; otherwise the launching intent comes back as RESULT_OK with the
                    // file URI as its data.
                    if (isNewGame) {
                        Intent startGame = new Intent(ArtistActivity.this, getGameCreatorActivityClass());
                        startGame.setData(Uri.fromFile(savedFile));
                        startActivity(startGame);
                        finish();
                    } else {
                        Intent resultIntent = getIntent();
                        resultIntent.setData(Uri.fromFile(savedFile));
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                    mProgress.dismiss();
                }
            }
        });
        thread.start();

    }

    /**
     * Shows a save error from addActivity's thread on the UI thread, which a toast needs, and takes
     * the cover away.
     */
    private void showSaveError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressCoverLayout.setVisibility(View.GONE);
                Toast.makeText(ArtistActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setBtns() {
        mStickersBtn = (ImageView) findViewById(R.id.artist_stickers);
        mCameraBtn = (ImageView) findViewById(R.id.artist_camera);
        mGalleryBtn = (ImageView) findViewById(R.id.artist_gallery);
        mWebSearch = (ImageView) findViewById(R.id.artist_search);
        mTextBtn = (ImageView) findViewById(R.id.artist_text);
        mShareArtistPictureBtn = (ImageView) findViewById(R.id.artist_share_picture);
        mTrashBtn = (ImageView) findViewById(R.id.artist_trash);
        mHelpBtn = (ImageView) findViewById(R.id.artist_help);

        UiUtils.makeButtonSelectable(mShareArtistPictureBtn);

        mStickersBtn.setOnClickListener(this);
        mCameraBtn.setOnClickListener(this);
        mTextBtn.setOnClickListener(this);
        mGalleryBtn.setOnClickListener(this);
        mWebSearch.setOnClickListener(this);

        mTrashBtn.setOnClickListener(this);

        mShareArtistPictureBtn.setOnClickListener(this);
        mHelpBtn.setOnClickListener(this);
        mDoneButton.setOnClickListener(this);
    }

    private void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Log.d(TAG, "Intent Class: " + getIntent().getComponent().flattenToString());
        builder.setTitle(R.string.discard_artist);
        builder.setMessage(R.string.discard_artist_text);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Confirming discards: a new game just finishes, while an edit returns
                // RESULT_CANCELED with the original intent.
                if (isNewGame) {
                    finish();
                } else {
                    Intent resultIntent = getIntent();
                    setResult(RESULT_CANCELED, resultIntent);
                    finish();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled pick adds nothing, though
        // mIsActionClicked was already set when the picker opened.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
                // The camera wrote to mOutputFileUri from takePhotoFromCamera; if that field is
                // null the decode gives null and the error toast shows.
                addStickerFromUri(mOutputFileUri);
            } else if (requestCode == GALLERY_CAPTURE_IMAGE_REQUEST_CODE) {
                // Gallery URIs are first resolved to a file path and decoded; when that gives no
                // bitmap, MediaStore decodes the content URI directly.
                final Uri chosenImageUri = data.getData();
                Bitmap bitmap = getBitmapFromUri(chosenImageUri);
                if (bitmap == null) {
                    bitmap = getBitmapFromMediaUri(chosenImageUri);
                }
                addStickerFromBitmap(bitmap);
            } else if (requestCode == WEB_CAPTURE_IMAGE_REQUEST_CODE) {
                // The web picker returns the image location as a String extra named data, parsed
                // here into a URI.
                Object returned = data.getExtras().get("data");
                final Uri selectedImage = Uri.parse((String) returned);
                addStickerFromUri(selectedImage);
            }
        }
    }

    private void addStickerFromUri(Uri stickerUri) {
        Bitmap bitmap = getBitmapFromUri(stickerUri);
        addStickerFromBitmap(bitmap);
    }

    /**
     * Resolves the URI to a file path and decodes it rotated and bounded by the frame's current
     * width and height; a null URI or path gives null.
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        if (uri == null || uri.getPath() == null)
            return null;
        String realPath = Utils.getRealPathFromURI(uri, this);
        return ImageUtils.getRotatedBitmapFromFile(realPath, mPicFrame.getWidth(), mPicFrame.getHeight());
    }

    /**
     * Each of these failures, running out of memory included, is logged and gives null, which
     * addStickerFromBitmap turns into an error toast.
     */
    private Bitmap getBitmapFromMediaUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return bitmap;
    }

    private void addStickerFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            showBitmapLoadErrorToast();
            return;
        }
        // Picked images always enter the sticker layout as type-0 stickers, never the background.
        StickerImage image = new StickerImage(this, 0);
        image.setImageBitmap(bitmap);
        mStickerView.addView(image);
    }

    private void showBitmapLoadErrorToast() {
        Toast.makeText(this, "Some error was occurred while loading image", Toast.LENGTH_SHORT).show();
    }

    // Sticker type 0 goes on top of the drawing, any other type becomes the background
    public void onStickerImageAdded(StickerImage sticker) {
        if (sticker.getStickerType() == 0)
            mStickerView.addView(sticker);
        else
            mArtistView.setAsyncBackgroundSticker(sticker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press that reaches the activity closes any open sticker panel before the normal
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeOpenFragments();
        }
        return super.onTouchEvent(event);
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Touches on the drawing area go to the sticker layout, which decides whether they are
        // consumed.
        return mStickerView.onTouch(v, event);
    }

    @Override
    public void onBackPressed() {
            // Open sticker panels are popped by the default back handling, since they were added
            // to the back stack; otherwise more than one child in the sticker layout asks before
            // discarding, and one or none leaves at once.
            if (mStickerGridFragment != null && mStickerGridFragment.isVisible()) {
                super.onBackPressed();
            } else if (mStickerListFragment != null && mStickerListFragment.isVisible()) {
                super.onBackPressed();
            }
            else if (mStickerView.getChildCount() > 1) {
                showDiscardDialog();
            } else {
                super.onBackPressed();
            }
    }

    /**
     * Closes any open sticker panel on a press reported through this callback, matching
     * onTouchEvent.
     */
    public void onUserTouchEvent(int event) {
        if (event == MotionEvent.ACTION_DOWN) {
            closeOpenFragments();
        }
    }

    /**
     * Closes at most one panel per call, the grid first: its child back stack is popped at once,
     * then the fragment is removed in a transaction.
     */
    private void closeOpenFragments() {
        // remove sticker fragments
        if (mStickerGridFragment != null && mStickerGridFragment.isAdded() && mStickerGridFragment.isVisible()) {
            mStickerGridFragment.getChildFragmentManager().popBackStackImmediate();
            getSupportFragmentManager().beginTransaction().remove(mStickerGridFragment).commit();


        } else if (mStickerListFragment != null && mStickerListFragment.isAdded() && mStickerListFragment.isVisible()) {
            mStickerListFragment.getChildFragmentManager().popBackStackImmediate();
            getSupportFragmentManager().beginTransaction().remove(mStickerListFragment).commit();
        }
    }

    /**
     * Centre of the drawing area in its own coordinates, rounded down: a 1440x1080 area gives
     * (720, 540).
     */
    public Point getScreenMidPoint() {
        int x = mDrawingAreaLayout.getWidth() / 2;
        int y = mDrawingAreaLayout.getHeight() / 2;
        return new Point(x, y);
    }

    public void onClick(View v) {
        int id = v.getId();
        // The stickers button toggles the list panel, which also closes itself on a loading error;
        // it returns early, skipping the panel-closing step that ends every other button.
        if (id == R.id.artist_stickers) {
            mIsActionClicked = true;
            if (stickerPanelsClosed()) {
                showStickers(new StickerLoaderListener() {
                    @Override
                    public void onLoadingError() {
                        closeOpenFragments();
                    }
                });
            } else {
                closeOpenFragments();
            }
            return;
        }

        // Buttons that add content mark an action so Done saves; trash, share and help leave the
        // flag unchanged.
        if (id == R.id.artist_camera) {
            mIsActionClicked = true;
            takePhotoFromCamera();
        } else if (id == R.id.artist_text) {
            mIsActionClicked = true;
            addText();
        } else if (id == R.id.artist_gallery) {
            mIsActionClicked = true;
            takePhotoFromGallery();
        } else if (id == R.id.artist_search) {
            mIsActionClicked = true;
            webSearch("");
        } else if (id == R.id.artist_trash) {
            showDiscardDialog();
        } else if (id == R.id.artist_share_picture) {
            shareArtistPicture();
        } else if (id == R.id.artist_help) {
            UiManager.getInstance().showGuide(this, GuideActivity.GuideType.TYPE_ARTIST, true);
        } else if (id == R.id.artist_done) {
            // Done saves and leaves only after an action; otherwise it finishes with no result
            // set.
            if (mIsActionClicked)
                addActivity();
            else
                finish();
        }
        // Every button but stickers also closes any open sticker panel.
        closeOpenFragments();
    }

    /**
     * True when neither panel is visible; a panel that exists but is hidden counts as closed.
     */
    private boolean stickerPanelsClosed() {
        boolean result = true;
        if (mStickerGridFragment != null && mStickerGridFragment.isVisible()) {
            result = false;
        }
        if (mStickerListFragment != null && mStickerListFragment.isVisible())
            result = false;

        return result;
    }

    private void showStickers(StickerLoaderListener stickerLoaderListener) {
        // Each call builds a new list fragment and adds it to frame_stickerList on the back stack,
        // so back removes it; offline only a toast shows.
        if (ConnectionManager.isConnectedToInternet(this)) {

            mStickerListFragment = new StickerListFragment();
            mStickerListFragment.setStickerLoaderListener(stickerLoaderListener);
            if (mStickerListFragment.isAdded()) {
                if (mStickerListFragment.isVisible()) {
                    getSupportFragmentManager().beginTransaction().remove(mStickerListFragment).commit();
                } else {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .addToBackStack(null)
                            .setCustomAnimations(R.anim.card_slide_in, R.anim.card_slide_out)
                            .replace(R.id.frame_stickerList, mStickerListFragment)
                            .commit();
                }
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(null)
                        .setCustomAnimations(R.anim.card_slide_in, R.anim.card_slide_out)
                        .add(R.id.frame_stickerList, mStickerListFragment)
                        .commit();
            }

        } else {
            Toast.makeText(this, getResources().getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The grid replaces whatever is in frame_stickerList, the list included, with a fade and a
     * back-stack entry; a grid already added and visible is removed instead.
     */
    public void showStickerGridFragment(StickerGridFragment fragment) {
        mStickerGridFragment = fragment;
        if (mStickerGridFragment.isAdded()) {
            if (mStickerGridFragment.isVisible()) {
                getSupportFragmentManager().beginTransaction().remove(mStickerGridFragment).commit();
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(null)
                        .setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                        .replace(R.id.frame_stickerList, mStickerGridFragment)
                        .commit();
            }

        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .addToBackStack(null)
                    .setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                    .replace(R.id.frame_stickerList, mStickerGridFragment)
                    .commit();
        }
    }

    /**
     * Opens the web picker with the search text, empty from the button or the link's last segment
     * from a deep link; its pick returns under WEB_CAPTURE_IMAGE_REQUEST_CODE.
     */
    private void webSearch(String searchKey) {
        if (ConnectionManager.isConnectedToInternet(this)) {
            Intent webPickerIntent = new Intent(this, ImageFromWebActivity.class);
            webPickerIntent.putExtra("ARTIST_SEARCH_KEY", searchKey);
            startActivityForResult(webPickerIntent, WEB_CAPTURE_IMAGE_REQUEST_CODE);
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareArtistPicture() {
        MediaPlayer cameraShutterEffect = MediaPlayer
                .create(this, R.raw.camera_click);
        // The shutter sound frees its player when playback completes.
        cameraShutterEffect.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        cameraShutterEffect.start();

        mProgressCoverLayout.setVisibility(View.VISIBLE);

        Handler handler = new Handler();
        // The capture runs one second later on the UI thread this handler was made on, while the
        // cover stays up.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPicFrame.setDrawingCacheEnabled(true);
                // The frame is captured the same way as on Done but kept at its on-screen size,
                // not scaled.
                Bitmap screenShot = Bitmap
                        .createBitmap(mPicFrame.getDrawingCache());
                mPicFrame.setDrawingCacheEnabled(false);

                File savedFile;
                try {
                    savedFile = ArtistUtils.saveBitmapToFile(mContext, screenShot, ArtistUtils.SaveImageType.SHARING);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A save that throws ends as one that gives no file, below.
                    savedFile = null;
                }

                // A saved file is offered through the share chooser as a JPEG stream; either way
                // the cover is hidden.
                if (savedFile != null) {
                    Log.i("File", savedFile.getAbsolutePath());
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(savedFile));
                    startActivity(Intent.createChooser(intent, "Share Image"));
                    mProgressCoverLayout.setVisibility(View.INVISIBLE);
                } else {
                    mProgressCoverLayout.setVisibility(View.INVISIBLE);
                    Toast.makeText(ArtistActivity.this, "Error creating screenshot file",
                            Toast.LENGTH_LONG).show();
                }
            }

        }, 1000);
    }


    /**
     * Index into the default strings, kept across calls so each text sticker takes the next one.
     */
    private int counter = 0;

    private void addText() {
        String[] defaultStrings = {
                getResources().getString(R.string.default_string1),
                getResources().getString(R.string.default_string2),
                getResources().getString(R.string.default_string3),
                getResources().getString(R.string.default_string4)};
        // Cycles through the four strings: calls 0 to 3 take strings 1 to 4, and the fifth call
        // takes string 1 again.
        StickerImage image = new StickerImage(this, defaultStrings[counter++ % defaultStrings.length]);
        mStickerView.addView(image);
    }


    private void takePhotoFromGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent,
                GALLERY_CAPTURE_IMAGE_REQUEST_CODE);
    }

    private void takePhotoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is told to write to a file from ArtistUtils, and its URI is kept for
        // onActivityResult.
        mOutputFileUri = Uri.fromFile(ArtistUtils.getCameraOutputFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Loads every sticker pack and opens a grid for the pack whose key came from the deep link;
     * the cover is hidden on success, on a server failure and on a connection error.
     */
    private void showStickerPack(final int stickerPackPublicKey) {
        ContentManager.getInstance().getStickerPackList(new RequestListener() {

            @Override
            public void onRequestSucceed(Object object) {
                @SuppressWarnings("unchecked")
                ArrayList<StickerPack> stickerPackArrayList = (ArrayList<StickerPack>) object;
                for (StickerPack stickerPack : stickerPackArrayList) {
                    // Every pack with a matching key opens a grid. When none match, the screen
                    // stays empty.
                    if (stickerPack.getPk() == stickerPackPublicKey) {
                        StickerGridFragment stickerGridFragment = new StickerGridFragment();
                        stickerGridFragment.setStickerPack(stickerPack);
                        showStickerGridFragment(stickerGridFragment);
                    }
                }
                mProgressCoverLayout.setVisibility(View.GONE);
            }

            @Override
            public void onRequestFailed(String errorMessage) {
                // Server failures and Volley errors both log and toast, each with its own message.
                Log.e(LOG_TAG, getString(R.string.serverError) + " : " + errorMessage);
                Toast.makeText(getApplicationContext(), getString(R.string.serverError), Toast.LENGTH_LONG).show();
                mProgressCoverLayout.setVisibility(View.GONE);
            }

            @Override
            public void onRequestGetsVolleyError(VolleyError volleyError) {
                Log.e(LOG_TAG, getString(R.string.connectionLayerError) + " : " + volleyError.getMessage());
                Toast.makeText(getApplicationContext(), getString(R.string.connectionError), Toast.LENGTH_LONG).show();
                mProgressCoverLayout.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Subclasses name the activity that receives the saved picture when the screen was opened as a
     * new game.
     */
    protected abstract Class<? extends BaseActivity> getGameCreatorActivityClass();

}
