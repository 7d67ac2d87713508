/*
 * Robolectric tests, with native graphics on an 800x480dp screen, that drive
 * StandaloneArtistActivity through clicks and touches. They cover text and pack stickers, the
 * guide, camera, gallery and web image results, trash and back confirmations, sharing, deep links,
 * a failed save and offline toasts. setUp initialises the managers before each activity starts,
 * and every helper idles the main looper after acting so posted work runs before the next
 * assertion. Started activities are read from the application's queue with next, and saved
 * pictures are checked by their decoded size.
 */
package it.alvovan.attsa.notlost.artist;

import static com.alvovan.lib.testing.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.alvovan.lib.R;
import com.alvovan.lib.activities.ImageFromWebActivity;
import com.alvovan.lib.activities.gamecreator.GameCreatorActivity;
import com.alvovan.lib.artist.StickerImage;
import com.alvovan.lib.managers.ContentManager;
import com.alvovan.lib.managers.ImageManager;
import com.alvovan.lib.managers.RequestsManager;
import com.alvovan.lib.managers.UiManager;
import com.alvovan.lib.server.common.RequestsQueueManager;
import com.alvovan.lib.testing.ServerRule;
import com.alvovan.lib.utils.DeepLink;
import com.viewpagerindicator.GuideActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp")
public class ArtistScreenTest {
    @Rule
    public final ServerRule mServerRule = new ServerRule();
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * A cat image from the stubs folder, read relative to the working directory. It serves as the
     * camera output and the gallery pick.
     */
    private static final File CAT = new File("stubs/com/alvovan/stubs/server/images/cat.png");

    @Before
    public void setUp() {
        // The managers are initialised with the application before each test, and the sticker pack
        // list is set to null so each test starts without one.
        RequestsQueueManager.init(mApp);
        RequestsManager.init(mApp);
        ContentManager.init(mApp).setStickerPackList(null);
        ImageManager.init(mApp);
        UiManager.init(mApp);
    }

    @Test
    public void textStickersTakeTheFourStringsInTurnATouchMovesTheOneUnderItAndDoneReturnsThePicture() throws Exception {
        StandaloneArtistActivity a = start(new Intent());
        // Five clicks add five text stickers. The fifth wraps back to the first default string,
        // because i % 4 runs 0, 1, 2, 3, 0.
        for (int i = 0; i < 5; i++) click(a, R.id.artist_text);
        List<StickerImage> stickers = a.mStickerView.getmStickers();
        int[] strings = {R.string.default_string1, R.string.default_string2, R.string.default_string3, R.string.default_string4};
        for (int i = 0; i < 5; i++) assertEquals(a.getString(strings[i % 4]), stickers.get(i).getContentDescription());
        // Copies keep the starting positions of the last and first stickers, to compare against
        // after the drag.
        RectF top = new RectF(stickers.get(4).getmRectF()), under = new RectF(stickers.get(0).getmRectF());
        // A down, move and up starting at the last sticker's centre drag it by (60, 40). Only that
        // sticker should move, while the first one keeps its place.
        touch(a, MotionEvent.ACTION_DOWN, top.centerX(), top.centerY());
        touch(a, MotionEvent.ACTION_MOVE, top.centerX() + 60, top.centerY() + 40);
        touch(a, MotionEvent.ACTION_UP, top.centerX() + 60, top.centerY() + 40);
        top.offset(60, 40);
        assertEquals(top, stickers.get(4).getmRectF());
        assertEquals(under, stickers.get(0).getmRectF());
        click(a, R.id.artist_done);
        // await polls until the activity finishes; then its result must be OK, with the saved
        // picture as data.
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertSavedPicture(shadowOf(a).getResultIntent());
    }

    @Test
    public void guideShowsOnTheFirstStartAndOnHelpNotOnASecondStartAndDoneWithoutChangesJustFinishes() {
        start(new Intent());
        // The first start opens the guide. A second activity built afterwards starts nothing until
        // help is pressed.
        assertEquals(GuideActivity.class.getName(), next().getComponent().getClassName());
        StandaloneArtistActivity a = Robolectric.buildActivity(StandaloneArtistActivity.class).setup().get();
        assertNull(next());
        click(a, R.id.artist_help);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next()).setup().get();
        click(guide, R.id.guideClose);
        assertTrue(guide.isFinishing());
        // With nothing added, done finishes at once and starts no other activity.
        click(a, R.id.artist_done);
        assertTrue(a.isFinishing());
        assertNull(next());
    }

    @Test
    public void stickersButtonListsThePacksAndAStickerLandsOnThePictureOrAsItsBackground() throws Exception {
        StandaloneArtistActivity a = start(new Intent());
        click(a, R.id.artist_stickers);
        AbsListView packs = a.findViewById(R.id.stickerPackList);
        await(() -> packs.getAdapter() != null);
        // Two packs are listed. Pack 0's first sticker becomes a sticker, while pack 1's second
        // sticker becomes the picture itself, leaving one sticker.
        assertEquals(2, packs.getCount());
        packs.performItemClick(null, 0, 0);
        pickSticker(a, 0);
        await(() -> a.mStickerView.getmStickers().get(0).getDrawable() instanceof BitmapDrawable);
        // Pressing stickers twice brings the pack list back, and it is looked up again instead of
        // reusing packs.
        click(a, R.id.artist_stickers);
        click(a, R.id.artist_stickers);
        AbsListView packsAgain = a.findViewById(R.id.stickerPackList);
        await(() -> packsAgain.getAdapter() != null);
        packsAgain.performItemClick(null, 1, 0);
        pickSticker(a, 1);
        await(() -> a.mArtistView.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, a.mStickerView.getmStickers().size());
    }

    @Test
    public void cameraAndGalleryResultsAddStickers() throws Exception {
        StandaloneArtistActivity a = start(new Intent());
        click(a, R.id.artist_camera);
        Intent camera = next();
        // The camera intent names the file to write in EXTRA_OUTPUT. The cat is copied there to
        // stand in as the photo before the OK result is delivered.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(CAT.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        click(a, R.id.artist_gallery);
        // The gallery result points at the cat file by Uri; both results must end as stickers.
        shadowOf(a).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(CAT)));
        assertCatStickers(a, 2);
    }

    @Test
    public void trashAndBackAskBeforeDiscardingAndShareOpensAChooserWithThePicture() {
        // The shadow media player needs media info for a data source before playing it, so every
        // source is given empty info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        StandaloneArtistActivity a = start(new Intent());
        click(a, R.id.artist_text);
        click(a, R.id.artist_share_picture);
        // Idling for a second lets delayed posts run before the chooser is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picture = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(BitmapFactory.decodeFile(picture.getPath()).getWidth() > 0);
        // With a sticker on the picture, back asks first. The negative button keeps the screen
        // open, while trash's positive button finishes it with RESULT_CANCELED.
        a.onBackPressed();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        click(a, R.id.artist_trash);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void creationPackLinkOpensThatPacksGridWithThePictureWholeOnTheScreenAndDoneOpensTheGameCreatorWithIt() throws Exception {
        // A creation pack link with the numeric id 2 opens that pack's sticker grid. The frame's
        // bottom edge must lie within the display height, so the whole picture is visible.
        StandaloneArtistActivity a = start(link("app.example://creation_pack/2"));
        View frame = a.findViewById(R.id.artist_pic_frame);
        int[] at = new int[2];
        frame.getLocationOnScreen(at);
        assertTrue(at[1] + frame.getHeight() <= a.getResources().getDisplayMetrics().heightPixels);
        await(() -> a.findViewById(R.id.stickerPackGridView) != null);
        pickSticker(a, 1);
        await(() -> a.mArtistView.getDrawable() instanceof BitmapDrawable);
        assertDoneOpensTheGameCreatorWithThePicture(a);
    }

    @Test
    public void packLinksThatNameNoPackAndAFailedSaveLeaveTheScreenUsableWithAMessage() throws Exception {
        // A non-numeric pack id leaves the progress cover gone right after start, and with id 9
        // the cover is awaited until it is gone.
        StandaloneArtistActivity word = start(link("app.example://creation_pack/two"));
        assertEquals(View.GONE, word.findViewById(R.id.artistProgressCoverLayout).getVisibility());
        StandaloneArtistActivity a = start(link("app.example://creation_pack/9"));
        View cover = a.findViewById(R.id.artistProgressCoverLayout);
        await(() -> cover.getVisibility() == View.GONE);
        // A plain file is created at the path of a pictures entry in the files folder. Done must
        // then show the can't-save toast, hide the cover again and keep the screen open.
        assertTrue(new File(mApp.getFilesDir(), "pictures").createNewFile());
        click(a, R.id.artist_done);
        await(() -> "Can't save image on your device".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, cover.getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void webSearchLinkSearchesItsKeyThePickIsSavedOnDoneAndOfflineStickersAndSearchShowTheToast() throws Exception {
        // The web search link starts the web image activity with cat as its search key. Its one
        // result is picked and fed back as this screen's result for that search.
        StandaloneArtistActivity a = start(link("app.example://web_search/cat"));
        Intent search = next();
        assertEquals("cat", search.getStringExtra("ARTIST_SEARCH_KEY"));
        ImageFromWebActivity web = Robolectric.buildActivity(ImageFromWebActivity.class, search).setup().get();
        AbsListView images = web.findViewById(R.id.webSearchGrid);
        await(() -> images.getCount() == 1);
        images.performItemClick(null, 0, 0);
        await(web::isFinishing);
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        assertCatStickers(a, 1);
        assertDoneOpensTheGameCreatorWithThePicture(a);
        // Removing the active network makes both stickers and search show the offline toast. The
        // toast is reset between them, so the second check cannot pass on the first toast.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String offline = a.getString(R.string.no_network_connection_toast);
        click(a, R.id.artist_stickers);
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(a, R.id.artist_search);
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
    }

    private StandaloneArtistActivity start(Intent intent) {
        // setClass keeps any extras the caller set, so link starts and plain starts share this
        // path.
        intent.setClass(mApp, StandaloneArtistActivity.class);
        StandaloneArtistActivity a = Robolectric.buildActivity(StandaloneArtistActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private static Intent link(String uri) {
        // The URI is parsed with DeepLink and passed with newGame set to true.
        return new Intent().putExtra("newGame", true).putExtra("deeplink", DeepLink.parse(Uri.parse(uri)));
    }

    private void pickSticker(StandaloneArtistActivity a, int position) {
        idle();
        AbsListView grid = a.findViewById(R.id.stickerPackGridView);
        // Each pack opened here holds two stickers, so the grid count also checks that the pack
        // has loaded.
        assertEquals(2, grid.getCount());
        grid.performItemClick(null, position, 0);
    }

    private void assertDoneOpensTheGameCreatorWithThePicture(StandaloneArtistActivity a) {
        click(a, R.id.artist_done);
        await(a::isFinishing);
        Intent creator = next();
        // Done on a new game finishes and starts the game creator, whose intent data must be the
        // saved picture.
        assertEquals(GameCreatorActivity.class.getName(), creator.getComponent().getClassName());
        assertSavedPicture(creator);
    }

    private static void assertSavedPicture(Intent intent) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size, so the 2048x1536 picture is not decoded into
        // memory.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(intent.getData().getPath(), size);
        assertEquals(2048, size.outWidth);
        assertEquals(1536, size.outHeight);
    }

    private void assertCatStickers(StandaloneArtistActivity a, int count) {
        List<StickerImage> stickers = a.mStickerView.getmStickers();
        assertEquals(count, stickers.size());
        // Each cat sticker's bitmap must be 64 pixels wide, whichever way it came in.
        for (StickerImage s : stickers) assertEquals(64, ((BitmapDrawable) s.getDrawable()).getBitmap().getWidth());
    }

    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert must be showing, so a dismissed dialog cannot be answered by mistake.
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle();
    }

    private static void touch(Activity a, int action, float x, float y) {
        // Down time, event time and meta state are all 0, which is enough for single-pointer
        // touches. Coordinates are in the drawing area's own space, because the event is
        // dispatched to that view.
        a.findViewById(R.id.artistDrawingArea).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private Intent next() {
        // The application's shadow returns the next activity any context started, and removes it
        // from the queue.
        return shadowOf(mApp).getNextStartedActivity();
    }

    private static void idle() {
        // idle runs only the tasks already due on the main looper; work scheduled later needs
        // idleFor or await.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
