/*
 * Robolectric tests that drive GameCreatorActivity through its states with clicks, grid taps and
 * synthetic touch traces. They check the visible layout, the page and question models, the saved
 * files and the colours. Each test starts the activity with a freshly written PNG as its first
 * page. click, tapCell and trace each end in settle, which advances the main looper clock, so
 * assertions see the state after any transition.
 */
package com.alvovan.lib.activities.gamecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovan.lib.R;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.BookCoverType;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.mutable.MutableActivityType;
import com.alvovan.lib.repository.model.mutable.MutablePhoto;
import com.alvovan.lib.repository.model.mutable.MutableQuestion;
import com.alvovan.lib.shelf.GameCreatorGrid;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameCreatorActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GameCreatorActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        // The intent's data is a file URI, which the activity takes as the game's first page.
        Intent intent = new Intent().setData(Uri.fromFile(picture("first.png")));
        activity = Robolectric.buildActivity(GameCreatorActivity.class, intent).setup().get();
        settle();
        // The grid is the second child of the GameCreatorGrid; this cast depends on that child
        // order.
        grid = (GridView) ((GameCreatorGrid) activity.findViewById(R.id.movable_grid)).getChildAt(1);
    }

    private File picture(String name) throws Exception {
        File file = folder.newFile(name);
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 30 bitmap is enough to be a decodable picture. PNG is lossless, so the
            // quality of 100 has no effect.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void settle() {
        // Runs every main-looper task due within the next two seconds of virtual time, long enough
        // for the transitions these tests wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void click(int id) {
        // performClick runs the listener even on a disabled view, so this check is what proves the
        // button could really be used.
        assertTrue(activity.findViewById(id).isEnabled());
        activity.findViewById(id).performClick();
        settle();
    }

    private void tapCell(int position) {
        // The position doubles as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        settle();
    }

    /**
     * Only the layout of the expected state may be visible; the other three must be INVISIBLE, not
     * GONE.
     */
    private void assertState(GameCreatorActivity.State state, int layoutId) {
        assertEquals(state, activity.getCurrentState());
        for (int id : new int[] {R.id.gc_normal_layout, R.id.gc_photo_layout, R.id.gc_question_layout, R.id.gc_activity_layout}) {
            assertEquals(id == layoutId ? View.VISIBLE : View.INVISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    private void trace() {
        View view = activity.findViewById(R.id.trace_view);
        // A rectangle with corners (10,10), (60,10), (60,50) and (10,50), sent as one DOWN, two
        // MOVEs and an UP, each stamped with the current uptime.
        float[][] xy = {{10, 10}, {60, 10}, {60, 50}, {10, 50}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xy.length; i++) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], xy[i][0], xy[i][1], 0));
        }
        settle();
    }

    @Test
    public void opensWithThePictureAndAddsThePageTheArtistMakes() throws Exception {
        assertState(GameCreatorActivity.State.NORMAL, R.id.gc_normal_layout);
        // The first picture plus the trailing cell that adds a page.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("first.png", ((MutablePhoto) grid.getAdapter().getItem(0)).getImageFile().getName());

        tapCell(1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("it.alvovan.attsa.notlost.artist.StandaloneArtistActivity", started.intent.getComponent().getClassName());
        // A picture returned from the artist screen is inserted before the add cell, so the count
        // goes from 2 to 3 with the new picture at index 1.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("second.png"))));
        settle();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("second.png", ((MutablePhoto) grid.getAdapter().getItem(1)).getImageFile().getName());

        click(R.id.gc_edit_button);
        assertEquals("Done", ((Button) activity.findViewById(R.id.gc_edit_button)).getText().toString());
        // In edit mode a tap deletes the page instead of opening it: the state stays NORMAL and
        // the second picture moves to index 0.
        tapCell(0);
        assertState(GameCreatorActivity.State.NORMAL, R.id.gc_normal_layout);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("second.png", ((MutablePhoto) grid.getAdapter().getItem(0)).getImageFile().getName());
    }

    @Test
    public void aTracedShapeBecomesAQuestionWithItsRecording() {
        tapCell(0);
        assertState(GameCreatorActivity.State.PHOTO, R.id.gc_photo_layout);
        ListView questions = activity.findViewById(R.id.gc_question_list);
        assertEquals(0, questions.getAdapter().getCount());

        click(R.id.gc_add_question_button);
        assertState(GameCreatorActivity.State.QUESTION_SHAPE, R.id.gc_question_layout);
        // The audio controls stay hidden until a shape is traced.
        assertEquals(View.GONE, activity.findViewById(R.id.gc_audio_sublayout).getVisibility());
        trace();
        assertState(GameCreatorActivity.State.QUESTION_AUDIO, R.id.gc_question_layout);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gc_audio_sublayout).getVisibility());
        List<MutableQuestion> asked = activity.getSelectedPhoto().activityTypeFor(MutableActivityType.Type.QUESTION).getQuestions();
        assertEquals(1, asked.size());
        // Stored points are divided by the trace view's width. The third point was at x 60, so
        // with a width of 600 it would be stored as 0.1.
        assertEquals(60f / activity.findViewById(R.id.trace_view).getWidth(), asked.get(0).getPoints().get(2).getX(), 1e-6);

        click(R.id.gc_question_record_button);
        assertEquals("Stop", ((Button) activity.findViewById(R.id.gc_question_record_button)).getText().toString());
        // While recording, the button reads Stop and going back is blocked; the second click stops
        // recording.
        assertFalse(activity.findViewById(R.id.gc_question_back_button).isEnabled());
        click(R.id.gc_question_record_button);
        click(R.id.gc_question_back_button);
        assertState(GameCreatorActivity.State.PHOTO, R.id.gc_photo_layout);
        assertEquals("Question 1 (recorded)", questions.getAdapter().getItem(0));
        // The recording is named after the picture's base name plus digits, with a .3gp extension.
        assertTrue(activity.getSelectedPhoto().getFileNames().get(1).matches("first_\\d+\\.3gp"));

        // Tapping a listed question reopens it at the recording step.
        questions.performItemClick(null, 0, 0);
        settle();
        assertState(GameCreatorActivity.State.QUESTION_AUDIO, R.id.gc_question_layout);
    }

    @Test
    public void statesSwitchAfterTheSlideAndReadingPuzzleSoundboardOpenAndGoBack() {
        // Only three main-looper tasks run here instead of a settle, so back is pressed before the
        // opening transition gets its full time.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        activity.findViewById(R.id.gc_photo_back_button).performClick();
        // Right after back the state is still PHOTO; it changes to NORMAL only once the slide back
        // has run.
        assertEquals(GameCreatorActivity.State.PHOTO, activity.getCurrentState());
        settle();
        assertState(GameCreatorActivity.State.NORMAL, R.id.gc_normal_layout);

        tapCell(0);
        // Parallel arrays: the button, the state it opens and the hint that state shows.
        int[] buttons = {R.id.gc_reading_button, R.id.gc_puzzle_button, R.id.gc_soundboard_button};
        GameCreatorActivity.State[] states = {GameCreatorActivity.State.READING, GameCreatorActivity.State.PUZZLE, GameCreatorActivity.State.SOUNDBOARD};
        String[] hints = {"Record the page read aloud", "Trace the puzzle's pieces, record its instructions", "Trace a spot, then record its sound"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertState(states[i], R.id.gc_activity_layout);
            assertEquals(hints[i], ((TextView) activity.findViewById(R.id.gc_activity_hint)).getText().toString());
            // Clear starts disabled because nothing has been traced yet.
            assertFalse(activity.findViewById(R.id.gc_activity_clear_button).isEnabled());
            click(R.id.gc_activity_back_button);
            assertState(GameCreatorActivity.State.PHOTO, R.id.gc_photo_layout);
        }

        click(R.id.gc_puzzle_button);
        // In the puzzle state each traced shape adds one question; clear removes them all and
        // disables itself again.
        trace();
        trace();
        assertEquals(2, activity.getSelectedActivityType().getQuestions().size());
        click(R.id.gc_activity_clear_button);
        assertEquals(0, activity.getSelectedActivityType().getQuestions().size());
        assertFalse(activity.findViewById(R.id.gc_activity_clear_button).isEnabled());
    }

    @Test
    public void playIsEnabledAsCanPlayGameSaysAndOpensThePlayerWithTheGame() throws Exception {
        Repository.init(activity);
        // Play starts disabled; recording a reading for the page below turns it on.
        assertFalse(activity.findViewById(R.id.gc_play_button).isEnabled());
        tapCell(0);
        click(R.id.gc_reading_button);
        click(R.id.gc_activity_record_button);
        click(R.id.gc_activity_record_button);
        String sound = activity.getSelectedActivityType().getSound();
        // The recording is created as an empty file beside the pictures, so the saved game can
        // later be checked for a copy of it.
        assertTrue(new File(folder.getRoot(), sound).createNewFile());
        click(R.id.gc_activity_back_button);
        click(R.id.gc_photo_back_button);
        assertTrue(activity.findViewById(R.id.gc_play_button).isEnabled());

        EditText name = ((GameCreatorGrid) activity.findViewById(R.id.movable_grid)).getEditText();
        // A name of only whitespace is refused with a toast and starts nothing.
        name.setText(" ");
        click(R.id.gc_play_button);
        assertEquals("Type the game's name first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        name.setText("Zoo");
        click(R.id.gc_play_button);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("it.alvovan.attsa.notlost.PlayerActivity", started.getComponent().getClassName());
        String path = started.getStringExtra("game_app_path");
        // The player is started with the saved game's folder, games/<name> under the app's files
        // dir, in the game_app_path extra. The repository can load the game back from that folder,
        // with its name, a cover and copies of the picture and the recording.
        assertEquals(new File(activity.getFilesDir(), "games/Zoo").getAbsolutePath(), path);
        Game game = Repository.getInstance().gameAt(path);
        assertEquals("Zoo", game.getName());
        assertNotNull(game.coverImage());
        assertTrue(new File(path, "first.png").exists());
        assertTrue(new File(path, sound).exists());
    }

    @Test
    public void aCoverTypeChangesTheColours() {
        int red = BookCoverType.colorForType(BookCoverType.Type.RED);
        int green = BookCoverType.colorForType(BookCoverType.Type.GREEN);
        View side = activity.findViewById(R.id.gc_side_layout);
        assertEquals(red, ((ColorDrawable) side.getBackground()).getColor());
        // One press moves the cover from red to green. The side layout and the scroll view's
        // parent take the cover colour, and the scroll view itself takes the matching page colour.
        click(R.id.gc_cover_button);
        assertEquals(green, ((ColorDrawable) side.getBackground()).getColor());
        View scrollView = activity.findViewById(R.id.swipeLeftScrollView);
        assertEquals(green, ((ColorDrawable) ((View) scrollView.getParent()).getBackground()).getColor());
        assertEquals(activity.getColor(R.color.gc_page_green), ((ColorDrawable) scrollView.getBackground()).getColor());
    }
}
